/*
 * Static checks against an Android Context: the screen size class, whether any activity can open a
 * PDF, whether there is a connected active network, and null-or-empty strings. None of them keeps
 * state.
 */
package com.welrenor.main.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils
{
    public static boolean isTablet(Context context)
    {
        // Masking screenLayout keeps only the size bits, so large and xlarge layouts count as
        // tablets while small and normal ones do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when some activity can view a PDF file.
     */
    public static boolean isPdfReaderAvailable(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which are the ones a plain startActivity would reach.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isInternetConnected(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return network != null && network.isConnected();
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }
}
