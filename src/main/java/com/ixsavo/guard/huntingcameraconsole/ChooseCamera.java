/*
 * Shows the start screen: a heading and a four-column grid of camera types, where tapping a cell
 * opens AddEditCamera with that type, plus an options menu for the about box, storage location,
 * common gallery and related links. On creation it stores a console folder if none is saved yet,
 * asks for SMS and storage permissions, and loads group addresses from preferences. It then either
 * fetches remote config or applies the copy already held in FirebaseHelper.remoteConfig, and
 * registering as FirebaseHelper.listener lets onStatus apply a fetch once it succeeds. The
 * "storageConsole" preference and the sdAvailable field are shared by findExternalStoragePath,
 * initConsoleDir and the storage dialog. Switching the common gallery changes the "common"
 * preferences file, the smtp table and a launcher shortcut, and switching it off ends in
 * disablePushIfIdle.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Entry screen that lists the camera types in a grid and opens AddEditCamera for the one tapped.
 * It implements StatusListener so it hears when the remote config fetch finishes.
 */
public class ChooseCamera extends androidx.appcompat.app.AppCompatActivity implements StatusListener{
    /**
     * Built in onCreate for the app database; every use below opens its own database handle and
     * closes it when done.
     */
    PhotogalleryView.DatabaseHelper dbHelper;
    /**
     * Default shared preferences holding storageConsole, consoleDir, checkUpdates and the two
     * group addresses.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Root RelativeLayout from activity_main; the heading and the grid are added to it at runtime.
     */
    RelativeLayout mainLayout;
    /**
     * Set in applyRemoteConfig from the remote key, with a built-in store page used when that key
     * is empty.
     */
    private String phototrapUrl;
    /**
     * Set from the consoleShowRate remote value in applyRemoteConfig.
     */
    private boolean showRate;
    /**
     * Group address for the about box: it starts from the stored preference or a built-in default
     * and is replaced by remote config whenever that gives a non-empty value.
     */
    String facebookAddress;
    /**
     * Works like facebookAddress but uses the vkGroupAddress preference and the consolevkgroup
     * remote key.
     */
    String vkAddress;
    /**
     * Folder last built by initConsoleDir; its absolute path is also saved under the consoleDir
     * preference.
     */
    private File consoleDir;
    /**
     * True only while the latest findExternalStoragePath call found a writable removable card.
     * Callers read it right after that call and use the returned path only when it is true.
     */
    private boolean sdAvailable = false;

    @Override
    public void onStatus(String configChange, Object data) {
        // Only the "remoteConfigIsFetched" event is handled, and data must be a Boolean. The
        // config is applied only when the fetch reported success and FirebaseHelper.remoteConfig
        // has been set.
        switch (configChange){
            case "remoteConfigIsFetched":
                if ((Boolean) data && FirebaseHelper.remoteConfig != null){
                    applyRemoteConfig();
                }
                break;
        }
    }

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The textView54 label from the layout is hidden at start, and nothing in this class shows
        // it again.
        TextView tv = (TextView) findViewById(R.id.textView54);
        tv.setVisibility(View.INVISIBLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        dbHelper = new PhotogalleryView.DatabaseHelper(this);
        // Only when no folder is stored yet: PhotogalleryView and the cover pane's storage chooser
        // keep consoleDir/storageConsole, which this older scheme would overwrite.
        if (prefs.getString("consoleDir", "").isEmpty()) initConsoleDir();
        // The request returns its answer asynchronously and comes after initConsoleDir above. So
        // on a first launch without an earlier storage grant, the console folder goes under the
        // app's data folder.
        String[] permissions = new String[]{
                Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 123);
        // An address saved by applyRemoteConfig on an earlier run takes precedence here; an empty
        // stored value falls back to the built-in default.
        facebookAddress = prefs.getString("facebookGroupAddress","");
        if (facebookAddress.equals("")) facebookAddress = "https://www.facebook.com/groups/example/";
        vkAddress = prefs.getString("vkGroupAddress","");
        if (vkAddress.equals("")) vkAddress = "https://vk.com/example";
        // The listener is set before any fetch starts so the completion callback reaches onStatus.
        // When a config is already held from an earlier fetch, it is applied at once and no new
        // fetch is made.
        FirebaseHelper.listener = this;
        if (FirebaseHelper.remoteConfig == null){
            FirebaseHelper fbh = new FirebaseHelper(this);
            fbh.fetchRemoteConfig();
        } else {
            applyRemoteConfig();
        }

        // The heading is built in code rather than in the layout; it needs an id so the grid can
        // be placed below it.
        TextView chooseText = new TextView(this);
        chooseText.setText(R.string.choosecamera);
        chooseText.setTextColor(0xff101010);
        chooseText.setBackgroundColor(0x7faaaaaa);
        chooseText.setTextSize(22);
        chooseText.setGravity(Gravity.CENTER);
        // A literal id of 1 lets the grid's BELOW rule refer to the heading; the ResourceType lint
        // warning this raises is suppressed on onCreate.
        chooseText.setId(1);
        RelativeLayout.LayoutParams chooseTextParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chooseTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chooseTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        chooseTextParams.setMargins(0,5,0,0);
        chooseText.setLayoutParams(chooseTextParams);
        mainLayout = (RelativeLayout) findViewById(R.id.mainScreen);
        mainLayout.addView(chooseText);

        GridView gridView = new GridView(getApplicationContext());
        gridView.setNumColumns(4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // ShortcutAdapter supplies the cells. The click handler below ignores the cell's content
        // and maps by position only.
        gridView.setAdapter(new ShortcutAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 11 map to camera type keys, the same twelve names
                // disablePushIfIdle queries as tables, and any other position sends an empty
                // camtype. For example, tapping position 5 opens AddEditCamera with camtype
                // "sifar3g" and who "main".
                String camtype = "";
                switch (position){
                    case 0: camtype = "phototrap"; break;
                    case 1: camtype = "acorn"; break;
                    case 2: camtype = "acorn3g"; break;
                    case 3: camtype = "acorn4g"; break;
                    case 4: camtype = "sifar"; break;
                    case 5: camtype = "sifar3g"; break;
                    case 6: camtype = "sifar35g"; break;
                    case 7: camtype = "sifar4g"; break;
                    case 8: camtype = "balever"; break;
                    case 9: camtype = "spromise"; break;
                    case 10: camtype = "keepguard"; break;
                    case 11: camtype = "other"; break;
                }
                startActivity(new Intent(ChooseCamera.this, AddEditCamera.class).putExtra("who","main").putExtra("camtype",camtype));
            }
        });

        // The grid fills the space between the heading and the textView2 footer from the layout.
        RelativeLayout.LayoutParams gridViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridViewParams.addRule(RelativeLayout.BELOW,chooseText.getId());
        gridViewParams.addRule(RelativeLayout.ABOVE, R.id.textView2);
        gridViewParams.setMargins(0,0,0,0);

        mainLayout.addView(gridView,gridViewParams);
    }

    @Override
    public void onBackPressed(){
        // Only a launch whose "who" extra equals "case0" asks before leaving. Its "Ok" calls
        // finish, which also plays the slide animation, and Cancel only closes the dialog.
        try {
            // getStringExtra gives null when the extra is absent, so equals throws and the catch
            // below falls back to the normal back action.
            String intentString = getIntent().getStringExtra("who");

            if (intentString.equals("case0")){

                androidx.appcompat.app.AlertDialog.Builder exit = new androidx.appcompat.app.AlertDialog.Builder(this);
                exit.setMessage(R.string.exit);
                exit.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

                exit.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                exit.show();

            } else {
                super.onBackPressed();
            }
        } catch (Exception e){
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_cam, menu);
        // The check mirrors the "common" key of the "common" preferences file, which reads
        // "disabled" when unset; only the exact value "enabled" checks the item.
        if (getSharedPreferences("common", Context.MODE_PRIVATE).getString("common","disabled").equals("enabled"))
            menu.findItem(R.id.commongallery).setChecked(true);
        else menu.findItem(R.id.commongallery).setChecked(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null){
            // Runs each time the menu is shown, so the storage title follows the current
            // storageConsole value. Any value other than the three listed keeps the title from the
            // menu resource.
            switch (prefs.getString("storageConsole","internal")){
                case "internal":
                    menu.findItem(R.id.storage).setTitle(R.string.storagephone);
                    break;
                case "sd":
                    menu.findItem(R.id.storage).setTitle(R.string.storagesd);
                    break;
                case "drive":
                    menu.findItem(R.id.storage).setTitle("Main storage: Google Drive");
                    break;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // In the about dialog, the textView89 label opens a second dialog with an update-check
        // box. The group area shows an app icon, a link button or nothing, depending on which
        // addresses are set and whether an installed social app handles them.
        if (id == R.id.about) {
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle(R.string.abouttitle);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            final View aboutView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.about, null);
            builder.setView(aboutView);
            ((TextView) aboutView.findViewById(R.id.textView89)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new androidx.appcompat.app.AlertDialog.Builder(ChooseCamera.this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.information)
                            .setMultiChoiceItems(new CharSequence[]{getString(R.string.checkupdate)},new boolean[]{
                    prefs.getBoolean("checkUpdates",true)}, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    if (isChecked){
                                        prefs.edit().putBoolean("checkUpdates",true).apply();
                                    } else {
                                        prefs.edit().putBoolean("checkUpdates",false).apply();
                                    }
                                }
                            })
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            });
            // Branches run in order. A non-empty vkAddress handled by an installed app shows the
            // imageViewBK icon. Otherwise a non-empty facebookAddress is tried, as an icon or a
            // button. With no facebookAddress, a Russian locale gets a vkAddress button, and any
            // other locale hides the whole frameLayout2 area.
            if (!vkAddress.equals("")) {

                if (isHandledBySocialApp(vkAddress)){
                    ((Button) aboutView.findViewById(R.id.button115)).setVisibility(View.INVISIBLE);
                    ((ImageView) aboutView.findViewById(R.id.imageViewBK)).setVisibility(View.VISIBLE);
                    ((ImageView) aboutView.findViewById(R.id.imageViewBK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The intent is pinned to the social app's package so the address
                            // opens in that app rather than in a browser.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(vkAddress));
                            i.setPackage("com.vkontakte.android");
                            startActivity(i);
                        }
                    });
                } else if (!facebookAddress.equals("")){

                    if (!facebookAddress.equals("")){
                        if (isHandledBySocialApp(facebookAddress)){
                            ((Button) aboutView.findViewById(R.id.button115)).setVisibility(View.INVISIBLE);
                            ((ImageView) aboutView.findViewById(R.id.imageViewFacebook)).setVisibility(View.VISIBLE);
                            ((ImageView) aboutView.findViewById(R.id.imageViewFacebook)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookAddress));
                                    i.setPackage("com.facebook.katana");
                                    startActivity(i);
                                }
                            });
                        } else {
                            // The address exists but no social app handles it, so a plain link
                            // button is shown instead. A Russian locale gets the vkAddress group
                            // and any other locale the facebookAddress group; both open in
                            // whatever app handles the address.
                            if (Locale.getDefault().getLanguage().equals("ru")){
                                ((Button) aboutView.findViewById(R.id.button115)).setText("Группа Bконтакте");
                                ((Button) aboutView.findViewById(R.id.button115)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vkAddress)));
                                    }
                                });
                            } else {
                                ((Button) aboutView.findViewById(R.id.button115)).setText("Facebook group");
                                ((Button) aboutView.findViewById(R.id.button115)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookAddress)));
                                    }
                                });
                            }
                        }}
                } else if (Locale.getDefault().getLanguage().equals("ru")){
                    ((Button) aboutView.findViewById(R.id.button115)).setText("Группа Bконтакте");
                    ((Button) aboutView.findViewById(R.id.button115)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vkAddress)));
                        }
                    });
                } else {
                    ((FrameLayout) aboutView.findViewById(R.id.frameLayout2)).setVisibility(View.GONE);
                }
            } else {
                // With no vkAddress, the group area appears only for a non-empty facebookAddress.
                // It shows as an icon when the app handles that address and as a link button
                // otherwise.
                if (!facebookAddress.equals("")){

                    if (isHandledBySocialApp(facebookAddress)){
                        ((Button) aboutView.findViewById(R.id.button115)).setVisibility(View.INVISIBLE);
                        ((ImageView) aboutView.findViewById(R.id.imageViewFacebook)).setVisibility(View.VISIBLE);
                        ((ImageView) aboutView.findViewById(R.id.imageViewFacebook)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookAddress));
                                i.setPackage("com.facebook.katana");
                                startActivity(i);
                            }
                        });
                    } else {
                        ((Button) aboutView.findViewById(R.id.button115)).setText("Facebook group");
                        ((Button) aboutView.findViewById(R.id.button115)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookAddress)));
                            }
                        });
                    }} else {
                    ((FrameLayout) aboutView.findViewById(R.id.frameLayout2)).setVisibility(View.GONE);
                }
            }

            ((Button) aboutView.findViewById(R.id.button13)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the PrivacyPolicy screen on top of this one.
                    startActivity(new Intent(ChooseCamera.this, PrivacyPolicy.class));
                }
            });
            ((Button) aboutView.findViewById(R.id.button14)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with bare mailto: data offers only apps that handle mail, and
                    // the subject joins the app name and version strings. A failure to start the
                    // chooser is printed and otherwise ignored.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.version));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                    try {
                        startActivity(Intent.createChooser(intent, getString(R.string.writetosupport)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Both the Ok button and cancelling only close the about dialog; no state changes.
            builder.setNegativeButton(R.string.Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            builder.show();
            return true;
        }

        if (id == R.id.storage){
            // Free space in bytes is available blocks times block size. Multiplying the int block
            // count by the long block size makes the product a long, so large volumes do not
            // overflow. For example, 1,310,720 free blocks of 4096 bytes give 5,368,709,120 bytes,
            // shown as 5120 after the two divisions by 1024.
            long size, size_SD = 0;
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                long blockSize = stat.getBlockSize();
                size = stat.getAvailableBlocks() * blockSize;
            } catch (Exception e1) {
                e1.printStackTrace();
                size = 0;
            }
            // findExternalStoragePath recomputes sdAvailable. Its reset of storageConsole to
            // "internal" is undone, since opening the menu changes no stored choice.
            String storedChoice = prefs.getString("storageConsole", null);
            String sdPath = findExternalStoragePath(this);
            // If no value was stored, putString with null removes the key, so later reads still
            // see the "internal" default.
            prefs.edit().putString("storageConsole", storedChoice).apply();
            if (sdAvailable) {
                try {
                    // size_SD stays 0 when no card is found or the query fails.
                    StatFs stat = new StatFs(sdPath);
                    long blockSize = stat.getBlockSize();
                    size_SD = stat.getAvailableBlocks() * blockSize;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.storagetitle);
            final View storageView = getLayoutInflater().inflate(R.layout.storagechooser, null);
            // Without a card the SD option is disabled, but it is still labelled with size_SD,
            // which is 0 in that case.
            if (!sdAvailable){
                ((RadioButton) storageView.findViewById(R.id.rbSD)).setEnabled(false);
            }
            ((RadioButton) storageView.findViewById(R.id.rbInternal)).setText(getString(R.string.internal,size/1024/1024));
            ((RadioButton) storageView.findViewById(R.id.rbSD)).setText(getString(R.string.sd,size_SD/1024/1024));
            // Only "internal" and "sd" preselect a button; any other stored value leaves both
            // unchecked.
            switch (prefs.getString("storageConsole","internal")){
                case "internal":
                    ((RadioButton) storageView.findViewById(R.id.rbInternal)).setChecked(true);
                    break;
                case "sd":
                    ((RadioButton) storageView.findViewById(R.id.rbSD)).setChecked(true);
                    break;
            }
            builder.setView(storageView);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Anything but the internal button counts as "sd", including a dialog left
                    // with neither button checked. The choice is written before initConsoleDir
                    // reads storageConsole. If no card is found there, findExternalStoragePath
                    // sets the value back to "internal" and the folder goes to internal storage.
                    if (((RadioButton) storageView.findViewById(R.id.rbInternal)).isChecked()){
                        prefs.edit().putString("storageConsole","internal").commit();
                    } else {
                        prefs.edit().putString("storageConsole","sd").commit();
                    }
                    initConsoleDir();
                }
            });
            builder.show();
        }

        if (id == R.id.commongallery){
            // A checked item means the common gallery is on, so this branch turns it off. The
            // preference is set to "disabled" before confirmClearCommon runs, so
            // disablePushIfIdle, which both dialog answers call, already sees it as off.
            if (item.isChecked()){
                item.setChecked(false);
                getSharedPreferences("common",MODE_PRIVATE).edit().putString("common","disabled").apply();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    updateShortcut(false);
                }
                confirmClearCommon();
            } else {
                // Turning the gallery on needs a target mail address and password in the smtp
                // table. Empty values, or no row at all, send the user to EditCommon instead.
                SQLiteDatabase dbdisk = dbHelper.getReadableDatabase();
                String mail, password;
                mail=password="";
                Cursor cursor2 = dbdisk.query("smtp", new String[]{"smtpToMail", "smtpToPassword"}, null, null, null, null, null);
                // Only the first smtp row is read; when the table has no rows, both values stay
                // empty.
                if (cursor2.moveToFirst()) {
                    mail = cursor2.getString(cursor2.getColumnIndex("smtpToMail"));
                    password = cursor2.getString(cursor2.getColumnIndex("smtpToPassword"));
                }
                cursor2.close();
                dbdisk.close();
                if (!mail.equals("") && !password.equals("")){
                    item.setChecked(true);
                    getSharedPreferences("common",MODE_PRIVATE).edit().putString("common","enabled").apply();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        updateShortcut(true);
                    }
                    // Both answers open updatedbWithSmtp for the "common" entry. They differ only
                    // in camtype: "common" for No and "addcommon" for Yes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.common));
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent();
                            i.setClass(ChooseCamera.this, updatedbWithSmtp.class);
                            i.putExtra("tname", "common");
                            i.putExtra("phone", "common");
                            i.putExtra("camtype", "common");
                            startActivity(i);
                            // When notifications or push are on in the "common" file, push is
                            // marked enabled in every smtp row. Then, if a network is connected,
                            // AlarmManagerService receives the "networkUp" action.
                            if (getSharedPreferences("common",MODE_PRIVATE).getString("notif","disabled").equals("enabled") ||
                                    getSharedPreferences("common",MODE_PRIVATE).getString("push","disabled").equals("enabled")){
                                SQLiteDatabase dbmain = dbHelper.getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("push","enabled");
                                dbmain.update("smtp",cv,null,null);
                                dbmain.close();
                                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                // Without an active connected network, the service is not started
                                // here; only the database flag changes.
                                if (activeNetwork != null && activeNetwork.isConnected())
                                    startService(new Intent(ChooseCamera.this,AlarmManagerService.class).putExtra("action","networkUp"));
                            }
                        }
                    });
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent();
                            i.setClass(ChooseCamera.this, updatedbWithSmtp.class);
                            i.putExtra("tname", "common");
                            i.putExtra("phone", "common");
                            i.putExtra("camtype", "addcommon");
                            startActivity(i);
                            if (getSharedPreferences("common",MODE_PRIVATE).getString("notif","disabled").equals("enabled") ||
                                    getSharedPreferences("common",MODE_PRIVATE).getString("push","disabled").equals("enabled")){
                                SQLiteDatabase dbmain = dbHelper.getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("push","enabled");
                                dbmain.update("smtp",cv,null,null);
                                dbmain.close();
                                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                if (activeNetwork != null && activeNetwork.isConnected())
                                    startService(new Intent(ChooseCamera.this,AlarmManagerService.class).putExtra("action","networkUp"));
                            }
                        }
                    });
                    builder.show();
                } else startActivity(new Intent(ChooseCamera.this,EditCommon.class));
            }
        }

        // Opens the store page through a chooser, so the user picks the app that views it.
        if (id == R.id.tryphototrap){
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.phototrap")), "Open with:"));
        }

        // Other items get the default handling. The storage and common gallery branches also reach
        // this line instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * With true, adds or updates the dynamic shortcut with id "common" that opens PhotogalleryView
     * for the common gallery. With false, removes the shortcut with that same id, so the two ids
     * must stay equal.
     */
    @TargetApi(26)
    private void updateShortcut(boolean action){
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        if (action){
            Intent commonGalleryIntent = new Intent(getApplicationContext(), PhotogalleryView.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The action and the "shortcut" extra go to PhotogalleryView. The new-task flag lets
            // the launcher start the intent outside this activity's task.
            commonGalleryIntent.setAction("cameraView").putExtra("camtype","common")
            .putExtra("shortcut", true);
            ShortcutInfo commonGallery = new ShortcutInfo.Builder(this, "common")
                            .setShortLabel("Common")
                            .setLongLabel(getString(R.string.commongallery))
                            .setIcon(Icon.createWithResource(this,R.drawable.comgal60))
                            .setIntent(commonGalleryIntent)
                            .build();
            // A failure to add the shortcut is printed and ignored; the menu check and the
            // preference stay as already set.
            try {
                shortcutManager.addDynamicShortcuts(Arrays.asList(commonGallery));
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            shortcutManager.removeDynamicShortcuts(Arrays.asList("common"));
        }
    }

    public void wwwsite(View view){
        String site = ((TextView)findViewById(R.id.textView2)).getText().toString();

        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://" + site)), "Open with:"));
    }

    /**
     * Picks the base folder. A found card is used when storageConsole is not "internal"; otherwise
     * primary external storage is used when write permission is granted, or else the app's private
     * data folder. With storageConsole "sd" but no card, sdAvailable is false and the second rule
     * applies.
     */
    public void initConsoleDir() {
        String extPath = findExternalStoragePath(this);
        String pathToDir = "";
        if (sdAvailable && !prefs.getString("storageConsole", "internal").equals("internal")) {
            pathToDir = extPath;
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                pathToDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                pathToDir = this.getApplicationInfo().dataDir;
            }
        }
        // "LtlHuntingTool" is appended to the chosen base. mkdir creates only this last folder
        // level, so the base has to exist already.
        consoleDir = new File(pathToDir + File.separator + "LtlHuntingTool");
        if (!consoleDir.exists()) {
            consoleDir.mkdir();
        }
        // Saved under consoleDir, the key onCreate checks before deciding whether to call this
        // method.
        prefs.edit().putString("consoleDir", consoleDir.getAbsolutePath()).apply();
    }

    // Looks for a writable removable card; without one the console storage falls back to internal.
    public String findExternalStoragePath(Context context) {
        String extpath = null;
        sdAvailable = false;
        // Below API 23, with primary storage mounted, known names under /mnt/ are probed in list
        // order and the first writable directory wins. If nothing matches, the path stays null.
        if (Build.VERSION.SDK_INT < 23) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    List<String> extStorages = Arrays.asList("ext_card", "external_sd", "ext_sd",
                            "external", "extSdCard", "externalSdCard");
                    for (String extStorage : extStorages){
                        File testFile = new File("/mnt/", extStorage);
                        if (testFile.isDirectory() && testFile.canWrite()){
                            extpath = testFile.getAbsolutePath();
                            sdAvailable = true;
                            break;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                extpath = null;
            }
        } else {
            // From API 23 the app's media folders are scanned. A null entry sets the path to
            // primary storage without marking a card, and the loop goes on. The first removable
            // entry wins and stops the loop.
            File[] externalMediaDirs = context.getExternalMediaDirs();
            for(File item: externalMediaDirs) {
                if (item == null) {
                    extpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    // The removable test tells a card apart from built-in storage, which is also
                    // listed.
                    if (Environment.isExternalStorageRemovable(item)) {
                        extpath = item.getAbsolutePath();
                        sdAvailable = true;
                        break;
                    }
                }
            }
        }
        // Every caller gets this side effect: when no card is found, storageConsole is reset to
        // "internal".
        if (!sdAvailable) prefs.edit().putString("storageConsole", "internal").apply();
        return extpath;
    }

    /**
     * Returns true when any activity that resolves a view intent for the address belongs to either
     * of the two social app packages. Either package counts whichever address is passed, and an
     * empty result list gives false.
     */
    private boolean isHandledBySocialApp(String address) {
        boolean handled = false;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, 0);
        // Entries without activityInfo are skipped; the loop stops at the first matching package.
        for (ResolveInfo rsinfo : list) {
            if (rsinfo.activityInfo != null) {
                if (rsinfo.activityInfo.packageName.equals("com.vkontakte.android") ||
                        rsinfo.activityInfo.packageName.equals("com.facebook.katana")){
                    handled = true;
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * "Yes" deletes every row of the common table through PhotogalleryView.dbHelper and removes the
     * shortcut. Both answers then check whether polling can stop.
     */
    private void confirmClearCommon() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.clearcom);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SQLiteDatabase dbCam = PhotogalleryView.dbHelper.getWritableDatabase();
                dbCam.execSQL("delete from common");
                dbCam.close();
                disablePushIfIdle();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
                    updateShortcut(false);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                disablePushIfIdle();
            }
        });
        builder.show();
    }

    // Stops the mail polling when no camera has smtp enabled and the common gallery is off.
    public void disablePushIfIdle() {
        // Twelve camera tables are counted for rows whose smtp column is "enabled". Polling stops
        // only when the total is zero and common is "disabled". For example, one acorn row with
        // smtp enabled gives a total of 1, and nothing is stopped.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.query("acorn", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor2 = db.query("sifar", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor3 = db.query("sifar3g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor4 = db.query("other", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor5 = db.query("balever", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor6 = db.query("acorn3g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor7 = db.query("acorn4g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor8 = db.query("spromise", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor9 = db.query("phototrap", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor10 = db.query("keepguard", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor11 = db.query("sifar35g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor cursor12 = db.query("sifar4g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);

        if ((cursor.getCount()+cursor2.getCount()+cursor4.getCount()+cursor3.getCount()+
                cursor5.getCount()+cursor6.getCount()+
                cursor8.getCount()+cursor9.getCount()+cursor10.getCount()+
                cursor7.getCount()+cursor11.getCount()+cursor12.getCount()) == 0 &&
                getSharedPreferences("common",Context.MODE_PRIVATE).getString("common","disabled").equals("disabled")){
            // To stop polling, the service gets the "stop" action and the stored messages set is
            // removed by putting null. A local "stop_job" broadcast is sent, and push is set to
            // "disabled" in every smtp row.
            startService(new Intent(this,AlarmManagerService.class).putExtra("action","stop"));
            getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().putStringSet("messages", null).apply();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("stop_job"));
            ContentValues cv = new ContentValues();
            cv.put("push","disabled");
            db.update("smtp",cv,null,null);
        }
        // Cursors and the database are closed after the check, whether or not polling was stopped.
        cursor.close();
        cursor2.close();
        cursor4.close();
        cursor3.close();
        cursor5.close();
        cursor6.close();
        cursor8.close();
        cursor7.close();
        cursor9.close();
        cursor10.close();
        cursor11.close();
        cursor12.close();
        db.close();
    }

    /**
     * Every finish, including the one from the exit dialog's Ok, plays the slide animations
     * instead of the default transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_to_right_out, R.anim.slide_to_left_out);
    }

    private void applyRemoteConfig(){
        // activateFetched makes the latest fetched values current before any of them are read.
        FirebaseHelper.remoteConfig.activateFetched();
        // The banner key is the device language plus "_text", for example "en_text" on an English
        // device. A non-empty value shows tvsite with that text, and an empty one hides it. A
        // missing view is caught in both cases.
        if (!FirebaseHelper.remoteConfig.getString(Locale.getDefault().getLanguage() + "_text").equals("")) {
            try {
                ((TextView) findViewById(R.id.tvsite)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvsite)).setText(FirebaseHelper.remoteConfig.getString(Locale.getDefault().getLanguage() + "_text"));
            } catch (Exception e) {

            }
        } else {
            try {
                ((TextView) findViewById(R.id.tvsite)).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        phototrapUrl = FirebaseHelper.remoteConfig.getString("consolePhototrapAddress");
        if (phototrapUrl.equals("")) phototrapUrl = "https://play.google.com/store/apps/details?id=com.example.phototrap";
        showRate = FirebaseHelper.remoteConfig.getBoolean("consoleShowRate");
        // Non-empty remote group addresses replace the current ones and are saved, so the next
        // onCreate starts with them before any fetch. Empty remote values keep what onCreate
        // loaded.
        if (!FirebaseHelper.remoteConfig.getString("consolefacebookgroup").equals("")){
            facebookAddress = FirebaseHelper.remoteConfig.getString("consolefacebookgroup");
            prefs.edit().putString("facebookGroupAddress", facebookAddress).apply();
        }
        if (!FirebaseHelper.remoteConfig.getString("consolevkgroup").equals("")){
            vkAddress = FirebaseHelper.remoteConfig.getString("consolevkgroup");
            prefs.edit().putString("vkGroupAddress", vkAddress).apply();
        }
    }


}
