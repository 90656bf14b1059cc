/*
 * Started service that sends one SMS per start command to the "number" extra with the "text"
 * extra. It reports the outcome through toasts and local broadcasts ("sms_sent", "sms_notsent",
 * "sms_delivered") that carry the param. On a successful send it also stores a copy in the system
 * SMS store and saves the setting into the camera's table in PhotogalleryView's database. Each
 * start creates a pair of one-shot receivers whose broadcast actions end in the param, and these
 * are bound to PendingIntents handed to SmsManager. The fields hold only the latest start, so each
 * callback works from final copies taken at start time.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.widget.Toast;

import ui.toast.styled.StyledToast;

public class SMSsender extends Service {

    String recipientNumber, cameraType, param, value;
    BroadcastReceiver sentReceiver, deliveredReceiver;
    PendingIntent sentIntent, deliveredIntent;
    /**
     * keepguard numeric settings travel in intValue; all other values use the value string.
     */
    int intValue;
    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Returned when reading the extras throws, for example when the intent is null; the
        // service then sends nothing.
        int retInt = START_NOT_STICKY;
        try {
            recipientNumber = intent.getStringExtra("number");
            cameraType = intent.getStringExtra("camtype");
            param = intent.getStringExtra("param");
            // keepguard params other than phone and email carry an int "value", which defaults to
            // 0 when absent. Every other case reads "value" as a string.
            if (cameraType!=null && cameraType.equals("keepguard")&&param!=null&&!param.equals("phone")&&!param.equals("email"))
                intValue = intent.getIntExtra("value", 0);
            else value = intent.getStringExtra("value");
        }
        catch (Exception e) {
            return retInt;
        }
        final String text = intent.getStringExtra("text");
        // The receivers capture these finals because a later start may overwrite the fields before
        // this send's result arrives.
        final String sentNumber = recipientNumber, sentType = cameraType, sentParam = param, sentValue = value;
        final int sentIntValue = intValue;
        // A one-element array lets the sent receiver hand the inserted message URI to the
        // delivered receiver, since a captured local cannot be reassigned.
        final Uri[] sentSmsUri = new Uri[1];
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent broadcast) {
                // Each receiver handles only its first broadcast. Because it unregisters itself
                // here, the unregister calls in onDestroy may throw, and those errors are ignored.
                unregisterReceiver(this);
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        StyledToast.success(getBaseContext(),getResources().getString(R.string.sentsms),Toast.LENGTH_LONG).show();
                        ContentValues values = new ContentValues();
                        values.put("address", sentNumber);
                        values.put("date", System.currentTimeMillis()+"");
                        values.put("read", "1");
                        // In the SMS provider, type 2 marks a sent message and read 1 marks it as
                        // read. The date is epoch milliseconds stored as text.
                        values.put("type", "2");
                        values.put("body", text);
                        Uri uri = Uri.parse("content://sms/");
                        sentSmsUri[0] = getBaseContext().getContentResolver().insert(uri, values);
                        // The value is saved for every camera type except spromise time and
                        // format, and for "other" only when a string value was given. The table is
                        // named after the camera type, and the row is matched on pphone. The
                        // phototrap's mode param also names the mode (for its icons); its column
                        // is mode.
                        if (sentType!=null&&sentParam!=null&&((!sentType.equals("spromise")&&!sentType.equals("other"))||(sentType.equals("spromise")&&!sentParam.equals("time")&&!sentParam.equals("format"))||(sentType.equals("other")&&sentValue!=null)))
                        {
                            PhotogalleryView.DatabaseHelper dbHelper = new PhotogalleryView.DatabaseHelper(context);
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            ContentValues cv = new ContentValues();
                            // For example, type phototrap with param mode2 writes the string value
                            // into column mode. Type keepguard with param phone writes the string
                            // into column phone. Any other keepguard param writes intValue into
                            // the column named after the param.
                            if (sentType.equals("keepguard")&&!sentParam.equals("phone")&&!sentParam.equals("email")) cv.put(sentParam, sentIntValue);
                                else cv.put(sentType.equals("phototrap")&&sentParam.startsWith("mode")?"mode":sentParam, sentValue);
                            // A camera with no row for this number is left as is, because update
                            // adds no rows.
                            db.update(sentType,  cv, "pphone=?", new String[]{sentNumber});
                            cv.clear();
                            db.close();
                        }
                        // Sends the start intent's param so listeners can tell which setting was
                        // sent.
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("sms_sent").putExtra("param", intent.getStringExtra("param")));
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        StyledToast.error(getBaseContext(),getResources().getString(R.string.failuresms), Toast.LENGTH_SHORT).show();
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("sms_notsent").putExtra("param", intent.getStringExtra("param")));
                        break;
                    // This failure only shows a toast; no "sms_notsent" broadcast is sent. Result
                    // codes that are not listed are ignored.
                    case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                        StyledToast.error(getBaseContext(),"Limit exceeded", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        StyledToast.error(getBaseContext(),"Null PDU", Toast.LENGTH_SHORT).show();
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("sms_notsent").putExtra("param", intent.getStringExtra("param")));
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        StyledToast.error(getBaseContext(),"No service", Toast.LENGTH_SHORT).show();
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("sms_notsent").putExtra("param", intent.getStringExtra("param")));
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        StyledToast.error(getBaseContext(),"Radio off", Toast.LENGTH_SHORT).show();
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("sms_notsent").putExtra("param", intent.getStringExtra("param")));
                        break;
                }
            }
        };
        deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent broadcast) {
                unregisterReceiver(this);
                // The result comes from the delivery report returned through deliveredIntent.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("sms_delivered").putExtra("param", intent.getStringExtra("param")));
                        StyledToast.success(getBaseContext(),getResources().getString(R.string.deliveredsms), Toast.LENGTH_SHORT).show();
                        ContentValues values = new ContentValues();
                        // Status 0 marks the stored message as delivered. sentSmsUri[0] is set only by
                        // the sent handler, and any failure of this update is logged and ignored.
                        values.put("status", "0");
                        try{
                            getBaseContext().getContentResolver().update(sentSmsUri[0], values, null, null);
                        }catch (Exception e){e.printStackTrace();}
                        break;
                    // A delivery failure only shows a toast, with no broadcast.
                    case Activity.RESULT_CANCELED:
                        StyledToast.error(getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Action names end with the param, so param "mode" listens for "SMS_SENTmode". This keeps
        // sends for different params apart.
        registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"+param));
        registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"+param));
        // PendingIntent matching ignores extras, so the param-suffixed action is what makes each
        // PendingIntent distinct. With flags 0, a matching existing PendingIntent is reused.
        sentIntent = PendingIntent.getBroadcast(this, 0, new Intent( "SMS_SENT"+param).putExtra("param", param), 0);
        deliveredIntent = PendingIntent.getBroadcast(this, 0, new Intent( "SMS_DELIVERED"+param).putExtra("param", param), 0);
        sendSms(recipientNumber, text);
        // Returns the Service default rather than START_NOT_STICKY.
        retInt = super.onStartCommand(intent, flags, startId);
        return retInt;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * When sending throws, "sms_notsent" is broadcast without a param. If the error names a
     * phone-state or SMS permission that is not granted, PermissionDialog opens with "phonestate"
     * or "sms". FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
     */
    public void sendSms(String phonenumber,String message)
    {
        SmsManager manager = SmsManager.getDefault();
        try {
            manager.sendTextMessage(phonenumber, null, message, sentIntent, deliveredIntent);
        }
        catch (Exception e) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("sms_notsent"));
            if (e.toString().contains("android.permission.READ_PHONE_STATE")&&
                    androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
                startActivity(new Intent(this, PermissionDialog.class).putExtra("permission", "phonestate").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            else {
                e.printStackTrace();
                if (e.toString().contains("android.permission.SEND_SMS")&&
                        androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED)
                    startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "sms"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Exceptions are swallowed because a receiver may already have unregistered itself, or
            // may never have been registered when a start returned early.
            unregisterReceiver(sentReceiver);
            unregisterReceiver(deliveredReceiver);
        }catch (Exception e){}
    }
}
