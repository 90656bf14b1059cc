/*
 * On any broadcast it receives, starts the IMAPListener service with the "action" extra set to
 * "startidle".
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceRestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, IMAPListener.class).putExtra("action", "startidle"));
    }
}
