package com.welrenor.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenor.main.core.Database;
import com.welrenor.main.fragments.InfoFragment;
import com.welrenor.main.fragments.MusicFragment;
import com.welrenor.main.fragments.ScoresFragment;
import com.welrenor.main.fragments.VideosFragment;
import com.welrenor.main.imslp.DataStorage;
import com.welrenor.stubs.imslp.ImslpServer;
import com.welrenor.stubs.youtube.YoutubeServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * What the tests share: the database brought up as StartupActivity does, the stand-in servers of
 * stubs/, and waiting for work that the app does on other threads.
 */
public class TestSupport {
    public static ImslpServer imslp;
    public static YoutubeServer youtube;

    public static void initDatabase() {
        Database.createInstance(RuntimeEnvironment.getApplication());
        Database.initDatabase();
    }

    /**
     * Takes the first search hit, so the number must match its own work first. A search with no
     * result throws.
     */
    public static int workId(String catalogueNumber) {
        return Database.search(catalogueNumber).getFirst().id;
    }

    /** Starts both stand-ins once and points the app at them. */
    public static void startServers() throws Exception {
        // The servers live in static fields and start once per JVM. The properties are set again
        // on every call because a test may overwrite one, as VideosTest does with youtube.rootUrl.
        if (imslp == null) {
            imslp = new ImslpServer(new File("stubs/imslp"));
            youtube = new YoutubeServer(new File("stubs/youtube/catalogue.tsv"));
        }
        // Plain HTTP then goes through the IMSLP server as a proxy, whatever host the app asks
        // for.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", Integer.toString(imslp.getPort()));
        System.setProperty("youtube.rootUrl", youtube.getRootUrl());
    }

    /** Puts a file of the IMSLP stand-in into the Downloads folder, as the browser would. */
    public static File download(String fileName) throws Exception {
        File target = new File(DataStorage.getFolder(), fileName);
        target.getParentFile().mkdirs();
        // Files.copy throws if the target already exists.
        Files.copy(new File("stubs/imslp/files/" + fileName).toPath(), target.toPath());
        return target;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check lets callbacks already posted run, so a condition that is
            // already met passes on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // The condition is still checked once after the deadline has passed.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The pause gives background threads time to progress between idles.
            Thread.sleep(20);
        }
    }

    /** Opens a work's composition screen and waits until both its requests have ended. */
    public static CompositionActivity openComposition(String catalogueNumber) throws Exception {
        Intent intent = new Intent().putExtra("compositionId", Integer.toString(workId(catalogueNumber)));
        CompositionActivity activity = Robolectric.buildActivity(CompositionActivity.class, intent).setup().get();
        // A status of 200 or more means that request has ended, failures included, since
        // VideosTest expects 300 after a failed search.
        waitFor(() -> activity.getRequestsStatuses().get(0) >= 200 && activity.getRequestsStatuses().get(1) >= 200);
        return activity;
    }

    /** Shows a tab of the composition screen and returns its list. */
    public static ListView tab(CompositionActivity activity, int index) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index);
        // Idling lets the pager create the page's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Tab order: 0 info, 1 music, 2 scores, 3 videos. Any other index throws
        // ArrayIndexOutOfBoundsException.
        Class<?> type = new Class<?>[] { InfoFragment.class, MusicFragment.class, ScoresFragment.class, VideosFragment.class }[index];
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (ListView) f.getView().findViewById(R.id.list);
        // Null when no fragment of that type is attached.
        return null;
    }

    /** The text that a tab shows in place of its list. */
    public static String message(ListView list) {
        // The message view shares its parent with the list.
        return ((TextView) ((View) list.getParent()).findViewById(R.id.message)).getText().toString();
    }
}
