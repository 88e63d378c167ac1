package com.welrenor.main.analytics;

import static org.junit.Assert.*;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void experiment() throws Exception {
        ShadowLog.stream = System.out;
        GoogleAnalytics ga = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
        ga.setDryRun(true);
        ga.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        Analytics.logScreenView("/a");
        Analytics.logScreenView("/b");
        Analytics.logScreenView("/b");
        Thread.sleep(2000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(1000);
    }
}
