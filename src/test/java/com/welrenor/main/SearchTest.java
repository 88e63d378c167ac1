/*
 * Drives the search screen with the same ACTION_SEARCH intent the system sends, carrying the query
 * as the SearchManager.QUERY extra. It checks how many works are listed and when the empty message
 * shows. It checks which CompositionActivity a tapped row or a lone match starts, identified by
 * the compositionId string extra. It also checks that each query is stored as a recent suggestion.
 * The database is reloaded before each test, so the ids that TestSupport.workId returns come from
 * the same data the activity searches.
 */
package com.welrenor.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void setUp() {
        TestSupport.initDatabase();
    }

    /**
     * setup() takes the activity through create, start and resume, so the search has already run
     * and its result is on screen or started when this returns.
     */
    private SearchActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void severalMatchesAreListedAndARowOpensItsWork() throws Exception {
        SearchActivity activity = search("brandenburg");
        ListView list = activity.findViewById(R.id.listSearchResults);
        // The lowercase query still matches four works, and the assertion on position 1 depends on
        // the adapter's order.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Brandenburg Concerto No. 2 (F major, BWV 1047)", list.getAdapter().getItem(1));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // With several matches nothing is started on its own, unlike the single-match case.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompositionActivity.class.getName(), opened.getComponent().getClassName());
        // The id travels as a string, so it is compared with Integer.toString of the id found by
        // catalogue number.
        assertEquals(Integer.toString(TestSupport.workId("BWV 1047")), opened.getStringExtra("compositionId"));

        // Filtering runs asynchronously, so waitFor idles the main looper until the count drops to
        // one. Position 0 then refers to the filtered list, so the opened work is BWV 1050 rather
        // than the first unfiltered row.
        list.setFilterText("1050");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Integer.toString(TestSupport.workId("BWV 1050")), opened.getStringExtra("compositionId"));
    }

    @Test
    public void exactlyOneMatchOpensItsWorkAtOnce() {
        SearchActivity activity = search("Goldberg");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompositionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Integer.toString(TestSupport.workId("BWV 988")), opened.getStringExtra("compositionId"));
    }

    @Test
    public void noMatchOrAnEmptyQuerySaysSo() {
        // A query with no match and the empty query take the same path: the message quotes the
        // query, for example No works found for "" in the empty case.
        for (String query : new String[] { "Mozart", "" }) {
            SearchActivity activity = search(query);
            TextView empty = activity.findViewById(R.id.empty);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals("No works found for \"" + query + "\"", empty.getText().toString());
            assertEquals(0, ((ListView) activity.findViewById(R.id.listSearchResults)).getAdapter().getCount());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void eachQueryIsKeptAsARecentSuggestion() {
        SearchActivity activity = search("toccata");
        Uri uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The prefix "tocc" is the only selection argument. Exactly one row, holding "toccata",
        // shows the search was recorded once.
        Cursor cursor = activity.getContentResolver().query(uri, null, " ?", new String[] { "tocc" }, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("toccata", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        assertEquals(1, cursor.getCount());
    }
}
