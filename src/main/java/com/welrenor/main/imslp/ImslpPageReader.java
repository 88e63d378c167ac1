/*
 * Turns an IMSLP work page into a list of Score rows and a list of PlaylistEntry recordings. fetch
 * downloads the page's raw wiki text, and the constructor scans it line by line. Outside a
 * template block, a heading line adds a separator Score and an imslpfile or imslpaudio opening
 * line starts a block. Inside a block, "|name=value" lines fill a map until a "}}" line hands the
 * map to readBlock, which makes one entry for each numbered "File Name n" field. The constructor
 * fills both lists once, and the getters return them as they are.
 */
package com.welrenor.main.imslp;

import com.welrenor.main.core.PlaylistEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the wiki text of an IMSLP work page and reads its scores and recordings: each heading
 * becomes a separator, each file of an imslpfile block a Score and each file of an imslpaudio
 * block a PlaylistEntry.
 */
public class ImslpPageReader
{
    /**
     * action=raw returns the page's wiki source rather than rendered HTML; the URL-encoded title
     * goes into the %s.
     */
    private static final String PAGE_URL = "http://imslp.org/index.php?title=%s&action=raw";
    /**
     * Group 1 captures the run of equals signs and the back-reference demands the same run at the
     * end, so "== Full Scores ==" gives "Full Scores" while "== Bad =" does not match.
     */
    private static final Pattern HEADING = Pattern.compile("^(=+)\\s*(.*?)\\s*\\1$");
    /**
     * Group 1 is the field name up to the first equals sign and group 2 is everything after it, so
     * "|Page Count 1=12" gives "Page Count 1" and "12".
     */
    private static final Pattern FIELD = Pattern.compile("^\\|([^=]*?)\\s*=(.*)$");
    private static final Pattern FILE_NAME = Pattern.compile("^File Name (\\d+)$");

    private final LinkedList<Score> mScores = new LinkedList<>();
    private final LinkedList<PlaylistEntry> mPlaylist = new LinkedList<>();

    /**
     * Reads the page of a score link; a page that IMSLP does not have reads as an empty page.
     */
    public static ImslpPageReader fetch(String scorelink) throws IOException
    {
        URL url = new URL(String.format(PAGE_URL, URLEncoder.encode(scorelink, "UTF-8")));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try
        {
            int code = connection.getResponseCode();
            // A 404 gives an empty reader, so callers see no scores and no recordings rather than
            // an error; every other code except 200 throws.
            if (code == HttpURLConnection.HTTP_NOT_FOUND)
                return new ImslpPageReader("");
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("IMSLP answered " + code);

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The body is collected as raw bytes and decoded once at the end, so a UTF-8 character
            // split across two reads is not broken.
            while ((read = in.read(buffer)) != -1)
                text.write(buffer, 0, read);
            in.close();
            return new ImslpPageReader(text.toString("UTF-8"));
        }
        finally
        {
            // The connection is disconnected whether the page was read, a 404 was returned or an
            // exception was thrown.
            connection.disconnect();
        }
    }

    public ImslpPageReader(String pageText)
    {
        Map<String, String> block = null;
        boolean audio = false;
        for (String rawLine : pageText.split("\n"))
        {
            String line = rawLine.trim();
            Matcher field = FIELD.matcher(line);
            // Headings and block openings count only outside a block; inside a block only "}}" and
            // field lines matter, and all other lines are skipped.
            if (block == null)
            {
                Matcher heading = HEADING.matcher(line);
                if (heading.matches())
                    mScores.add(Score.separator(heading.group(2)));
                else if (line.startsWith("{{#fte:imslpfile") || line.startsWith("{{#fte:imslpaudio"))
                {
                    block = new HashMap<>();
                    // The flag set at the opening line decides in readBlock whether the block's
                    // files become recordings or scores.
                    audio = line.startsWith("{{#fte:imslpaudio");
                }
            }
            else if (line.equals("}}"))
            {
                // Only a line that is exactly "}}" after trimming ends a block; a block that is
                // still open when the text ends is never read.
                readBlock(block, audio);
                block = null;
            }
            else if (field.matches())
                block.put(field.group(1).trim(), field.group(2).trim());
        }
    }

    private void readBlock(Map<String, String> block, boolean audio)
    {
        // A TreeSet sorts the file numbers and drops repeats, so files come out in numeric order
        // (2 before 10) whatever order the map's keys are in.
        TreeSet<Integer> numbers = new TreeSet<>();
        for (String name : block.keySet())
        {
            Matcher fileName = FILE_NAME.matcher(name);
            if (fileName.matches())
                numbers.add(Integer.parseInt(fileName.group(1)));
        }

        for (int n : numbers)
        {
            String fileName = value(block, "File Name " + n);
            String description = value(block, "File Description " + n);
            if (audio)
            {
                PlaylistEntry entry = new PlaylistEntry();
                entry.name = description;
                entry.url = "File:" + fileName;
                entry.fileType = DataStorage.fileType(fileName);
                entry.duration = value(block, "Duration " + n);
                mPlaylist.add(entry);
            }
            else
            {
                String publisher = value(block, "Publisher Information");
                mScores.add(Score.file(description, fileName, value(block, "Page Count " + n),
                        publisher.isEmpty() ? null : publisher, value(block, "Copyright")));
            }
        }
    }

    private static String value(Map<String, String> block, String name)
    {
        String value = block.get(name);
        // A missing field reads as an empty string, so Score and PlaylistEntry get "" rather than
        // null, apart from the publisher handled above.
        return value != null ? value : "";
    }

    public LinkedList<Score> getScores()
    {
        return mScores;
    }

    public LinkedList<PlaylistEntry> getPlaylist()
    {
        return mPlaylist;
    }
}
