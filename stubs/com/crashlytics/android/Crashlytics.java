// Stand-in for Crashlytics (the Fabric API the app calls): no crash service here, so a logged
// exception goes to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
