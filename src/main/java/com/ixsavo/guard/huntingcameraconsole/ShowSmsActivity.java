/*
 * Lists the SMS history for one camera's phone number, with the camera's saved name and its number
 * in the action bar. onCreate looks up the name through PhotogalleryView's database helper. An
 * AsyncTask then reads the phone's SMS content provider off the UI thread and fills smsList, and
 * onPostExecute either hands the list to SmsListAdapter or shows an empty-state message. Known
 * outgoing command texts are shown as readable request labels instead of their raw text. A "close"
 * extra on a new intent finishes the screen.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class ShowSmsActivity extends AppCompatActivity {
    private ArrayList<String> smsList;
    private ListView smsListView;
    private String phoneNumber,contactName,camType;
    ArrayAdapter<String> adapter;
    private int smsCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_sms);
        // pphone selects both the messages and the database row; camtype names the table that
        // holds the camera's name.
        phoneNumber=getIntent().getStringExtra("pphone");
        camType=getIntent().getStringExtra("camtype");
        // Any failure here, or no matching row, leaves the title unchanged and contactName null;
        // the SMS list still loads.
        try {
            SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();

            Cursor cursor = db.query(camType, new String[]{"name"}, "pphone=?", new String[]{phoneNumber}, null, null, null);

            if (cursor.moveToFirst()) {

                contactName = cursor.getString(cursor.getColumnIndex("name"));getSupportActionBar().setTitle(contactName);
                getSupportActionBar().setSubtitle(phoneNumber);



            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();}
        smsList = new ArrayList<String>();

        smsListView = (ListView) findViewById(R.id.smslist);
        final GestureDetector gestureDetector = new GestureDetector(this, new SwipeGestureListener(this, "both"));
        smsListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }

        });



        AsyncTask as = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
            }
            @Override
            protected Object doInBackground(Object[] p1) {
                try {
            Cursor cursor = null;
            String dateState = null, date = null;

            String[] projection = {"_id", "address", "date", "body", "type", "status"};
                    Uri uri = Uri.parse("content://sms/");

                    // The address must match the text exactly, so a number stored in another
                    // format, such as with a country prefix, is not found; no sort order is given,
                    // so entries keep the provider's order.
                    cursor = getContentResolver().query(uri, projection, "address=?", new String[]{phoneNumber}, null);
                    final String smsRequested=getString(R.string.noSMSyet);

                    // outgoing commands that are shown as a readable request
                    String[] filterStrings = new String[]{"12*#","ltl60*1#aa","$03*1$","$02*1$","*500#","*160#",
                            "ltl22*100IMA","$*Take*photo","$*Take*video","#140#","#145#"};
                    smsCount=0;
            if (cursor.moveToFirst()) {

            do {
                String smsBody = cursor.getString(cursor.getColumnIndex("body"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                if (smsBody != null) {
                    String compareString="";
                    // Only the first 12 characters are compared, so a body "$*Take*photo now"
                    // matches "$*Take*photo", while shorter filter entries such as "#145#" only
                    // match a body that is exactly that text.
                    if(smsBody.length()>11){
                    compareString = smsBody.substring(0, 12);}
                    else compareString=smsBody;
                    date = cursor.getString(cursor.getColumnIndex("date"));

                    // A message with no date reuses the date text of the message before it, or
                    // "null" for the first message.
                    if (date != null) {
                        long timestamp = Long.valueOf(date).longValue();
                        Date dateInMs = new Date(timestamp);
                        dateState = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(dateInMs);

                    }

                    // Type "1" is treated as received and tagged "@#from"; every other type is
                    // tagged "@#to" as sent.
                    if (type.equals("1")) {
                        smsList.add(dateState + "\n" + smsBody + "@#from");
                    } else if (Arrays.asList(filterStrings).contains(compareString)) {
                        // Of the matched commands, "$*Take*video" becomes a video request,
                        // "$02*1$" and "*160#" a status request, "#145#" a GPS request, and every
                        // other one a photo request.
                        if(compareString.equals("$*Take*video"))
                            smsList.add(dateState+"\n"+ getResources().getString(R.string.videorequested)+"@#to");
                        else  if(compareString.equals("$02*1$")||compareString.equals("*160#"))
                            smsList.add(dateState+"\n"+ getResources().getString(R.string.statusrequested)+"@#to");
                        else if(compareString.equals("#145#"))
                            smsList.add(dateState+"\n"+ getResources().getString(R.string.gpsrequested)+"@#to");
                        else
              smsList.add(dateState+"\n"+getResources().getString(R.string.photorequested)+"@#to");


                    } else {
                        smsList.add(dateState + "\n" + smsBody + "@#to");
                    }

                }
            } while (cursor.moveToNext());
            }cursor.close();
            } catch(Exception e){
            // Any exception ends the reading early; the messages gathered up to that point are
            // still shown.
            e.printStackTrace();
        }
            return null;
        }
            @Override
            protected void onPostExecute(Object result){
                super.onPostExecute(result);
                // With no messages, the empty-state text and image are shown instead of a list.
                if(smsList.size()==0){findViewById(R.id.textView139).setVisibility(View.VISIBLE);findViewById(R.id.imageView40).setVisibility(View.VISIBLE);

                }
                else {
                     adapter = new SmsListAdapter(ShowSmsActivity.this, R.layout.list_item, smsList);
                    smsListView.setAdapter(adapter);


                }
                findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);
            }
        };
        as.execute();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets another screen close this one by bringing it back with a "close" extra.
        if(intent.getBooleanExtra("close",false))
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired slide animations: one pair as the screen appears, the reverse pair when it
        // finishes.
        overridePendingTransition(R.anim.slide_to_right_out,R.anim.slide_to_left_out);
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_to_left,R.anim.slide_to_right);
    }
}
