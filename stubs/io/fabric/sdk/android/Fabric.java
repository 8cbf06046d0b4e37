// Stand-in for the crash-report service's start call: no report leaves the device; it notes which
// kits were started in android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    /**
     * Returns void, unlike the library's Fabric instance.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i(TAG, "kit started: " + kit.getClass().getSimpleName());
        }
    }
}
