/*
 * Shows the items of a camera table, the common table or the favorite table, and lets the user
 * zoom, share, edit, favorite, filter and delete them. onCreate derives tableName from the host
 * PhotogalleryView's phone, loads photos and may start the SMTP (request 999) or MMS (888) update
 * activity, and onActivityResult applies what that activity returns. onCreateView builds the grid,
 * ads, swipes and calendar, while showPhoto, zoomToPhoto and zoomTouchListener run the enlarged
 * view. The photos list of {path, time, id} arrays feeds PhotoGridAdapter, and list positions
 * index into it. Swiped items leave storage only in onPause.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.timessquare.CalendarPickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static android.content.Context.MODE_PRIVATE;
import static android.content.Context.NOTIFICATION_SERVICE;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class PhotogalleryViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener 
{
    static int defaultCount = 7;
    private PhotoGridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * dateFiltered turns true in calendardates and makes every later reload pass dateFrom and
     * dateTo to loadPhotos. calendarOpen only tracks whether the llcal picker is showing.
     */
    public boolean dateFiltered, calendarOpen;
    /**
     * thumbMode selects two grid columns and mirrors the "thumb2" preference. zoomEnabled is set
     * once a pinch starts and lets one-finger moves pan. actionOpen is true from zoomToPhoto until
     * the enlarged view closes or a single delete finishes.
     */
    boolean thumbMode, zoomEnabled, actionOpen;
    /**
     * Entries are {path, time, id} as built by loadPhotos, newest first. PhotoGridAdapter is built
     * with this list, and the positions used for swipes, showPhoto and deletes index into it, so
     * each change to the list is followed by a matching notify call on the adapter.
     */
    public List<String[]> photos;
    /**
     * smtpStatus and mmsStatus hold the camera row's "smtp" and "mms" strings. The code only
     * compares them with "enabled", so the "disabled" defaults apply when no row has been read.
     */
    public String phone, camType, cameraName, smtpStatus = "disabled", mmsStatus = "disabled";
    /**
     * Filled from the camera's settings row by onCreate and initSwipeGesture. smsStatus decides
     * whether the two-way gesture detector is installed and whether touches at the right edge are
     * taken from the rows by the list.
     */
    private String notifFlag, smsStatus, mmsRefreshFlag, smtpRefreshFlag, pushFlag;
    public boolean contrastOpen;
    private CalendarPickerView calendarView;
    public RelativeLayout calendarLayout, actionLayout;
    /**
     * 0 when no gesture is in progress, 1 after one finger goes down on the enlarged image, 2 once
     * a second finger starts a pinch. zoomTouchListener sets it and resets it when the gesture
     * ends.
     */
    int touchMode = 0;
    /**
     * imageWidth and imageHeight are bigLayout's measured size when showPhoto ran. maxTranslateX
     * is the fitted image's x offset, the left limit that panning clamps to and zoom-out snaps
     * back to.
     */
    private int imageWidth, imageHeight, maxTranslateX;
    /**
     * Scratch arrays for Matrix.getValues: matrixValues for imageMatrix and tempMatrixValues for
     * the trial scaleMatrix during a pinch.
     */
    float[] matrixValues = new float[9], tempMatrixValues = new float[9];
    /**
     * The scale at which the photo fits bigLayout, set in showPhoto. Pinching below it snaps the
     * image back to the fit, and a pan at exactly this scale performs a click on the view.
     */
    float minScale = 1f;
    /**
     * imageMatrix is what bigImage shows. savedMatrix is its copy at the start of a gesture, so
     * pinch steps, and pan steps with both deltas nonzero, start again from it instead of adding
     * up. scaleMatrix tries a pinch scale before it is accepted.
     */
    Matrix imageMatrix = new Matrix(), scaleMatrix = new Matrix(), savedMatrix = new Matrix();
    Matrix[] matrixStack = new Matrix[3];
    /**
     * startPoint is the first finger's down position, from which pan deltas are measured. midPoint
     * lies between the two fingers when a pinch starts and is the default zoom center.
     */
    PointF startPoint = new PointF(), midPoint = new PointF();
    /**
     * Finger spacing when the pinch started; the pinch scale is the current spacing divided by
     * this value.
     */
    float oldDistance = 1f;
    /**
     * Date filter bounds in milliseconds. loadPhotos ignores them unless both are positive, and
     * opencalendar(false) sets both back to 0.
     */
    long dateFrom = 0, dateTo = 0;
    private LinearLayout bigLayout, touchLayout;
    private int screenWidth, screenHeight;
    ImageView bigImage;
    private FrameLayout frameLayout;
    PhotogalleryView.DatabaseHelper dbHelper;
    private View.OnClickListener closeClickListener;
    private Animator currentAnimator;
    private int shortAnimTime;
    private MySwipeRefreshLayout swipeLayout;
    /**
     * Table behind the list: "common", "favorite", or "a" followed by phone without its first
     * character, e.g. phone "x123" gives "a123". Set in onCreate and again in onResume.
     */
    private String tableName;

    private Window window;
    private int touchSlop;
    private boolean refreshDone;
    /**
     * True when the calendar range could not be built; opencalendar then only shows the wrongdate
     * toast.
     */
    private boolean calendarDisabled;
    /**
     * From the "newcamera" intent extra. When true, onCreate does not start the automatic SMTP
     * update.
     */
    private boolean newCamera;
    private int refreshProgress;
    /**
     * Passed to MobileAds.initialize before the first ad load in this view.
     */
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    private AdView adView;
    /**
     * The most recently swiped-away entry, which the snackbar's undo inserts back. Being non-null
     * also tells onPause that swiped deletions wait to be committed.
     */
    private String[] removedItem;
    /**
     * Paths of the items swiped away since the last commit; onPause deletes only these.
     */
    private List<String> removedPaths = new ArrayList<>();
    /**
     * Public and set in onCreateView. prefsListener checks it for null because the preference can
     * change while no view exists.
     */
    public View rootView;

    private ItemTouchHelper itemTouchHelper;
    /**
     * Kept so reloadPhotos can add the horizontal divider once when the list grows past four items
     * and remove it when it shrinks to four or fewer; null means not attached.
     */
    private DividerItemDecoration horizontalDivider;
    /**
     * Pending notification count for this camera, taken from notif.ser by clearNotifications.
     * onActivityResult adds it to the count of new items it reports.
     */
    private Integer pendingNotifCount = 0;
    /**
     * Map read from notif.ser, keyed by phone, or by "Common" for the common gallery, with
     * notification counts as values.
     */
    private HashMap<String, Integer> notifCounts;
    private SharedPreferences prefs;
    /**
     * Rebuilt by every initSwipeGesture call. The touch listeners read this field on each event,
     * so they use the newest detector.
     */
    private GestureDetector gestureDetector;


    /**
     * Runs before onCreateView and prepares what the view needs: the database helper, screen size,
     * tableName, camera flags and the photos list, whose size decides the grid layout. It ends by
     * possibly starting an update activity, whose result reaches onActivityResult after the view
     * exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new PhotogalleryView.DatabaseHelper(getActivity());
        // Screen pixels are read once. screenWidth places the swipe icons and goes to the adapter;
        // screenHeight sets the pull distance for refresh.
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        screenHeight=display.heightPixels;
        screenWidth=display.widthPixels;
        window = getActivity().getWindow();

        // Both casts need the host activity to be PhotogalleryView. phone picks the photo table,
        // and camType names the camera-type table that holds this camera's settings row.
        phone = ((PhotogalleryView) getActivity()).phone;
        camType = ((PhotogalleryView) getActivity()).camType;

        // Same mapping as loadPhotos and onResume: "common" and "favorite" are their own tables,
        // any other phone drops its first character behind an "a".
        if(phone!=null && !phone.isEmpty())
        {
            if(phone.equals("common"))
                tableName="common";
            else if(phone.equals("favorite"))
                tableName="favorite";
            else
                tableName="a" + phone.substring(1);
        }

        // Camera galleries read the name and the smtp, mms and refresh flags from the camType
        // table's row whose pphone equals phone. The common and favorite galleries have no such
        // row and get fixed values.
        if(camType!=null && !camType.isEmpty()) {
            if(!(camType.equals("common")||camType.equals("favorite"))) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.query(camType, new String[]{"name", "smtp", "mms", "mmsrefresh", "smtprefresh"}, "pphone=?", new String[]{phone}, null, null, null);
                // With no matching row these fields keep their defaults, and cameraName stays null
                // until the fallback below.
                if (c.moveToFirst()) {
                    cameraName = c.getString(c.getColumnIndex("name"));
                    mmsRefreshFlag = c.getString(c.getColumnIndex("mmsrefresh"));
                    smtpStatus = c.getString(c.getColumnIndex("smtp"));
                    smtpRefreshFlag = c.getString(c.getColumnIndex("smtprefresh"));
                    mmsStatus = c.getString(c.getColumnIndex("mms"));
                }
                c.close();
                db.close();
            }
            else
            {
                // The common gallery always counts SMTP as enabled; whether it refreshes on open
                // comes from the "common" shared preferences, "disabled" when unset. The favorite
                // gallery has neither SMTP nor MMS.
                if(camType.equals("common"))
                {
                    smtpStatus = "enabled";
                    smtpRefreshFlag = getActivity().getSharedPreferences("common", MODE_PRIVATE).getString("smtprefresh", "disabled");
                }
                else
                {
                    smtpStatus = "disabled";
                    smtpRefreshFlag = "disabled";
                }

                mmsStatus = "disabled";
                mmsRefreshFlag = "disabled";
            }
        }

        // Fallback name, passed as "tname" to the update activities when the row has none.
        if(cameraName == null)
            cameraName="Camera";

        // A newly added camera skips the automatic SMTP update; the MMS branch below is still
        // taken when MMS is enabled.
        newCamera = getActivity().getIntent().getBooleanExtra("newcamera", false);

        // Loaded here, before onCreateView, because onCreateView picks the column count, the empty
        // message and the dividers from photos.size().
        photos = loadPhotos(phone, 0, 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Unregistered again in onDestroy; of all keys only "ads" is acted on.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        // Defaults to true, so a first run uses two columns unless onCreateView finds two items or
        // fewer.
        thumbMode = prefs.getBoolean("thumb2", true);
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

        // Automatic update on open: SMTP needs both smtp and smtprefresh enabled. flagM tells the
        // SMTP activity whether MMS is on as well, and its result (999) can chain the MMS update
        // in onActivityResult, so MMS is started directly only when SMTP does not run.
        if(smtpStatus!=null && smtpStatus.equals("enabled") && smtpRefreshFlag != null && smtpRefreshFlag.equals("enabled") && !newCamera) {
            startActivityForResult(new Intent(getActivity(), updatedbWithSmtp.class)
                    .putExtra("flagM", (mmsStatus!=null && mmsStatus.equals("enabled")))
                    .putExtra("tname", cameraName)
                    .putExtra("phone", phone)
                    .putExtra("camtype", camType), 999);
        }
        else if(mmsStatus!=null && mmsStatus.equals("enabled")) {
            // Request 888; onActivityResult stops the refresh spinner and reloads when this
            // activity reports new items.
            startActivityForResult(new Intent(getActivity(), updatedbWithMMS.class)
                    .putExtra("tname", cameraName)
                    .putExtra("phone", phone)
                    .putExtra("camtype", camType), 888);
        }
    }

    /**
     * Reacts only to "ads" being switched off: the ad view is disabled and hidden together with
     * its adsfl container, and the options menu is rebuilt. Switching ads on has no visible effect
     * until onCreateView runs again.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if(key.equals("ads"))
            {
                if(!sharedPreferences.getBoolean("ads", false))
                {
                    if(rootView!=null)
                    {
                        AdView ads = (AdView) rootView.findViewById(R.id.adView);
                        ads.setEnabled(false);
                        ads.setVisibility(GONE);
                        rootView.findViewById(R.id.adsfl).setVisibility(GONE);
                    }
                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Re-read because the host can switch to another camera while this fragment stays;
        // tableName is derived again the same way as in onCreate.
        phone = ((PhotogalleryView) getActivity()).phone;

        if(phone!=null && !phone.isEmpty())
        {
            if(phone.equals("common"))
                tableName="common";
            else if(phone.equals("favorite"))
                tableName="favorite";
            else
                tableName="a" + phone.substring(1);
        }

        camType = ((PhotogalleryView) getActivity()).camType;

        // Re-reads smtp and mms, so a camera setting changed elsewhere enables or disables
        // pull-to-refresh on return.
        updateSwipeRefresh();

        // initSwipeGesture runs here every time for its side effects: flags and the touchLayout
        // detector. The list's own touch listener, set only by its two-way branch, is cleared
        // unless SMS is enabled and the gallery is a camera's, so moving away from an SMS camera
        // leaves no two-way gestures on the list.
        if(!(initSwipeGesture()&&!phone.equals("common")&&!phone.equals("favorite")) && recyclerView!=null)
            recyclerView.setOnTouchListener(null);    }

    /**
     * Pull-to-refresh is enabled only when SMTP or MMS is enabled; favorite or an empty camType
     * disables it. Camera galleries re-read both flags from their row, while the common gallery
     * uses SMTP enabled and MMS disabled. swipeLayout must already be assigned, which onCreateView
     * does before its own call.
     */
    private void updateSwipeRefresh() {
        if(camType==null || camType.isEmpty() || camType.equals("favorite")){
            swipeLayout.setEnabled(false);
        }
        else {
            if(!camType.equals("common"))
            {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.query(camType, new String[]{"smtp", "mms"}, "pphone=?", new String[]{phone}, null, null, null);
                if (c.moveToFirst()) {
                    mmsStatus = c.getString(c.getColumnIndex("mms"));
                    smtpStatus = c.getString(c.getColumnIndex("smtp"));
                }
                c.close();
                db.close();
            }
            else
            {
                smtpStatus = "enabled";
                mmsStatus = "disabled";
            }
            // If the camera row is missing, both statuses keep whatever earlier reads stored.
            if(!smtpStatus.equals("enabled") && !mmsStatus.equals("enabled")) {
                swipeLayout.setEnabled(false);
            }
            else
            {
                // The listener is this fragment, so a completed pull calls onRefresh.
                swipeLayout.setEnabled(true);
                swipeLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_orange_light);
                swipeLayout.setOnRefreshListener(this);
            }
        }
    }

    /**
     * Builds the view from the state onCreate left. photos decides column count, empty state and
     * dividers, and the preferences decide ads. It also attaches swipe-to-delete and favorite,
     * edge-touch interception and the date picker, and clears any earlier date filter.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.photogallery_view_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // With two items or fewer the grid has one column: thumbMode goes off and is written with
        // commit, which stores it before the call returns, so later reads of "thumb2" agree.
        if(photos.size()<=2)
        {
            thumbMode = false;
            prefs.edit().putBoolean("thumb2", false).commit();
            layoutManager = new PhotoGridLayoutManager(getActivity(), 1);
        }
        else if(thumbMode)
            layoutManager = new PhotoGridLayoutManager(getActivity(), 2);
        else
            layoutManager = new PhotoGridLayoutManager(getActivity(), 1);
        // Lets the layout manager prepare rows near the screen before they scroll into view.
        layoutManager.setItemPrefetchEnabled(true);

        // Ads show only when the "ads" preference is true; otherwise adsfl is hidden. adsClickTime
        // and adsFreezeTime (default 30000 ms) form a pause after an ad was opened, during which
        // no ad is loaded.
        if(prefs.getBoolean("ads", false)) {
            // Runs for what is left of the pause: freeze time minus the time since the last click.
            // E.g. a 30000 ms freeze and a click 10000 ms ago give 20000 ms. It is started only in
            // the branch where the pause has not ended.
            final CountDownTimer timerAds = new CountDownTimer(prefs.getLong("adsFreezeTime", 30000) - (System.currentTimeMillis() - prefs.getLong("adsClickTime", 0)), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                // When the pause ends the ad is initialized and loaded if that has not happened in
                // this view, then the ad view is shown while the own-ads image and text hide.
                @Override
                public void onFinish() {
                    // adView is still null when the view was created during a pause, since it is
                    // assigned only in the load-now branch below.
                    if (adView == null) {
                        MobileAds.initialize(getActivity(), adUnitId);
                        adView = (AdView) rootView.findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        if (adRequest != null) {
                            adView.loadAd(adRequest);
                        }
                        // Opening an ad records the click time, which starts a new pause: the ad
                        // view hides, own ads may show, and a second timer of the freeze length
                        // brings the ad view back.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                prefs.edit().putLong("adsClickTime", System.currentTimeMillis()).apply();

                                // With "showOwnAds" the own-ads image and "ownAdsText" take the
                                // ad's place; without it the whole adsfl container hides for the
                                // pause.
                                if (prefs.getBoolean("showOwnAds", false)) {
                                    rootView.findViewById(R.id.ownadsimage).setVisibility(VISIBLE);
                                    rootView.findViewById(R.id.ownadstxt).setVisibility(VISIBLE);
                                    ((TextView) rootView.findViewById(R.id.ownadstxt)).setText(prefs.getString("ownAdsText", ""));

                                    // A non-empty "ownAdsLink" makes the text open that link
                                    // through an ACTION_VIEW chooser; the link is read again at
                                    // click time.
                                    if (!prefs.getString("ownAdsLink", "").equals("")) {
                                        try {
                                            ((TextView) rootView.findViewById(R.id.ownadstxt)).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String adsSplit = prefs.getString("ownAdsLink", "");
                                                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(adsSplit));
                                                    startActivity(Intent.createChooser(in, getString(R.string.openwith)));
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else
                                    rootView.findViewById(R.id.adsfl).setVisibility(GONE);


                                // The ad view stays hidden for the whole pause.
                                adView.setVisibility(GONE);

                                // Ends the pause started by the click: the ad view shows again and
                                // the own-ads image and text hide.
                                new CountDownTimer(prefs.getLong("adsFreezeTime", 30000), 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        adView.setVisibility(VISIBLE);
                                        rootView.findViewById(R.id.ownadsimage).setVisibility(INVISIBLE);
                                        rootView.findViewById(R.id.ownadstxt).setVisibility(INVISIBLE);
                                    }
                                }.start();
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                rootView.findViewById(R.id.adsfl).setVisibility(VISIBLE);
                            }

                        });
                    }
                    adView.setVisibility(VISIBLE);
                    rootView.findViewById(R.id.adsfl).setVisibility(VISIBLE);
                    rootView.findViewById(R.id.ownadsimage).setVisibility(INVISIBLE);
                    rootView.findViewById(R.id.ownadstxt).setVisibility(INVISIBLE);
                }
            };

            // The pause is over when adsClickTime plus adsFreezeTime lies in the past, e.g. a
            // click at t with a 30000 ms freeze allows ads after t + 30000. The default click time
            // 0 means ads load at once.
            if (prefs.getLong("adsClickTime", 0) + prefs.getLong("adsFreezeTime", 30000) < System.currentTimeMillis()) {
                rootView.findViewById(R.id.ownadsimage).setVisibility(INVISIBLE);
                rootView.findViewById(R.id.ownadstxt).setVisibility(INVISIBLE);

                // Loads an ad now; onAdLoaded makes adsfl visible once an ad has arrived.
                MobileAds.initialize(getActivity(), adUnitId);
                adView = (AdView) rootView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                if (adRequest != null) {
                    adView.loadAd(adRequest);
                }
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        prefs.edit().putLong("adsClickTime", System.currentTimeMillis()).apply();


                        if (prefs.getBoolean("showOwnAds", false)) {
                            rootView.findViewById(R.id.ownadsimage).setVisibility(VISIBLE);
                            rootView.findViewById(R.id.ownadstxt).setVisibility(VISIBLE);

                            ((TextView) rootView.findViewById(R.id.ownadstxt)).setText(prefs.getString("ownAdsText", ""));

                            if (!prefs.getString("ownAdsLink", "").equals("")) {
                                try {
                                    ((TextView) rootView.findViewById(R.id.ownadstxt)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String adsSplit = prefs.getString("ownAdsLink", "");
                                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(adsSplit));
                                            startActivity(Intent.createChooser(in, getString(R.string.openwith)));
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else
                            rootView.findViewById(R.id.adsfl).setVisibility(GONE);


                        adView.setVisibility(GONE);

                        new CountDownTimer(prefs.getLong("adsFreezeTime", 30000), 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                adView.setVisibility(VISIBLE);
                                rootView.findViewById(R.id.adsfl).setVisibility(VISIBLE);
                                rootView.findViewById(R.id.ownadsimage).setVisibility(INVISIBLE);
                                rootView.findViewById(R.id.ownadstxt).setVisibility(INVISIBLE);
                            }
                        }.start();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        rootView.findViewById(R.id.adsfl).setVisibility(VISIBLE);
                    }

                });

                adView.setVisibility(VISIBLE);
            } else {
                if (prefs.getBoolean("showOwnAds", false)) {
                    rootView.findViewById(R.id.adsfl).setVisibility(VISIBLE);
                    rootView.findViewById(R.id.ownadsimage).setVisibility(VISIBLE);
                    rootView.findViewById(R.id.ownadstxt).setVisibility(VISIBLE);

                    ((TextView) rootView.findViewById(R.id.ownadstxt)).setText(prefs.getString("ownAdsText", ""));

                    if (!prefs.getString("ownAdsLink", "").equals("")) {
                        try {
                            ((TextView) rootView.findViewById(R.id.ownadstxt)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String adsSplit = prefs.getString("ownAdsLink", "");
                                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(adsSplit));
                                    startActivity(Intent.createChooser(in, getString(R.string.openwith)));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    rootView.findViewById(R.id.adView).setVisibility(GONE);
                }
                // Started only here, where the remaining time is not negative.
                timerAds.start();
            }
        } else
            rootView.findViewById(R.id.adsfl).setVisibility(GONE);

        // The adapter is built with photos, the screen width and the ads flag. Stable ids keep
        // item views matched to items across the notify calls made by swipes and deletes.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoGridAdapter(getActivity(), photos, screenWidth, prefs.getBoolean("ads", false));
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // A fixed size, a cache of 20 item views and a high-quality drawing cache trade memory for
        // smoother scrolling of image rows.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Empty list: textView138 shows the common or camera message, the list gets the lane
        // background for the current orientation, and the host's sliding pane opens; a failure to
        // open the pane is only logged.
        if(photos.size()==0)
        {
            rootView.findViewById(R.id.textView138).setVisibility(VISIBLE);
            if(phone.equals("common"))
                ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyetcommon);
            else
                ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyet);
            if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                recyclerView.setBackgroundResource(R.drawable.lane);
            else
                recyclerView.setBackgroundResource(R.drawable.lane_land);
            try {
                ((PhotogalleryView) getActivity()).slidingPane.openPane();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }


        // The vertical divider is added every time; the horizontal one only with more than four
        // items, and its reference is kept for reloadPhotos.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        horizontalDivider = null;
        if(photos.size()>4) {
            horizontalDivider = new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
            recyclerView.addItemDecoration(horizontalDivider);
        }

        // bigLayout holds the enlarged image. touchLayout must be found before initSwipeGesture
        // below installs its detector on it.
        bigLayout = (LinearLayout) rootView.findViewById(R.id.llbig);
        touchLayout = (LinearLayout) rootView.findViewById(R.id.ll2);

        frameLayout = (FrameLayout) rootView.findViewById(R.id.fl);
        swipeLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swl);
        // A pull must travel screenHeight / 2.3 before refresh starts, e.g. 2300 px gives 1000 px.
        swipeLayout.setDistanceToTriggerSync((int) ((double)(screenHeight/2.3)));
        // First call with swipeLayout assigned; onResume calls it again.
        updateSwipeRefresh();


        // The left hint arrow starts at half alpha, waits 2 s, fades out over 2 s and stays
        // invisible because fillAfter keeps the end state.
        AlphaAnimation anim = new AlphaAnimation(0.5f, 0);
        anim.setDuration(2000);
        anim.setStartOffset(2000);
        anim.setFillAfter(true);
        ((ImageView) rootView.findViewById(R.id.troleft)).startAnimation(anim);
        // The right hint arrow shows only when initSwipeGesture reports SMS enabled; the same call
        // installs the gesture detectors.
        if(initSwipeGesture()) {
            ((ImageView) rootView.findViewById(R.id.troright)).setVisibility(VISIBLE);
            AlphaAnimation anim2 = new AlphaAnimation(0.5f, 0);
            anim2.setDuration(2000);
            anim2.setStartOffset(2000);
            anim2.setFillAfter(true);
            ((ImageView) rootView.findViewById(R.id.troright)).startAnimation(anim2);
        }

        // The date picker spans a fixed start date up to one day after today, so today can be
        // selected.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(2019, 0, 1, 00, 00);
        Date calendarStartDate = calendarStart.getTime();

        calendarView = (CalendarPickerView) rootView.findViewById(R.id.calendar_view);
        Date today = new Date();
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(today);
        calendarEnd.add(Calendar.DATE, 1);
        Date dateTo = calendarEnd.getTime();

        // If the device clock is before the fixed start, that range would be empty: the calendar
        // is marked disabled and initialized over the month after the start with the start
        // selected, so the picker still holds a valid state.
        if(calendarStartDate.getTime()>=dateTo.getTime())
        {
            calendarDisabled = true;
            calendarStart.set(2019, 1, 1, 00, 00);
            Date calendarEndNew = calendarStart.getTime();
            Date dateFromFake = new Date();
            dateFromFake.setTime(calendarStartDate.getTime());
            calendarView.init(calendarStartDate, calendarEndNew).inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDate(dateFromFake);
        }
        else
        {
            calendarDisabled = false;
            // init can throw, e.g. when the selected date falls outside the range; the calendar is
            // then marked disabled.
            try {
                calendarView.init(calendarStartDate, dateTo).inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDate(today);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                calendarDisabled = true;
            }
        }
        // Each new view starts without a date filter, though dateFrom and dateTo keep their values
        // until opencalendar(false) or calendardates.
        calendarOpen = false;
        dateFiltered = false;

        // Detaches a helper left from an earlier view, so one helper handles swipes on the list.
        if(itemTouchHelper!=null)
            itemTouchHelper.attachToRecyclerView(null);
        // Swipes only, no dragging. Left deletes, or snaps back for favorite rows outside the
        // favorite gallery, and right toggles favorite; getMovementFlags narrows the directions
        // per row.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT ) {
            @Override
            public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {

                // A row counts as swiped after moving a fifth of its width.
                return 0.2f;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Reads the static SwipeGestureListener.swipeEnabled on each check, so whatever
                // code changes that flag turns row swipes on or off.
                return SwipeGestureListener.swipeEnabled;
            }

            @Override
            public int getBoundingBoxMargin() {
                return 24;
            }

            // Left on a favorite-marked row outside the favorite gallery only rebinds the row and
            // shows favdel. Any other left swipe removes the entry from photos, queues its path
            // for onPause and offers undo. Right toggles the favorite row and rebinds. A left
            // swipe itself changes neither the database nor any file.
            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int position = viewHolder.getAdapterPosition();
                if (swipeDir == ItemTouchHelper.LEFT) {
                    if(!phone.equals("favorite")&&viewHolder.itemView.findViewById(R.id.imagfav).getVisibility() == View.VISIBLE)
                    {
                        adapter.notifyItemRangeChanged(position, 1);
                        Toast.makeText(getActivity(), R.string.favdel, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The adapter is told before photos changes. The entry is then remembered
                        // for undo and its path queued, so removeDeletedPhotos deletes it later
                        // unless undo has put it back into photos.
                        adapter.notifyItemRangeRemoved(position, 1);
                        removedItem = photos.get(position);
                        removedPaths.add(removedItem[0]);
                        photos.remove(position);
                        showUndoSnackbar(position);
                    }
                }
                else if(swipeDir == ItemTouchHelper.RIGHT)
                {
                    // toggleFavorite writes the favorite table at once; the rebind lets the
                    // adapter redraw the row.
                    toggleFavorite(position);
                    adapter.notifyItemRangeChanged(position, 1);

                }
            }

            // Draws the swipe icon: a delete icon at the right end for left swipes and a star at
            // the left for right swipes, each dpToPx(48) square and centered vertically on the
            // row. Action states other than swiping draw nothing here.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerViewLocal, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                Bitmap icon;
                RectF background;
                Paint p = new Paint();
                View itemView = viewHolder.itemView;
                int iconSize = dpToPx(48);
                int marginLeft = 24;
                int marginRight = 24;

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // dX below 0 means a left swipe.
                    if (dX < 0) {
                        int widthItem = screenWidth;
                        // In thumb mode even positions are in the left column, whose right end is
                        // half the screen, e.g. screen 1080 px and icon 144 px place the icon from
                        // x 372 to 516.
                        if (thumbMode&&(viewHolder.getAdapterPosition() & 1) == 0)
                            widthItem = screenWidth/2;

                        icon = drawableToBitmap(getActivity(), R.drawable.ic_delete_orange_128dp);
                        background = new RectF(widthItem - iconSize - marginLeft, itemView.getTop() + (itemView.getBottom() - itemView.getTop()) / 2 - iconSize / 2,
                                widthItem - marginRight, itemView.getBottom() - (itemView.getBottom() - itemView.getTop()) / 2 + iconSize / 2);

                        // Favorite-marked rows move a third of the finger distance; other rows
                        // follow the finger fully.
                        if(viewHolder.itemView.findViewById(R.id.imagfav).getVisibility()==View.VISIBLE)
                            super.onChildDraw(c, recyclerViewLocal, viewHolder, dX / 3, dY, actionState, isCurrentlyActive);
                        else
                            super.onChildDraw(c, recyclerViewLocal, viewHolder, dX, dY, actionState, isCurrentlyActive);

                    }
                    else {
                        int widthItem = 0;
                        // The condition holds only in thumb mode at odd positions, the right
                        // column, whose left end is half the screen; otherwise the star starts 24
                        // px from x 0.
                        if (thumbMode&&(!thumbMode||(viewHolder.getAdapterPosition() & 1) != 0))
                            widthItem = screenWidth / 2;

                        // The star comes from a raster resource, while the delete icon is rendered
                        // through drawableToBitmap.
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.star2);
                        background = new RectF(widthItem + marginLeft, itemView.getTop() + (itemView.getBottom() - itemView.getTop()) / 2 - iconSize / 2,
                                widthItem + marginLeft + iconSize, itemView.getBottom() - (itemView.getBottom() - itemView.getTop()) / 2 + iconSize / 2);

                        // Right swipes move a third of the finger distance in every case.
                        super.onChildDraw(c, recyclerViewLocal, viewHolder, dX / 3, dY, actionState, isCurrentlyActive);

                    }
                    c.drawBitmap(icon, null, background, null);
                }
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Photo rows pass LEFT only in the favorite list, or when tvnofoto or tvcancelled
                // is showing. Otherwise the superclass result is returned. Other rows return 0.
                if(viewHolder instanceof PhotoGridAdapter.PhotoViewHolder)
                {
                    if(phone.equals("favorite")) {
                        return makeMovementFlags(0, ItemTouchHelper.LEFT);
                    }
                    else
                    {
                        if(viewHolder.itemView.findViewById(R.id.tvnofoto).getVisibility()==View.VISIBLE ||
                                viewHolder.itemView.findViewById(R.id.tvcancelled).getVisibility()==View.VISIBLE)
                            return makeMovementFlags(0, ItemTouchHelper.LEFT);
                        else
                            return super.getMovementFlags(recyclerView, viewHolder);
                    }
                }

                return 0;
            }
        });
        itemTouchHelper.attachToRecyclerView((recyclerView));
        // A touch that goes down within edge slop of the left edge of the closed list pane, or, with
        // the SMS gestures, of the right edge, is the gallery's, also over a photo: the list takes it
        // from the row, so the sliding pane opens or the list's touch listener sees the whole swipe.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Edge slop is the system's scaled distance from a screen edge, in pixels.
                float edge = ViewConfiguration.get(getActivity()).getScaledEdgeSlop();
                return e.getActionMasked() == MotionEvent.ACTION_DOWN && (e.getX() <= edge && !((PhotogalleryView) getActivity()).slidingPane.isOpen()
                        || "enabled".equals(smsStatus) && e.getX() >= rv.getWidth() - edge);
            }
        });

        return rootView;
    }

    /**
     * Scales by xdpi, the physical horizontal density, divided by 160 rather than by the logical
     * density; xdpi 480 turns 48 dp into 144 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp *(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Renders a drawable, vector ones included, into a bitmap at its intrinsic size. Before
     * Lollipop it is wrapped and mutated through DrawableCompat first. A drawable without a
     * positive intrinsic width and height makes createBitmap throw.
     */
    public Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // ARGB_8888 keeps the transparent area around the icon.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                                            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Offers undo: the message differs for the favorite gallery, and the action inserts
     * removedItem back at photoPosition, the index the entry had, anchored on the coordinator
     * view.
     */
    private void showUndoSnackbar(final int photoPosition) {
        Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.coordinator), phone.equals("favorite") ? R.string.undofav : R.string.undo, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.undobtn, new OnClickListener() {
            @Override
            public void onClick(View view) {
                photos.add(photoPosition, removedItem);
                // Only this one position is announced, so other rows keep their views.
                adapter.notifyItemInserted(photoPosition);
            }
        });
        snackbar.show();
    }

    /**
     * Reads the camera's flags into fields (sms, smtp, mms, both refresh flags, notif and push).
     * It installs a gesture detector on touchLayout: "both" directions when SMS is enabled,
     * "toright" otherwise. Returns whether SMS is enabled. balever cameras, common and favorite
     * never count as SMS enabled. tableName must already be set.
     * The "both" detector goes on the list too.
     */
    private boolean initSwipeGesture() {
        // No database read for these galleries; the flags other methods use keep their earlier
        // values, and only smsStatus is set.
        if(camType==null || camType.isEmpty() || camType.equals("balever") || tableName.equals("common") || tableName.equals("favorite"))
        {
            smsStatus="disabled";
        }
        else {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The camType table doubles as the settings table; its row for this phone also
            // refreshes notif, push and both refresh flags.
            Cursor c = db.query(camType, new String[]{"sms", "smtp", "mms", "mmsrefresh", "smtprefresh", "notif", "push"}, "pphone=?", new String[]{phone}, null, null, null, null);

            if (c.moveToFirst()) {
                smsStatus = c.getString(c.getColumnIndex("sms"));
                mmsRefreshFlag = c.getString(c.getColumnIndex("mmsrefresh"));
                smtpStatus = c.getString(c.getColumnIndex("smtp"));
                smtpRefreshFlag = c.getString(c.getColumnIndex("smtprefresh"));
                mmsStatus = c.getString(c.getColumnIndex("mms"));
                notifFlag = c.getString(c.getColumnIndex("notif"));
                pushFlag = c.getString(c.getColumnIndex("push"));
            }
            c.close();
            db.close();

            // A null sms column counts as disabled, so the equals check below is never made on
            // null.
            if (smsStatus == null)
                smsStatus = "disabled";

        }

        if (smsStatus.equals("enabled")) {
            // Two-way detector, installed on both touchLayout and the list.
            gestureDetector = new GestureDetector(getActivity(), new SwipeGestureListener(getActivity(), "both"));
            gestureDetector.setIsLongpressEnabled(true);

            // Returning the detector's result leaves events it does not handle to the view's other
            // handlers.
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // the list passes on what its rows leave: touches that go down where no photo is
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            return true;
        }
        else
        {
            // Only touchLayout gets a listener in this branch; onResume removes a list listener
            // that an earlier two-way setup may have left.
            gestureDetector = new GestureDetector(getActivity(), new SwipeGestureListener(getActivity(), "toright"));

            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Commits swipe deletions as the fragment pauses, but only when removedItem is set, meaning a
     * row was swiped since the last commit. The queue is cleared afterwards, so each queued path
     * is tried once.
     */
    @Override
    public void onPause() {
        if(removedItem != null) {
            removedItem = null;
            removeDeletedPhotos();
            removedPaths.clear();
        }
        super.onPause();
    }

    /**
     * Every row of tableName whose path was swiped away (removedPaths) and is no longer in photos
     * is deleted, together with its file unless the table is favorite. Rows a date filter hides
     * are kept.
     */
    private void removeDeletedPhotos() {
        // Reads every row of the table and compares its path with the queue and the current list;
        // the cost grows with the number of rows times the list size.
        if(photos!=null)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cG = db.query(tableName, new String[]{"path", "time"}, null, null, null, null, null);
            if(cG.moveToFirst()) {
                do {
                    String path = cG.getString(cG.getColumnIndex("path"));
                    if(path!=null) {
                        // A queued path that undo restored is back in photos and is therefore
                        // kept.
                        boolean delete = removedPaths.contains(path);
                        for (String[] photo : photos) {
                            if (photo[0].equals(path)) {
                                delete = false;
                                break;
                            }
                        }

                        if (delete) {
                            // Camera and favorite tables also drop the path's row from common; the
                            // common gallery instead deletes the path from each owning camera
                            // table.
                            if (!tableName.equals("common"))
                                db.delete("common", "path=?", new String[]{path});
                            else {
                                Cursor cGr = db.query("common", new String[]{"pphone"}, "path=?", new String[]{path}, null, null, null);
                                if (cGr.moveToFirst()) {
                                    do {
                                        try {
                                            String pphone = cGr.getString(cGr.getColumnIndex("pphone"));
                                            // Owner tables are named "a" plus pphone without its
                                            // first character; a row whose name cannot be built is
                                            // logged and skipped.
                                            db.delete("a" + pphone.substring(1), "path=?", new String[]{path});
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } while (cGr.moveToNext());
                                }
                                cGr.close();
                            }

                            // The row leaves the gallery's own table after its copies elsewhere.
                            db.delete(tableName, "path=?", new String[]{path});

                            if (!tableName.equals("favorite")) {
                                // Paths starting with "content" are document URIs deleted through
                                // DocumentFile; other paths are deleted as plain files.
                                if (path.startsWith("content")) {
                                    DocumentFile.fromSingleUri(getActivity(), Uri.parse(path)).delete();
                                } else
                                    new File(path).delete();
                            }
                        }
                    }
                } while (cG.moveToNext());
            }
            cG.close();
            db.close();
        }
    }

    /**
     * Returns the table's rows as {path, time, id}. It walks from the last row to the first, so
     * the newest inserted row is index 0. Rows with a null path are skipped, and a
     * null or empty ph returns an empty list.
     */
    private List<String[]> loadPhotos(String ph, long dateFrom, long dateTo)
    {
        List<String[]> photoList = new ArrayList<>();
        if(ph==null || ph.isEmpty())
            return photoList;

        // A local name, so loading another phone's list does not change the field tableName.
        String tableName;
        if(ph.equals("common"))
            tableName="common";
        else if(ph.equals("favorite"))
            tableName="favorite";
        else
            tableName="a"+ph.substring(1);

        // Any failure, such as a missing table, is logged and shown as camnotfound, and the
        // entries collected until then are returned.
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c;

            // The date filter applies only when both bounds are positive. Both ends are inclusive.
            // The bounds are milliseconds, the time column seconds.
            if(dateFrom > 0 && dateTo > 0) {
                // Example: bounds of 86,400,000 and 172,800,000 ms become 86400 and 172800 in the
                // query, integer division dropping the milliseconds.
                c = db.query(tableName, new String[]{"time", "path", "id"}, "time >= ? AND time <= ?", new String[]{String.valueOf(dateFrom / 1000), String.valueOf(dateTo / 1000)}, null, null, null);

            }
            else {
                c = db.query(tableName, new String[]{"time", "path", "id"}, null, null, null, null, null);
            }
            // The last row in table order becomes index 0 of the returned list.
            if (c.moveToLast()) {

                do {
                    String path, time, id;
                    path = c.getString(c.getColumnIndex("path"));
                    time = c.getString(c.getColumnIndex("time"));
                    id = c.getString(c.getColumnIndex("id"));
                    // Rows without a path are left out, so the list can be shorter than the table.
                    if(path!=null)
                        photoList.add(new String[]{path, time, id});
                } while (c.moveToPrevious());
            }
            c.close();
            db.close();
        }catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.camnotfound, Toast.LENGTH_SHORT).show();
        }
        return photoList;
    }

    /**
     * Decodes the whole image behind a content URI at full size through a read-only descriptor,
     * which is closed after decoding. Returns null when opening or decoding fails.
     */
    private Bitmap decodeUri(Uri selectedImage) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    getActivity().getContentResolver().openFileDescriptor(selectedImage, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.field1);
            else
                BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.field0);
        }
        return bitmap;
    }

    /**
     * Re-reads phone, camType and the camera name, and takes this camera's pending notifications.
     * A worker thread then posts the load to the UI thread, where photos are loaded and applied.
     * That step is skipped once the fragment is detached. hideProgressLayout also hides the cover fragment's
     * progress layout 200 ms later.
     */
    public void reloadPhotos(final boolean hideProgressLayout) {
        phone = ((PhotogalleryView) getActivity()).phone;
        camType = ((PhotogalleryView) getActivity()).camType;

        // The common gallery is labeled "Email"; camera galleries read the name from their
        // settings row and keep the previous name when none is found.
        if(phone.equals("common"))
            cameraName = "Email";
        else {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.query(camType, new String[]{"name"}, "pphone=?", new String[]{phone}, null, null, null);
            if (c.moveToFirst()) {
                cameraName = c.getString(c.getColumnIndex("name"));
            }
            c.close();
            db.close();
        }

        // Cancels this camera's notifications and updates pendingNotifCount before the list is
        // reloaded.
        clearNotifications();

        // The Handler belongs to the calling thread, normally the main one. Since the worker only
        // hops back through runOnUiThread, loadPhotos and every view update run on the main
        // thread, after the current message.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An active date filter stays in force across reloads.
                                    if(!dateFiltered)
                                        photos = loadPhotos(phone, 0, 0);
                                    else
                                        photos = loadPhotos(phone, dateFrom, dateTo);
                                    // The adapter receives the newly loaded list, which photos
                                    // refers to as well.
                                    adapter.setPhotos(photos);
                                    recyclerView.scrollToPosition(0);
                                    if(photos.size()>0) {
                                        rootView.findViewById(R.id.textView138).setVisibility(GONE);
                                        recyclerView.setBackgroundResource(R.drawable.haki8);
                                        // Two columns need thumb mode and more than two items;
                                        // otherwise one column is used and thumb mode is switched
                                        // off and saved, e.g. two items in thumb mode end thumb
                                        // mode.
                                        if(photos.size()>2&&thumbMode)
                                            layoutManager.setSpanCount(2);
                                        else
                                        {
                                            thumbMode = false;
                                            prefs.edit().putBoolean("thumb2", false).apply();
                                            layoutManager.setSpanCount(1);
                                        }
                                        // Keeps at most one horizontal divider attached: added
                                        // past four items, removed at four or fewer.
                                        if(photos.size()>4) {
                                            if(horizontalDivider==null) {
                                                horizontalDivider = new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
                                                recyclerView.addItemDecoration(horizontalDivider);
                                            }
                                        }
                                        else if(horizontalDivider!=null) {
                                            recyclerView.removeItemDecoration(horizontalDivider);
                                            horizontalDivider = null;
                                        }
                                    }
                                    else
                                    {
                                        rootView.findViewById(R.id.textView138).setVisibility(VISIBLE);
                                        // Empty list: the message has a favorite variant here as
                                        // well.
                                        if(phone.equals("common"))
                                            ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyetcommon);
                                        else if(phone.equals("favorite"))
                                            ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyetfav);
                                        else
                                            ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyet);
                                        if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                                            recyclerView.setBackgroundResource(R.drawable.lane);
                                        else
                                            recyclerView.setBackgroundResource(R.drawable.lane_land);
                                    }
                                    // 200 ms later the fragment in leftpane hides its progress
                                    // layout and the sliding pane closes; that fragment must be a
                                    // PhotogalleryCoverFragment.
                                    if(hideProgressLayout)
                                    {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).progressLayout.setVisibility(INVISIBLE);
                                                ((PhotogalleryView) getActivity()).slidingPane.closePane();
                                            }}, 200);
                                    }
                                }
                            });
                    }
                }).start();
            }
        });
    }

    /**
     * Handles a tap on the item at position. If relativeLayout2 is showing, the tap only hides it.
     * An image is put into bigim at fit scale and zoomed out of its row; a video toggles
     * actionLayout with the share button only.
     */
    public void showPhoto(int position) {

        if(rootView.findViewById(R.id.relativeLayout2).getVisibility()==VISIBLE)
        {
            rootView.findViewById(R.id.relativeLayout2).setVisibility(GONE);
            recyclerView.setOnFlingListener(null);
        }
        else {
            // The extension is the text after the last dot, compared without case; a path without
            // a dot compares the whole path.
            String filePath = photos.get(position)[0];
            if (!(filePath.substring(filePath.lastIndexOf(".") + 1).equalsIgnoreCase("avi") || filePath.substring(filePath.lastIndexOf(".") + 1).equalsIgnoreCase("mov") || filePath.substring(filePath.lastIndexOf(".") + 1).equalsIgnoreCase("mp4"))) {
                // The row must be on screen: its thumbnail is where the zoom starts and, for items
                // not from SMTP, the picture shown.
                ImageView thumbView1 = (ImageView) recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imag);
                final ImageView bigImageView = (ImageView) bigLayout.findViewById(R.id.bigim);
                // Clears a brightness or contrast filter left from an earlier enlarged view.
                bigImageView.setColorFilter(null);
                // Items whose id is "smtp" are decoded at full size from their file or content
                // URI; others reuse the thumbnail's drawable.
                if (photos.get(position)[2].equals("smtp")) {
                    if (photos.get(position)[0].startsWith("content"))
                        bigImageView.setImageBitmap(decodeUri(Uri.parse(photos.get(position)[0])));
                    else
                        bigImageView.setImageBitmap(BitmapFactory.decodeFile(photos.get(position)[0]));
                } else {
                    bigImageView.setImageDrawable(thumbView1.getDrawable());
                }

                TextView bigText = (TextView) bigLayout.findViewById(R.id.tvbig);
                // The time column holds seconds, so it is multiplied by 1000 for Date, then shown
                // as medium date and short time in the configuration's locale.
                Date d = new Date(Long.valueOf(photos.get(position)[1]) * 1000);
                DateFormat dateFormat1 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getResources().getConfiguration().locale);
                bigText.setText(getString(R.string.fotoreceived) + " " + dateFormat1.format(d));

                // bigLayout must already be measured; these sizes bound panning and zooming in
                // zoomTouchListener.
                imageHeight = bigLayout.getMeasuredHeight();
                imageWidth = bigLayout.getMeasuredWidth();

                RectF drawableRect = new RectF(0, 0, bigImageView.getDrawable().getIntrinsicWidth(), bigImageView.getDrawable().getIntrinsicHeight());
                RectF viewRect = new RectF(0, 0, (float) imageWidth, (float) imageHeight);
                // Portrait aligns the fitted image top-left, landscape centers it. E.g. a 4000 x
                // 3000 drawable in a 2000 x 1000 view, centered, gives scale 1/3, width 1333 and x
                // offset about 333, which becomes maxTranslateX.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    imageMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.START);
                else
                    imageMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
                imageMatrix.getValues(matrixValues);
                // minScale is the fit scale read back from the matrix.
                minScale = matrixValues[Matrix.MSCALE_X];

                // Truncated to int; with the top-left alignment of portrait it is 0.
                maxTranslateX = (int) matrixValues[Matrix.MTRANS_X];
                bigImageView.setImageMatrix(imageMatrix);

                // Starts the animation and binds the action buttons once the matrix is in place.
                zoomToPhoto(thumbView1, bigLayout, frameLayout, position);
            } else {
                // Videos: a tap while actionLayout is visible hides it; otherwise only share is
                // offered, with no parent layout, since the contrast button that needs one is
                // hidden.
                if (rootView.findViewById(R.id.relativeLayout).getVisibility() == VISIBLE)
                    rootView.findViewById(R.id.relativeLayout).setVisibility(INVISIBLE);
                else
                    setupActionButtons(null, position, true);
            }
        }
    }

    /**
     * Pull-to-refresh. pendingNotifCount is zeroed, then clearNotifications sets it from notif.ser
     * for this camera. SMTP goes first when enabled, with flagM false and the "swipe" extra, and
     * onActivityResult then starts MMS for request 999. MMS alone runs when SMTP is off.
     */
    @Override
    public void onRefresh() {
        pendingNotifCount = 0;
        clearNotifications();
        if(smtpStatus!=null && smtpStatus.equals("enabled"))
            startActivityForResult(new Intent(getActivity(), updatedbWithSmtp.class)
                    .putExtra("flagM", false)
                    .putExtra("tname", cameraName)
                    .putExtra("phone", phone)
                    .putExtra("camtype", camType)
                    .putExtra("swipe", true), 999);

        else if(mmsStatus!=null && mmsStatus.equals("enabled"))
            startActivityForResult(new Intent(getActivity(), updatedbWithMMS.class)
                    .putExtra("tname", cameraName)
                    .putExtra("phone", phone)
                    .putExtra("camtype", camType)
                    .putExtra("swipe", true), 888);

    }


    /**
     * Created in onCreateView; reloadPhotos switches its span count between one and two.
     */
    PhotoGridLayoutManager layoutManager;

    /**
     * 777 and 999 are SMTP results, 888 the MMS result. The new-item count is the "m" extra plus
     * pendingNotifCount; a positive count reloads the list and appears in a toast, e.g. m 3 with 2
     * pending reports 5.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 777 || requestCode == 999) {
            // After SMTP, MMS is chained when MMS is enabled and the request was 999, or, for 777,
            // when the mms refresh flag is enabled too; the spinner then keeps running until 888
            // returns.
            if(mmsStatus!=null && mmsStatus.equals("enabled") && (requestCode == 999 || (mmsRefreshFlag!=null && mmsRefreshFlag.equals("enabled")))) {
                startActivityForResult(new Intent(getActivity(), updatedbWithMMS.class)
                        .putExtra("tname", cameraName)
                        .putExtra("phone", phone)
                        .putExtra("camtype", camType)
                        .putExtra("swipe", requestCode == 999), 888);
            }
            else
            {
                // No chaining: the refresh ends here, and a failure to stop the spinner is only
                // logged.
                try {
                    swipeLayout.setRefreshing(false);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                refreshProgress = 0;
                refreshDone = true;
            }

            // data can be null when the update activity returns no intent; then only
            // pendingNotifCount counts.
            if((data!=null && data.getIntExtra("m", 0)>0) || pendingNotifCount>0) {
                // From an empty list reloadPhotos(true) runs, which also updates the empty
                // message, background, columns and dividers; a non-empty list only announces the
                // new entries at the top.
                if(photos.size()==0) {
                    if(!dateFiltered)
                        photos = loadPhotos(phone, 0, 0);
                    else
                        photos = loadPhotos(phone, dateFrom, dateTo);
                    // Posted, so it runs after this callback returns.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reloadPhotos(true);
                            Toast.makeText(getActivity(), getString(R.string.newfound, (data!=null ? data.getIntExtra("m", 0)+pendingNotifCount : pendingNotifCount)), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else
                {
                    if(!dateFiltered)
                        photos = loadPhotos(phone, 0, 0);
                    else
                        photos = loadPhotos(phone, dateFrom, dateTo);
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // showNewPhotos receives the list, start position 0 and the count of
                            // new entries.
                            adapter.showNewPhotos(photos,0, (data!=null ? data.getIntExtra("m", 0)+pendingNotifCount : pendingNotifCount));
                            recyclerView.scrollToPosition(0);
                            Toast.makeText(getActivity(), getString(R.string.newfound, (data!=null ? data.getIntExtra("m", 0)+pendingNotifCount : pendingNotifCount)), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            else {
                // Nothing new: newnotfound is shown, even when an MMS update chained above reports
                // later.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.newnotfound), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // In portrait with items, rl101, rl104 and rl103 become visible; rl103 stays hidden
            // while a date filter is active.
            if(photos.size()>0) {
                if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
                    ((RelativeLayout) rootView.findViewById(R.id.rl101)).setVisibility(VISIBLE);
                    rootView.findViewById(R.id.rl104).setVisibility(VISIBLE);
                    if(!dateFiltered)
                        rootView.findViewById(R.id.rl103).setVisibility(VISIBLE);
                }
            }
        }
        else if(requestCode == 888)
        {
            // The MMS result ends the refresh whether it was chained or started directly.
            try {
                swipeLayout.setRefreshing(false);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            refreshProgress = 0;
            refreshDone = true;

            // Same counting as the SMTP branch, with the foundnewmms and nonewmms messages.
            if((data!=null && data.getIntExtra("m", 0)>0) || pendingNotifCount>0) {
                if(!dateFiltered)
                    photos = loadPhotos(phone, 0, 0);
                else
                    photos = loadPhotos(phone, dateFrom, dateTo);
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.showNewPhotos(photos,0, (data!=null ? data.getIntExtra("m", 0)+pendingNotifCount : pendingNotifCount));
                        recyclerView.scrollToPosition(0);
                        Toast.makeText(getActivity(), getString(R.string.foundnewmms, (data!=null ? data.getIntExtra("m", 0)+pendingNotifCount : pendingNotifCount)), Toast.LENGTH_LONG).show();
                    }
                });
            }
            else
            {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.nonewmms), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if(photos.size()>0)
            {
                if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
                    ((RelativeLayout) rootView.findViewById(R.id.rl101)).setVisibility(VISIBLE);
                    rootView.findViewById(R.id.rl104).setVisibility(VISIBLE);
                    if(!dateFiltered)
                        rootView.findViewById(R.id.rl103).setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Takes this camera's entry out of the serialized map in notif.ser: its count goes to
     * pendingNotifCount (0 if absent), the map is written back and read again. Any failure, such
     * as a missing file, leaves pendingNotifCount and the file as they were. Then the camera's
     * notification is cancelled.
     */
    public void clearNotifications()
    {
        try
        {
            FileInputStream fis = getActivity().openFileInput("notif.ser");
            ObjectInputStream ois = new ObjectInputStream(fis);
            notifCounts = ((HashMap)ois.readObject());
            ois.close();
            fis.close();

            // The common gallery's key is "Common"; other galleries use the phone string itself.
            pendingNotifCount = notifCounts.get(phone.equals("common") ? "Common" : phone);
            if(pendingNotifCount == null)
                pendingNotifCount = 0;

            notifCounts.remove(phone.equals("common") ? "Common" : phone);

            FileOutputStream fos = getActivity().openFileOutput("notif.ser", MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(notifCounts);
            oos.flush();
            oos.close();
            fos.close();

            // Reading back leaves notifCounts exactly as stored.
            fis = getActivity().openFileInput("notif.ser");
            ois = new ObjectInputStream(fis);
            notifCounts = ((HashMap)ois.readObject());
            ois.close();
            fis.close();
        }catch (Exception e)
        {
            try {
                e.printStackTrace();
            }catch (Exception e3){
                e3.printStackTrace();
            }
        }
        try
        {
            // Notification ids come from pphone. For phone "common" it is "aommon", which cancels
            // id 99; otherwise its last four characters are parsed, e.g. "a9871234" gives 1234. If
            // parsing fails, e.g. "aavorite" for favorite, id 0 is cancelled.
            String pphone = "a"+phone.substring(1);

            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(NOTIFICATION_SERVICE);

            if(pphone.equals("aommon"))
                notificationManager.cancel(99);
            else
                try
                {
                    notificationManager.cancel(Integer.valueOf(pphone.substring(pphone.length()-4)));
                }catch (Exception e)
                {
                    e.printStackTrace();
                    notificationManager.cancel(0);
                }

            // From Android N active notifications can be listed: id -100 is cancelled as well once
            // no active notification other than ids -100 and 1 remains.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StatusBarNotification[] notifs = notificationManager.getActiveNotifications();
                boolean flag = false;
                for (StatusBarNotification n : notifs) {
                    if(n.getId() != -100 && n.getId() != 1){
                        flag = true;
                        break;
                    }
                }
                if(!flag)
                    notificationManager.cancel(-100);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * rl104 opens the date picker; showActionButtons rebinds it on each call.
     */
    public void bindCalendarClick()
    {
        rootView.findViewById(R.id.rl104).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opencalendar(true);
            }
        });
    }

    /**
     * Hides relativeLayout2 and opens the control screen for camType with phone and camera name;
     * "phototrap" also gets pphone, camname and the consoleDir preference.
     */
    public void bindRemoteButton()
    {
        rootView.findViewById(R.id.imageremote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.relativeLayout2).setVisibility(INVISIBLE);
                Intent intent2 = new Intent();

                // camType must not be null, since a switch on a null String throws; any value not
                // listed leaves the intent without a target class.
                switch (camType) {
                    case "sifar":
                        intent2.setClass(getActivity(), SifarControl.class);
                        break;
                    case "sifar3g":
                        intent2.setClass(getActivity(), Sifar3Gcontrol.class);
                        break;
                    case "sifar35g":
                        intent2.setClass(getActivity(), Sifar35Gcontrol.class);
                        break;
                    case "sifar4g":
                        intent2.setClass(getActivity(), Sifar4Gcontrol.class);
                        break;
                    case "acorn":
                        intent2.setClass(getActivity(), AcornControl.class);
                        break;
                    case "acorn3g":
                        intent2.setClass(getActivity(), Acorn3gControl.class);
                        break;
                    case "acorn4g":
                        intent2.setClass(getActivity(), Acorn4gControl.class);
                        break;
                    case "spromise":
                        intent2.setClass(getActivity(), SpromiseControl.class);
                        break;
                    case "balever":
                        intent2.setClass(getActivity(), BaleverControl.class);
                        break;
                    case "keepguard":
                        intent2.setClass(getActivity(), KeepguardControl.class);
                        break;
                    case "other":
                        intent2.setClass(getActivity(), OtherControl.class);
                        break;
                    case "phototrap":
                        intent2.setClass(getActivity(), PhotoTrapRemoteControl.class).putExtra("pphone", phone).putExtra("camname", cameraName).putExtra("consoleDir", prefs.getString("consoleDir", ""));
                        break;
                }
                intent2.putExtra("phone", phone);
                intent2.putExtra("tname", cameraName);
                getActivity().startActivity(intent2);
            }
        });
    }

    /**
     * Hides relativeLayout2, then camera galleries open AddEditCamera in "view" mode for this
     * camera and the common gallery opens EditCommon.
     */
    public void bindSettingsButton()
    {
        rootView.findViewById(R.id.imagesettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.relativeLayout2).setVisibility(INVISIBLE);
                if(!phone.equals("common"))
                    getActivity().startActivity(new Intent(getActivity(), AddEditCamera.class).putExtra("who", "view").putExtra("name", cameraName).putExtra("pphone", phone));
                else
                    startActivity(new Intent(getActivity(), EditCommon.class));
            }
        });
    }

    /**
     * Binds rl103 to a choice dialog for bulk deletion: radioButton2 photos, radioButton3 videos,
     * radioButton4 items older than a date, radioButton6 newer ones, radioButton5 all. Each choice
     * confirms, runs deletePhotos on the main thread and reloads. The single-date dialog d is
     * built once here and reused by both date options.
     */
    public void showDeleteDialog()
    {
        final Dialog d = new Dialog(getActivity(), R.style.DialogWithTitle);
        d.setContentView(R.layout.cleandatepicker);
        d.setTitle(R.string.delnewtitle);
        ((Button) d.findViewById(R.id.btnOk)).setText(R.string.delnewbtn);

        final CalendarPickerView calendarView = (CalendarPickerView) d.findViewById(R.id.calendarView);

        // Same range as the main calendar; if init throws, the picker stays uninitialized and the
        // exception is only logged.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(2019, 0, 1, 00, 00);
        Date calendarStartDate = calendarStart.getTime();

        Date today = new Date();
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(today);
        calendarEnd.add(Calendar.DATE, 1);
        Date calendarEndDate = calendarEnd.getTime();

        try {
            calendarView.init(calendarStartDate, calendarEndDate).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(today);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        rootView.findViewById(R.id.rl103).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), R.style.DialogWithTitle);
                dialog.setTitle(R.string.cleantitle);
                dialog.setContentView(R.layout.cleandialog);
                ((RadioButton) dialog.findViewById(R.id.radioButton2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        Handler handler = new Handler();
                        // The choice dialog closes 200 ms after the tap, then the confirmation
                        // appears.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                new android.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.warningtitle)
                                        .setMessage(tableName.equals("common") ? R.string.confdelphotos : tableName.equals("favorite") ? R.string.confdelallpicturesfavorite : R.string.confdelphotoscamera)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Handler handler = new Handler();
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Posted after the dialog click and run on the main
                                                        // thread. The unfiltered reload only decides the
                                                        // empty state before reloadPhotos applies any
                                                        // filter.
                                                        deletePhotos("photos", null);
                                                        photos = loadPhotos(phone, 0, 0);
                                                        if(photos.size()==0)
                                                        {
                                                            rootView.findViewById(R.id.relativeLayout2).setVisibility(GONE);
                                                            rootView.findViewById(R.id.textView138).setVisibility(VISIBLE);
                                                            if(phone.equals("common"))
                                                                ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyetcommon);
                                                            else
                                                                ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyet);
                                                            if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                                                                recyclerView.setBackgroundResource(R.drawable.lane);
                                                            else
                                                                recyclerView.setBackgroundResource(R.drawable.lane_land);
                                                        }
                                                        reloadPhotos(true);
                                                    }
                                                });
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }
                        }, 200);
                    }
                });
                ((RadioButton) dialog.findViewById(R.id.radioButton3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The videos option closes the choice dialog at once, without the delay of
                        // the others.
                        dialog.dismiss();
                        new android.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.warningtitle)
                                .setMessage(tableName.equals("common") ? R.string.confdelvideos : tableName.equals("favorite") ? R.string.confdelallvideofavorite : R.string.confdelvideoscamera)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                deletePhotos("videos", null);
                                                photos = loadPhotos(phone, 0, 0);
                                                if(photos.size()==0)
                                                {
                                                    rootView.findViewById(R.id.relativeLayout2).setVisibility(GONE);
                                                    rootView.findViewById(R.id.rl104).setVisibility(INVISIBLE);
                                                    rootView.findViewById(R.id.textView138).setVisibility(VISIBLE);
                                                    if(phone.equals("common"))
                                                        ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyetcommon);
                                                    else
                                                        ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyet);
                                                    if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                                                        recyclerView.setBackgroundResource(R.drawable.lane);
                                                    else
                                                        recyclerView.setBackgroundResource(R.drawable.lane_land);
                                                }
                                                reloadPhotos(true);
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });
                ((RadioButton) dialog.findViewById(R.id.radioButton4)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // d's title, button text and OK listener are set again each time,
                                // so its OK button runs whichever date option opened it last.
                                d.setTitle(R.string.deloldtitle);
                                ((Button) d.findViewById(R.id.btnOk)).setText(R.string.deloldbtn);
                                ((Button) d.findViewById(R.id.btnOk)).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        d.dismiss();
                                        Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // "old" removes rows whose time (seconds) is before
                                                // the picked date.
                                                deletePhotos("old", String.valueOf(calendarView.getSelectedDate().getTime() / 1000));
                                                photos = loadPhotos(phone, 0, 0);
                                                if(photos.size()==0)
                                                {
                                                    rootView.findViewById(R.id.relativeLayout2).setVisibility(GONE);
                                                    rootView.findViewById(R.id.rl104).setVisibility(INVISIBLE);
                                                    rootView.findViewById(R.id.textView138).setVisibility(VISIBLE);
                                                    if(phone.equals("common"))
                                                        ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyetcommon);
                                                    else
                                                        ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyet);
                                                    if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                                                        recyclerView.setBackgroundResource(R.drawable.lane);
                                                    else
                                                        recyclerView.setBackgroundResource(R.drawable.lane_land);
                                                }
                                                reloadPhotos(true);
                                            }
                                        });
                                    }
                                });
                                ((Button) d.findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        d.dismiss();
                                    }
                                });
                                d.show();
                            }
                        }, 200);
                    }
                });

                ((RadioButton) dialog.findViewById(R.id.radioButton6)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                d.setTitle(R.string.delnewtitle);
                                ((Button) d.findViewById(R.id.btnOk)).setText(R.string.delnewbtn);
                                ((Button) d.findViewById(R.id.btnOk)).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        d.dismiss();
                                        Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The cutoff is the picked date plus 86,400,000 ms,
                                                // in seconds, and rows strictly after it are
                                                // deleted. With the picked date at S seconds, an
                                                // item at S + 3600 stays and one at S + 90000 goes.
                                                deletePhotos("new", String.valueOf((calendarView.getSelectedDate().getTime() + 86400000L) / 1000));
                                                photos = loadPhotos(phone, 0, 0);
                                                if(photos.size()==0)
                                                {
                                                    rootView.findViewById(R.id.relativeLayout2).setVisibility(GONE);
                                                    rootView.findViewById(R.id.rl104).setVisibility(INVISIBLE);
                                                    rootView.findViewById(R.id.textView138).setVisibility(VISIBLE);
                                                    if(phone.equals("common"))
                                                        ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyetcommon);
                                                    else
                                                        ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyet);
                                                    if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                                                        recyclerView.setBackgroundResource(R.drawable.lane);
                                                    else
                                                        recyclerView.setBackgroundResource(R.drawable.lane_land);
                                                }
                                                reloadPhotos(true);
                                            }
                                        });
                                    }
                                });
                                ((Button) d.findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        d.dismiss();
                                    }
                                });
                                d.show();
                            }
                        }, 200);
                    }
                });

                ((RadioButton) dialog.findViewById(R.id.radioButton5)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                new android.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.warningtitle)
                                        .setMessage(tableName.equals("common") ? R.string.confdelall : tableName.equals("favorite") ? R.string.confdelallfavorite : R.string.confdelallcamera)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Handler handler = new Handler();
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        deletePhotos("all", null);
                                                        photos = loadPhotos(phone, 0, 0);
                                                        if(photos.size()==0)
                                                        {
                                                            rootView.findViewById(R.id.relativeLayout2).setVisibility(GONE);
                                                            rootView.findViewById(R.id.textView138).setVisibility(VISIBLE);
                                                            if(phone.equals("common"))
                                                                ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyetcommon);
                                                            else
                                                                ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyet);
                                                            if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                                                                recyclerView.setBackgroundResource(R.drawable.lane);
                                                            else
                                                                recyclerView.setBackgroundResource(R.drawable.lane_land);
                                                        }
                                                        reloadPhotos(true);
                                                    }
                                                });
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }
                        }, 200);
                    }
                });

                // Cancelling the choice dialog just dismisses it.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog1) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // relativeLayout2 hides while the choice dialog is open.
                rootView.findViewById(R.id.relativeLayout2).setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * open shows llcal and binds button3 to calendardates; closing hides llcal and zeroes dateFrom
     * and dateTo without changing dateFiltered. When calendarDisabled is set, only the wrongdate
     * toast appears.
     */
    public void opencalendar(boolean open) {
        rootView.findViewById(R.id.relativeLayout2).setVisibility(INVISIBLE);

        if (!calendarDisabled) {
            if (open) {
                calendarOpen = true;
                rootView.findViewById(R.id.llcal).setVisibility(VISIBLE);
                rootView.findViewById(R.id.button3).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calendardates(v);
                    }
                });
            } else {
                rootView.findViewById(R.id.llcal).setVisibility(INVISIBLE);
                calendarOpen = false;
                dateFrom = 0;
                dateTo = 0;
            }
        } else
            Toast.makeText(getActivity(), R.string.wrongdate, Toast.LENGTH_LONG).show();
    }

    /**
     * Applies the picker's selection as a filter from the first selected day to one day after the
     * last, so loadPhotos' inclusive upper bound covers the whole last day. E.g. a single day D
     * gives D to D + 1 day. The caption shows both ends and the list reloads.
     */
    public void calendardates(View view) {
        rootView.findViewById(R.id.llcal).setVisibility(INVISIBLE);

        calendarLayout = (RelativeLayout) rootView.findViewById(R.id.rlcal);
        // Set even when nothing is selected, in which case no bounds are computed and no reload
        // follows.
        dateFiltered = true;
        calendarOpen = false;

        Calendar calendar = Calendar.getInstance();
        int size = calendarView.getSelectedDates().size();
        if(size>0) {
            if (size == 1) {
                dateFrom = calendarView.getSelectedDates().get(0).getTime();
                calendar.setTime(calendarView.getSelectedDates().get(0));
                calendar.add(Calendar.DATE, 1);
                dateTo = calendar.getTimeInMillis();
            } else {
                // With a range, the last selected date is its end.
                dateFrom = calendarView.getSelectedDates().get(0).getTime();
                calendar.setTime(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1));
                calendar.add(Calendar.DATE, 1);
                dateTo = calendar.getTimeInMillis();
            }

            // The caption's second date is the day after the last selected day.
            Date from = new Date(dateFrom);
            Date to = new Date(dateTo);
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            ((TextView) calendarLayout.findViewById(R.id.titlecal)).setText(dateFormat.format(from) + " - " + dateFormat.format(to));
            calendarLayout.setVisibility(VISIBLE);

            reloadPhotos(true);
        }
    }

    /**
     * Bulk deletion on the calling thread. of picks the rows: "all", "old" (time below date),
     * "new" (time above date), "photos" or "videos"; any other value selects nothing. Paths also
     * in favorite are kept in camera and common tables, while the favorite table loses only rows.
     * Returns the number deleted and toasts it.
     */
    private int deletePhotos(String of, String date)
    {
        int deleted, ttl;
        deleted = ttl = 0;

        // The toast is queued before the work, which blocks the calling thread until done.
        Toast.makeText(getActivity(), getString(R.string.deleting), Toast.LENGTH_SHORT).show();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c = null;

        switch (of)
        {
            case "all": {
                c = db.query(tableName, new String[]{"path"}, null, null, null, null, null);

                break;
            }
            case "old": {
                c = db.query(tableName, new String[]{"path", "time"}, "time < ?", new String[]{date}, null, null, null);

                break;
            }
            case "new": {
                c = db.query(tableName, new String[]{"path", "time"}, "time > ?", new String[]{date}, null, null, null);

                break;
            }
            // SQLite's LIKE ignores ASCII case by default, so "%jpg%" also matches JPG, anywhere
            // in the path; the same holds for the video patterns.
            case "photos": {
                c = db.query(tableName, new String[]{"path"}, "path LIKE ?", new String[]{"%jpg%"}, null, null, null);

                break;
            }
            case "videos": {
                c = db.query(tableName, new String[]{"path"}, "path LIKE ? OR path LIKE ? OR path LIKE ?", new String[]{"%AVI%", "%MOV%", "%MP4%"}, null, null, null);

                break;
            }
        }
        // Common gallery: each path not in favorite loses its file, its common row, and its row in
        // every camera table reached through the listed camera-type tables.
        if(tableName.equals("common") && c!=null)
        {
            if (c.moveToFirst())
            {
                do
                {
                    String path = c.getString(c.getColumnIndex("path"));
                    if (path!=null)
                    {
                        ttl++;
                        // Checked per path; favorites count in ttl but are not deleted.
                        Cursor cF = db.query("favorite", new String[]{"path"}, "path=?", new String[]{path}, null, null, null);
                        if(cF.getCount()==0)
                        {
                            if(path.startsWith("content")) {
                                DocumentFile.fromSingleUri(getActivity(), Uri.parse(path)).delete();
                            }
                            else
                                new File(path).delete();
                            db.delete("common", "path=?", new String[]{path});
                            deleted++;

                            // Remove the file from every camera table as well
                            String[] tables = new String[]{"acorn", "sifar", "other", "sifar3g", "balever", "acorn3g", "spromise", "acorn4g", "phototrap", "keepguard", "sifar35g", "sifar4g"};
                            String[] columns = new String[]{"pphone"};
                            // Each listed table must exist or the query throws. Every pphone found
                            // names a table "a" plus pphone without its first character, from
                            // which the path is deleted.
                            for (String table : tables) {
                                Cursor q = db.query(table, columns, null, null, null, null, null);
                                if (q.getCount() > 0) {
                                    q.moveToFirst();
                                    do {
                                        String ph = q.getString(q.getColumnIndex("pphone"));
                                        db.delete("a" + ph.substring(1), "path=?", new String[]{path});
                                    } while (q.moveToNext());
                                }
                                q.close();
                            }
                        }
                    }
                }
                while (c.moveToNext());
            }
            else
                deleted = 0;
        }
        // Camera and favorite galleries are handled here, the common one above; the cursor is
        // closed in both cases.
        if(c!=null)
        {
            if(!tableName.equals("common")) {
                if(c.moveToFirst())
                {
                    do
                    {
                        String path=c.getString(c.getColumnIndex("path"));
                        if(path!=null)
                        {
                            ttl++;
                            // Favorite gallery: only the favorite row goes, the file stays.
                            if(tableName.equals("favorite"))
                            {
                                db.delete(tableName, "path=?", new String[]{path});
                                deleted++;
                            }
                            else
                            {
                                // Camera gallery: a path still in favorite is counted but kept;
                                // others lose their file, camera row and common row.
                                Cursor cF = db.query("favorite", new String[]{"path"}, "path=?", new String[]{path}, null, null, null);
                                if(cF.getCount()==0) {
                                    if(path.startsWith("content")) {
                                        DocumentFile.fromSingleUri(getActivity(), Uri.parse(path)).delete();
                                    }
                                    else
                                        new File(path).delete();
                                    db.delete(tableName, "path=?", new String[]{path});
                                    db.delete("common", "path=?", new String[]{path});
                                    deleted++;
                                }
                            }
                        }
                    }
                    while (c.moveToNext());
                }
                else
                    deleted = 0;
            }
            c.close();
        }
        db.close();

        // Fewer deletions than paths, e.g. 7 of 10 because 3 are favorites, shows cannotdel with
        // both numbers; otherwise a message for the category.
        if(deleted<ttl)
            Toast.makeText(getActivity(), getString(R.string.cannotdel, deleted, ttl), Toast.LENGTH_LONG).show();
        else
        {
            if(of.equals("photos"))
                Toast.makeText(getActivity(), getString(R.string.deletedphotos, deleted), Toast.LENGTH_LONG).show();
            else if(of.equals("videos"))
                Toast.makeText(getActivity(), getString(R.string.deletedvideos, deleted), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), getString(R.string.deleted, deleted), Toast.LENGTH_LONG).show();
        }

        return deleted;
    }


    /**
     * Shows relativeLayout2 for item num, or -1 for none. With an item, rl99 and rl98 ask for an
     * HD video or photo by SMS; with -1 they open remote control and settings. rl99 hides for
     * favorite and common, rl98 for favorite. Delete and calendar are rebound, and rl106 toggles
     * thumb mode with more than two items.
     */
    public void showActionButtons(final int num)
    {
        rootView.findViewById(R.id.relativeLayout2).setVisibility(VISIBLE);
        // The fling listener removes itself, so the first fling on the list hides the panel and
        // later flings are not intercepted.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                rootView.findViewById(R.id.relativeLayout2).setVisibility(GONE);
                recyclerView.setOnFlingListener(null);
                return true;
            }
        });

        if (phone.equals("favorite") || phone.equals("common")) {
            rootView.findViewById(R.id.rl99).setVisibility(GONE);
        }
        else {
            rootView.findViewById(R.id.rl99).setVisibility(VISIBLE);
            if (num != -1) {
                ((ImageView) rootView.findViewById(R.id.imageremote)).setImageResource(R.drawable.video_white);
                ((ImageView) rootView.findViewById(R.id.imageremote)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.requestvideohd).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               // Sends the request for the video that belongs to item num.
                               sendSmsRequest(true, num);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                });
            } else {
                ((ImageView) rootView.findViewById(R.id.imageremote)).setImageResource(R.drawable.remote_white);
                bindRemoteButton();
            }
        }

        if (phone.equals("favorite")) {
            rootView.findViewById(R.id.rl98).setVisibility(GONE);
        }
        else {
            rootView.findViewById(R.id.rl98).setVisibility(VISIBLE);
            if (num != -1) {
                ((ImageView) rootView.findViewById(R.id.imagesettings)).setImageResource(R.drawable.photo_hd);
                ((ImageView) rootView.findViewById(R.id.imagesettings)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.requestphotohd).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendSmsRequest(false, num);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                });
            } else {
                ((ImageView) rootView.findViewById(R.id.imagesettings)).setImageResource(R.drawable.gear_white_64);
                bindSettingsButton();
            }
        }

        // Rebinds rl103 and rl104 on every call.
        showDeleteDialog();
        bindCalendarClick();

        if(photos.size()<=2)
            rootView.findViewById(R.id.rl106).setVisibility(GONE);
        else {
            rootView.findViewById(R.id.rl106).setVisibility(VISIBLE);
            final ImageView iv = (ImageView) rootView.findViewById(R.id.imagethumb);

            // Re-read from preferences, since onCreateView and reloadPhotos may have changed it.
            thumbMode = prefs.getBoolean("thumb2", true);
            if(thumbMode) {
                iv.setImageResource(R.drawable.nothumbwhite);
                ((RelativeLayout) rootView.findViewById(R.id.rl106)).setBackgroundResource(R.drawable.circle_orange);
            }
            else {
                iv.setImageResource(R.drawable.thumb6white);
                ((RelativeLayout) rootView.findViewById(R.id.rl101)).setBackgroundResource(R.drawable.circle_orange);
            }

            // Down darkens rl106. Up hides relativeLayout2, flips thumbMode, saves it as thumb2
            // and reloads, where more than two items still decide the column count.
            View.OnTouchListener otl = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((RelativeLayout) rootView.findViewById(R.id.rl106)).setBackgroundResource(R.drawable.circle);
                            break;
                        case MotionEvent.ACTION_UP:

                            rootView.findViewById(R.id.relativeLayout2).setVisibility(GONE);
                            ((RelativeLayout) rootView.findViewById(R.id.rl106)).setBackgroundResource(R.drawable.circle_orange);
                            if (thumbMode) {
                                iv.setImageResource(R.drawable.nothumbwhite);
                                thumbMode = false;
                                prefs.edit().putBoolean("thumb2", false).apply();

                                reloadPhotos(true);
                            } else {
                                iv.setImageResource(R.drawable.thumb6white);
                                thumbMode = true;
                                prefs.edit().putBoolean("thumb2", true).apply();

                                reloadPhotos(true);
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootView.findViewById(R.id.relativeLayout2).setVisibility(INVISIBLE);
                                    }
                                });
                            }
                            break;
                    }
                    // Returns false, so this listener consumes no event.
                    return false;
                }
            };
            rootView.findViewById(R.id.rl106).setOnTouchListener(otl);
        }
    }

    /**
     * Builds a command from a fixed prefix chosen by whether camType is acorn3g, the four
     * characters before the extension of item num's file name, and ".JPG#aa" or ".AVI#aa". E.g.
     * ".../IMAG0123.JPG" yields the prefix plus "0123.JPG#aa". Fewer than four characters before
     * the dot, counting the leading slash, make substring throw.
     */
    private void sendSmsRequest(boolean isVideo, int num) {
        String nm = photos.get(num)[0].substring(photos.get(num)[0].lastIndexOf("/"));
        String messageToSend="";
        if(!isVideo)
            messageToSend = (camType.equals("acorn3g") ? "ltl22*100IMA3G\\IMAG" : "ltl22*100IMA4G\\IMAG") + nm.substring(nm.lastIndexOf(".") - 4, nm.lastIndexOf(".")) + ".JPG#aa";
        else
            messageToSend = (camType.equals("acorn3g") ? "ltl22*100IMA3G\\IMAG" : "ltl22*100IMA4G\\IMAG") + nm.substring(nm.lastIndexOf(".") - 4, nm.lastIndexOf(".")) + ".AVI#aa";

        // With SEND_SMS granted, the SMSsender service sends the text directly and
        // PhotogalleryView is opened with the smsprogress action. Below API 23 ContextCompat
        // checks the permission, from 23 the activity does.
        if ((Build.VERSION.SDK_INT < 23 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) || (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)) {
            Intent intent = new Intent(getActivity(), SMSsender.class);
            intent.putExtra("number", phone);
            intent.putExtra("text", messageToSend);
            // The service receives camtype "acorn4g" regardless of camType.
            intent.putExtra("camtype", "acorn4g");
            getActivity().startService(intent);
            startActivity(new Intent(getActivity(), PhotogalleryView.class).setAction("smsprogress").putExtra("smsprogress", true));
        } else {
            Intent intent;
            // Without the permission the user's SMS app opens prefilled: from API 19 as
            // ACTION_SENDTO, sent to the default SMS package when one is set, and earlier as the
            // generic mms-sms view.
            if(Build.VERSION.SDK_INT >= 19)
            {
                // Will open default SMS application
                String defaultSMSPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("smsto:" + phone));
                intent.putExtra("sms_body", messageToSend);
                // NEW_TASK with LAUNCH_ADJACENT asks for the SMS app to open beside this one in
                // multi-window mode.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);

                if(defaultSMSPackageName!=null) {
                    intent.setPackage(defaultSMSPackageName);
                }

            } else {
                // Will open all MMS application to SEND SMS
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", phone);
                intent.putExtra("sms_body", messageToSend);
                intent.putExtra("exit_on_sent", true);
            }

            final Intent finalIntent = intent;

            // Once "smsdontshowagain" is set the warning dialog is skipped; a failed start shows
            // an Error toast.
            if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("smsdontshowagain", false))
            {
                try {
                    startActivity(finalIntent);
                }catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
                }
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
                builder.setTitle(R.string.warningtitle);
                final View view = View.inflate(getActivity(), R.layout.sendsms, null);
                builder.setView(view);
                // Before API 19 textView126 shows the warning text for that case.
                if (Build.VERSION.SDK_INT < 19)
                    ((TextView) view.findViewById(R.id.textView126)).setText(R.string.warningsendsmskitkat);
                ((CheckBox) view.findViewById(R.id.checkBox27)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // The checkbox writes smsdontshowagain as soon as it changes, before any
                    // button is pressed.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked)
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("smsdontshowagain", true).apply();
                        else
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("smsdontshowagain", false).apply();
                    }
                });
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(finalIntent);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The negative button opens HelpActivity instead of just closing.
                builder.setNegativeButton(R.string.help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), HelpActivity.class));
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                if (Build.VERSION.SDK_INT >= 17)
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                builder.show();
            }
        }
    }

    /**
     * Distance between the first two pointers, e.g. (0, 0) and (30, 40) give 50; the event must
     * hold at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Average of the first two pointer positions, written into point.
     */
    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Animates expandedView from the thumbnail's rectangle to topView's area. The start rectangle
     * is widened or heightened to the final aspect ratio, so one scale factor fits both axes;
     * expandedView then moves and scales from startScale to 1. closeClickListener plays the same
     * path backwards.
     */
    public void zoomToPhoto(final View thumbView, final LinearLayout expandedView, View topView,
                                   final int num)
    {
        // A running animation is cancelled, so two never drive expandedView at once.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // getGlobalVisibleRect gives screen rectangles; subtracting topView's offset puts both in
        // topView's coordinates.
        thumbView.getGlobalVisibleRect(startBounds);
        topView.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // Example: final 1080 x 1920, thumbnail 540 x 405. The final ratio 0.56 is not above 1.33,
        // so startScale = 540 / 1080 = 0.5, the start height becomes 960, and top and bottom move
        // out by 277.5, truncated when stored in the int Rect.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {

            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The thumbnail is hidden while the enlarged copy is shown and gets its alpha back when
        // the view closes.
        thumbView.setAlpha(0f);
        expandedView.setVisibility(View.VISIBLE);


        // Portrait copies the row's favorite-star visibility onto the enlarged view; landscape
        // hides picturedate. The row at num must be on screen.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        {
            expandedView.findViewById(R.id.imagfav).setVisibility(((ImageView)recyclerView.findViewHolderForAdapterPosition(num).itemView.findViewById(R.id.imagfav)).getVisibility());
        }
        else
            expandedView.findViewById(R.id.picturedate).setVisibility(GONE);

        // Pivot at the top-left, so scaling keeps that corner at the animated X and Y.
        expandedView.setPivotX(0f);
        expandedView.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expandedView, View.X,
                        startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_Y, startScale, 1f));
        set.setDuration(shortAnimTime);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Kept so a new zoom or a close can cancel it; the listener clears it when the animation
        // ends.
        currentAnimator = set;

        // A final copy for the listener below, because startScale is assigned in two branches.
        final float startScaleFinal = startScale;
        // Closes the enlarged view: actionLayout and the contrast controls hide, zoom is disabled
        // and the animation runs back to the thumbnail's rectangle. When it ends or is cancelled
        // the thumbnail shows again, and pull-to-refresh returns if camType is not favorite and
        // SMTP or MMS is enabled.
        closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }

                actionLayout.setVisibility(INVISIBLE);

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rootView.findViewById(R.id.cl).setVisibility(INVISIBLE);
                } else {
                    rootView.findViewById(R.id.rlContrast).setClickable(false);
                    rootView.findViewById(R.id.imageView30).setVisibility(INVISIBLE);
                    rootView.findViewById(R.id.imageView31).setVisibility(INVISIBLE);
                    ((SeekBar) rootView.findViewById(R.id.seekBarBrightness)).setVisibility(INVISIBLE);
                    ((SeekBar) rootView.findViewById(R.id.seekBarContrast)).setVisibility(INVISIBLE);
                    rootView.findViewById(R.id.rlContrast).setClickable(false);
                }

                // Pan stays off until another pinch enables it.
                zoomEnabled=false;


                AnimatorSet set = new AnimatorSet();
                set
                        .play(ObjectAnimator.ofFloat(expandedView, View.X, startBounds.left))
                        .with(ObjectAnimator.ofFloat(expandedView,
                                View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(expandedView, View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(expandedView, View.SCALE_Y, startScaleFinal));
                set.setDuration(shortAnimTime);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedView.setVisibility(View.GONE);
                        currentAnimator = null;
                        actionOpen = false;
                        if(!camType.equals("favorite")&&(smtpStatus.equals("enabled")||mmsStatus.equals("enabled")))
                            swipeLayout.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedView.setVisibility(View.GONE);
                        currentAnimator = null;
                        actionOpen = false;
                        if(!camType.equals("favorite")&&(smtpStatus.equals("enabled")||mmsStatus.equals("enabled")))
                            swipeLayout.setEnabled(true);
                    }
                });
                set.start();
                currentAnimator = set;

            }
        };

        bigImage = (ImageView) expandedView.findViewById(R.id.bigim);
        bigImage.setOnClickListener(closeClickListener);

        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        {
        }

        // zoomTouchListener handles pinch and pan; the tag records which item is shown.
        bigImage.setOnTouchListener(zoomTouchListener);
        bigImage.setTag(num);
        actionOpen = true;
        // Pull-to-refresh is off while the enlarged view is open, so vertical drags on the image
        // do not start a refresh.
        swipeLayout.setEnabled(false);

        // Full button set for images: share, edit, delete and contrast.
        setupActionButtons(expandedView, num, false);
    }

    /**
     * Shows actionLayout for item num. rl102 always shares. Unless onlyShare, rl100 edits, rl101
     * asks to delete and rl105 toggles the brightness and contrast bars, which use parentLayout's
     * bigim; with onlyShare those three are hidden, so a null parentLayout is never read.
     */
    private void setupActionButtons(final ViewGroup parentLayout, final int num, boolean onlyShare) {
        actionLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
        actionLayout.setVisibility(VISIBLE);

        // Each touch listener darkens its button on ACTION_DOWN, restores circle_orange and acts
        // on ACTION_UP, and returns false.
        actionLayout.findViewById(R.id.rl102).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((RelativeLayout) actionLayout.findViewById(R.id.rl102)).setBackgroundResource(R.drawable.circle);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                            ((RelativeLayout) actionLayout.findViewById(R.id.rl102)).setBackgroundResource(R.drawable.circle_orange);
                        else
                            ((RelativeLayout) actionLayout.findViewById(R.id.rl102)).setBackgroundResource(R.drawable.circle_orange);
                        shareOrEditPhoto(bigImage, num, "share");
                        break;
                }
                return false;
            }
        });

        if(onlyShare)
        {
            actionLayout.findViewById(R.id.rl100).setVisibility(GONE);
            actionLayout.findViewById(R.id.rl101).setVisibility(GONE);
            actionLayout.findViewById(R.id.rl105).setVisibility(GONE);
        }
        else
        {
            actionLayout.findViewById(R.id.rl100).setVisibility(VISIBLE);
            actionLayout.findViewById(R.id.rl101).setVisibility(VISIBLE);
            actionLayout.findViewById(R.id.rl105).setVisibility(VISIBLE);

            // rl100 opens the edit chooser for the item.
            actionLayout.findViewById(R.id.rl100).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((RelativeLayout) actionLayout.findViewById(R.id.rl100)).setBackgroundResource(R.drawable.circle);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                                ((RelativeLayout) actionLayout.findViewById(R.id.rl100)).setBackgroundResource(R.drawable.circle_orange);
                            else
                                ((RelativeLayout) actionLayout.findViewById(R.id.rl100)).setBackgroundResource(R.drawable.circle_orange);
                            shareOrEditPhoto(bigImage, num, "edit");
                            break;
                    }
                    return false;
                }
            });

            // rl101 opens the delete confirmation with share set to true.
            actionLayout.findViewById(R.id.rl101).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((RelativeLayout) actionLayout.findViewById(R.id.rl101)).setBackgroundResource(R.drawable.circle);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                                ((RelativeLayout) actionLayout.findViewById(R.id.rl101)).setBackgroundResource(R.drawable.circle_orange);
                            else
                                ((RelativeLayout) actionLayout.findViewById(R.id.rl101)).setBackgroundResource(R.drawable.circle_orange);
                            confirmDeletePhoto(num, true);
                            break;
                    }
                    return false;
                }
            });

            actionLayout.findViewById(R.id.rl105).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tap hides actionLayout and shows the bars, in cl for portrait or
                    // directly in rootView for landscape, where rlContrast becomes clickable. Both
                    // bars start at 127 of 255, which the filter maps to no change. The next tap
                    // hides them again.
                    if (!contrastOpen) {
                        contrastOpen = true;
                        actionLayout.setVisibility(INVISIBLE);
                        // parentLayout's bigim receives the color filter.
                        final ImageView bigImageView = (ImageView) parentLayout.findViewById(R.id.bigim);

                        ImageView imgvIcoBrightness;
                        ImageView imgvIcoContrast;
                        final SeekBar seekBarContrast, seekBarBrightness;

                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            ConstraintLayout cl = (ConstraintLayout) rootView.findViewById(R.id.cl);
                            cl.setVisibility(VISIBLE);
                            imgvIcoContrast = (ImageView) cl.findViewById(R.id.imageView30);
                            imgvIcoBrightness = (ImageView) cl.findViewById(R.id.imageView31);
                            seekBarContrast = (SeekBar) cl.findViewById(R.id.seekBarContrast);
                            seekBarBrightness = (SeekBar) cl.findViewById(R.id.seekBarBrightness);
                        } else {
                            imgvIcoContrast = (ImageView) rootView.findViewById(R.id.imageView30);
                            imgvIcoBrightness = (ImageView) rootView.findViewById(R.id.imageView31);
                            seekBarContrast = (SeekBar) rootView.findViewById(R.id.seekBarContrast);
                            seekBarBrightness = (SeekBar) rootView.findViewById(R.id.seekBarBrightness);
                            rootView.findViewById(R.id.rlContrast).setClickable(true);
                        }

                        imgvIcoContrast.setVisibility(VISIBLE);
                        imgvIcoBrightness.setVisibility(VISIBLE);
                        seekBarBrightness.setVisibility(VISIBLE);
                        seekBarContrast.setVisibility(VISIBLE);

                        seekBarBrightness.setMax(255);
                        seekBarBrightness.setProgress(127);

                        seekBarContrast.setMax(255);
                        seekBarContrast.setProgress(127);

                        seekBarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Reads the brightness bar and uses the same formulas as the
                                // brightness listener, so moving either bar applies both values.
                                float brightness = seekBarBrightness.getProgress() - 127;
                                float contrast = 2.0f * (progress - 127) / 255 + 1.0f;

                                bigImageView.setColorFilter(brightnessContrastFilter(contrast, brightness));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });

                        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Brightness is this bar's progress - 127, which gives -127 to 128.
                                // Contrast is 2 * (contrast bar - 127) / 255 + 1, which gives about
                                // 0.004 to 2.004. At 127 the result is offset 0 and factor 1.
                                float brightness = progress - 127;
                                float contrast = 2.0f * (seekBarContrast.getProgress() - 127) / 255 + 1.0f;

                                bigImageView.setColorFilter(brightnessContrastFilter(contrast, brightness));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });

                    } else {
                        contrastOpen = false;
                        actionLayout.findViewById(R.id.rl105).setBackgroundResource(R.drawable.circle_orange);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            rootView.findViewById(R.id.cl).setVisibility(INVISIBLE);
                        } else {
                            rootView.findViewById(R.id.rlContrast).setClickable(false);
                            rootView.findViewById(R.id.imageView30).setVisibility(INVISIBLE);
                            rootView.findViewById(R.id.imageView31).setVisibility(INVISIBLE);
                            ((SeekBar) rootView.findViewById(R.id.seekBarBrightness)).setVisibility(INVISIBLE);
                            ((SeekBar) rootView.findViewById(R.id.seekBarContrast)).setVisibility(INVISIBLE);
                            rootView.findViewById(R.id.rlContrast).setClickable(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Multiplies R, G and B by contrast and adds brightness to each, leaving alpha unchanged;
     * results are clamped to 0 to 255. E.g. contrast 1.5 and brightness 20 turn 100 into 170 and
     * 200 into 255. The scaling is around 0, not mid grey.
     */
    ColorMatrixColorFilter brightnessContrastFilter(float contrast, float brightness)
    {
        float[] array = {
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness ,
                0, 0, 0, 1.0f, 0};
        ColorMatrix matrix = new ColorMatrix(array);
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(matrix);
        return cmcf;
    }

    /**
     * Shares or edits item num. Items whose database id is "smtp" pass their original: a content
     * URI as is, or a file through FileProvider with the package name plus ".fileprovider" as
     * authority. Others pass bigImage's bitmap, saved as JPEG quality 100 to file.jpg in the cache
     * directory. The receiver gets read permission on the URI.
     */
    private void shareOrEditPhoto(final ImageView bigImage, int num, String action)
    {
        Intent intent;
        if(action.equals("share"))
            intent = new Intent(Intent.ACTION_SEND);
        else
            intent = new Intent(Intent.ACTION_EDIT);

        Uri bmpUri = null;

        // Opened writable, but only read here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(tableName, new String[] {"id", "path"}, "path=?", new String[]{photos.get(num)[0]}, null, null, null);
        // No row for the path gives an empty id, which takes the bitmap route.
        String id = c.moveToFirst()? c.getString(c.getColumnIndex("id")) : "";
        c.close();
        db.close();

        if(id.equals("smtp"))
        {
            try {
                if(photos.get(num)[0].startsWith("content")) {
                    bmpUri = Uri.parse(photos.get(num)[0]);
                }
                else {
                    File file = new File(photos.get(num)[0]);
                    bmpUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".fileprovider", file);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getActivity(), "File not found", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Extract Bitmap from ImageView drawable
            Drawable drawable = bigImage.getDrawable();
            // bigImage must hold a BitmapDrawable for this cast.
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

            // Store image in the cache directory
            String fileName = "file.jpg";
            // file.jpg is overwritten by every share or edit of a non-SMTP item.
            File file = new File(getActivity().getCacheDir(),
                    fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] byteArray = bytes.toByteArray();
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                fos.write(byteArray);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                bmpUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".fileprovider", file);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getActivity(), "File not found", Toast.LENGTH_LONG).show();
            }
        }
        // Construct a ShareIntent with link to image
        if(action.equals("share"))
            intent.setType("image/*");
        else
            intent.setDataAndType(bmpUri, "image/*");
        // If getting the URI failed, bmpUri is null and the chooser still opens with it.
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // Only read permission is granted to the chosen app.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Launch sharing dialog for image
        startActivity(Intent.createChooser(intent, getResources().getText(action.equals("share") ? R.string.sharechooser : R.string.editchooser)));
    }


    /**
     * Drives pan and pinch on the enlarged image. ACTION_DOWN saves the matrix and start point,
     * and a second finger more than 20 px away starts a pinch. After a pinch, the next tap resets
     * the fit and restores closeClickListener. A pan at fit scale performs a click on the view
     * instead of moving it.
     */
    View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        // Edges and offsets of the trial scale computed during a pinch; drag marks a one-finger
        // move beyond 20 px, which stops the lift from counting as a tap.
        float offsetX, offsetY, rightEdge, bottomEdge;
        boolean drag;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // The mask keeps the action and drops the pointer index, so a second finger going down
            // or up is recognized.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(imageMatrix);
                    startPoint.set(event.getX(), event.getY());
                    drag=false;
                    // touchMode not 0 means an earlier gesture did not reach the end-of-gesture
                    // code; refresh is switched off then.
                    if(touchMode!=0)
                        swipeLayout.setEnabled(false);
                    touchMode = 1;
                    // Returns false, so the view's own touch handling, and with it click
                    // detection, still runs.
                    return false;

                case MotionEvent.ACTION_UP:
                    // A drag, or a lift with no gesture state, is consumed so no click follows;
                    // other lifts continue below the switch.
                    if(touchMode==0 || drag)
                        return true;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Removing the click listeners stops the lift that ends a pinch from closing
                    // the view; the code below the switch installs a reset listener instead.
                    v.setOnLongClickListener(null);
                    v.setOnClickListener(null);
                    oldDistance = spacing(event);
                    // A spacing of 20 px or less starts no pinch, which also keeps the later
                    // division by oldDistance away from tiny values.
                    if (oldDistance > 20f) {
                        savedMatrix.set(imageMatrix);
                        midpoint(midPoint, event);
                        touchMode = 2;
                        zoomEnabled=true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Pan works only after a pinch has enabled zoom.
                    if(touchMode==1&&zoomEnabled)
                    {
                        float newDistanceX = event.getX()-startPoint.x;
                        float newDistanceY = event.getY()-startPoint.y;

                        // 20 px in either axis turns the move into a drag.
                        if(Math.abs(newDistanceX)>20f||Math.abs(newDistanceY)>20f)
                            drag=true;

                        // When both deltas are nonzero imageMatrix starts again from savedMatrix;
                        // then, at exactly minScale, the view's click is performed, running its
                        // current click listener, and otherwise long clicks are removed.
                        if(newDistanceX != 0f && newDistanceY != 0f) {
                            imageMatrix.set(savedMatrix);
                            imageMatrix.getValues(matrixValues);
                            if(matrixValues[Matrix.MSCALE_X] == minScale)
                            {
                                if(v.getVisibility()==VISIBLE)
                                    v.performClick();
                            }
                            else
                                v.setOnLongClickListener(null);
                        }

                        // Keep the zoomed image inside the view bounds while dragging
                        if(newDistanceX>0 && newDistanceX > maxTranslateX - 1f * matrixValues[Matrix.MTRANS_X])
                            newDistanceX = maxTranslateX - 1f * matrixValues[Matrix.MTRANS_X];

                        // Rightward pans stop with the x offset at maxTranslateX, e.g. 333 with
                        // the offset at 100 allows 233 px; downward pans stop with the y offset at
                        // 0, e.g. -150 allows 150 px.
                        if(newDistanceY>0 && newDistanceY > -1f * matrixValues[Matrix.MTRANS_Y])
                            newDistanceY = -1f * matrixValues[Matrix.MTRANS_Y];

                        // Leftward pans stop at x offset maxTranslateX - imageWidth × scale /
                        // minScale + imageWidth, e.g. 333, 2000 and twice minScale give -1667.
                        if (newDistanceX < 0 && newDistanceX < maxTranslateX-(imageWidth)*1*matrixValues[Matrix.MSCALE_X]/minScale+imageWidth-matrixValues[Matrix.MTRANS_X])
                            newDistanceX = maxTranslateX-(imageWidth)*1*matrixValues[Matrix.MSCALE_X]/minScale+imageWidth-matrixValues[Matrix.MTRANS_X];

                        // Upward pans stop at y offset imageHeight - imageHeight × scale /
                        // minScale, e.g. 1000 at twice minScale gives -1000.
                        if (newDistanceY < 0 && newDistanceY < (imageHeight)*-1*matrixValues[Matrix.MSCALE_Y]/minScale+imageHeight-matrixValues[Matrix.MTRANS_Y])
                            newDistanceY = (imageHeight)*-1*matrixValues[Matrix.MSCALE_Y]/minScale+imageHeight-matrixValues[Matrix.MTRANS_Y];

                        // The clamped step is added to imageMatrix and shown.
                        imageMatrix.postTranslate(newDistanceX, newDistanceY);
                        ((ImageView) v).setImageMatrix(imageMatrix);
                    }
                    else if(touchMode==2)
                    {
                        // A pinch is never a drag, so its lift is not consumed as one.
                        drag = false;
                        float newDistance = spacing(event);
                        if (newDistance > 20f) {
                            actionLayout.setVisibility(INVISIBLE);
                            imageMatrix.set(savedMatrix);
                            float scale = (newDistance / oldDistance); // setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                            scaleMatrix.set(savedMatrix);
                            scaleMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

                            scaleMatrix.getValues(tempMatrixValues);
                            // rightEdge and bottomEdge are the trial offset plus imageWidth or
                            // imageHeight times scale / minScale, minus the view's width or
                            // height; the branches below compare rightEdge with -maxTranslateX.
                            rightEdge = tempMatrixValues[Matrix.MTRANS_X]+(imageWidth*tempMatrixValues[Matrix.MSCALE_X]/minScale)-v.getWidth();
                            bottomEdge = tempMatrixValues[Matrix.MTRANS_Y]+(imageHeight*tempMatrixValues[Matrix.MSCALE_Y]/minScale)-v.getHeight();

                            offsetX = tempMatrixValues[Matrix.MTRANS_X];
                            offsetY = tempMatrixValues[Matrix.MTRANS_Y];

                            imageMatrix.getValues(matrixValues);
                            // Zooming in (ratio 1 or more) is ignored once the scale at pinch
                            // start is above 10; zooming out is always applied.
                            if(!(matrixValues[Matrix.MSCALE_X]>10&&scale>=1))
                            {
                                // A trial scale below the fit snaps back to fit at maxTranslateX,
                                // and a long-click listener that only returns true is set.
                                if (tempMatrixValues[Matrix.MSCALE_X] < minScale) {
                                    imageMatrix.setScale(minScale, minScale, 0, 0);
                                    imageMatrix.postTranslate(maxTranslateX, 0);
                                    ((ImageView) v).setImageMatrix(imageMatrix);
                                    v.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            return true;
                                        }
                                    });
                                } else if ((scale > 1)) {
                                    // Zooming in scales around the finger midpoint.
                                    imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                    ((ImageView) v).setImageMatrix(imageMatrix);
                                }
                                else if (offsetX >= maxTranslateX) {
                                    // Zooming out with the x offset at its limit keeps it there;
                                    // the y offset goes to 0 when it was 0 or more, else scaling
                                    // pivots on the vertical middle.
                                    if (offsetY >= 0) {
                                        imageMatrix.postScale(scale, scale, maxTranslateX, 0);
                                        imageMatrix.getValues(matrixValues);
                                        imageMatrix.postTranslate(maxTranslateX - matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
                                    } else {
                                        imageMatrix.postScale(scale, scale, maxTranslateX, imageHeight / 2);
                                        imageMatrix.getValues(matrixValues);
                                        imageMatrix.postTranslate(maxTranslateX - matrixValues[Matrix.MTRANS_X], 0);
                                    }
                                    ((ImageView) v).setImageMatrix(imageMatrix);

                                } else if (offsetY >= 0) {
                                    // y offset 0 or more: the y offset returns to 0, pivoting on
                                    // the right side when rightEdge is at most -maxTranslateX and
                                    // on the middle otherwise.
                                    if (rightEdge <= -maxTranslateX) {
                                        imageMatrix.postScale(scale, scale, imageWidth, 0);
                                        imageMatrix.getValues(matrixValues);
                                        imageMatrix.postTranslate(0, -matrixValues[Matrix.MTRANS_Y]);
                                    } else if (offsetX >= maxTranslateX) {
                                        imageMatrix.postScale(scale, scale, maxTranslateX, 0);
                                        imageMatrix.getValues(matrixValues);
                                        imageMatrix.postTranslate(maxTranslateX - matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
                                    } else {
                                        imageMatrix.postScale(scale, scale, imageWidth / 2, 0);
                                        imageMatrix.getValues(matrixValues);
                                        imageMatrix.postTranslate(0, -matrixValues[Matrix.MTRANS_Y]);
                                    }
                                    ((ImageView) v).setImageMatrix(imageMatrix);

                                } else if (rightEdge <= -maxTranslateX) {
                                    // rightEdge at most -maxTranslateX: scaling pivots at
                                    // maxTranslateX + imageWidth and a translation moves the image
                                    // back horizontally; the lower branch also uses the system
                                    // display width, integer-divided.
                                    if (offsetY >= 0) {
                                        imageMatrix.postScale(scale, scale, maxTranslateX + imageWidth, 0);
                                        imageMatrix.getValues(matrixValues);
                                        imageMatrix.postTranslate(maxTranslateX + matrixValues[Matrix.MTRANS_X] + (imageWidth) * matrixValues[Matrix.MSCALE_X] / minScale - v.getWidth(), -matrixValues[Matrix.MTRANS_Y]);
                                    } else {
                                        imageMatrix.postScale(scale, scale, maxTranslateX + imageWidth, imageHeight / 2);
                                        imageMatrix.getValues(matrixValues);
                                        imageMatrix.postTranslate(-((Resources.getSystem().getDisplayMetrics().widthPixels - imageWidth) / 2 + (matrixValues[Matrix.MTRANS_X] + (imageWidth) * matrixValues[Matrix.MSCALE_X] / minScale) - v.getWidth()), 0);
                                    }
                                    ((ImageView) v).setImageMatrix(imageMatrix);
                                }
                                else {
                                    // No edge condition holds: scales around the finger midpoint.
                                    imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                    ((ImageView) v).setImageMatrix(imageMatrix);
                                }
                            }
                        }
                    }
                    // Moves are never consumed.
                    return false;
                default:
                    return false;
            }
            // After a pinch the next tap resets the fit, shows actionLayout, hides the contrast
            // controls and puts closeClickListener back, so a second tap closes the view.
            if(touchMode==2)
            {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        imageMatrix.setScale(minScale, minScale, 0, 0);
                        imageMatrix.postTranslate(maxTranslateX, 0);
                        ((ImageView) v).setImageMatrix(imageMatrix);
                        actionLayout.setVisibility(VISIBLE);

                        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                            rootView.findViewById(R.id.cl).setVisibility(INVISIBLE);
                        else {
                            rootView.findViewById(R.id.rlContrast).setClickable(false);
                            rootView.findViewById(R.id.imageView30).setVisibility(INVISIBLE);
                            rootView.findViewById(R.id.imageView31).setVisibility(INVISIBLE);
                            ((SeekBar) rootView.findViewById(R.id.seekBarBrightness)).setVisibility(INVISIBLE);
                            ((SeekBar) rootView.findViewById(R.id.seekBarContrast)).setVisibility(INVISIBLE);
                            rootView.findViewById(R.id.rlContrast).setClickable(false);
                        }
                        v2.setOnClickListener(closeClickListener);
                    }
                });

                // Consumes the lift that ends a pinch.
                touchMode=0;
                return true;
            }
            // Every other lift ends the gesture without consuming the event.
            touchMode=0;
            return false;
        }
    };

    /**
     * Adds or removes the row at list position num in the favorite table. The row is found by the
     * path that photos holds at num, so a date filter does not shift it.
     */
    public void toggleFavorite(final int num) {
        String fPath="", imgId="", fTime="";


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A row with this path must exist in tableName; the whole row is read for path, id and
        // time.
        Cursor c = db.query(tableName, null, "path=?", new String[]{photos.get(num)[0]}, null, null, null);
        c.moveToFirst();

        fPath=c.getString(c.getColumnIndex("path"));
        imgId=c.getString(c.getColumnIndex("id"));
        fTime=c.getString(c.getColumnIndex("time"));

        c.close();

        // The path is the key: present in favorite means remove, absent means add.
        Cursor cr = db.query("favorite", new String[] {"path"}, "path=?", new String[]{fPath}, null, null, null);
        if(cr.moveToFirst()) {

            db.delete("favorite", "path=?", new String[]{fPath});
            Toast.makeText(getActivity(), getString(R.string.delfav), Toast.LENGTH_SHORT).show();
            // In the favorite gallery a removal also offers undo through the snackbar.
            if(tableName.equals("favorite"))
                showUndoSnackbar(num);
        }
        else
        {
            // The new favorite row copies path, time and id, plus phone and the camera name from
            // the camType table, or "" when no name is found.
            c = db.query(camType, new String[]{"name"}, "pphone=?", new String[]{phone}, null, null, null);
            String nam = "";
            if (c.moveToFirst())
                nam = c.getString(c.getColumnIndex("name"));
            c.close();

            ContentValues values = new ContentValues();
            values.put("pphone", phone);
            values.put("name", nam);
            values.put("path", fPath);
            values.put("time", fTime);
            values.put("id", imgId);

            db.insert("favorite", null, values);
            Toast.makeText(getActivity(), getString(R.string.addfav), Toast.LENGTH_SHORT).show();

        }

        cr.close();
        db.close();
    }

    /**
     * Asks before deleting the single item at list position num. button1 deletes and hides
     * the action bar; button4 only closes the dialog.
     */
    public void confirmDeletePhoto(final int num, final boolean share) {

        final Dialog dialog = new Dialog(getActivity(), R.style.DialogWithTitle);
        dialog.setTitle(R.string.delphoto);
        dialog.setContentView(R.layout.delphotos);
        ((Button) dialog.findViewById(R.id.button1)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // kuda 1 with a null specDel deletes only this item; relativeLayout hides at once,
                // before the background task finishes.
                deletePhotosAsync(1, num, share,  null);
                rootView.findViewById(R.id.relativeLayout).setVisibility(INVISIBLE);
            }
        });

        ((Button) dialog.findViewById(R.id.button4)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
            }
        });

        if (Build.VERSION.SDK_INT >= 17) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog2) {
                }
            });
        }
        dialog.show();
    }

    /**
     * Deletes on a worker thread, starting from the item at list position num. With specDel
     * null only that item goes. "before" and "after" remove every row whose time is at or before,
     * or at or after, that item's time. Paths that are also in favorite are kept in camera and
     * common tables, while in the favorite table only rows are removed. onPostExecute removes the
     * list item only when something was deleted.
     */
    private void deletePhotosAsync(final int kuda, final int num, final boolean share, final String specDel) {

        // onPreExecute and onPostExecute run on the main thread, doInBackground on a worker
        // thread; deleted and ttl carry the counts between them.
        new AsyncTask() {
            int deleted = 0, ttl = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.deleting, Toast.LENGTH_SHORT).show();
                    }
                });

                // Clearing the flag makes the next rl105 tap open the bars again.
                if (contrastOpen) {
                    contrastOpen = false;
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {

                ttl = 0;

                // The worker opens its own database handle and closes it at the end.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The row is found by the path that photos holds at the list index.
                Cursor c = db.query(tableName, new String[]{"_id", "path", "time"}, "path=?", new String[]{photos.get(num)[0]}, null, null, null);
                // The item's row must still exist; its time is the cutoff for "before" and
                // "after".
                c.moveToFirst();

                String fPath = c.getString(c.getColumnIndex("path"));
                String delTime = c.getString(c.getColumnIndex("time"));
                if (!tableName.equals("favorite")) {
                    if (!tableName.equals("common")) {
                        Cursor cr;
                        // Range deletes count every matched row in ttl and skip paths in favorite;
                        // each deleted one loses its camera row, common row and file. A specDel
                        // other than "before" selects times at or after the cutoff.
                        if (specDel != null) {
                            if (specDel.equals("before"))
                                cr = db.query(tableName, new String[]{"path", "time"}, "time <= ?", new String[]{delTime}, null, null, null);
                            else
                                cr = db.query(tableName, new String[]{"path", "time"}, "time >= ?", new String[]{delTime}, null, null, null);

                            if (cr.moveToFirst()) {
                                do {
                                    ttl++;
                                    String fullPath = cr.getString(cr.getColumnIndex("path"));
                                    Cursor cn = db.query("favorite", new String[]{"path"}, "path=?", new String[]{fullPath}, null, null, null);
                                    if (cn.getCount() == 0) {
                                        db.delete(tableName, "path = ?", new String[]{fullPath});
                                        db.delete("common", "path = ?", new String[]{fullPath});

                                        if (fullPath.startsWith("content")) {
                                            DocumentFile.fromSingleUri(getActivity(), Uri.parse(fullPath)).delete();
                                        } else
                                            new File(fullPath).delete();
                                        deleted++;
                                    }
                                } while (cr.moveToNext());
                            }
                            cr.close();
                        } else {
                            // A single item that is in favorite is not deleted, so onPostExecute
                            // keeps it and shows cannotdelphoto.
                            cr = db.query("favorite", new String[]{"path"}, "path=?", new String[]{fPath}, null, null, null);
                            if (cr.getCount() == 0) {
                                db.delete(tableName, "path=?", new String[]{fPath});
                                db.delete("common", "path=?", new String[]{fPath});


                                if (fPath.startsWith("content")) {
                                    DocumentFile.fromSingleUri(getActivity(), Uri.parse(fPath)).delete();
                                } else
                                    new File(fPath).delete();
                                deleted++;
                            }
                        }
                    } else {
                        if (tableName.equals("common")) {
                            Cursor cr;
                            if (specDel != null) {
                                if (specDel.equals("before"))
                                    cr = db.query("common", new String[]{"pphone", "path", "time"}, "time <= ?", new String[]{delTime}, null, null, null);
                                else
                                    cr = db.query("common", new String[]{"pphone", "path", "time"}, "time >= ?", new String[]{delTime}, null, null, null);

                                if (cr.moveToFirst()) {
                                    do {
                                        ttl++;
                                        String fullPath = cr.getString(cr.getColumnIndex("path"));
                                        String ph = cr.getString(cr.getColumnIndex("pphone"));
                                        Cursor cn = db.query("favorite", new String[]{"path"}, "path=?", new String[]{fullPath}, null, null, null);
                                        if (cn.getCount() == 0) {
                                            // Rows owned by a camera also leave that camera's
                                            // table, named "a" plus pphone without its first
                                            // character.
                                            if (ph != null && !ph.equals("common"))
                                                db.delete("a" + ph.substring(1), "path = ?", new String[]{fullPath});
                                            db.delete(tableName, "path = ?", new String[]{fullPath});
                                            db.delete("common", "path = ?", new String[]{fullPath});

                                            if (fullPath.startsWith("content")) {
                                                DocumentFile.fromSingleUri(getActivity(), Uri.parse(fullPath)).delete();
                                            } else
                                                new File(fullPath).delete();
                                            deleted++;
                                        }
                                    } while (cr.moveToNext());
                                }
                                cr.close();

                            } else {
                                // ttl counts the item once, while each common row with this path,
                                // one per owner, can add to deleted.
                                ttl++;
                                cr = db.query("common", new String[]{"pphone"}, "path=?", new String[]{fPath}, null, null, null);
                                if (cr.moveToFirst()) {
                                    do {
                                        String ph = cr.getString(cr.getColumnIndex("pphone"));
                                        Cursor cn = db.query("favorite", new String[]{"path"}, "path=?", new String[]{fPath}, null, null, null);
                                        if (cn.getCount() == 0) {
                                            if (ph != null && !ph.equals("common"))
                                                db.delete("a" + ph.substring(1), "path=?", new String[]{fPath});
                                            db.delete("common", "path=?", new String[]{fPath});

                                            if (fPath.startsWith("content")) {
                                                DocumentFile.fromSingleUri(getActivity(), Uri.parse(fPath)).delete();
                                            } else
                                                new File(fPath).delete();
                                            deleted++;
                                        }
                                    } while (cr.moveToNext());
                                }
                                cr.close();
                            }
                        }
                    }
                } else {
                    // Favorite table: db.delete returns the row count, used for both totals. A
                    // specDel other than "before" or "after" deletes nothing here.
                    if (specDel != null) {
                        if (specDel.equals("before"))
                            deleted = ttl = db.delete("favorite", "time <= ?", new String[]{delTime});
                        else if (specDel.equals("after"))
                            deleted = ttl = db.delete("favorite", "time >= ?", new String[]{delTime});
                    } else {
                        deleted = ttl = db.delete("favorite", "path=?", new String[]{fPath});
                    }
                }
                c.close();
                db.close();

                return null;
            }

            // Back on the main thread: actionOpen clears, bigLayout hides and the row's thumbnail
            // shows again; the row must still be on screen. Only the entry at num leaves the list,
            // and only if something was deleted, so rows removed by a range stay listed until the
            // next reload.
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                actionOpen = false;
                bigLayout.setVisibility(INVISIBLE);
                recyclerView.findViewHolderForAdapterPosition(num).itemView.findViewById(R.id.imag).setAlpha(1f);

                if (deleted > 0) {
                    photos.remove(num);
                    adapter.notifyItemRangeRemoved(num, 1);
                }

                // Empty list: the same empty state as onCreateView, and the sliding pane opens.
                if(photos.size()==0)
                {
                    rootView.findViewById(R.id.textView138).setVisibility(VISIBLE);
                    if(phone.equals("common"))
                        ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyetcommon);
                    else
                        ((TextView) rootView.findViewById(R.id.textView138)).setText(R.string.noMMSyet);
                    if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                        recyclerView.setBackgroundResource(R.drawable.lane);
                    else
                        recyclerView.setBackgroundResource(R.drawable.lane_land);
                    try {
                        ((PhotogalleryView) getActivity()).slidingPane.openPane();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Posted, so the toast follows the list update.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No deletion shows cannotdelphoto; otherwise the undo string appears as a
                        // short toast.
                        if (deleted == 0)
                            Toast.makeText(getActivity(), getString(R.string.cannotdelphoto), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), getString(R.string.undo), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.execute();
    }

}
