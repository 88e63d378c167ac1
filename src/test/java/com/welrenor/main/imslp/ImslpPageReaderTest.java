/*
 * Feeds ImslpPageReader a short wiki-text page and checks the two lists it derives. The first is
 * scores, with headings included as separator entries; the second is a playlist of audio files.
 * Plain JUnit is enough, as the reader works on a string.
 */
package com.welrenor.main.imslp;

import static org.junit.Assert.*;

import com.welrenor.main.core.PlaylistEntry;

import org.junit.Test;

import java.util.List;

public class ImslpPageReaderTest {
    private static final String PAGE = String.join("\n",
            "|Copyright=Creative Commons Attribution 4.0",
            "==Sheet Music==",
            "=== Full Scores ===",
            "{{#fte:imslpfile",
            "|File Name 2=IMSLP00013-Parts.pdf",
            "|File Description 2=Parts",
            "|File Name 1=IMSLP00012-Score.pdf",
            "|File Description 1=Score",
            "|Page Count 1=3",
            "|Publisher Information=",
            "|Copyright=Creative Commons Attribution 4.0",
            "}}",
            "{{#fte:imslpfile",
            "|File Name 1=IMSLP00020-Old.pdf",
            "|Publisher Information=Leipzig: Peters, 1866",
            "|Copyright=Public Domain",
            "}}",
            "== Recordings ==",
            "{{#fte:imslpaudio",
            "|File Name 1=IMSLP00014-Prelude.mp3",
            "|File Description 1=Prelude",
            "|Duration 1=2:31",
            "|File Name 2=IMSLP00015-Gigue.ogg",
            "}}",
            "{{Work Info",
            "|Work Title=Suite",
            "}}");

    @Test
    public void headingsFilesAndRecordingsAreReadWithTheirFields() {
        ImslpPageReader page = new ImslpPageReader(PAGE);
        List<Score> scores = page.getScores();
        // The six entries are Sheet Music, Full Scores, files 1 and 2 of the first block, the old
        // file and Recordings. Within a block, files are ordered by their number, not by page
        // order. Audio files and Work Info add no score entries.
        assertEquals(6, scores.size());
        assertTrue(scores.get(0).isSeparator());
        assertEquals("Sheet Music", scores.get(0).getTitle());
        assertEquals("Full Scores", scores.get(1).getTitle());
        assertEquals("Recordings", scores.get(5).getTitle());

        Score score = scores.get(2);
        assertEquals("Score", score.getTitle());
        assertEquals("00012", score.getScoreId());
        assertEquals("IMSLP00012-Score.pdf", score.getFileName());
        assertEquals("3 pp.", score.getPagesAndCo());
        assertNull(score.getPublisherInfo());
        assertTrue(score.isBlocked());
        assertFalse(score.isSeparator());

        Score parts = scores.get(3);
        assertEquals("Parts", parts.getTitle());
        assertEquals("", parts.getPagesAndCo());
        assertTrue(parts.isBlocked());

        Score old = scores.get(4);
        // A file without a description gets an empty title; Public Domain leaves it unblocked.
        assertEquals("", old.getTitle());
        assertEquals("Leipzig: Peters, 1866", old.getPublisherInfo());
        assertFalse(old.isBlocked());

        // Each audio file gets the url "File:" plus its name and its extension in capitals as
        // type. A missing duration becomes an empty string.
        List<PlaylistEntry> playlist = page.getPlaylist();
        assertEquals(2, playlist.size());
        assertEquals("Prelude", playlist.get(0).name);
        assertEquals("File:IMSLP00014-Prelude.mp3", playlist.get(0).url);
        assertEquals("MP3", playlist.get(0).fileType);
        assertEquals("2:31", playlist.get(0).duration);
        assertEquals("", playlist.get(1).duration);
        assertEquals("OGG", playlist.get(1).fileType);
    }
}
