/*
 * Runs the side pane of the photo gallery screen. It lists the cameras loaded from
 * CameraRepository, plus optional "Common" and "Favorite" entries, and turns a tap on any of them
 * into a "changegallery" intent back to PhotogalleryView. The host's phone and camType fields hold
 * the current selection, and the "lastPhone" preference records it; onCreateView, reload and the
 * click handlers all write to them. updateLayout and configureMenu rebuild the constraints and the
 * menu row whenever the camera count or the Common setting changes. The options menu and the
 * inline buttons cover storage choice, Drive sync, the Common gallery switch, the about dialog and
 * the upgrade purchase, and the pickers they launch report back through onActivityResult by
 * request code.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingFlowParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Works only inside PhotogalleryView. onCreate and most handlers cast getActivity() to that class,
 * so under any other host the first cast throws ClassCastException.
 */
public class PhotogalleryCoverFragment extends Fragment {
    TextView webText;
    ImageView favoriteIcon;
    /**
     * Static, so it outlives this fragment instance. The Drive checkbox handler assigns it before
     * starting sign-in, and the request-100 branch of onActivityResult later calls connect on that
     * same object.
     */
    public static DriveSync driveSync;
    /**
     * Appears in the Common row only while the Common gallery is disabled, and turning it on
     * starts the Common setup flow.
     */
    private SwitchCompat commonSwitch;
    /**
     * Public so code outside this class can reach it; this class only looks it up and never
     * changes it.
     */
    public LinearLayout progressLayout;
    private ListView listView;
    SharedPreferences prefs;
    /**
     * The most recent storage chooser, or null before showStorageChooser first runs. It is kept as
     * a field because onActivityResult, noPurchaseReceiver and the nested dialog callbacks reset
     * its radio buttons after the method that built it has returned.
     */
    private Dialog storageDialog;
    /**
     * Free bytes on the storage that findStorageDir returns, measured by measureFreeSpace and
     * shown in MiB after two divisions by 1024, so 5368709120 bytes shows as 5120.
     */
    private long sdFreeSpace;
    private long internalFreeSpace;
    /**
     * String form of the folder URI returned by the system folder picker (request 45). It stays
     * null until a folder is picked, and the Save button writes a custom folder only when it is
     * set.
     */
    private String sdTreeUri;
    /**
     * The account used for Drive sync, taken from the last sign-in when one exists.
     */
    private GoogleSignInAccount googleAccount;
    /**
     * Camera entries from CameraRepository, replaced on every reload. Its size (0, 1, 2 or more)
     * decides which layout branch and which menu style apply.
     */
    private ArrayList<CameraRepository.CameraEntry> cameras;
    private CameraListAdapter galleryAdapter;
    View rootView;
    private Toolbar toolbar;
    private ConnectivityManager connectivityManager;

    /**
     * prefs is set here before onCreateView uses it. The change listener is registered here and
     * removed in onDestroy, so the two must stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Cached from the host activity; this is where a non-PhotogalleryView host would first
        // fail.
        connectivityManager = ((PhotogalleryView) getActivity()).connectivityManager;
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * noPurchaseReceiver is registered only after launchBillingFlow runs, so unregistering may
     * target a receiver that was never added; the try/catch keeps teardown going if that throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(noPurchaseReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the camera list and picks an initial selection before the layout pass. The pass
     * itself is posted to the handler so it runs after this method has returned the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.photogallery_cover_fragment, container, true);
        this.listView = rootView.findViewById(R.id.list_view);
        // A fresh repository read each time; reload repeats this same sequence when cameras are
        // added or removed.
        cameras = new CameraRepository(getActivity()).cameras;
        galleryAdapter = new CameraListAdapter(getActivity(), cameras);
        listView.setAdapter(galleryAdapter);
        progressLayout = rootView.findViewById(R.id.llprogress);
        webText = rootView.findViewById(R.id.webtxt);
        toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // when list is empty select Common gallery or open ChooseCamera
        if (cameras.size() == 0) {

            // The Common flag lives in its own preference file "common" as the string "enabled" or
            // "disabled", with "disabled" as the default. Every check in this class compares
            // against "enabled".
            if (getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", "disabled").equals("enabled")) {
                ((PhotogalleryView) getActivity()).phone = "common";
                ((PhotogalleryView) getActivity()).camType = "common";
            } else {
                // With no cameras and no Common gallery there is nothing to show, so the camera
                // chooser opens with who=main.
                Intent camintent = new Intent(getActivity(), ChooseCamera.class).putExtra("who", "main");
                startActivity(camintent);
            }

        } else {

            String phone = ((PhotogalleryView) getActivity()).phone;
            String camtype = ((PhotogalleryView) getActivity()).camType;
            // Keeps a selection the host already holds, for example one restored from a shortcut,
            // and falls back to the first camera only when phone or camType is null or empty.
            if (phone == null || camtype == null || phone.isEmpty() || camtype.isEmpty()) {
                ((PhotogalleryView) getActivity()).phone = cameras.get(0).phone;
                ((PhotogalleryView) getActivity()).camType = cameras.get(0).camType;
            }
        }

        // click listener for item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Clears every selection marker (camera rows, small and large Common rows, the
            // favorite icon and the Common check mark) and then marks only the tapped row.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getChildCount covers only the rows currently on screen, since ListView recycles
                // row views; rows scrolled out of view are not touched here.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    listView.getChildAt(i).findViewById(R.id.imageView39).setVisibility(View.INVISIBLE);
                }
                rootView.findViewById(R.id.rlcom).findViewById(R.id.imageView39).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.imageView40).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.tbcom).findViewById(R.id.trocom).setVisibility(View.INVISIBLE);

                view.findViewById(R.id.imageView39).setVisibility(View.VISIBLE);

                // The selection goes back to PhotogalleryView as a "changegallery" intent carrying
                // the tapped row's phone and camtype. This fragment's own fields are not changed
                // here.
                Intent intent = new Intent("changegallery")
                        .setClass(getActivity(), PhotogalleryView.class)
                        .putExtra("phone", cameras.get(position).phone)
                        .putExtra("camtype", cameras.get(position).camType);
                startActivity(intent);

            }
        });

        favoriteIcon = rootView.findViewById(R.id.imageView40);
        commonSwitch = rootView.findViewById(R.id.swcom);

        // Posting defers updateLayout to a later pass of the main looper, after onCreateView has
        // returned; updateLayout clones constraints from rootView and looks up its child views.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateLayout();
            }
        };
        handler.post(runnable);


        return rootView;
    }

    /**
     * Runs on a change to any key, not only lastPhone. Whenever the stored last selection is
     * anything but "common", it hides the Common check mark.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (!prefs.getString("lastPhone", "").equals("common")) {
                // The listener is registered in onCreate, before a view exists, and can fire after
                // the view is gone, so rootView may be null here.
                if (rootView != null) {
                    rootView.findViewById(R.id.tbcom).findViewById(R.id.trocom).setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Lays the pane out in one of three cases. Common enabled with no cameras shows the big Common
     * card with the menu below it; Common enabled with cameras sizes the list and shows the Common
     * row in the menu; Common disabled chooses between inline buttons and the overflow menu by
     * camera count. A final pass for non-empty lists then sets the list and menu heights again.
     */
    void updateLayout() {
        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        // Only the first smtp row is read. Its smtpToMail is the label of the Common gallery, and
        // it stays empty when the table has no rows.
        Cursor c = db.query("smtp", new String[]{"smtpToMail"}, null, null, null, null, null);
        String smtpMail = "";
        if (c.moveToFirst()) {
            smtpMail = c.getString(c.getColumnIndex("smtpToMail"));
        }
        c.close();
        db.close();

        // getActivity() may be null because this can run from a posted runnable after the fragment
        // has detached.
        if (getActivity() != null && getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", "disabled").equals("enabled")) {
            // show camera "Common" if galery empty
            if (cameras.size() == 0) {

                // The big Common card shows the Common mail address as its title.
                TextView tv = rootView.findViewById(R.id.rlcombig).findViewById(R.id.textView141);
                tv.setText(smtpMail);
                rootView.findViewById(R.id.rlcom).setVisibility(View.GONE);
                // The selection marker on the big card follows the stored last selection.
                if (prefs.getString("lastPhone", "").equals("common")) {
                    rootView.findViewById(R.id.rlcombig).findViewById(R.id.imageView144).setVisibility(View.VISIBLE);
                }
                // The gear on the big card opens the Common settings screen.
                rootView.findViewById(R.id.rlcombig).findViewById(R.id.imageView143).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), EditCommon.class));
                    }
                });

                // The refresh icon starts updatedbWithSmtp for the Common gallery, with
                // flagM=false and phone, tname and camtype all set to "common". configureMenu
                // wires imrefresh with the same extras.
                rootView.findViewById(R.id.imageView142).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("flagM", false);
                        intent.putExtra("tname", "common").putExtra("phone", "common");
                        intent.putExtra("camtype", "common");
                        intent.setClass(getActivity(), updatedbWithSmtp.class);
                        startActivity(intent);

                    }
                });

                // The whole big card acts as the Common entry: it clears the other markers, marks
                // itself and sends a "changegallery" intent for "common".
                rootView.findViewById(R.id.rlcombig).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rlcombig).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            listView.getChildAt(i).findViewById(R.id.imageView39).setVisibility(View.INVISIBLE);
                        }
                        favoriteIcon.setVisibility(View.INVISIBLE);
                        // view is the view that was clicked. The small rlcom row gets its own
                        // marker; any other view marks the big card's imageView144.
                        if (view.getId() == R.id.rlcom) {
                            rootView.findViewById(R.id.rlcom).findViewById(R.id.imageView39).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.rlcombig).findViewById(R.id.imageView144).setVisibility(View.VISIBLE);
                        }
                        Intent intent = new Intent("changegallery")
                                .setClass(getActivity(), PhotogalleryView.class)
                                .putExtra("phone", "common").putExtra("camtype", "common");

                        startActivity(intent);
                    }
                });

                // Moves the menu's top anchor from its layout default to just below the big Common
                // card, with an 8-pixel margin (ConstraintSet margins are in pixels).
                ConstraintSet set = new ConstraintSet();
                set.clone((ConstraintLayout) rootView);
                set.clear(R.id.rlmenu, ConstraintSet.TOP);
                set.connect(R.id.rlmenu, ConstraintSet.TOP, R.id.rlcombig, ConstraintSet.BOTTOM, 8);
                set.applyTo((ConstraintLayout) rootView);

                rootView.findViewById(R.id.rlmenu).setVisibility(View.VISIBLE);
                configureMenu(false);

            } else {

                // INVISIBLE rather than GONE, so the hidden card still takes part in layout.
                rootView.findViewById(R.id.rlcombig).setVisibility(View.INVISIBLE);

                ConstraintSet set = new ConstraintSet();
                set.clone((ConstraintLayout) rootView);
                set.clear(R.id.list_view, ConstraintSet.BOTTOM);

                // A short list wraps its content and the menu follows directly below it. For
                // example, 2 cameras in portrait or 1 camera in any orientation take this branch,
                // while 2 cameras in landscape or 3 or more cameras take the else branch.
                if ((cameras.size() <= 2 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) || (cameras.size() < 2)) {
                    set.connect(R.id.rlmenu, ConstraintSet.TOP, R.id.list_view, ConstraintSet.BOTTOM, 0);
                    set.constrainHeight(R.id.list_view, ViewGroup.LayoutParams.WRAP_CONTENT);

                } else {
                    // Height 0 is MATCH_CONSTRAINT: the list fills the space down to the top of
                    // the menu and scrolls inside it.
                    set.constrainHeight(R.id.list_view, 0);
                    set.connect(R.id.list_view, ConstraintSet.BOTTOM, R.id.rlmenu, ConstraintSet.TOP, 0);

                }
                // The menu's bottom is anchored to the top of the web text in both cases.
                set.connect(R.id.rlmenu, ConstraintSet.BOTTOM, R.id.webtxt, ConstraintSet.TOP);
                set.applyTo((ConstraintLayout) rootView);

                rootView.findViewById(R.id.rlcom).setVisibility(View.GONE);
                rootView.findViewById(R.id.rlmenu).setVisibility(View.VISIBLE);
                configureMenu(true);
            }
        } else {
            // With Common disabled and exactly one camera, the inline buttons in the menu replace
            // the overflow menu, and the list's bottom constraint is dropped so the list keeps its
            // own height.
            if (cameras.size() == 1) {
                setHasOptionsMenu(false);

                rootView.findViewById(R.id.rlmenu).setVisibility(View.VISIBLE);
                configureMenu(true);

                ConstraintSet set = new ConstraintSet();
                set.clone((ConstraintLayout) rootView);
                set.clear(R.id.list_view, ConstraintSet.BOTTOM);
                set.applyTo((ConstraintLayout) rootView);
            } else {
                // Two or more cameras, or none, show the overflow menu. configureMenu then decides
                // the inline buttons from the same count.
                setHasOptionsMenu(true);
                rootView.findViewById(R.id.rlmenu).setVisibility(View.VISIBLE);
                configureMenu(true);
            }
        }
        //ensure layout correct always
        if (cameras.size() != 0) {
            // Runs after the branches above and overrides the heights they set. Cloning from
            // rootView keeps the connections those branches made.
            ConstraintSet set = new ConstraintSet();
            set.clone((ConstraintLayout) rootView);
            // Example: 2 cameras in landscape gives true && (false || false) = false, so the else
            // branch runs; 2 in portrait or 1 in any orientation gives true. The condition matches
            // the one at 276.
            if (cameras.size() <= 2 && (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE || cameras.size() < 2)) {
                set.connect(R.id.rlmenu, ConstraintSet.TOP, R.id.list_view, ConstraintSet.BOTTOM, 0);
                // Height 0 lets the menu stretch between the list bottom and whatever its bottom
                // is anchored to.
                set.constrainHeight(R.id.rlmenu, 0);
                set.constrainHeight(R.id.list_view, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // With a long list the menu drops its top anchor and wraps its content, while the
                // list, at height 0, fills the space above it.
                set.clear(R.id.rlmenu, ConstraintSet.TOP);
                set.constrainHeight(R.id.rlmenu, ViewGroup.LayoutParams.WRAP_CONTENT);
                set.constrainHeight(R.id.list_view, 0);
            }
            set.applyTo((ConstraintLayout) rootView);
        }
    }

    /**
     * With showMenu false the Common row in the menu is hidden. With true it is shown, and it acts
     * either as a selectable Common entry (Common enabled) or as a switch offering to enable it.
     * The method then sets the Favorite and Common markers from lastPhone, wires Favorite, and
     * shows inline buttons in place of the overflow menu when there are fewer than two cameras.
     */
    private void configureMenu(boolean showMenu) {
        // chek common gallery enabled
        if (showMenu) {
            // The Common row is shown in both states; the flag check below only decides its
            // content and behaviour.
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbcom).setVisibility(View.VISIBLE);
            if (getActivity() != null && getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", "disabled").equals("enabled")) {
                commonSwitch.setVisibility(View.INVISIBLE);

                // Refresh and gear are shown only while Common is enabled; the disabled branch
                // hides them again.
                rootView.findViewById(R.id.imrefresh).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.imgear).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.imgear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), EditCommon.class));
                    }
                });

                // Common logic
                rootView.findViewById(R.id.imrefresh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same update launch as the big card's refresh icon. Afterwards it also
                        // marks Common as selected in the menu and clears the other markers.
                        Intent intent = new Intent();
                        intent.putExtra("flagM", false);
                        intent.putExtra("tname", "common").putExtra("phone", "common");
                        intent.putExtra("camtype", "common");
                        intent.setClass(getActivity(), updatedbWithSmtp.class);
                        startActivity(intent);

                        rootView.findViewById(R.id.tbcom).findViewById(R.id.trocom).setVisibility(View.VISIBLE);
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            listView.getChildAt(i).findViewById(R.id.imageView39).setVisibility(View.INVISIBLE);
                        }
                        favoriteIcon.setVisibility(View.INVISIBLE);

                    }
                });

                // The selector background gives press feedback while the row is clickable. The
                // disabled branch removes both the background and the listener.
                rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbcom).setBackgroundResource(android.R.drawable.list_selector_background);
                rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbcom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((PhotogalleryView) getActivity()).phone = "common";
                        ((PhotogalleryView) getActivity()).camType = "common";
                        // Besides the markers, this handler writes "common" into the host's
                        // selection before sending the intent, and sets keeppaneopen to false.
                        rootView.findViewById(R.id.tbcom).findViewById(R.id.trocom).setVisibility(View.VISIBLE);
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            listView.getChildAt(i).findViewById(R.id.imageView39).setVisibility(View.INVISIBLE);
                        }
                        favoriteIcon.setVisibility(View.INVISIBLE);

                        Intent intent = new Intent("changegallery")
                                .setClass(getActivity(), PhotogalleryView.class)
                                .putExtra("phone", "common")
                                .putExtra("camtype", "common")
                                .putExtra("keeppaneopen", false);
                        startActivity(intent);

                    }
                });
            } else {
                // The switch is reset to off before the listener is attached. If a listener from
                // an earlier call is still attached, the reset reaches it with isChecked false,
                // and that listener acts only on true.
                commonSwitch.setVisibility(View.VISIBLE);
                commonSwitch.setChecked(false);
                rootView.findViewById(R.id.imrefresh).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.imgear).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.trocom).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbcom).setOnClickListener(null);
                rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbcom).setBackgroundResource(0);

                commonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Only turning the switch on does anything; turning it off is handled by
                        // the dialog's cancel path or a later rebuild of the menu.
                        if (isChecked) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                            builder.setTitle(R.string.tip);
                            builder.setMessage(R.string.commontip);

                            // OK opens the Common setup screen with initial=true under request
                            // code 32. onActivityResult then calls configureMenu(true), which
                            // resets the switch if Common is still disabled.
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getActivity(), EditCommon.class).putExtra("initial", true);
                                    startActivityForResult(intent, 32);
                                }
                            });

                            // Back or a tap outside flips the switch off. The builder has no
                            // negative button, so this is the only decline path.
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    commonSwitch.setChecked(false);
                                }
                            });

                            builder.show();
                        }
                    }

                });
            }
        } else {
            // When showMenu is false, the big Common card at the top stands in for this row.
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbcom).setVisibility(View.GONE);
        }

        //select favorite if enabled
        if (prefs.getString("lastPhone", "").equals("favorite")) {
            // The favorite marker is visible exactly when the last selection stored is "favorite".
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.INVISIBLE);
        }

        // The Common check mark follows the same rule for "common", so a rebuilt menu keeps
        // showing the stored selection.
        if (prefs.getString("lastPhone", "").equals("common")) {
            rootView.findViewById(R.id.tbcom).findViewById(R.id.trocom).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tbcom).findViewById(R.id.trocom).setVisibility(View.INVISIBLE);
        }

        //Favorite logic
        rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbfav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every other marker before openFavorite switches the gallery, so only the
                // favorite icon stays marked.
                favoriteIcon.setVisibility(View.VISIBLE);
                for (int i = 0; i < listView.getChildCount(); i++) {
                    listView.getChildAt(i).findViewById(R.id.imageView39).setVisibility(View.INVISIBLE);
                }
                rootView.findViewById(R.id.tbcom).findViewById(R.id.trocom).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.rlcom).findViewById(R.id.imageView39).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.rlcombig).findViewById(R.id.imageView144).setVisibility(View.INVISIBLE);
                openFavorite();
            }
        });

        // With 0 or 1 camera the overflow menu is hidden and its actions appear as inline buttons
        // in the menu row; with 2 or more the else branch hides those buttons and shows the
        // overflow.
        if (cameras.size() < 2) {
            // overflow(three dotes) menu hide on cover fragment
            setHasOptionsMenu(false);
            // Inline Add opens the camera chooser with who=fragment, the same as the overflow
            // item.
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbadd).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbadd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent camintent = new Intent(getActivity(), ChooseCamera.class).putExtra("who", "fragment");
                    startActivity(camintent);
                }
            });
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbstorage).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbstorage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStorageChooser();
                }
            });

            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbhelp).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbhelp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAbout();
                }
            });

            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbphototrap).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbphototrap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhototrapPage();
                }
            });
            // The ads button is shown only when the preference flag is true, and its click acts
            // only when the package name contains "remoteguard".
            if (prefs.getBoolean("showDisableAdsItemInMenu", false) == true) {
                rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbads).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbads).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity().getPackageName().contains("remoteguard")) {
                            startUpgrade("upgrade");
                        }
                    }
                });
            }
        } else {
            // overflow(three dotes) menu shows only with two or more cameras
            setHasOptionsMenu(true);
            // tbads is hidden here whatever the flag says, since the overflow menu carries that
            // item.
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbadd).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbstorage).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbhelp).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbphototrap).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlmenu).findViewById(R.id.tbads).setVisibility(View.GONE);
        }
    }

    /**
     * Stores "favorite" as both phone and camType in the host, then asks the host to switch with
     * keeppaneopen set to false.
     */
    private void openFavorite() {
        ((PhotogalleryView) getActivity()).phone = "favorite";
        ((PhotogalleryView) getActivity()).camType = "favorite";

        startActivity(new Intent("changegallery").setClass(getActivity(), PhotogalleryView.class)
                .putExtra("phone", "favorite").putExtra("camtype", "favorite").putExtra("keeppaneopen", false));

    }

    /**
     * Re-reads the cameras, rebuilds the adapter and lays the pane out again, then picks the
     * active gallery. With no cameras it picks Common if enabled, otherwise the chooser. With
     * cameras it picks Common if enabled and last chosen, otherwise the last chosen camera,
     * otherwise the first camera, which is then saved to preferences and sent to the host.
     */
    public void reload() {
        cameras = new CameraRepository(getActivity()).cameras;
        galleryAdapter = new CameraListAdapter(getActivity(), cameras);
        listView.setAdapter(galleryAdapter);

        // The layout runs before the selection below, so the markers set afterwards are not
        // cleared by configureMenu.
        updateLayout();

        if (cameras.size() == 0) {
            // Common becomes the active gallery, and lastPhone and lastType are saved so later
            // reloads and the preference listener agree with it.
            if (getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", "disabled").equals("enabled")) {
                // set "common" active if list is empty
                prefs.edit().putString("lastPhone", "common").putString("lastType", "common").apply();
                ((PhotogalleryView) getActivity()).phone = "common";
                ((PhotogalleryView) getActivity()).camType = "common";
                rootView.findViewById(R.id.rlcombig).findViewById(R.id.imageView144).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rlmenu).setVisibility(View.VISIBLE);
                startActivity(new Intent("changegallery").setClass(getActivity(), PhotogalleryView.class)
                        .putExtra("phone", "common").putExtra("camtype", "common").putExtra("keeppaneopen", false));
            } else {
                // Both the stored selection and the host's fields are cleared to empty strings,
                // which onCreateView's fallback treats as having no selection.
                prefs.edit().putString("lastPhone", "").putString("lastType", "").apply();
                ((PhotogalleryView) getActivity()).phone = "";
                ((PhotogalleryView) getActivity()).camType = "";
                startActivity(new Intent(getActivity(), ChooseCamera.class).putExtra("who", "main"));
                // The gallery activity closes because nothing is left to show, leaving
                // ChooseCamera in front.
                getActivity().finish();
            }
        } else {
            // Common is kept only when it is both enabled and the stored last selection;
            // keeppaneopen is true here.
            if (getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", "disabled").equals("enabled") && prefs.getString("lastPhone", "").equals("common")) {
                ((PhotogalleryView) getActivity()).phone = "common";
                ((PhotogalleryView) getActivity()).camType = "common";
                rootView.findViewById(R.id.rlcom).findViewById(R.id.imageView39).setVisibility(View.VISIBLE);
                startActivity(new Intent("changegallery").setClass(getActivity(), PhotogalleryView.class)
                        .putExtra("phone", "common").putExtra("camtype", "common").putExtra("keeppaneopen", true));
            } else {
                // Matching is by phone alone. If several cameras share a phone, the last one wins.
                // When a match is found, only the host's fields are set and no intent is sent.
                boolean flag = false;
                for (CameraRepository.CameraEntry camera : cameras) {
                    if (prefs.getString("lastPhone", "").equals(camera.phone)) {
                        ((PhotogalleryView) getActivity()).phone = camera.phone;
                        ((PhotogalleryView) getActivity()).camType = camera.camType;
                        flag = true;
                        galleryAdapter.setCameras(cameras);
                    }
                }
                // Example: if lastPhone names a camera that was just deleted, no entry matches, so
                // the first camera is chosen, saved as lastPhone/lastType and announced with
                // keeppaneopen true.
                if (!flag) {
                    // load first list item if all else not true
                    ((PhotogalleryView) getActivity()).phone = cameras.get(0).phone;
                    ((PhotogalleryView) getActivity()).camType = cameras.get(0).camType;

                    prefs.edit().putString("lastPhone", cameras.get(0).phone).putString("lastType", cameras.get(0).camType).apply();
                    galleryAdapter.setCameras(cameras);
                    startActivity(new Intent("changegallery").setClass(getActivity(), PhotogalleryView.class)
                            .putExtra("phone", cameras.get(0).phone).putExtra("camtype", cameras.get(0).camType).putExtra("keeppaneopen", true));
                }
            }
        }

        // The small rlcom row gets its click handler here, and rlcombig is set invisible when
        // Common is enabled and the list is not empty, after the selection above.
        if (getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", "disabled").equals("enabled")) {
            // With cameras present, Common appears as the small rlcom row instead of the big card.
            // Hiding the card here runs after the selection code above.
            if (cameras.size() != 0) {
                rootView.findViewById(R.id.rlcombig).setVisibility(View.INVISIBLE);
            }
            // The small Common row's click handler clears the camera row markers, marks itself and
            // switches the gallery to "common".
            rootView.findViewById(R.id.rlcom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        listView.getChildAt(i).findViewById(R.id.imageView39).setVisibility(View.INVISIBLE);
                    }
                    rootView.findViewById(R.id.rlcom).findViewById(R.id.imageView39).setVisibility(View.VISIBLE);
                    Intent intent = new Intent("changegallery")
                            .setClass(getActivity(), PhotogalleryView.class)
                            .putExtra("phone", "common").putExtra("camtype", "common");

                    startActivity(intent);
                }
            });
        }
    }

    /**
     * launchBillingFlow registers this for "nopurchase" broadcasts. On each one it resets an open
     * storage chooser to the default storage radio, since the custom folder option needs the
     * upgrade.
     */
    BroadcastReceiver noPurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // upgrade not purchased: fall back to the default storage
            if (storageDialog != null) {
                ((RadioButton) storageDialog.findViewById(R.id.rbInternal)).setChecked(true);
            }
        }
    };


    /**
     * Titles the storage item from storageConsole (default "private"). Before API 21 the title
     * says phone or SD; from 21 both use the generic title. Any other stored value leaves the
     * title as inflated.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // "internal" and "private" share a label because both refer to phone storage.
        switch (prefs.getString("storageConsole", "private")) {
            case "drive":
                menu.findItem(R.id.storage).setTitle("Main storage: Google Drive");
                break;
            case "internal":
            case "private":
                if (Build.VERSION.SDK_INT < 21) {
                    menu.findItem(R.id.storage).setTitle(R.string.storagephone);
                } else {
                    menu.findItem(R.id.storage).setTitle(R.string.storage);
                }
                break;
            case "sd":
                if (Build.VERSION.SDK_INT < 21) {
                    menu.findItem(R.id.storage).setTitle(R.string.storagesd);
                } else {
                    menu.findItem(R.id.storage).setTitle(R.string.storage);
                }
                break;
        }
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * The Common and Favorite items are hidden, yet their checked state is still synced from
     * preferences, because onOptionsItemSelected toggles on item.isChecked().
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.commongallery).setVisible(false);
        menu.findItem(R.id.favorite).setVisible(false);
        if (prefs.getBoolean("favorite", false)) {
            menu.findItem(R.id.favorite).setChecked(true);
        } else {
            menu.findItem(R.id.favorite).setChecked(false);
        }
        if (getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", "disabled").equals("enabled")) {
            menu.findItem(R.id.commongallery).setChecked(true);
        } else {
            menu.findItem(R.id.commongallery).setChecked(false);
        }
        // The disable-ads item stays hidden unless the preference flag is set, matching the inline
        // tbads button.
        if (prefs.getBoolean("showDisableAdsItemInMenu", false) == false) {
            menu.findItem(R.id.disableads).setVisible(false);
        }
    }

    /**
     * The ids are tested with separate ifs rather than else-ifs, and every path ends in the super
     * call's return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.about) {
            showAbout();
        }
        if (id == R.id.storage) {
            showStorageChooser();
        }
        if (id == R.id.add) {
            //show camera chooser
            Intent camintent = new Intent(getActivity(), ChooseCamera.class).putExtra("who", "fragment");
            startActivity(camintent);
            // Applies a slide transition to the chooser launch.
            getActivity().overridePendingTransition(R.anim.slide_to_right, R.anim.slide_to_left);
        }
        // Favorite is a toggle whose state is the "favorite" preference. On API 26+ the launcher
        // shortcut with id "favorite" is added or removed to match, and updateLayout runs before
        // the rlfav row is shown or hidden.
        if (id == R.id.favorite) {
            if (item.isChecked()) {
                item.setChecked(false);
                prefs.edit().putBoolean("favorite", false).apply();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    updateShortcut(false, "favorite");
                }
                updateLayout();
                rootView.findViewById(R.id.rlfav).setVisibility(View.GONE);
            } else {
                item.setChecked(true);
                prefs.edit().putBoolean("favorite", true).apply();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    updateShortcut(true, "favorite");

                }
                updateLayout();
                rootView.findViewById(R.id.rlfav).setVisibility(View.VISIBLE);
            }
        }
        // A checked Common item means it is enabled, so unchecking goes through the confirmation
        // dialog, which may also delete data. Checking enables Common at once.
        if (id == R.id.commongallery) {
            if (item.isChecked()) {
                showDeleteDialog("common", item);
            } else {
                item.setChecked(true);
                enableCommonGallery();
            }
        }
        if (item.getItemId() == R.id.tryphototrap) {
            openPhototrapPage();
        }
        // Acts only when the package name contains "remoteguard", the same test as the inline ads
        // button.
        if (id == R.id.disableads) {
            if (getActivity().getPackageName().contains("remoteguard")) {
                startUpgrade("upgrade");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The billingId argument is not read. The shared BillingGoogle instance is created on first
     * use and then asked to check entitlement with this screen's tag.
     */
    void startUpgrade(String billindId) {
        if (BillingGoogle.instance == null) {
            BillingGoogle.instance = new BillingGoogle(getActivity());
        }
        BillingGoogle.instance.checkEntitlement(true, "photogallerycover");
    }

    /**
     * Purchase parameters come from the "upgrade" entry of the cached SKU details, so that entry
     * must already be loaded. The nopurchase receiver is registered after the flow is launched,
     * and once for each call; onDestroy unregisters it.
     */
    void launchBillingFlow() {
        BillingFlowParams purchaseParams =
                BillingFlowParams.newBuilder().setSkuDetails(BillingGoogle.instance.skuDetailsMap.get("upgrade")).build();
        BillingGoogle.instance.billingClient.launchBillingFlow(getActivity(), purchaseParams);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(noPurchaseReceiver, new IntentFilter("nopurchase"));
    }

    private void openPhototrapPage() {
        String url = ((PhotogalleryView) getActivity()).phototrapAddress;
        // A null or empty host address falls back to the store listing.
        if (url == null || url.equals("")) {
            url = "https://play.google.com/store/apps/details?id=com.remoteguard.phototrap";
        }
        Intent i = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(url));
        // A chooser is used, so the user picks which app opens the address.
        startActivity(Intent.createChooser(i, getString(R.string.openwith)));

    }

    /**
     * Builds the about dialog: the version line, an optional translation button, the social group
     * button or icon, support mail and the privacy policy link. All handlers are attached before
     * builder.show().
     */
    private void showAbout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.abouttitle);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        final ConstraintLayout cL = (ConstraintLayout) getActivity().getLayoutInflater().inflate(R.layout.about, null);
        builder.setView(cL);

        // versionName comes from the package manager; if the package lookup fails, the version
        // line is filled with an empty version.
        try {
            ((TextView) cL.findViewById(R.id.textView89)).setText(getString(R.string.version, getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ((TextView) cL.findViewById(R.id.textView89)).setText(getString(R.string.version, ""));
        }


        // The translation help button needs both the showImproveTranslation flag and a non-empty
        // sheet address. It is also hidden for ru, be and uk device languages.
        if (prefs.getBoolean("showImproveTranslation", false) && !prefs.getString("translationSheet", "").isEmpty()) {
            if (!Locale.getDefault().getLanguage().equals("ru") && !Locale.getDefault().getLanguage().equals("be") && !Locale.getDefault().getLanguage().equals("uk")) {
                cL.findViewById(R.id.button15).setVisibility(View.VISIBLE);
                cL.findViewById(R.id.button15).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.tip)
                                .setMessage(R.string.translationtip)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString("translationSheet", ""))));
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                    }
                });
            }
        }

        ((TextView) cL.findViewById(R.id.textView89)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the version line opens a one-item checklist bound to checkUpdates
                // (default true). Each tick writes the preference at once, and Ok only closes the
                // dialog.
                new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle(R.string.information)
                        .setMultiChoiceItems(new CharSequence[]{getString(R.string.checkupdate)}, new boolean[]{prefs.getBoolean("checkUpdates", true)}, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    prefs.edit().putBoolean("checkUpdates", true).apply();
                                } else {
                                    prefs.edit().putBoolean("checkUpdates", false).apply();

                                }
                            }
                        })
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        });

        // The group addresses come from the host, and are compared with equals, so they must not
        // be null here.
        final String vkGroupAddress = ((PhotogalleryView) getActivity()).vkGroupAddress;
        final String facebookGroupAddress = ((PhotogalleryView) getActivity()).facebookGroupAddress;
        // The choice works as follows. With a VK address: if its app resolves it, the VK icon
        // opens it in that app. Otherwise, with a Facebook address, the Facebook icon is used if
        // its app resolves, else a text button links to the VK group for Russian and to the
        // Facebook group for other languages. With no Facebook address, Russian gets the VK button
        // and other languages hide the section. With only a Facebook address, the icon or a button
        // is used; with neither, the section is hidden.
        if (!vkGroupAddress.equals("")) {
            // isSocialAppInstalled is true if either social app package can handle the address, so
            // the result does not say which of the two it is.
            if (isSocialAppInstalled(vkGroupAddress)) {
                ((Button) cL.findViewById(R.id.button115)).setVisibility(View.INVISIBLE);
                ((ImageView) cL.findViewById(R.id.imageViewBK)).setVisibility(View.VISIBLE);
                ((ImageView) cL.findViewById(R.id.imageViewBK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(vkGroupAddress));
                        // Pinning the package makes the link open in that app instead of a chooser
                        // or the browser.
                        i.setPackage("com.vkontakte.android");
                        startActivity(i);
                    }
                });
            } else if (!facebookGroupAddress.equals("")) {
                if (!facebookGroupAddress.equals("")) {
                    if (isSocialAppInstalled(facebookGroupAddress)) {
                        ((Button) cL.findViewById(R.id.button115)).setVisibility(View.INVISIBLE);
                        ((ImageView) cL.findViewById(R.id.imageViewFacebook)).setVisibility(View.VISIBLE);
                        ((ImageView) cL.findViewById(R.id.imageViewFacebook)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri.parse(facebookGroupAddress));
                                i.setPackage("com.facebook.katana");
                                startActivity(i);
                            }
                        });
                    } else {
                        // The text button's target depends on the device language, not on which
                        // app is installed.
                        if (Locale.getDefault().getLanguage().equals("ru")) {
                            ((Button) cL.findViewById(R.id.button115)).setText("Группа Bконтакте");
                            ((Button) cL.findViewById(R.id.button115)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vkGroupAddress)));
                                }
                            });
                        } else {
                            ((Button) cL.findViewById(R.id.button115)).setText("Facebook group");
                            ((Button) cL.findViewById(R.id.button115)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookGroupAddress)));
                                }
                            });
                        }
                    }
                }
            } else {
                if (Locale.getDefault().getLanguage().equals("ru")) {
                    ((Button) cL.findViewById(R.id.button115)).setText("Группа Bконтакте");
                    ((Button) cL.findViewById(R.id.button115)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vkGroupAddress)));
                        }
                    });
                } else {
                    ((FrameLayout) cL.findViewById(R.id.frameLayout2)).setVisibility(View.GONE);
                }
            }
        } else if (!facebookGroupAddress.equals("")) {

            // Same icon-or-button choice for the Facebook-only case; here the button has no
            // language variants.
            if (isSocialAppInstalled(facebookGroupAddress)) {
                ((Button) cL.findViewById(R.id.button115)).setVisibility(View.INVISIBLE);
                ((ImageView) cL.findViewById(R.id.imageViewFacebook)).setVisibility(View.VISIBLE);
                ((ImageView) cL.findViewById(R.id.imageViewFacebook)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(facebookGroupAddress));
                        i.setPackage("com.facebook.katana");
                        startActivity(i);
                    }
                });
            } else {
                ((Button) cL.findViewById(R.id.button115)).setText("Facebook group");
                ((Button) cL.findViewById(R.id.button115)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookGroupAddress)));
                    }
                });
            }

        } else {
            ((FrameLayout) cL.findViewById(R.id.frameLayout2)).setVisibility(View.GONE);
        }
        ((Button) cL.findViewById(R.id.button14)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps. The
                // recipient and subject travel as extras.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                try {
                    // The subject is the app name followed by the version string, with an empty
                    // version when the package lookup fails.
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.version, getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.version, ""));
                }
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                // startActivity throws when no app can handle the intent; that is caught and only
                // logged.
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.writetosupport)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((Button) cL.findViewById(R.id.button13)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PrivacyPolicy.class));
            }
        });
        // Closing does nothing extra; the listeners attached above cover all the actions.
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();

    }

    /**
     * Free space is measured first so the labels are current. The dialog offers phone or SD before
     * API 21, and the app's private folder or a user-picked folder from 21. The radio reflects
     * storageConsole, and preferences change only when the Save button is pressed.
     */
    private void showStorageChooser() {

        measureFreeSpace();

        storageDialog = new Dialog(getActivity(), R.style.DialogWithTitle);
        storageDialog.setTitle(R.string.storagetitle);
        View layout = getActivity().getLayoutInflater().inflate(R.layout.storagechooser, null);
        storageDialog.setContentView(layout);

        // Before API 21 the free space goes into the radio label and the fixed folder path appears
        // below it. From 21 the label is generic and the free space moves to the path line.
        if (Build.VERSION.SDK_INT < 21) {
            ((RadioButton) storageDialog.findViewById(R.id.rbInternal)).setText(getString(R.string.internal, internalFreeSpace / 1024 / 1024));
            ((TextView) storageDialog.findViewById(R.id.internalpath)).setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LtlHuntingTool/");
        } else {
            ((RadioButton) storageDialog.findViewById(R.id.rbInternal)).setText(R.string.defaultDir);
            ((TextView) storageDialog.findViewById(R.id.internalpath)).setText(getString(R.string.freememory, internalFreeSpace / 1024 / 1024));
        }
        // Both values come from the host, which decides whether a second storage exists.
        boolean usesExternalStorage = ((PhotogalleryView) getActivity()).usesExternalStorage;
        String sdCardPath = ((PhotogalleryView) getActivity()).sdCardPath;
        if (Build.VERSION.SDK_INT < 21) {
            storageDialog.findViewById(R.id.sdmem).setVisibility(View.GONE);
            if (!usesExternalStorage) {
                ((RadioButton) storageDialog.findViewById(R.id.rbSD)).setEnabled(false);
            }
            ((RadioButton) storageDialog.findViewById(R.id.rbSD)).setText(getString(R.string.sd, sdFreeSpace / 1024 / 1024));
            // Without external storage the SD option stays visible but disabled, and its path line
            // is hidden.
            if (usesExternalStorage) {
                ((TextView) storageDialog.findViewById(R.id.sdpath)).setText(sdCardPath + "/LtlHuntingTool/");
            } else {
                storageDialog.findViewById(R.id.sdpath).setVisibility(View.GONE);
            }
        } else {
            ((RadioButton) storageDialog.findViewById(R.id.rbSD)).setText(R.string.otherDir);
            // From API 21, consoleDir holds either a plain path or a tree URI string, and only the
            // part after ':' in the URI path is shown. Example: a decoded path
            // "/tree/primary:Photos" splits into "Photos" and, since the primary volume is not
            // removable, shows as "Telephone/Photos".
            String path = prefs.getString("consoleDir", "");
            Uri uri = Uri.parse(path);
            // A path with no ':' makes split(...)[1] throw; the catch then hides the path line
            // instead of showing a wrong one.
            if (isRemovableVolume(path)) {
                try {
                    ((TextView) storageDialog.findViewById(R.id.sdpath)).setText("SD/" + uri.getPath().split(":")[1]);
                    ((TextView) storageDialog.findViewById(R.id.sdpath)).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    ((TextView) storageDialog.findViewById(R.id.sdpath)).setVisibility(View.GONE);
                }
                ((TextView) storageDialog.findViewById(R.id.sdmem)).setText(getString(R.string.freememory, sdFreeSpace / 1024 / 1024));
            } else {
                // For a non-removable folder, the free space shown is the phone's.
                try {
                    ((TextView) storageDialog.findViewById(R.id.sdpath)).setText("Telephone/" + uri.getPath().split(":")[1]);
                    ((TextView) storageDialog.findViewById(R.id.sdpath)).setVisibility(View.VISIBLE);
                    ((TextView) storageDialog.findViewById(R.id.sdmem)).setText(getString(R.string.freememory, internalFreeSpace / 1024 / 1024));

                } catch (Exception e) {
                    e.printStackTrace();
                    ((TextView) storageDialog.findViewById(R.id.sdpath)).setVisibility(View.GONE);

                }
            }
        }

        // "internal" with no consoleDir has no folder behind it, so the choice is saved back as
        // "private" and the dialog shows that state.
        String storage = prefs.getString("storageConsole", "private");
        if (storage.equals("internal") && prefs.getString("consoleDir", "").isEmpty()) {
            //check console dir
            prefs.edit().putString("storageConsole", "private").apply();
            storage = "private";
        }
        // Mapping to radio buttons: "private" checks the default option. "internal" checks the
        // default before API 21, but the custom folder from 21, because "internal" then means a
        // picked folder on a non-removable volume. "sd" checks the custom option. Any other value
        // leaves both unchecked.
        switch (storage) {
            case "private":
                ((RadioButton) storageDialog.findViewById(R.id.rbInternal)).setChecked(true);
                break;
            case "internal":
                if (Build.VERSION.SDK_INT < 21) {
                    ((RadioButton) storageDialog.findViewById(R.id.rbInternal)).setChecked(true);
                } else {
                    ((RadioButton) storageDialog.findViewById(R.id.rbSD)).setChecked(true);
                }
                break;
            case "sd":
                ((RadioButton) storageDialog.findViewById(R.id.rbSD)).setChecked(true);
                break;
        }

        // Checking the custom folder option while the "ads" flag is true (its default) asks for
        // the upgrade first; Unlock runs the entitlement check, and Cancel or back reverts to the
        // default option. When the flag is false, the system folder picker opens under request
        // code 45.
        if (Build.VERSION.SDK_INT >= 21) {
            ((RadioButton) storageDialog.findViewById(R.id.rbSD)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // This listener is attached after the initial setChecked calls above, so a
                        // saved custom folder does not trigger it when the dialog opens.
                        if (prefs.getBoolean("ads", true)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.warningtitle)
                                    .setMessage(R.string.unlockmessage)
                                    .setPositiveButton(R.string.unlock, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (BillingGoogle.instance == null) {
                                                BillingGoogle.instance = new BillingGoogle(getActivity());
                                            }
                                            BillingGoogle.instance.checkEntitlement(true, "photogallerycover");

                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((RadioButton) storageDialog.findViewById(R.id.rbInternal)).setChecked(true);
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            ((RadioButton) storageDialog.findViewById(R.id.rbInternal)).setChecked(true);
                                        }
                                    })
                                    .show();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, 45);
                        }
                    }
                }
            });
        }

        ((CheckBox) storageDialog.findViewById(R.id.checkBoxDrive)).setChecked(prefs.getBoolean("googledrive", false));
        ((CheckBox) storageDialog.findViewById(R.id.checkBoxDrive)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking asks for confirmation; OK connects straight away with the last signed-in
            // account, or starts sign-in under request code 100. Unchecking while sync is on
            // clears the preference and disconnects.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.warningtitle)
                            .setMessage(R.string.gdrivewarning)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // If sync is already on, OK does nothing, so pressing it twice
                                    // does not start a second connection.
                                    if (!prefs.getBoolean("googledrive", false)) {
                                        driveSync = new DriveSync(getActivity());
                                        googleAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
                                        // Without a stored account, the preference is set only
                                        // when onActivityResult receives a successful sign-in, not
                                        // here.
                                        if (googleAccount == null) {
                                            driveSync.buildSignInClient();
                                            startActivityForResult(driveSync.getSignInIntent(), 100);
                                        } else {
                                            // The flag is written before connect is called, and
                                            // cameras is handed to DriveSync as it is at this
                                            // moment.
                                            prefs.edit().putBoolean("googledrive", true).apply();
                                            driveSync.connect(googleAccount, cameras);
                                        }

                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((CheckBox) storageDialog.findViewById(R.id.checkBoxDrive)).setChecked(false);

                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ((CheckBox) storageDialog.findViewById(R.id.checkBoxDrive)).setChecked(false);
                                }
                            })
                            .show();
                } else {
                    if (prefs.getBoolean("googledrive", false) == true) {
                        prefs.edit().putBoolean("googledrive", false).apply();
                        // driveSync is static and may still be null, for example in a new process,
                        // so an instance is created just to call disconnect.
                        if (driveSync == null) {
                            driveSync = new DriveSync(getActivity());
                        }
                        driveSync.disconnect();
                    }
                }
            }
        });


        // Save commits the radio choice. The default option writes "internal" before API 21, or
        // the app data folder and "private" from 21, then asks the host to set up storage again.
        // The custom option writes "sd" and sets up again before 21; from 21 it writes only
        // preferences, and only when a folder was picked.
        storageDialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first is harmless: the dialog's views still answer findViewById and
                // isChecked afterwards.
                storageDialog.dismiss();
                if (((RadioButton) storageDialog.findViewById(R.id.rbInternal)).isChecked()) {
                    if (Build.VERSION.SDK_INT < 21) {
                        prefs.edit().putString("storageConsole", "internal").apply();
                    } else {
                        prefs.edit().putString("consoleDir", getActivity().getApplicationInfo().dataDir).putString("storageConsole", "private").apply();
                    }
                    ((PhotogalleryView) getActivity()).setupStorage();

                } else {
                    if (Build.VERSION.SDK_INT < 21) {
                        prefs.edit().putString("storageConsole", "sd").apply();
                        ((PhotogalleryView) getActivity()).setupStorage();
                    } else {
                        // With no folder picked in this fragment instance, Save leaves the stored
                        // choice as it was.
                        if (sdTreeUri != null) {
                            //check uri for removable
                            if (isRemovableVolume(sdTreeUri)) {
                                // A folder on a removable volume is saved as "sd", and any other
                                // as "internal"; in both cases consoleDir gets the tree URI
                                // string.
                                prefs.edit().putString("consoleDir", sdTreeUri).putString("storageConsole", "sd").apply();
                                prefs.edit().putString("storageConsole", "sd").apply();
                            } else {
                                prefs.edit().putString("consoleDir", sdTreeUri).putString("storageConsole", "internal").apply();
                                prefs.edit().putString("storageConsole", "internal").apply();
                            }
                        }
                    }
                }
            }
        });
        storageDialog.findViewById(R.id.btnModeCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                storageDialog.dismiss();
            }
        });
        storageDialog.show();
    }

    /**
     * Both totals are reset to 0 first, so a failed measurement shows 0 MB instead of a stale
     * value. The product mixes the int returned by getAvailableBlocks with a long block size, so
     * it is computed in long without overflow: 262144 blocks × 4096 bytes = 1073741824 bytes,
     * shown as 1024 MB.
     */
    private void measureFreeSpace() {

        StatFs stat;
        internalFreeSpace = 0;
        sdFreeSpace = 0;
        try {
            stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long blockSize = stat.getBlockSize();
            internalFreeSpace = stat.getAvailableBlocks() * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean usesExternalStorage = ((PhotogalleryView) getActivity()).usesExternalStorage;
        // This works out to: API 21 or later, or external storage in use.
        if ((Build.VERSION.SDK_INT < 21 && usesExternalStorage) || Build.VERSION.SDK_INT >= 21) {
            try {
                // The second figure is measured on the directory the host's findStorageDir
                // returns.
                stat = new StatFs(((PhotogalleryView) getActivity()).findStorageDir((getActivity())));
                long blockSize = stat.getBlockSize();
                sdFreeSpace = stat.getAvailableBlocks() * blockSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only on API 24+ when the path string contains the UUID of a removable volume.
     * Volumes with a null UUID, such as the primary one, are skipped, so primary storage, a null
     * path and older APIs all give false. Example: a tree URI containing "ABCD-1234" matches the
     * volume with that UUID if it is removable.
     */
    boolean isRemovableVolume(String path) {

        if (path != null && Build.VERSION.SDK_INT >= 24) {
            StorageManager st = (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
            //get storage volumes
            for (StorageVolume sv : st.getStorageVolumes()) {
                if (sv.getUuid() != null) {
                    if (path.contains(sv.getUuid())) {
                        if (sv.isRemovable())
                            return true;
                    }
                }
            }
        }
        return false;
    }

    private void enableCommonGallery() {

        // smtpToPassword is read but only smtpToMail is used below.
        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        Cursor c = db.query("smtp", new String[]{"smtpToMail", "smtpToPassword"}, null, null, null, null, null);
        String smtpMail = "";
        String smtpPassword = "";
        if (c.moveToFirst()) {
            smtpMail = c.getString(c.getColumnIndex("smtpToMail"));
            smtpPassword = c.getString(c.getColumnIndex("smtpToPassword"));
        }
        c.close();
        db.close();

        // The Common settings screen opens before the state changes below, and the steps after it
        // run straight away without waiting for that screen to finish.
        startActivity(new Intent(getActivity(), EditCommon.class).putExtra("newcommon", true));

        TextView tv = rootView.findViewById(R.id.rlcom).findViewById(R.id.textView140);
        tv.setText(smtpMail);

        // The flag and lastPhone are written before reload, which reads both to make Common the
        // active gallery.
        getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("common", "enabled").apply();

        prefs.edit().putString("lastPhone", "common").putString("lastType", "common").apply();

        reload();
    }

    /**
     * Asks the package manager which activities can view the address, and returns true as soon as
     * one belongs to either social app package; unresolvable addresses give false.
     */
    private boolean isSocialAppInstalled(String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo != null) {
                if (info.activityInfo.packageName.equals("com.vkontakte.android")) {
                    return true;
                }
                if (info.activityInfo.packageName.equals("com.facebook.katana")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Yes clears the Common rows, removes "Common" from the stored observer map and its shortcuts,
     * deletes its files if the checkbox is ticked, disables the flag, stops background work if
     * nothing else needs it, and reloads. No does the same disabling only when the key is
     * "common", without touching data.
     */
    void showDeleteDialog(String currentPhone, MenuItem menuItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.clearcom);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.deldialog, null);
        builder.setView(layout);
        // The key is copied into a final local so the dialog callbacks can use it.
        final String cameraKey = currentPhone;

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SQLiteDatabase db = PhotogalleryView.dbHelper.getWritableDatabase();

                // Removes Common rows whose pphone is "common", empty or NULL.
                db.delete("common", "pphone=? OR pphone=? OR pphone IS NULL", new String[]{"common", ""});
                // Favorite entries taken from the Common gallery are removed as well.
                db.delete("favorite", "pphone=?", new String[]{"common"});

                db.close();

                // The observer file holds a serialized HashMap. Any read failure, such as a
                // missing file, skips this step silently. The map is written back only when it was
                // non-empty before the "Common" key was removed.
                try {
                    // check observer
                    FileInputStream fis = getActivity().openFileInput("observer");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    HashMap map = (HashMap) ois.readObject();
                    ois.close();
                    fis.close();
                    if (map.size() != 0) {
                        map.remove("Common");
                        if (map.size() == 0) {

                        }
                        try {
                            FileOutputStream fos = getActivity().openFileOutput("observer", Context.MODE_PRIVATE);
                            ObjectOutputStream oos = new ObjectOutputStream(fos);
                            oos.writeObject(map);
                            oos.flush();
                            oos.close();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
                // The dynamic shortcut with the key as its id is removed from API 25 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    updateShortcut(false, cameraKey);
                }

                // The per-key preference file is named by swapping the key's first character for
                // "a"; its shortcutCreated flag shows whether a launcher shortcut was made.
                if (getActivity().getSharedPreferences("a" + cameraKey.substring(1), Context.MODE_PRIVATE).getBoolean("shortcutCreated", false)) {
                    // On API 23+ the user is asked to remove the shortcut by hand, and the per-key
                    // file is cleared with commit, which writes synchronously, so the flag does
                    // not trigger again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.warningtitle);
                        builder.setMessage(getString(R.string.removeshortcut));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        builder.show();
                        getActivity().getSharedPreferences("a" + cameraKey.substring(1), Context.MODE_PRIVATE).edit().clear().commit();

                    } else {
                        // Older launchers remove a shortcut by matching an intent rebuilt with the
                        // action, name and extras used to create it, so these values must match
                        // that intent.
                        Intent shortcutIntent = new Intent(getActivity(), PhotogalleryView.class);
                        shortcutIntent.setAction("cameraView");
                        shortcutIntent.putExtra("tname", "Camera");
                        shortcutIntent.putExtra("phone", "a" + cameraKey.substring(1));
                        shortcutIntent.putExtra("shortcut", true);

                        Intent intent = new Intent();
                        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

                        switch ("") {
                            case "acorn":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.ltl6210shortcut1));
                                break;
                            case "sifar":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.ltl7310shortcut1));
                                break;
                            case "sifar3g":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.sifar3gshortcut1));
                                break;
                            case "balever":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.balevershortcut1));
                                break;
                            case "other":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.sg550shortcut1));
                                break;
                            case "spromise":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.spromiseshortcut));
                                break;
                            case "acorn3g":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.acorn3gshortcut1));
                                break;
                            case "acorn4g":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.acorn4gshortcut1));
                                break;
                            case "phototrap":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.phototrap64));
                                break;
                            case "keepguard":
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.drawable.keepguardshortcut));
                                break;

                        }

                        intent.putExtra("duplicate", false);             // Don't allow duplicates
                        if (!"Camera".equals("Camera") && !"Camera".equals("")) {
                            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Camera");

                        } else {
                            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, cameraKey);
                        }

                        // The legacy launcher action for removing an installed shortcut, sent as a
                        // broadcast.
                        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

                        // Broadcast the shortcut intent.
                        getActivity().getApplicationContext().sendBroadcast(intent);

                    }

                }
                //remove common data

                if (((CheckBox) layout.findViewById(R.id.checkBox35)).isChecked()) {

                    // The Common folder is named by the Common mail address under consoleDir. Tree
                    // URIs go through DocumentFile, while plain paths use File and delete the
                    // folder's direct children before the folder itself.
                    if (cameraKey.equals("common")) {

                        //get common dir name
                        SQLiteDatabase readableDb = PhotogalleryView.dbHelper.getReadableDatabase();
                        Cursor c = readableDb.query("smtp", new String[]{"smtpToMail"}, null, null, null, null, null);
                        String smtpMail = "";
                        if (c.moveToFirst()) {
                            smtpMail = c.getString(c.getColumnIndex("smtpToMail"));
                        }
                        c.close();
                        readableDb.close();

                        // With no mail address there is no folder name, so no files are removed.
                        if (smtpMail != null) {
                            if (!smtpMail.isEmpty()) {
                                String dir = prefs.getString("consoleDir", "");
                                if (dir.startsWith("content")) {
                                    try {
                                        // findFile returns null when there is no such folder; the
                                        // catch covers that case along with failed deletes.
                                        DocumentFile.fromTreeUri(getActivity(), Uri.parse(dir)).findFile(smtpMail).delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // delete Common dir on user storage
                                    File outputDir = new File(dir + File.separator + smtpMail);
                                    // mkdirs first means listFiles has a directory to list even if
                                    // the folder was missing, and the empty folder is then deleted
                                    // again.
                                    outputDir.mkdirs();
                                    if (outputDir.listFiles() != null) {
                                        if (outputDir.listFiles().length == 0) {
                                            outputDir.delete();
                                        } else {
                                            for (File file : outputDir.listFiles()
                                            ) {
                                                file.delete();
                                            }
                                            outputDir.delete();
                                        }
                                    }

                                }
                            }
                        }
                    } else {

                        // For any other key, the folder name is the key without its first
                        // character, and only plain paths are handled.
                        String dir = prefs.getString("consoleDir", "");
                        if (!dir.startsWith("content")) {
                            File outputDir = new File(dir + File.separator + cameraKey.substring(1));

                            outputDir.mkdir();
                            if (outputDir.listFiles().length == 0) {
                                outputDir.delete();
                            } else {
                                for (File file : outputDir.listFiles()
                                ) {
                                    file.delete();
                                }
                                outputDir.delete();
                            }
                        }

                    }
                }

                // The menu item is null when the dialog is not opened from the options menu.
                if (menuItem != null) {
                    menuItem.setChecked(false);
                }
                // The flag must read "disabled" before disableCommonIfUnused runs, because that
                // method stops background work only in that state.
                getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("common", "disabled").apply();
                disableCommonIfUnused();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    updateShortcut(false, "common");
                }
                // Both Common rows are hidden before reload, which picks a new selection without
                // the Common gallery.
                rootView.findViewById(R.id.rlcom).setVisibility(View.GONE);
                rootView.findViewById(R.id.rlcombig).setVisibility(View.GONE);
                reload();
            }
        });
        // Declining keeps the data, but still disables the Common gallery when the key is
        // "common"; other keys are left as they were.
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (cameraKey.equals("common")) {
                    if (menuItem != null) {
                        menuItem.setChecked(false);
                    }
                    getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("common", "disabled").apply();
                    disableCommonIfUnused();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        updateShortcut(false, "common");
                    }
                    rootView.findViewById(R.id.rlcom).setVisibility(View.GONE);
                    rootView.findViewById(R.id.rlcombig).setVisibility(View.GONE);
                    reload();
                }
            }
        });

        builder.show();

    }

    /**
     * Counts rows with smtp='enabled' across twelve camera tables. When none is found and Common
     * is disabled, it stops the alarm service, clears the stored message set, broadcasts
     * "stop_job" and marks push as disabled on every smtp row.
     */
    public void disableCommonIfUnused() {

        SQLiteDatabase db = PhotogalleryView.dbHelper.getWritableDatabase();
        // Each cursor is only counted. All twelve stay open until the close calls at the end, in
        // every case.
        Cursor c = db.query("acorn", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor d = db.query("sifar", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor e = db.query("sifar3g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor f = db.query("other", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor g = db.query("balever", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor h = db.query("acorn3g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor i = db.query("acorn4g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);

        Cursor j = db.query("spromise", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor k = db.query("phototrap", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor l = db.query("keepguard", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor n = db.query("sifar35g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        Cursor m = db.query("sifar4g", new String[]{"smtp"}, "smtp=?", new String[]{"enabled"}, null, null, null);
        int count = c.getCount() + d.getCount() + f.getCount() + e.getCount() + g.getCount() + h.getCount() + j.getCount() + k.getCount() + l.getCount() + i.getCount() + n.getCount() + m.getCount();
        // The Common flag is part of the test, because the Common gallery also needs the
        // background work.
        if (count == 0 && getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", "disabled").equals("disabled")) {
            // The alarm service receives an intent with action=stop instead of a stopService call.
            getActivity().startService(new Intent(getActivity(), AlarmManagerService.class).putExtra("action", "stop"));
            // Putting a null set removes the "messages" key from the Messages preferences.
            getActivity().getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().putStringSet("messages", null).apply();
            // Local broadcast, so only receivers in this process see "stop_job".
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("stop_job"));
            ContentValues values = new ContentValues();
            values.put("push", "disabled");
            // A null where clause updates every row of the smtp table.
            db.update("smtp", values, null, null);
        }

        c.close();
        d.close();
        f.close();
        e.close();
        g.close();
        h.close();
        j.close();
        k.close();
        l.close();
        i.close();
        n.close();
        m.close();
        db.close();
    }

    /**
     * Handles three request codes: 32 from the Common setup screen, 100 from Drive sign-in and 45
     * from the folder picker. Each must match the code used at its launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK marks Common as the selection in the menu. configureMenu(true) then
                // runs for any result, which rebuilds the row and resets the switch when Common is
                // still disabled.
                rootView.findViewById(R.id.tbcom).findViewById(R.id.trocom).setVisibility(View.VISIBLE);
                for (int i = 0; i < listView.getChildCount(); i++) {
                    listView.getChildAt(i).findViewById(R.id.imageView39).setVisibility(View.INVISIBLE);
                }
                favoriteIcon.setVisibility(View.INVISIBLE);
            }
            configureMenu(true);
        } else if (requestCode == 100) {
            //drive api
            if (resultCode == Activity.RESULT_OK) {
                // The sign-in result is resolved asynchronously; driveSync was assigned by the
                // checkbox handler before the sign-in was launched.
                GoogleSignIn.getSignedInAccountFromIntent(data)
                        .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                            @Override
                            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                                // The sync flag becomes true only after a successful sign-in, then
                                // the current camera list is handed to DriveSync.
                                prefs.edit().putBoolean("googledrive", true).apply();
                                driveSync.connect(googleSignInAccount, cameras);
                                Toast.makeText(getActivity(), getString(R.string.driveconnected), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Failure clears the flag and unchecks the box. storageDialog may
                                // be null by then, so the NullPointerException that would cause is
                                // caught.
                                prefs.edit().putBoolean("googledrive", false).apply();
                                Toast.makeText(getActivity(), getString(R.string.drivenotconnected), Toast.LENGTH_SHORT).show();
                                try {
                                    ((CheckBox) storageDialog.findViewById(R.id.checkBoxDrive)).setChecked(false);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        });
            } else {
                // A cancelled sign-in is handled the same way as a failed one.
                prefs.edit().putBoolean("googledrive", false).apply();
                Toast.makeText(getActivity(), getString(R.string.drivenotconnected), Toast.LENGTH_SHORT).show();
                try {
                    ((CheckBox) storageDialog.findViewById(R.id.checkBoxDrive)).setChecked(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 45) {
            if (resultCode == Activity.RESULT_OK) {
                // A null URI with RESULT_OK reverts to the default storage, as a cancel does.
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    // Taking a persistable grant keeps read and write access to the folder across
                    // restarts; without it, a consoleDir saved from this URI would stop working.
                    getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (storageDialog != null) {
                        // The first label comes from the part after "tree/" with ':' turned into
                        // '/', so "/tree/primary:Photos" gives "primary/Photos". The
                        // volume-specific label below then replaces it.
                        storageDialog.findViewById(R.id.sdpath).setVisibility(View.VISIBLE);
                        ((TextView) storageDialog.findViewById(R.id.sdpath)).setText(treeUri.getPath().split("tree/")[1].replace(":", "/"));
                        // Free space is measured again after the pick, so the label below reflects
                        // the current storage.
                        measureFreeSpace();
                        // Save reads this later; the pick alone changes no preferences.
                        sdTreeUri = treeUri.toString();

                        Uri uri = Uri.parse(sdTreeUri);
                        // Same labeling rule as showStorageChooser: "SD/" with SD free space for a
                        // removable volume, "Telephone/" with phone free space otherwise.
                        if (isRemovableVolume(sdTreeUri)) {
                            try {
                                ((TextView) storageDialog.findViewById(R.id.sdpath)).setText("SD/" + uri.getPath().split(":")[1]);
                                ((TextView) storageDialog.findViewById(R.id.sdpath)).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ((TextView) storageDialog.findViewById(R.id.sdpath)).setVisibility(View.GONE);
                            }
                            ((TextView) storageDialog.findViewById(R.id.sdmem)).setText(getString(R.string.freememory, sdFreeSpace / 1024 / 1024));
                        } else {
                            try {
                                ((TextView) storageDialog.findViewById(R.id.sdpath)).setText("Telephone/" + uri.getPath().split(":")[1]);
                                ((TextView) storageDialog.findViewById(R.id.sdpath)).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ((TextView) storageDialog.findViewById(R.id.sdpath)).setVisibility(View.GONE);
                            }
                            ((TextView) storageDialog.findViewById(R.id.sdmem)).setText(getString(R.string.freememory, internalFreeSpace / 1024 / 1024));
                        }
                    }
                } else {
                    // The picker returned no folder, so the default storage is selected again.
                    if (storageDialog != null) {
                        ((RadioButton) storageDialog.findViewById(R.id.rbInternal)).setChecked(true);
                    }
                }
            } else {
                // A cancelled picker also hides the path line, so no stale folder stays on
                // display.
                if (storageDialog != null) {
                    ((RadioButton) storageDialog.findViewById(R.id.rbInternal)).setChecked(true);
                    storageDialog.findViewById(R.id.sdpath).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * true adds a dynamic launcher shortcut, and false removes the one whose id equals
     * cameraPhone, so updateShortcut(false, "favorite") removes id "favorite". When adding,
     * "common" gets the Common shortcut and any other value gets the Favorite one.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void updateShortcut(boolean isDynamic, String cameraPhone) {

        ShortcutManager shortcutManager =
                getActivity().getSystemService(ShortcutManager.class);

        if (isDynamic) {
            // NEW_TASK is set because the launcher starts this intent from outside the app's
            // tasks.
            Intent intent = new Intent(getActivity().getApplicationContext(), PhotogalleryView.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("cameraView");
            intent.putExtra("camtype", cameraPhone);
            intent.putExtra("shortcut", true);
            // The shortcut id equals the key used for removal, which is how the false branch can
            // find it by cameraPhone.
            if (cameraPhone.equals("common")) {
                final ShortcutInfo shortcut =
                        new ShortcutInfo.Builder(getActivity(), "common")
                                .setShortLabel("Common")
                                .setLongLabel(getString(R.string.commongallery))
                                .setIcon(Icon.createWithResource(getActivity(), R.drawable.comgal60))
                                .setIntent(intent)
                                .build();

                try {
                    shortcutManager.addDynamicShortcuts(Arrays.asList(shortcut));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                final ShortcutInfo shortcut =
                        new ShortcutInfo.Builder(getActivity(), "favorite")
                                .setShortLabel("Favorite")
                                .setLongLabel(getString(R.string.favmenu))
                                .setIcon(Icon.createWithResource(getActivity(), R.drawable.fav60))
                                .setIntent(intent)
                                .build();

                try {
                    shortcutManager.addDynamicShortcuts(Arrays.asList(shortcut));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Removing an id that is not registered leaves the other shortcuts as they are.
            shortcutManager.removeDynamicShortcuts(Arrays.asList(cameraPhone));

        }
    }
}
