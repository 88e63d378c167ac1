/*
 * Builds a PopupMenuAdapter over two items inside a bare Activity. Each item pairs a drawable
 * resource with a string resource. The test checks that every row is a TextView showing the item's
 * string, with the item's drawable as its left compound drawable and nothing on the right.
 */
package com.welrenor.main.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuAdapterTest {
    @Test
    public void eachRowShowsItsTextWithItsIconAtTheLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupMenuItem[] items = { new PopupMenuItem(R.drawable.player_play, R.string.tab_music),
                new PopupMenuItem(R.drawable.player_download, R.string.lic_redownload) };
        PopupMenuAdapter adapter = new PopupMenuAdapter(activity, android.R.layout.simple_list_item_1, items);
        assertEquals(2, adapter.getCount());

        // Passing no convertView makes the adapter build a new row for position 1.
        TextView row = (TextView) adapter.getView(1, null, new ListView(activity));
        assertEquals("Download again", row.getText().toString());
        // getCompoundDrawables is ordered left, top, right, bottom, so index 0 is the left icon
        // and index 2 the right.
        assertEquals(R.drawable.player_download, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
        assertNull(row.getCompoundDrawables()[2]);
        // Handing the row back as convertView for position 0 checks that a reused row is rebound
        // to the other item's text, even with a null parent.
        assertEquals("Music", ((TextView) adapter.getView(0, row, null)).getText().toString());
    }
}
