/*
 * Robolectric tests of a work's screen, opened on BWV 1007 after TestSupport starts its servers.
 * They check the four tabs, the scores tab built from the IMSLP page, and what tapping and
 * long-pressing a score does as its file appears in and leaves the downloads folder. They also
 * cover the download screen and a work that IMSLP has no page for. The helpers read a row's text
 * views, collect the items of the dialog a long press opens, and click one of those items by its
 * label.
 */
package com.welrenor.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenor.main.imslp.Score;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompositionTest {
    /**
     * The IMSLP01234 prefix is what getScoreId turns into 01234 for the ImagefromIndex link
     * checked below.
     */
    private static final String SCORE_FILE = "IMSLP01234-Bach_BWV1007_Complete.pdf";
    private CompositionActivity activity;
    private ListView scores;

    @Before
    public void setUp() throws Exception {
        TestSupport.initDatabase();
        TestSupport.startServers();
        activity = TestSupport.openComposition("BWV 1007");
        // Tab 2 is the scores list, and the tests look up its rows by position.
        scores = TestSupport.tab(activity, 2);
    }

    private String rowText(int position, int id) {
        View row = scores.getAdapter().getView(position, null, scores);
        TextView text = row.findViewById(id);
        // A hidden text view gives null, so a test can tell a label that is not shown from one
        // that is empty.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private List<String> longPress(int position) {
        // Resetting first means a press that opens no dialog yields an empty list rather than the
        // items of an earlier dialog.
        ShadowAlertDialog.reset();
        scores.getOnItemLongClickListener().onItemLongClick(scores, null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> actions = new ArrayList<>();
        for (int i = 0; dialog != null && i < dialog.getListView().getCount(); i++)
            actions.add(dialog.getListView().getItemAtPosition(i).toString());
        return actions;
    }

    private void choose(String action) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++)
            if (dialog.getListView().getItemAtPosition(i).toString().equals(action))
                shadowOf(dialog.getListView()).performItemClick(i);
        // Idling the main looper runs anything the click posted to the main thread before the test
        // looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWorkOpensOnFourTabsThatShowItsPage() throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Videos", pager.getAdapter().getPageTitle(3));
        assertEquals("BWV 1007", ((TextView) activity.findViewById(R.id.compositionKV)).getText().toString());
        assertEquals("1720, Köthen", ((TextView) activity.findViewById(R.id.compositionYearView)).getText().toString());
        assertEquals(200, (int) activity.getRequestsStatuses().get(0));
        for (int tab = 1; tab < 4; tab++) {
            ListView list = TestSupport.tab(activity, tab);
            // For each of tabs 1 to 3, the list's sibling progress bar must be gone and the list
            // shown, so every tab has finished loading.
            assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.VISIBLE, list.getVisibility());
        }
    }

    @Test
    public void theScoresTabListsThePageSectionsAndScores() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < scores.getAdapter().getCount(); i++)
            titles.add(((Score) scores.getAdapter().getItem(i)).getTitle());
        // The titles mix page headings and file descriptions in page order. Row 1 shows no page
        // count, while rows 2 and 3 are files.
        assertEquals(List.of("Sheet Music", "Full Scores", "Complete Score", "Complete Score (modern edition)",
                "Arrangements and Transcriptions", "Prelude, for guitar", "Recordings"), titles);
        assertNull(rowText(1, R.id.scorePages));
        assertEquals("1 pp.", rowText(2, R.id.scorePages));
        assertNull(rowText(2, R.id.scoreMark));
        assertEquals("Under copyright", rowText(3, R.id.scoreMark));
    }

    @Test
    public void tappingAScoreDependsOnWhereItIs() throws Exception {
        shadowOf(scores).performItemClick(3);
        assertEquals(activity.getString(R.string.filerequestediscopyright), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(scores).performItemClick(2);
        // A file that is not downloaded opens IMSLP's ImagefromIndex page with the number taken
        // from its name: 01234 from IMSLP01234-....
        assertEquals("http://imslp.org/wiki/Special:ImagefromIndex/01234", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the file is in the downloads folder, the row is marked Downloaded and a tap opens
        // the local file as a PDF.
        File file = TestSupport.download(SCORE_FILE);
        assertEquals("Downloaded", rowText(2, R.id.scoreMark));
        shadowOf(scores).performItemClick(2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(file), view.getData());

        // With activity checking on, the PDF intent has no activity to resolve to, and the app
        // answers with the no-PDF toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(scores).performItemClick(2);
        assertEquals(activity.getString(R.string.nopdfapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressOffersDeleteDownloadAgainAndThePublisher() throws Exception {
        // Row 5 yields an empty list. Row 2 offers only publisher details until its file is
        // downloaded, which adds Delete and Download again ahead of it.
        assertEquals(List.of(), longPress(5));
        assertEquals(List.of("Publisher details"), longPress(2));
        File file = TestSupport.download(SCORE_FILE);
        assertEquals(List.of("Delete", "Download again", "Publisher details"), longPress(2));
        choose("Publisher details");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Leipzig: C.F. Peters, 1866"));

        longPress(2);
        choose("Delete");
        // Delete removes the file from the device, and the row loses its Downloaded mark.
        assertFalse(file.exists());
        assertNull(rowText(2, R.id.scoreMark));
    }

    @Test
    public void downloadAgainFetchesTheFile() throws Exception {
        File file = TestSupport.download(SCORE_FILE);
        // Overwriting the file with a single byte makes it differ from the served copy, so the
        // byte comparison below shows that Download again really fetched it.
        Files.write(file.toPath(), new byte[] { 1 });
        longPress(2);
        choose("Download again");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreDownloadActivity.class.getName(), intent.getComponent().getClassName());

        ScoreDownloadActivity download = Robolectric.buildActivity(ScoreDownloadActivity.class, intent).setup().get();
        // The test waits for the download screen to finish; the file must then equal the copy
        // under stubs/imslp/files.
        TestSupport.waitFor(download::isFinishing);
        assertArrayEquals(Files.readAllBytes(new File("stubs/imslp/files/" + SCORE_FILE).toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aDownloadThatFailsSaysSo() throws Exception {
        // Row 5's score is the one whose download fails here: the screen stays open on the
        // no-internet text, and the score does not count as downloaded.
        Score missing = (Score) scores.getAdapter().getItem(5);
        Intent intent = new Intent().putExtra("score", missing);
        ScoreDownloadActivity download = Robolectric.buildActivity(ScoreDownloadActivity.class, intent).setup().get();
        TextView status = download.findViewById(R.id.downloadStatus);
        TestSupport.waitFor(() -> status.getText().toString().equals(download.getString(R.string.no_internet_message)));
        assertFalse(download.isFinishing());
        assertFalse(missing.isDownloaded());
    }

    @Test
    public void aWorkThatIMSLPDoesNotHoldHasNoRecords() throws Exception {
        // For a work that IMSLP has no page for, the reader is empty, so both the scores tab and
        // the music tab show the no-records message.
        CompositionActivity other = TestSupport.openComposition("BWV 1041");
        assertEquals("No records found", TestSupport.message(TestSupport.tab(other, 2)));
        assertEquals("No records found", TestSupport.message(TestSupport.tab(other, 1)));
    }
}
