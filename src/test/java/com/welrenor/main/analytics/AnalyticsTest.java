/*
 * Checks the hits sent to Google Analytics without any network. Dry run makes the library log each
 * hit it would have sent under the tag GAv4, and the tests read those log lines back through
 * ShadowLog. Two tests cover screen views and an event with custom dimensions taken from a score
 * block. A third, synchronous test checks that AnalyticsBlock copies its dimensions and metrics
 * onto every kind of hit builder.
 */
package com.welrenor.main.analytics;

import static org.junit.Assert.*;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.welrenor.main.AboutActivity;
import com.welrenor.main.ComposerInfoActivity;
import com.welrenor.main.TestSupport;
import com.welrenor.main.core.Database;
import com.welrenor.main.imslp.ImslpPageReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Before
    public void setUp() {
        TestSupport.initDatabase();
        // Dry run has to be on before any hit is built; the log text it produces is what the tests
        // match.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
    }

    /**
     * Hits are logged from another thread, so the helper polls. The list is rebuilt from scratch
     * on each pass so lines are not counted twice. It returns once at least count lines have the "
     * t=type," field, and there may be more.
     */
    private static List<String> hitsOfType(String type, int count) throws Exception {
        List<String> hits = new ArrayList<>();
        TestSupport.waitFor(() -> {
            hits.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4"))
                if (item.msg.startsWith("Dry run enabled. Would have sent hit") && item.msg.contains(" t=" + type + ","))
                    hits.add(item.msg);
            return hits.size() >= count;
        });
        return hits;
    }

    @Test
    public void aScreenIsSentOnceInARowWithTheCurrentWork() throws Exception {
        // These six steps must yield exactly four screenview hits, in order: /test, /about,
        // /composer_info/Bach, /about.
        Analytics.logScreenView("/test");
        Analytics.logSearchClick("cello", Database.getWork(TestSupport.workId("BWV 1007")));
        Robolectric.buildActivity(AboutActivity.class).setup();
        Robolectric.buildActivity(ComposerInfoActivity.class).setup();
        Analytics.logScreenView("/composer_info/Bach");
        Robolectric.buildActivity(AboutActivity.class).setup();

        List<String> screens = hitsOfType("screenview", 4);
        // The pause gives late hits time to arrive, so a fifth screenview would fail the size
        // check.
        Thread.sleep(300);
        assertEquals(4, hitsOfType("screenview", 4).size());
        assertTrue(screens.get(0).contains(" cd=/test,"));
        assertTrue(screens.get(1).contains(" cd=/about,"));
        assertTrue(screens.get(2).contains(" cd=/composer_info/Bach,"));
        assertTrue(screens.get(3).contains(" cd=/about,"));
        // Every screen after the search click carries the clicked work's catalogue number and
        // title. The /test screen, logged before the click, is excluded.
        for (String screen : screens.subList(1, 4))
            assertTrue(screen, screen.contains("cd4=BWV 1007") && screen.contains("cd3=Cello Suite No. 1"));
    }

    @Test
    public void eventsCarryTheComposerAndTheirOwnBlock() throws Exception {
        // The single file block becomes the score block. Its description "Complete Score" is
        // expected as cd12, and the digits between IMSLP and the dash, 01234, as cd13.
        Analytics.setScoreBlock(new ImslpPageReader("{{#fte:imslpfile\n|File Name 1=IMSLP01234-a.pdf\n|File Description 1=Complete Score\n}}").getScores().get(0));
        Analytics.logScoreDownloaded();
        String event = hitsOfType("event", 1).get(0);
        // Each field is searched with a leading space and a trailing comma, so "cd1=Bach" cannot
        // match inside cd12 or cd13 or a longer value.
        for (String field : new String[] { "ec=Scores", "ea=Download", "el=Downloaded", "ev=1", "cd1=Bach", "cd12=Complete Score", "cd13=01234" })
            assertTrue(event, event.contains(" " + field + ","));
    }

    @Test
    public void aBlockCopiesItsValuesOntoEachKindOfHitLeavingNullsOff() {
        // Dimensions accept strings and ints (42 becomes "42"), and a null dimension is left off
        // the hit. Metrics arrive as strings: "2.5" is kept, while the unreadable "two" and null
        // both come out as 0.0.
        AnalyticsBlock block = new AnalyticsBlock();
        block.addDimension(3, "Mass");
        block.addDimension(5, (String) null);
        block.addDimension(7, 42);
        block.addMetric(1, "2.5");
        block.addMetric(2, "two");
        block.addMetric(4, null);

        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        HitBuilders.TimingBuilder timing = new HitBuilders.TimingBuilder();
        HitBuilders.AppViewBuilder appView = new HitBuilders.AppViewBuilder();
        HitBuilders.ScreenViewBuilder screenView = new HitBuilders.ScreenViewBuilder();
        block.addInfo(event);
        block.addInfo(timing);
        block.addInfo(appView);
        block.addInfo(screenView);
        // The same block was applied to all four builders, so each built map must show the same
        // &cd and &cm keys.
        for (Map<String, String> hit : List.of(event.build(), timing.build(), appView.build(), screenView.build())) {
            assertEquals("Mass", hit.get("&cd3"));
            assertEquals("42", hit.get("&cd7"));
            assertFalse(hit.containsKey("&cd5"));
            assertEquals("2.5", hit.get("&cm1"));
            assertEquals("0.0", hit.get("&cm2"));
            assertEquals("0.0", hit.get("&cm4"));
        }
    }
}
