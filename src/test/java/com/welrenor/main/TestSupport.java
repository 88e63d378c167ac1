package com.welrenor.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.welrenor.main.core.Database;
import com.welrenor.stubs.imslp.ImslpServer;
import com.welrenor.stubs.youtube.YoutubeServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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

    public static int workId(String catalogueNumber) {
        return Database.search(catalogueNumber).getFirst().id;
    }

    /** Starts both stand-ins once and points the app at them. */
    public static void startServers() throws Exception {
        if (imslp == null) {
            imslp = new ImslpServer(new File("stubs/imslp"));
            youtube = new YoutubeServer(new File("stubs/youtube/catalogue.tsv"));
        }
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", Integer.toString(imslp.getPort()));
        System.setProperty("youtube.rootUrl", youtube.getRootUrl());
    }

    /** Puts a file of the IMSLP stand-in into the Downloads folder, as the browser would. */
    public static File download(String fileName) throws Exception {
        File target = new File(com.welrenor.main.imslp.DataStorage.getFolder(), fileName);
        target.getParentFile().mkdirs();
        Files.copy(new File("stubs/imslp/files/" + fileName).toPath(), target.toPath());
        return target;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        return null;
    }

    /** The hits that Google Analytics was asked to send so far (it runs in dry-run mode). */
    public static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4"))
            if (item.msg.startsWith("Dry run enabled. Would have sent hit"))
                hits.add(item.msg);
        return hits;
    }
}
