/*
 * Robolectric tests of the start-up screen, the main list of works and the screens reached from
 * it. They cover grouping and sorting the works in an expandable list, opening a work, the change
 * log, the rating prompt, leaving with back, the banner slot under an ad block, the composer info,
 * about and other-apps screens, and the IMSLP web page screen. The database is set up before each
 * test. openMain starts ComposerActivity and waits until the list has an adapter and the progress
 * bar is gone; every check of groups or children relies on that wait.
 */
package com.welrenor.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.welrenor.main.core.AppRater;
import com.welrenor.main.core.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ComposerActivity main;
    private ExpandableListView list;

    @Before
    public void setUp() {
        TestSupport.initDatabase();
    }

    private void openMain(Intent intent) throws Exception {
        main = Robolectric.buildActivity(ComposerActivity.class, intent).setup().get();
        list = main.findViewById(R.id.listCompositions);
        waitForList();
    }

    private void waitForList() throws Exception {
        // The test polls until an adapter is set and the progress bar has gone. Reading groups
        // earlier could see an old adapter or none at all.
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    private List<String> groups() {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            names.add((String) ((Map<?, ?>) adapter.getGroup(g)).get("groupName"));
        return names;
    }

    private String child(int group, int child) {
        // Children are maps too, and their composition key holds the shown title with its
        // catalogue number.
        return ((Map<?, ?>) list.getExpandableListAdapter().getChild(group, child)).get("composition").toString();
    }

    @Test
    public void startupLoadsTheDatabaseAndOpensTheWorksGroupedByType() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals; polling stops at the first started activity.
        TestSupport.waitFor(() -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null);
        assertEquals(ComposerActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(startup.isFinishing());

        openMain(next[0]);
        // The default grouping is by type, with eight groups. Group 5, Orchestral works, starts
        // with the first two Brandenburg concertos.
        assertEquals(Arrays.asList("Canons and fugues", "Cantatas", "Chamber music", "Keyboard works",
                "Motets, Masses and Passions", "Orchestral works", "Organ works", "Others"), groups());
        assertEquals("Brandenburg Concerto No. 1 (BWV 1046)", child(5, 0));
        assertEquals("Brandenburg Concerto No. 2 (BWV 1047)", child(5, 1));
    }

    private void sortBy(int which) throws Exception {
        main.showSortingDialog();
        // which is the item index in the sorting dialog. The group names checked after each call
        // show that 1 groups by year, 2 by key and 3 by catalogue range.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
        waitForList();
    }

    @Test
    public void sortingAndTheMenuRegroupTheWorks() throws Exception {
        openMain(null);
        sortBy(1);
        assertTrue(groups().containsAll(Arrays.asList("1720", "1750", "Unknown year")));
        sortBy(2);
        assertTrue(groups().containsAll(Arrays.asList("D minor", "G major", "Unknown key")));
        sortBy(3);
        // Catalogue grouping uses ranges of a hundred numbers, and within BWV 1000-1099 BWV 1001
        // comes before BWV 1004.
        assertEquals("BWV 1-99", groups().get(0));
        int thousands = groups().indexOf("BWV 1000-1099");
        assertEquals("Violin Sonata No. 1 (BWV 1001)", child(thousands, 0));
        assertEquals("Violin Partita No. 2 (BWV 1004)", child(thousands, 1));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_famous));
        waitForList();
        // The famous-works menu item leaves a single group that is already expanded; the database
        // item brings back the eight type groups.
        assertEquals(Arrays.asList(Database.FAMOUS_GROUP), groups());
        assertTrue(list.isGroupExpanded(0));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_database));
        waitForList();
        assertEquals(8, groups().size());
    }

    @Test
    public void aRowOpensItsComposition() throws Exception {
        openMain(null);
        list.expandGroup(2);
        // performItemClick takes a position in the flattened list, so group 2's first child is
        // first turned into a flat position.
        list.performItemClick(new View(main), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CompositionActivity.class.getName(), intent.getComponent().getClassName());
        // The composition id travels as a string extra, not as an int.
        assertEquals(Integer.toString(TestSupport.workId("BWV 1007")), intent.getStringExtra("compositionId"));
    }

    @Test
    public void theChangeLogShowsOnTheFirstStartOfAVersionOnly() throws Exception {
        openMain(null);
        AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
        // The first start shows a change-log dialog naming version 1.5.5; a second start in the
        // same test shows no dialog.
        assertTrue(log.isShowing());
        assertTrue(shadowOf(log).getMessage().toString().contains("1.5.5"));
        ShadowAlertDialog.reset();
        openMain(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theRatingPromptCountsLaunchesOncePerProcess() throws Exception {
        AppRater.alreadyLaunched = false;
        openMain(null);
        SharedPreferences prefs = main.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Opening the main screen counts one launch. Another appLaunched call does not count again
        // while alreadyLaunched is set, which is why the test clears that flag to stand for a new
        // process.
        assertEquals(1, prefs.getLong("launchCount", 0));
        AppRater.appLaunched(main);
        assertEquals(1, prefs.getLong("launchCount", 0));

        // Six launches and a first launch four days ago make the prompt show, and its positive
        // button opens the store page.
        prefs.edit().putLong("launchCount", 6).putLong("firstLaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        ShadowAlertDialog.reset();
        AppRater.alreadyLaunched = false;
        AppRater.appLaunched(main);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rate_message), shadowOf(rate).getMessage().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.welrenor.bach", shadowOf(main).getNextStartedActivity().getDataString());

        ShadowAlertDialog.reset();
        AppRater.alreadyLaunched = false;
        AppRater.appLaunched(main);
        // After the positive answer, a further launch shows no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        openMain(null);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.pressAgainToExit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withAnAdBlockTheBannerSlotShowsTheRateButton() throws Exception {
        // The static flag outlives this test, so it is reset right after the screen opens. The
        // screen has by then already put a rate button in the ad slot.
        Database.hasAdBlock = true;
        openMain(null);
        Database.hasAdBlock = false;
        Button rate = (Button) ((LinearLayout) main.findViewById(R.id.adView)).getChildAt(0);
        assertEquals(main.getString(R.string.rate_ad), rate.getText().toString());
        rate.performClick();
        assertEquals("market://details?id=com.welrenor.bach", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void composerInfoOpensWikipediaAndShares() throws Exception {
        ComposerInfoActivity info = Robolectric.buildActivity(ComposerInfoActivity.class).setup().get();
        info.findViewById(R.id.buttonWikipedia).performClick();
        assertEquals(info.getString(R.string.wikipedia_url), shadowOf(info).getNextStartedActivity().getDataString());

        info.onCreateOptionsMenu(new MenuBuilder(info));
        // ActivityChooserModel is reached by reflection to read the share intent held for
        // share_history.xml after the options menu was created.
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, info, "share_history.xml");
        Intent share = (Intent) model.getClass().getMethod("getIntent").invoke(model);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Johann Sebastian Bach: " + info.getString(R.string.wikipedia_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutLeadsToTheOtherAppsWhichLeaveThisOneOut() throws Exception {
        openMain(null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        // Each screen is built from the intent the previous one started, so the real extras pass
        // from the main screen to about and on to the other apps.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Bach Works 1.5.5", ((android.widget.TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
        about.findViewById(R.id.buttonAnotherApps).performClick();

        AnotherApps apps = Robolectric.buildActivity(AnotherApps.class, shadowOf(about).getNextStartedActivity()).setup().get();
        LinearLayout layout = apps.findViewById(R.id.anotherAppsLayout);
        // The other-apps screen holds four buttons, and the first one leads to the Chopin app's
        // store page.
        assertEquals(4, layout.getChildCount());
        assertEquals(apps.getString(R.string.another_app_chopin), ((Button) layout.getChildAt(0)).getText().toString());
        layout.getChildAt(0).performClick();
        assertEquals("market://details?id=com.welrenor.chopin", shadowOf(apps).getNextStartedActivity().getDataString());
    }

    @Test
    public void theWebPageScreenOpensTheIMSLPPageOfItsExtra() {
        // The url extra is a page title, and the screen loads it under the IMSLP wiki address.
        Intent intent = new Intent().putExtra("url", "Category:Bach,_Johann_Sebastian");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://imslp.org/wiki/Category:Bach,_Johann_Sebastian",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_browser)).getLastLoadedUrl());
    }
}
