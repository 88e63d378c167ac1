/*
 * Tracks the launch count and the first launch time in its own preferences file. It shows a rating
 * dialog once at least 7 launches and 3 days have passed. The "rate now" and "never" buttons stop
 * the prompt for good; "later" restarts both counts from the current moment.
 */
package com.welrenor.main.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.welrenor.main.R;
import com.welrenor.main.analytics.Analytics;

/**
 * Counts launches and, after enough launches and days, asks the user to rate the app.
 */
public class AppRater
{
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final String PREFS = "apprater";
    private static final String LAUNCH_COUNT = "launchCount";
    private static final String FIRST_LAUNCH = "firstLaunch";
    private static final String DONT_SHOW_AGAIN = "dontShowAgain";

    /**
     * Keeps a process from counting more than one launch; StartupActivity resets it.
     */
    public static boolean alreadyLaunched = false;

    public static void appLaunched(Context context)
    {
        if (alreadyLaunched)
            return;
        alreadyLaunched = true;

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once the prompt is off, launches are no longer counted either.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false))
            return;

        // The first counted launch stores the current time, and later launches keep that start.
        long launches = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        if (firstLaunch == 0)
            firstLaunch = System.currentTimeMillis();
        prefs.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();

        // 3 days is 259,200,000 ms. A seventh launch on day 2 shows nothing, but the count keeps
        // rising, so the next launch after day 3 shows the dialog. Closing the dialog without a
        // button changes nothing stored, so it comes back on the next counted launch.
        if (launches >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
            showRateDialog(context, prefs);
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs)
    {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.rate_title))
                .setMessage(context.getString(R.string.rate_message))
                .setPositiveButton(context.getString(R.string.rate_now), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The prompt is switched off before the store link is tried, so it stays
                        // off even when no store app opens it.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        try
                        {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            Analytics.logOtherEvent("Social", "Rated App");
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // Without a store app nothing opens the market link, so the tap does nothing.
                        }
                    }
                })
                .setNeutralButton(context.getString(R.string.rate_later), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Counts again from now, so the prompt returns after as many launches and days.
                        prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(context.getString(R.string.rate_never), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // This sets the same flag as rating now, so "never" and "rate now" end the
                        // prompt alike.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
