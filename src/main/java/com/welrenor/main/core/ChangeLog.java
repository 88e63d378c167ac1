/*
 * Decides from a stored version name whether the running build is new to this device. It also
 * builds a dialog that shows the raw changelog resource under a title with the version.
 */
package com.welrenor.main.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.welrenor.main.BuildConfig;
import com.welrenor.main.R;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the change log once after each new version.
 */
public class ChangeLog
{
    private static final String VERSION_KEY = "changeLogVersion";
    private final Context mContext;

    public ChangeLog(Context context)
    {
        mContext = context;
    }

    /**
     * True on the first call after the version name changed; the version is then remembered.
     */
    public boolean firstRun()
    {
        SharedPreferences prefs = mContext.getSharedPreferences("com.welrenor.bach.PREFERENCES", Context.MODE_PRIVATE);
        // If the version matches the stored one, nothing is written.
        if (BuildConfig.VERSION_NAME.equals(prefs.getString(VERSION_KEY, "")))
            return false;
        prefs.edit().putString(VERSION_KEY, BuildConfig.VERSION_NAME).apply();
        return true;
    }

    public AlertDialog getLogDialog()
    {
        return new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.changelog_title, BuildConfig.VERSION_NAME))
                .setMessage(readLog())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private String readLog()
    {
        InputStream in = mContext.getResources().openRawResource(R.raw.changelog);
        // The \A delimiter matches only at the start of input, so the single token is the whole
        // resource; an empty resource gives no token and an empty log.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String log = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return log;
    }
}
