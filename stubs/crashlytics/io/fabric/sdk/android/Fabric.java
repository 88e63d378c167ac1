/*
 * Stand-in for Fabric (the crash-reporting service's SDK, which no registry here serves): with()
 * starts nothing; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        Log.d("Fabric", kits.length + " kit(s) for " + context.getPackageName());
        return new Fabric();
    }
}
