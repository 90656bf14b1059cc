package com.ixsavo.guard.huntingcameraconsole;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.util.ArrayList;

import lib.text.util.JoinUtils;

public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {
    Boolean connected;
    boolean cloudMode;
    String deviceKey;
    Dialog dialog;
    Dialog intervalDialog;
    NumberPicker minutePicker;
    NumberPicker secondPicker;
    ImageView motionImage;
    GridView motionGrid;
    int columnCount;
    int gridRows;
    boolean gridEnabled;
    String mask8;
    String mask16;
    Boolean noPhoto;
    ImageAdapter photoAdapter;
    String deviceMode;
    WindowManager.LayoutParams dialogLayoutParams;
    String frameDelayValue;
    int cameraType;
    MainActivity.DatabaseHelper dbHelper;
    String cameraName;
    String phoneNumber;
    String command;
    TextView statusView;
    TextView intervalText;

   private void loadPhotoGrid(){
        final String photoPath;

        photoPath = getIntent().getStringExtra("consoleDir");
        File outDir = new File(photoPath + "/", cameraName);
        outDir.mkdir();
        File[] file = outDir.listFiles();
        if(file.length==0) {

           motionImage.setImageResource(R.drawable.field);
            noPhoto=true;
            Toast.makeText(this,getString(R.string.firstget),Toast.LENGTH_LONG).show();

        }else{

            Bitmap newMap;
            try {
                Bitmap frame;
                String filePath = getNewestFilePath(file);
                // Both suffix checks always run. Only .mp4 and .avi files, in any letter case, go
                // through MediaMetadataRetriever. Every other file is decoded as a still image.
                if(filePath.substring(filePath.lastIndexOf(".")+1).equalsIgnoreCase("mp4")|filePath.substring(filePath.lastIndexOf(".")+1).equalsIgnoreCase("avi")){
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(filePath);
                    frame= retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }else {
                    // If the file cannot be decoded, frame is null. The next frame.getWidth() call
                    // then throws, and the catch below shows the no-photo image.
                    frame = BitmapFactory.decodeFile(filePath);

                }
                int npHeight= dpToPx(192);
                // Scales the frame to a fixed height and keeps its aspect ratio. Width is
                // multiplied before dividing so the integer result stays accurate. Example: a
                // 1920x1080 frame with npHeight 384 gives width 1920*384/1080 = 682.
                newMap= Bitmap.createScaledBitmap(frame, frame.getWidth() * npHeight / frame.getHeight(),npHeight, false);

                motionImage.setImageBitmap(newMap);

            }catch (Exception e){
                e.printStackTrace();


                motionImage.setImageResource(R.drawable.nofoto);
                noPhoto=true;
                Toast.makeText(this,getString(R.string.firstget),Toast.LENGTH_LONG).show();
                return;
            }

            double n1= newMap.getHeight();
            double n2= newMap.getWidth();

            // A portrait frame puts deviceMode cells along the height, and a landscape frame puts
            // them along the width. The other side gets that count divided by 1.33, truncated.
            // Example: "8" gives 8 by 6 cells, and "16" gives 16 by 12.
            if(n1>n2){gridEnabled=true;
                gridRows=Integer.valueOf(deviceMode);
                columnCount = (int)(gridRows/1.33);
            }
            else{
                gridEnabled=false;
                columnCount =Integer.valueOf(deviceMode);
                gridRows =(int)(columnCount/1.33);
            }

            // Cell size in bitmap pixels. mdcoefficient later converts it to on-screen pixels.
            final int rx = (int)(n2/columnCount);
            final int ry = (int)(n1/gridRows);


            final Handler handler = new Handler();
            final double n5 = n1;


            // Wait for the image view to be laid out before sizing the grid over it
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Ratio of the laid-out view height to the bitmap height. It is applied to
                    // both cell dimensions so the grid matches the displayed image.
                    double mdcoefficient = (double)(motionImage.getHeight())/n5;

                    photoAdapter = new ImageAdapter(PhotoTrapRemoteControl.this, R.drawable.motionitem, columnCount*gridRows, (int) (mdcoefficient*rx), (int) (mdcoefficient*ry));
                    motionGrid.setAdapter(photoAdapter);

                    motionGrid.setNumColumns(columnCount);
                    ViewGroup.LayoutParams params =  motionGrid.getLayoutParams();
                    params.width=(int) (rx*mdcoefficient*columnCount);
                    if(gridEnabled==true&cameraType==1) {
                        params.height = motionImage.getHeight();
                    }

                    motionGrid.setLayoutParams(params);



                    // getChildAt only returns cell views that the grid has already created. The
                    // extra wait gives the new adapter time to build them. If a cell is still
                    // missing, the exception is caught and that cell is left as it is.
                    final Handler handler = new Handler();
                    int delay = 200;

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {


                            // The mask holds ';'-separated "x,y" cells. Its first field is never
                            // read as a cell, which is why the loop starts at 1.
                            String s[];
                            if(deviceMode.equals("8")) {  s= mask8.split(";");} else { s= mask16.split(";");}

                            for (int i = 1; i < s.length; i++) {


                                try {
                                    int rgx=Integer.valueOf(s[i].substring(0,s[i].indexOf(",")));
                                    int rgy=Integer.valueOf(s[i].substring(s[i].indexOf(",")+1));
                                    // Converts a cell to its row-major child index. Example: with
                                    // 6 columns, cell 2,3 is child 2+6*3 = 20.
                                    int pregridNum= rgx+(columnCount*rgy);
                                 motionGrid.getChildAt(pregridNum).setAlpha(1.0f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, delay);
                }
            }, 500);

        }
        motionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Full alpha marks a cell that is in the mask. Clicking it dims the cell and
                // removes it from the mask. Otherwise the cell is brightened and appended.
                if(v.getAlpha()==1.0f){v.setAlpha(0.1f);
                       photoAdapter.notifyDataSetChanged();
                    int x_coor;
                    int y_coor;

                    x_coor=(position)%columnCount;

                    y_coor = (position)/columnCount;

                    String s[];
                    if(deviceMode.equals("8")) {  s= mask8.split(";");} else { s= mask16.split(";");}
                    ArrayList<String> arrlist=new ArrayList<String>();

                    // Every entry equal to this "x,y" is dropped, so duplicates are removed too.
                    for(int i=0;i<s.length;i++){
                        if(!(s[i].equals(String.valueOf(x_coor)+","+String.valueOf(y_coor)))){
                            arrlist.add(s[i]);
                        }
                    }

                    if(deviceMode.equals("8")) {  mask8=  JoinUtils.join(arrlist,";");
                    } else mask16= JoinUtils.join(arrlist,";");

                }else{

                    v.setAlpha(1.0f);

                        photoAdapter.notifyDataSetChanged();
                    int x_coor;
                    int y_coor;
                    x_coor=(position)%columnCount;
                    y_coor = (position)/columnCount;

                        // Each cell is appended after a ';', so the leading field stays first.
                        if(deviceMode.equals("8")) {  mask8= mask8+";"+String.valueOf(x_coor)+","+String.valueOf(y_coor);
                        } else mask16= mask16+";"+String.valueOf(x_coor)+","+String.valueOf(y_coor);
                    }



            }


        });

    }

    /**
     * Truncates toward zero. Example: 192 dp at density 2.0 gives 384 px.
     */
    int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,displayMetrics);
        return px;
    }

    /**
     * Builds the interval dialog with minute and second pickers from 0 to 59. The result is sent
     * either to the cloud database or by SMS as "$*Interval*" followed by the total seconds.
     */
    public void setInterval(View view){

        intervalDialog = new Dialog(PhotoTrapRemoteControl.this, R.style.DialogWithTitle);
        intervalDialog.setContentView(R.layout.setandinterval);
        // Reuses the shared params object after copying the dialog's own window attributes into
        // it. Only the size is overridden.
        dialogLayoutParams.copyFrom(intervalDialog.getWindow().getAttributes());
        dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        intervalDialog.getWindow().setAttributes(dialogLayoutParams);
        intervalDialog.setTitle(R.string.androidinterval);
        minutePicker = (NumberPicker) intervalDialog.findViewById(R.id.npM);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setWrapSelectorWheel(false);
        secondPicker= (NumberPicker) intervalDialog.findViewById(R.id.npS);
        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        secondPicker.setWrapSelectorWheel(false);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
                // Together with the seconds listener, this stops the user from picking 0M:0S. With
                // 0 minutes, seconds start at 5, so the shortest interval is 5 seconds.
                if(newVal>0){secondPicker.setMinValue(0);}else{secondPicker.setMinValue(5);}
            }
        });
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {

                // With 0 seconds, minutes start at 1, so the smallest whole-minute interval is
                // 1M:0S.
                if(newVal>0){minutePicker.setMinValue(0);}else{minutePicker.setMinValue(1);}
            }
        });
        // The stored value is in seconds. Example: 125 shows as 2M and 5S. setValue does not fire
        // the listeners above.
        minutePicker.setValue(Integer.valueOf(frameDelayValue) / 60);
        secondPicker.setValue(Integer.valueOf(frameDelayValue) % 60);

        Button sendMode= (Button) intervalDialog.findViewById(R.id.btnSendMode);
        Button cancelMode= (Button) intervalDialog.findViewById(R.id.btnModeCancel);

        if(cloudMode==true){
            sendMode.setText(R.string.btncloud);
        }else{sendMode.setText(R.string.sendsms);}

        sendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: 2M and 5S gives 125, so the command becomes "$*Interval*125".
                frameDelayValue= String.valueOf(minutePicker.getValue() * 60 + secondPicker.getValue());
                command = "$*Interval*"+ frameDelayValue;
                if(cloudMode==true){

                    DatabaseProvider.database.a(deviceKey)
                            .a("messages")
                            .a(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // The local phototrap row for this phone is updated only after
                                    // the cloud write succeeds.
                                    if(databaseError==null){
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String where = "pphone=?";
                                        String[] whereArgs = new String[]{phoneNumber};
                                        String table = "phototrap";
                                        ContentValues cv = new ContentValues();
                                        cv.put("interval", frameDelayValue);
                                        db.update(table, cv, where, whereArgs);
                                        db.close();
                                        try{
                                            ((ImageView)findViewById(R.id.IntervalSent)).setVisibility(View.VISIBLE);
                                            ((ImageView)findViewById(R.id.IntervalDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar)findViewById(R.id.IntervalPB)).setVisibility(View.INVISIBLE);
                                        }catch (Exception e){}

                                    }else{ Toast.makeText(PhotoTrapRemoteControl.this,getString(R.string.commandnotsent),Toast.LENGTH_LONG).show();}

                                }
                            });
                } else {
                    ((ImageView)findViewById(R.id.IntervalSent)).setVisibility(View.INVISIBLE);
                    ((ImageView)findViewById(R.id.IntervalDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar)findViewById(R.id.IntervalPB)).setVisibility(View.VISIBLE);
                    // The SMS receiver is registered here only while connected is false.
                    if(connected==false) {
                        registerSmsReceiver();
                    }
                    sendSmsCommand(phoneNumber,command,"interval",frameDelayValue);

                }
                // The label shows the picked values right away, whether or not the command is
                // delivered.
                intervalText.setText(String.valueOf(minutePicker.getValue())+"M:"+String.valueOf(secondPicker.getValue())+"S");
                intervalDialog.dismiss();
            }
        });
        cancelMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalDialog.dismiss();
            }
        });
        intervalDialog.show();

    }

}
