// Stand-in for FirebaseJobDispatcher's Google Play driver (not served by any registry).
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    private final Context context;

    /**
     * The context is only kept, while the real driver uses it to reach Google Play services.
     */
    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
