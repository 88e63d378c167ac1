/*
 * Follows the real launch path step by step. It starts the local servers, launches StartupActivity
 * with the launcher intent and polls until StartupActivity starts its next activity. It then
 * builds ComposerActivity from that same intent. Once the expandable list has an adapter, it walks
 * groups and children and renders the decor view to PNG. Native graphics mode is what lets the
 * drawing produce real pixels.
 */
package com.welrenor.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * The README's start: launches the app as Android would, prints what the main screen lists and
 * saves a picture of it as target/main-screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startServers();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        // A one-element array lets the lambda store the intent it sees, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null);

        // Building ComposerActivity from the captured intent keeps any extras StartupActivity put
        // on it.
        ActivityController<ComposerActivity> controller = Robolectric.buildActivity(ComposerActivity.class, next[0]).setup();
        final ComposerActivity main = controller.get();
        final ExpandableListView list = main.findViewById(R.id.listCompositions);
        // The adapter can still be null right after setup, so the looper is idled until it
        // appears.
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Groups and children are maps; "groupName" and "composition" are the keys printed.
            System.out.println(((Map<?, ?>) adapter.getGroup(g)).get("groupName"));
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                System.out.println("    " + ((Map<?, ?>) adapter.getChild(g, c)).get("composition"));
        }

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, four bytes per pixel. PNG is lossless,
        // so the quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Try-with-resources closes the file even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
