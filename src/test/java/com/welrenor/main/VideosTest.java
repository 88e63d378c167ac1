/*
 * Covers the video side of a composition. The tests check the fourth tab, which lists search
 * results, and that tapping a row yields an intent for VideoActivity. They check the messages for
 * a work without videos and for a failed search, and the toast when the player cannot start.
 * Finally, YoutubeConnector's merging of search terms and its formatting of durations and view
 * counts is checked directly. setUp reloads the database and calls startServers before each test.
 */
package com.welrenor.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.welrenor.main.core.VideoEntry;
import com.welrenor.main.core.YoutubeConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.initDatabase();
        // startServers rewrites youtube.rootUrl every time, which undoes the broken URL set in
        // aFailedSearchSaysThereIsNoInternet before the next test.
        TestSupport.startServers();
    }

    /**
     * Asking the adapter for a fresh row view, with no recycled view, reads the bound text without
     * the list being laid out.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theVideosTabListsTheWorksVideosAndARowPlaysOne() throws Exception {
        CompositionActivity activity = TestSupport.openComposition("BWV 1007");
        // Index 3 selects VideosFragment in the class table of TestSupport.tab.
        ListView videos = TestSupport.tab(activity, 3);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("Bach - Cello Suite No. 1 in G major, BWV 1007", text(videos, 0, R.id.toptext));
        // View counts are shown abbreviated, here as "2M views".
        assertEquals("2M views", text(videos, 0, R.id.infoline));
        assertEquals("17:42", text(videos, 0, R.id.time));
        assertEquals("The Prelude alone, played on a baroque cello.", text(videos, 1, R.id.description_txt));

        // Clicking row 1 must start an intent whose EXTRA_VIDEO_ID is the second video's id. That
        // intent is then fed to VideoActivity unchanged.
        shadowOf(videos).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("b7kQ2mLpA02", intent.getStringExtra(VideoActivity.EXTRA_VIDEO_ID));

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The fragment in video_container has a TextView as its view here. Its text is the id
        // passed by the intent, which is how the test sees what would play.
        TextView player = (TextView) video.getSupportFragmentManager().findFragmentById(R.id.video_container).getView();
        assertEquals("b7kQ2mLpA02", player.getText().toString());
    }

    @Test
    public void aWorkWithoutVideosSaysSo() throws Exception {
        // When the video search returns nothing, the tab shows the message view instead of rows.
        ListView videos = TestSupport.tab(TestSupport.openComposition("BWV 1014"), 3);
        assertEquals("No videos found", TestSupport.message(videos));
    }

    @Test
    public void aFailedSearchSaysThereIsNoInternet() throws Exception {
        // Port 1 on localhost is expected to refuse the connection. The second tracked request
        // then ends with 300, which is at least 200, so openComposition's wait still finishes.
        System.setProperty("youtube.rootUrl", "http://localhost:1/");
        CompositionActivity activity = TestSupport.openComposition("BWV 80");
        assertEquals(300, (int) activity.getRequestsStatuses().get(1));
        assertEquals("No internet connection", TestSupport.message(TestSupport.tab(activity, 3)));
    }

    @Test
    public void theVideoScreenSaysWhenThePlayerFails() {
        Intent intent = new Intent().putExtra(VideoActivity.EXTRA_VIDEO_ID, "b7kQ2mLpA05");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoActivity.PlayerFragment player = (VideoActivity.PlayerFragment) video.getSupportFragmentManager().findFragmentById(R.id.video_container);
        // The failure callback is invoked directly. The toast names the result's enum constant in
        // parentheses.
        player.onInitializationFailure(player, YouTubeInitializationResult.SERVICE_MISSING);
        assertEquals("Cannot play the video (SERVICE_MISSING)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConnectorMergesTermsAndFormatsDurationsAndViews() {
        // Results are keyed by video id so the checks don't depend on order. The expected strings
        // show the formats. A duration under an hour is minutes:seconds (9:05), and a longer one
        // is hours:minutes:seconds (1:08:03). A count under a thousand is shown in full (950
        // views), and larger ones are cut to K or M.
        List<VideoEntry> found = new YoutubeConnector().search("Bach~bach BWV");
        Map<String, String> shown = new HashMap<>();
        for (VideoEntry entry : found)
            shown.put(entry.url, entry.duration + " " + entry.viewsCount);
        assertEquals(7, found.size());
        assertEquals("9:05 Gangnam style", shown.get("b7kQ2mLpA03"));
        assertEquals("8:59 950 views", shown.get("b7kQ2mLpA04"));
        assertEquals("1:08:03 1K views", shown.get("b7kQ2mLpA05"));
        assertEquals("1:52:10 640K views", shown.get("b7kQ2mLpA06"));
        assertEquals("11:02 8M views", shown.get("b7kQ2mLpA07"));
    }
}
