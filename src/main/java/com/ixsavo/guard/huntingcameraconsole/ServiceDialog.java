/*
 * Shows one alert saying how many items of a given type arrived from a named camera phone. A new
 * intent that reaches the running activity dismisses the current dialog, adds one to count and
 * shows an updated alert, so arrivals add up while it stays open. Close and Read both reset count
 * and finish; Read first opens PhotogalleryView for that name and phone.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public class ServiceDialog extends Activity {

    String phone, name, type;
    AlertDialog dialog;
    int count=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A fresh instance starts at 0, and the onNewIntent call below raises count to 1 for the
        // first alert.
        count = 0;
        onNewIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Dismissing the previous dialog keeps only one alert on screen.
        if (dialog!=null) dialog.dismiss();
        name = intent.getStringExtra("name");
        phone = intent.getStringExtra("phone");
        type = intent.getStringExtra("type");
        if (name==null||phone==null||type==null) finish();
        count++;
        // With count 3, type "MMS", name "Cam1" and phone "+100", the message reads "<received> 3
        // MMS <from> Cam1 +100", where the angle-bracket parts come from string resources.
        String msg = getString(R.string.received)+" " + count+" "+ type +" " + getString(R.string.from)+" " + name+" "
                + phone;
        AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_Dialog));
        b.setTitle(R.string.huntingcameraalert);
        b.setIcon(android.R.drawable.ic_dialog_info);
        b.setMessage(msg);
        b.setPositiveButton(R.string.close, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                count = 0;
                // Dismisses through the activity's field, which refers to the dialog currently
                // shown.
                ServiceDialog.this.dialog.dismiss();
                finish();
            }
        });
        b.setNegativeButton(R.string.read, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                count = 0;
                // Both branches open PhotogalleryView with the same name and phone extras.
                if (type.equals("MMS")) {
                    final Intent intent = new Intent(getApplicationContext(), PhotogalleryView.class);
                    intent.putExtra("tname", name);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    ServiceDialog.this.dialog.dismiss();
                } else {
                    final Intent intent = new Intent(getApplicationContext(), PhotogalleryView.class);
                    intent.putExtra("tname", name);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    ServiceDialog.this.dialog.dismiss();
                }
                finish();
            }
        });
        // Back or tapping outside closes the activity without opening the gallery.
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog = b.create();
        dialog.show();
    }
}
