/*
 * Robolectric tests of the music tab and the shared AudioPlayer. They cover listing recordings
 * from the IMSLP page and opening the page of one not on the device. They also cover playing,
 * pausing, resuming, moving on to the next downloaded recording, skipping those not downloaded,
 * stopping when the main screen is destroyed, and the offline and empty cases. downloadRecording
 * puts a file in the downloads folder and gives it a one-second media length with
 * ShadowMediaPlayer, so playback time in these tests advances only by idling the main looper.
 */
package com.welrenor.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrenor.main.core.AudioPlayer;
import com.welrenor.main.core.PlaylistEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private static final String PRELUDE = "IMSLP05001-Bach_BWV1007_Prelude.wav";
    private static final String ALLEMANDE = "IMSLP05002-Bach_BWV1007_Allemande.wav";
    /**
     * AudioPlayer is one shared instance, so setUp stops it to keep one test's playback from
     * carrying into the next.
     */
    private final AudioPlayer player = AudioPlayer.getInstance();
    private ListView music;

    @Before
    public void setUp() throws Exception {
        TestSupport.initDatabase();
        TestSupport.startServers();
        player.stop();
    }

    private void openMusic(String catalogueNumber) throws Exception {
        music = TestSupport.tab(TestSupport.openComposition(catalogueNumber), 1);
    }

    private static File downloadRecording(String fileName) throws Exception {
        File file = TestSupport.download(fileName);
        // MediaInfo(1000, 0) gives the file a 1000 ms duration and no preparation delay, which the
        // seek bar maximum of 1000 and the timed idles below depend on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    private View row(int position) {
        // Each lookup first idles the main looper, so posted list updates are applied before the
        // row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return music.getChildAt(position);
    }

    private int button(int position) {
        // The button's image is identified by the drawable resource it was created from, which
        // tells play, pause and download apart.
        return shadowOf(((ImageButton) row(position).findViewById(R.id.play_button)).getDrawable()).getCreatedFromResId();
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        row(position).findViewById(R.id.play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingsAreListedAndOneNotOnTheDeviceOpensItsPage() throws Exception {
        openMusic("BWV 1007");
        assertEquals(2, music.getAdapter().getCount());
        assertEquals("Prelude", text(0, R.id.toptext));
        assertEquals("WAV", text(0, R.id.fileType));
        // The duration comes from the page, while the hidden downloaded icon and the download
        // button show that the file is not on the device.
        assertEquals("0:01", text(0, R.id.duration));
        assertEquals(View.GONE, row(0).findViewById(R.id.is_downloaded_icon).getVisibility());
        assertEquals(R.drawable.player_download, button(0));

        tap(0);
        // Tapping a recording that is not downloaded opens its IMSLP file page instead of playing
        // it.
        assertEquals("http://imslp.org/wiki/File:" + PRELUDE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(player.isPlaying());
    }

    @Test
    public void aDownloadedRecordingPlaysPausesResumesAndHandsOverToTheNext() throws Exception {
        downloadRecording(PRELUDE);
        downloadRecording(ALLEMANDE);
        openMusic("BWV 1007");
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.is_downloaded_icon).getVisibility());
        assertEquals(R.drawable.player_play, button(0));

        tap(0);
        assertTrue(player.isPlaying());
        assertEquals("File:" + PRELUDE, player.getEntryUrl());
        assertEquals(R.drawable.player_pause, button(0));
        // After 600 ms of the 1000 ms file, the seek bar is shown with a maximum of 1000 and a
        // progress of at least 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        SeekBar seekBar = row(0).findViewById(R.id.progress_playback);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(1000, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 500);

        tap(0);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.player_play, button(0));
        tap(0);
        assertTrue(player.isPlaying());

        // 600 ms before the pause plus these 500 ms come to 1100 ms, past the first file's 1000 ms
        // end. So the player moves on to the Allemande, row 1 gets the pause icon and row 0 hides
        // its seek bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("File:" + ALLEMANDE, player.getEntryUrl());
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.player_pause, button(1));
        assertEquals(View.GONE, row(0).findViewById(R.id.progress_playback).getVisibility());

        // The second file ends after its 1000 ms with no file after it, so the entry url becomes
        // empty and playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("", player.getEntryUrl());
        assertFalse(player.isPlaying());
    }

    @Test
    public void theEndOfARecordingSkipsThoseNotOnTheDevice() throws Exception {
        downloadRecording(PRELUDE);
        downloadRecording(ALLEMANDE);
        List<PlaylistEntry> playlist = new ArrayList<>();
        for (String fileName : new String[] { PRELUDE, "IMSLP05009-Bach_BWV1007_Courante.wav", ALLEMANDE }) {
            PlaylistEntry entry = new PlaylistEntry();
            entry.url = "File:" + fileName;
            playlist.add(entry);
        }
        // play is called before setPlaylist, and just after that the first entry is still
        // preparing. When it ends, the Courante is skipped because it is not on the device, and
        // the third entry starts.
        player.play(playlist.get(0));
        player.setPlaylist(playlist);
        assertTrue(player.isPreparing);
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(playlist.get(2).url, player.getEntryUrl());
    }

    @Test
    public void leavingTheMainScreenStopsPlayback() throws Exception {
        downloadRecording(PRELUDE);
        PlaylistEntry entry = new PlaylistEntry();
        entry.url = "File:" + PRELUDE;
        player.play(entry);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // Destroying ComposerActivity stops playback and clears the current entry.
        Robolectric.buildActivity(ComposerActivity.class).setup().destroy();
        assertFalse(player.isPlaying());
        assertEquals("", player.getEntryUrl());
    }

    @Test
    public void offlineTheTabListsTheRecordingsOnTheDeviceOrSaysThereIsNoInternet() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isInternetConnected false, and with no file on the device
        // the tab says there is no internet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openMusic("BWV 565");
        assertEquals("No internet connection", TestSupport.message(music));

        downloadRecording("IMSLP05101-Bach_BWV565_Complete.wav");
        // With the file downloaded, the offline tab lists it by its file name, as
        // getPlaylistForWork names entries, and marks it as on the device.
        openMusic("BWV 565");
        assertEquals(1, music.getAdapter().getCount());
        assertEquals("IMSLP05101-Bach_BWV565_Complete.wav", text(0, R.id.toptext));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.is_downloaded_icon).getVisibility());
    }

    @Test
    public void aPageWithoutRecordingsSaysSo() throws Exception {
        // For a work whose page has no recordings, the list is hidden and the no-audio message
        // shows instead.
        openMusic("BWV 988");
        assertEquals(View.GONE, music.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noAudios), TestSupport.message(music));
    }
}
