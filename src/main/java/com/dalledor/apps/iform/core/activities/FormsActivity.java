/*
 * Shows the signed-in user's forms as a grid and drives sync, logout, deep links and notifications
 * from that screen. onCreate wires the views, view models and server credentials from shared
 * preferences; onPostCreate and onResume decide whether to start a sync, and refreshListView
 * rebuilds the grid adapter over a raw SQL cursor of the pages the user or their groups may
 * collect. Each sync runs through a SyncHandler kept in mSyncHandler, and its callbacks
 * (updateSyncStatus, syncCompleted, syncCancelled) update the dialog fragment tagged
 * "sync_dialog_fragment", one notification id and the list. mAlertConfirmation records which
 * follow-up onAlertDialogOk runs when the shared alert fragment is confirmed. Logout asks for
 * confirmation, then runs a logout sync when online or offers switching user when offline;
 * logoutCompleted clears the stored credentials and closes the database.
 */
package com.dalledor.apps.iform.core.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.dalledor.apps.apisdk.AccessToken;
import com.dalledor.apps.apisdk.interfaces.RetrofitResponse;
import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.ServerResponseHandler;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDao;
import com.dalledor.apps.iform.core.data.ZCDaoImpl;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.data.ZCNotificationCenter;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.data.ZCUser;
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment;
import com.dalledor.apps.iform.core.dialogFragments.SyncDialogFragment;
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback;
import com.dalledor.apps.iform.core.interfaces.RetrofitResponseListener;
import com.dalledor.apps.iform.core.mnc.NotificationActivity;
import com.dalledor.apps.iform.core.repositories.RepositoriesObject;
import com.dalledor.apps.iform.core.server.ILogoutCallback;
import com.dalledor.apps.iform.core.server.ISyncCallback;
import com.dalledor.apps.iform.core.server.LogoutHandler;
import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.server.SyncHandler;
import com.dalledor.apps.iform.core.server.SyncLogoutActivity;
import com.dalledor.apps.iform.core.server.gcm.GcmAlertDialog;
import com.dalledor.apps.iform.core.settings.AboutActivity;
import com.dalledor.apps.iform.core.settings.AccountActivity;
import com.dalledor.apps.iform.core.settings.ExternalHardwareActivity;
import com.dalledor.apps.iform.core.settings.NavDrawerViewModel;
import com.dalledor.apps.iform.core.settings.NavDrawerViewModelFactory;
import com.dalledor.apps.iform.core.settings.SettingsActivity;
import com.dalledor.apps.iform.core.settings.SupportTroubleshootingActivity;
import com.dalledor.apps.iform.core.syncreport.SyncMessage;
import com.dalledor.apps.iform.core.util.BlueThermHelper;
import com.dalledor.apps.iform.core.util.CustomMenuDrawerArrowDrawable;
import com.dalledor.apps.iform.core.util.ErrorReporter;
import com.dalledor.apps.iform.core.util.LocationHelper;
import com.dalledor.apps.iform.core.util.OnDebouncedItemClickListener;
import com.dalledor.apps.iform.core.util.PermissionHelper;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.viewmodels.FormsViewModel;
import com.dalledor.apps.iform.core.viewmodels.FormsViewModelFactory;
import com.dalledor.apps.iform.core.widget.FormListAdapter;
import com.evnevia.heartbeatsdk.Heartbeat;
import com.evnevia.iform.apps.commonresources.CommonUtil;
import com.evnevia.iformdomainsdk.domain.LogoutParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Implementing all these callback interfaces lets sync, logout, alert, Retrofit, search, drawer
 * and sync-cancel events all call back into this one activity. The class declares neither
 * syncViewModel, mIdleTimeoutTimer nor createTimer(), so they come from SyncLogoutActivity, along
 * with the default behaviour reached through the super calls below.
 */
public class FormsActivity extends SyncLogoutActivity implements ISyncCallback, ILogoutCallback, AlertDialogCallback, RetrofitResponseListener, SearchView.OnQueryTextListener, NavigationView.OnNavigationItemSelectedListener, SyncDialogFragment.CancelSyncCallback {
    private PermissionHelper permissionHelper;
    private DrawerLayout mDrawerLayout;
    private GridView mFormItems;
    private NavDrawerViewModel mNavDrawerViewModel;
    private FormsViewModel mFormsViewModel;
    private SyncHandler mSyncHandler;
    private LogoutHandler mLogoutHandler;
    private boolean mLoginFlag;
    /**
     * Read from a resource in onPostCreate, which runs before onResume and onDestroy; btHelper is
     * only assigned and used while this is true.
     */
    private boolean mTemperatureProbeFlag;
    private boolean mIsSso;
    /**
     * False between onPause and onResume. The sync callbacks use it to post notifications only
     * while the screen is not in the foreground.
     */
    private boolean mIsActivityRunning = true;
    private ProgressDialog mProgressDialog;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * A single id for both the "sync in progress" and "sync finished" notifications, so each
     * notify replaces the previous one and one cancel removes whichever is showing.
     */
    private int mNotificationId = 100;
    /**
     * Static so that isActive() can be asked without an instance. onCreate and onStart set it.
     */
    private static boolean sActive;
    /**
     * Static, so the index-upgrade prompt in validateDatabaseIndex is offered at most once per
     * username for the life of the process, even when this activity is recreated.
     */
    private static String sLastDatabaseIndexCheckUsername = "";
    private TextView formInvalidTextView;
    /**
     * True only when both the prefs_form_validation resource and the "validateFormStructure"
     * preference are on. It turns on the structure checks made on a tap and after a sync.
     */
    private boolean pageStatusCheckOption;
    /**
     * Result of the last checkFormValidStatus pass. It starts true, so with no pages checked the
     * invalid-form banner stays hidden.
     */
    private boolean pageValidStatus = true;
    private ZCFormula zcFormula;
    /**
     * Set in onCreate when any of the Sso permissions is not granted, which triggers a single
     * request for the whole set.
     */
    private Boolean permissionCheckProcessBreak = false;
    /**
     * True when the activity was started or re-delivered with a URI. onCreate always assigns it
     * before onPostCreate unboxes it, and onPostCreate skips sync-on-start while it is true.
     */
    private Boolean URLActionStatus;
    /**
     * Chooses the follow-up in onAlertDialogOk. 102 clears the token and switches user, and 101
     * restarts the idle timer. Each path sets it just before, or as it hands over to, the alert
     * that will be confirmed.
     */
    private int mAlertConfirmation;
    /**
     * Set by onRemoteWipe. After that, logoutError only dismisses the sync dialog and shows no
     * login-error alert.
     */
    private boolean mShouldRemoteWipe;
    private BlueThermHelper btHelper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Replaced on each emission of FormsViewModel.getErrorPageIds(). refreshListView hands it to
     * the adapter so those forms can be marked.
     */
    private List<Long> mPageIdsWithApiErrors = new ArrayList<>();

    // navbar
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private Toolbar mToolbar;
    /**
     * Registered in onCreate, as the Activity Result API requires before the activity is started.
     * The result callback creates the notification channels whether or not permission was granted.
     */
    private ActivityResultLauncher<String> launcher;
    private ServerProxy serverProxy;
    public AccessToken mAccessToken;
    /**
     * Container of the notification-centre bell. A tap opens NotificationActivity, and
     * refreshNotificationBadge decides whether it is visible.
     */
    private FrameLayout notiLayout;

    /**
     * Debounced so that rapid taps do not open the same form twice. The whole tap path is loading
     * the page, setting the formula version, the optional structure check, choosing the target
     * screen and then starting it.
     */
    private OnDebouncedItemClickListener mFormClickListener = new OnDebouncedItemClickListener() {
        @Override
        public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item id is the page id, because the list query selects ZCPage.ID as _id, the
            // column a cursor adapter reports as the item id.
            ZCPage zcPage = new ZCPage(id);
            zcPage.load();

            // Don't allow disabled pages to be opened.
            if (zcPage.isDisabled()) {
                return;
            }

            // Publishes the page's version to the shared formula engine before the form opens, so
            // formulas can read iformbuilder.formVersion. The version is wrapped in single quotes
            // as a string literal. A formula error is only printed, and the form still opens.
            try {
                if (zcFormula == null) {
                    zcFormula = ZCFormula.getInstance();
                }
                zcFormula.eval("iformbuilder.formVersion = '" + zcPage.getVersion() + "';");
            } catch (ZCFormulaException e) {
                e.printStackTrace();
            }

            ZLog.d("FormsActivity", "Page status = " + zcPage.mStructureStatus);

            String pageName = zcPage.getName();
            // Checks run only when validation is enabled. A negative mStructureStatus rejects the
            // page at once without the costly check. Otherwise a page that fails
            // isValidPageStructure is rejected and the list is refreshed so its broken state
            // shows.
            if (pageStatusCheckOption) {
                if (zcPage.mStructureStatus < 0) {
                    showInvalidFormToast(pageName);
                    return;
                } else if (!zcPage.isValidPageStructure()) {
                    showInvalidFormToast(pageName);
                    refreshListView();
                    return;
                }
            }

            Intent intent;
            // Pages that allow a location change open the map screen, but only when a network is
            // available. Offline they fall back to the plain pages screen, with a toast explaining
            // that the map needs the internet.
            if (zcPage.isLocationChangeAllowed()) {
                if (Util.isNetworkAvailable(view.getContext())) {
                    intent = new Intent(view.getContext(), PagesMapActivity.class);
                } else {
                    intent = new Intent(view.getContext(), PagesActivity.class);
                    Util.displayToast(view.getContext(), view.getResources().getString(R.string.msg_map_requires_internet));
                }
            } else {
                intent = new Intent(view.getContext(), PagesActivity.class);
            }

            // The target reads "PageId" as a long, and "FormName" is copied from the tapped cell's
            // title text.
            intent.putExtra("PageId", id);
            intent.putExtra("FormName", ((TextView) view.findViewById(R.id.form_name)).getText());
            // Right after starting, the click listener is removed. onResume installs
            // mFormClickListener again when the user comes back, so taps work once more.
            startActivity(intent);
            // Reset onItemClickListener in order to avoid
            // multiple "onItemClick" responses.
            mFormItems.setOnItemClickListener(null);
        }
    };

    /**
     * From API 33, POST_NOTIFICATIONS is a runtime permission. If it is already granted, the
     * channels are created now; otherwise the launcher asks and its callback creates them. Older
     * versions create the channels directly.
     */
    private void checkForNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Timber.d("checkForNotificationPermission() Permission is already granted");
                createNotificationChannel();
            } else {
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            Timber.d("You are using Target 32 or below");
            createNotificationChannel();
        }
    }

    /**
     * Loops through pages to check their structure validation.
     *
     * @param simpleCheck - uses a less cpu intensive check to validate that pages are not broken.
     */
    private void checkFormValidStatus(boolean simpleCheck) {
        // Stops at the first page that fails, so pageValidStatus ends true only if every loaded
        // page passed. For example, with pages A (valid), B (broken) and C, it is set true after
        // A, false at B, and the loop breaks without loading C. With no main pages the previous
        // value is kept. The banner then follows the result.
        ZCPage[] pages = ZCPage.getMainPages();
        if (pages.length > 0) {
            for (ZCPage page : pages) {
                page.load();
                if (simpleCheck) {
                    if (!page.isValidPageStructureSimpleCheck()) {
                        pageValidStatus = false;
                        break;
                    } else {
                        pageValidStatus = true;
                    }
                } else {
                    if (!page.isValidPageStructure()) {
                        pageValidStatus = false;
                        break;
                    } else {
                        pageValidStatus = true;
                    }
                }
            }
        }
        if (!pageValidStatus) {
            formInvalidTextView.setVisibility(View.VISIBLE);
        } else {
            formInvalidTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Used before an adapter is replaced or detached, so its cursor is not left open. A null
     * adapter or a null cursor means there is nothing to close.
     */
    private void closeCursor(FormListAdapter oldAdapter) {
        if (oldAdapter != null) {
            Cursor oldCursor = oldAdapter.getCursor();
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Creates the notification channels for sync and assigned record notifications.<br><br>
     * Notification channels are supported in API 26 (Oreo) and above.
     */
    private void createNotificationChannel() {

        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id passed to its builder.
        if (Build.VERSION.SDK_INT >= 26) {
            // The id "sync_notification_channel" must match the id given to the builders in
            // syncDatabase and syncCompleted, or those notifications have no channel on API 26 and
            // up.
            NotificationChannel notifChannel = new NotificationChannel("sync_notification_channel",
                    getString(R.string.sync_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            notifChannel.setDescription(getString(R.string.sync_notification_channel_description));
            mNotificationManager.createNotificationChannel(notifChannel);

            NotificationChannel channel2 = new NotificationChannel("assigned_record_notification_channel",
                getString(R.string.new_assigned_record_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel2.setDescription(getString(R.string.new_assigned_record_channel_description));
            mNotificationManager.createNotificationChannel(channel2);
        }
    }

    /**
     * Checks whether all of the given permissions are granted.
     *
     * @param context
     * @param permissions
     * @return boolean
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so the result is true. It is also true
        // for a null context, a null array or an empty array. Example: CAMERA granted and
        // RECORD_AUDIO denied returns false at the second entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Percent-decodes a deep-link value and turns '+' into a space, so "a%20b+c" becomes "a b c".
     * UTF-8 is always supported, so the catch only returns the raw text. A malformed escape such
     * as "%zz" throws IllegalArgumentException, which is not caught here and ends in
     * startURLActivity's catch.
     */
    private String decodeUrlValue(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("FormsActivity", e.getMessage());
            return s;
        }
    }

    /**
     * Handles notification extras delivered with the intent.
     */
    private void handleIntents(Intent intent) {
        // Copies every extra into a JsonObject as trimmed key and string value for logging, and
        // notes whether an "alert" key was present. Only a String extra named "Notification" has
        // an effect: it opens GcmAlertDialog.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();

            Timber.d("Extras found: " + extras);

            if (extras != null) {
                JsonObject data = new JsonObject();

                boolean isNotification = false;

                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Timber.d("Key: " + key + " -> " + value);

                    data.addProperty(key.trim(), value.toString());

                    if (key.equals("alert")) {
                        isNotification = true;
                    }
                }

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                String mncEnableKey = getString(R.string.prefs_key_mnc_notifications);
                pref.getBoolean(mncEnableKey, getResources().getBoolean(R.bool.prefs_default_mnc_notifications));

                Timber.d("isMNCEnable? false\tisNotification? " + isNotification + "\tdata: " + data.toString());

                String notificationMessage = extras.getString("Notification");

                // The alert dialog opens only while the notification-centre screen is not already
                // active. Its message is passed on under the "alert" extra.
                if (notificationMessage != null && !NotificationActivity.Companion.isActive()) {
                    Intent informationIntent = new Intent(this, GcmAlertDialog.class);
                    informationIntent.putExtra("alert", notificationMessage);
                    startActivity(informationIntent);
                } else {
                    Timber.e("notificationMessage not found");
                }
            } else {
                Timber.e("No remoteMessage!!");
            }
        }
    }

    /**
     * Makes the toolbar the action bar in the company colour with an empty title;
     * refreshBackgroundView shows the title in toolbar_title instead. It then attaches a drawer
     * toggle that reloads the account data each time the drawer starts moving from closed to open,
     * so the header is fresh on every opening.
     */
    private void initNavBar(ZCCompanyInfo zcCompanyInfo) {
        Util.setToolBar(this, mToolbar);

        // setup the toolbar/action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(zcCompanyInfo.getBaseColorInt()));
        getSupportActionBar().setTitle("");

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mActionBarDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.nav_drawer_open, R.string.nav_drawer_closed) {
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_SETTLING &&
                        !mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    // transferring from closed to opened.. open account data should be loaded.
                    mNavDrawerViewModel.load();
                }

            }
        };
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        // The arrow icon is drawn in the company colours. syncState then matches the icon to the
        // drawer's current open or closed state.
        mActionBarDrawerToggle.setDrawerArrowDrawable(new CustomMenuDrawerArrowDrawable(zcCompanyInfo, this));
        mActionBarDrawerToggle.syncState();
    }

    /**
     * Confirmation dialog. "Yes" stops the idle timer. Offline, it shows the offline-logout alert
     * and sets 102, so confirming it switches user without a server logout; online, it shows the
     * sync dialog and starts the logout sync. "No" restarts the timer.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.menu_logout_confirmation));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIdleTimeoutTimer.stopTimer();
                if (!Util.isNetworkAvailable(getContext())) {
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("alert_fragment_message_key", getString(R.string.offline_logout));
                    alertDialogFragment.setCancelable(false);
                    alertDialogFragment.setArguments(args);
                    alertDialogFragment.show(getSupportFragmentManager(), "alert_dialog_fragment");
                    mAlertConfirmation = 102;
                } else {
                    SyncDialogFragment syncDialogFragment = new SyncDialogFragment();
                    syncDialogFragment.setCancelable(false);
                    syncDialogFragment.show(getSupportFragmentManager(), "sync_dialog_fragment");
                    startLogoutSync();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIdleTimeoutTimer.startTimer();
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.show();
        dialog.setOwnerActivity(this);
    }

    /**
     * The true argument marks a logout sync, where syncDatabase passes false. Unlike syncDatabase,
     * this does not check for a sync that is already running and does not prepare a notification.
     */
    private void startLogoutSync() {
        // Kept in mSyncHandler, so cancelSync and the running-sync check in syncDatabase see it.
        mSyncHandler = new SyncHandler(true, syncViewModel, this);
        mSyncHandler.execute(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getData() != null) {
            ZLog.d("FormsActivity", "intent is caught and here is intent data  = " + intent.getData().toString());

            Uri appLinkData = intent.getData();
            if (appLinkData != null) {
                URLActionStatus = true;
                String appLinkUrl = appLinkData.toString();
                String[] urlParts = appLinkUrl.split("://\\?");
                if (urlParts.length == 2) {
                    startURLActivity(urlParts, URLActionStatus);
                }
            } else {
                URLActionStatus = false;
            }
        }
        handleIntents(intent);
    }

    /**
     * Writes the credentials synchronously with commit before syncing, because syncDatabase reads
     * "username" back from the same preferences when the session is not Sso.
     */
    private void performLoginSync(String username, String password) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("username", username);
        edit.putString("password", password);
        edit.commit();

        syncDatabase();
    }

    /**
     * Refresh background image that is displayed behind the Action Bar and Form List.
     * <p>
     *
     * <h3>Also, set new title and text color to the Action Bar.</h3>
     */
    private void refreshBackgroundView() {
        // Takes the company info, colours the search bar, and uses the company background bitmap
        // for the grid. It falls back to list_background when the bitmap is null or loading it
        // throws. It then sets and tints the title and bell, and builds either the drawer
        // (new_settings_flag) or a plain toolbar with no title.
        GridView lv = (GridView) findViewById(R.id.form_grid);
        ZCCompanyInfo zcCompanyInfo = ZCCompanyInfo.getNewSharedCompanyInfo();
        //change toolbar background color if backgroundColor hex code available
        FrameLayout searchContainer = findViewById(R.id.search_container);
        searchContainer.setBackgroundColor(ZCCompanyInfo.getNewSharedCompanyInfo().getBaseColorInt());
        boolean isDrawableSet = false;
        try {
            Bitmap background = zcCompanyInfo.getAppBackground();
            if (background != null) {
                lv.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
                isDrawableSet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isDrawableSet) {
            lv.setBackgroundResource(R.drawable.list_background);
        }
        TextView tvTitle = findViewById(R.id.toolbar_title);
        tvTitle.setText(zcCompanyInfo.getTitle());
        tvTitle.setTextColor(zcCompanyInfo.getTopTextColorInt());

        ImageView notiIc = findViewById(R.id.noti_ic);
        notiIc.setColorFilter(zcCompanyInfo.getTopTextColorInt());

        if (getResources().getBoolean(R.bool.new_settings_flag)){
            mNavDrawerViewModel.load();
            initNavBar(zcCompanyInfo);
        } else {
            Util.setToolBar(this, mToolbar);
            Util.prepareSupportActionBarNoTitle(this, false);
        }
    }

    /**
     * Set the number of columns based on the screen width, and asks the
     * adapter to refresh, which causes the currently displayed form list
     * to update.
     */
    private void refreshListView() {
        // Set number of columns based on screen orientation and width
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int minItemWidth = (int)getResources().getDimension(R.dimen.form_grid_view_item_minimum_width);
        int maxItemHeight = (int)getResources().getDimension(R.dimen.form_grid_view_item_maximum_height);
        int divisor = (minItemWidth > maxItemHeight) ? minItemWidth : maxItemHeight;
        int columns = width / divisor;
        mFormItems.setNumColumns(columns);
        mFormItems.invalidateViews();

        // The user id comes from the trimmed username, and the user's group ids are joined with
        // commas (groups 4 and 9 give "4,9") for the IN clauses of the query below.
        ZCDao dao = new ZCDaoImpl();
        long userId = dao.getUserIdByUserName(serverProxy.getUsername().trim());
        String groupIds = TextUtils.join(",", dao.getAllGroupsForUserId(userId));

        FormListAdapter adapter = (FormListAdapter)mFormItems.getAdapter();
        // The adapter is created without a cursor, and again on each reset, so that its search
        // runs for the user and groups that the sync has stored. Other refreshes only hand it the
        // current list of pages with API errors.
        if (adapter == null || EMApplication.getInstance().isResetAdapter()) {
            // The old adapter's cursor is closed before its replacement is built, so it does not
            // stay open once detached.
            closeCursor(adapter);
            adapter = new FormListAdapter(this, null, userId, groupIds,mPageIdsWithApiErrors);
        } else {
            adapter.setFormsWithApiErrors(mPageIdsWithApiErrors);
        }

        mFormItems.setAdapter(adapter);
        mFormItems.setTextFilterEnabled(true);

        // Selects the non-sub pages the user may collect, either directly or through one of their
        // groups, whether granted per page or through a page group (ZCPageGroup), ordered by
        // SORT_ORDER. Each row carries counts of top-level records (PARENT_ID=0): downloaded
        // non-lookup records from the server, status 200, ready to upload (status below 100 or
        // null, not a draft), local drafts, and status 100. userId is bound twice, once for each
        // "?".
        String strRawQuery= "select ZCPage.ID as _id, ZCPage.Label, ZCPage.Modified_Date, ZCPage.Icon, ZCPage.Reference_ID_5, ZCPage.Is_Disabled, ZCPage.Structure_Status,\n" +
                "(SELECT COUNT(ID) FROM ZCDataRecord WHERE ZCDataRecord.PARENT_ID=0 AND ZCDataRecord.PAGE_ID=ZCPage.ID AND ZCDataRecord.IS_FROM_SERVER=1 AND (ZCDataRecord.IS_LOOKUP IS NULL OR ZCDataRecord.IS_LOOKUP = 0)) as Downloaded_Data_Records,\n" +
                "(SELECT count(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=ZCPage.ID AND IS_DRAFT=0 AND UPLOADSTATUS=200) as Partially_Uploaded_Records,\n" +
                "(SELECT COUNT(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=ZCPage.ID AND (UPLOADSTATUS < 100 OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0) as Ready_Data_Record_Count,\n" +
                "(SELECT count(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=ZCPage.ID AND IS_DRAFT=1 AND IS_FROM_SERVER=0) as Draft_Record_Count,\n" +
                "(SELECT COUNT(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=ZCPage.ID AND UPLOADSTATUS=100 AND IS_DRAFT=0) as Uploaded_Record_Count\n" +
                "from ZCPage where ID in (Select Distinct t2.ID from ZCUserPage as t1, ZCPage as t2 WHERE t2.ID = t1.PAGEID AND t1.IS_COLLECT = 1 AND (t1.USERID=? OR (t1.USERID IN (" + groupIds + "))) union Select Distinct t3.PAGE_ID from ZCUserPage as t1, ZCPageGroup as t3 WHERE t3.GROUP_ID = t1.PAGEID AND t1.IS_COLLECT = 1 AND (t1.USERID=? OR (t1.USERID IN (" + groupIds + ")))) and ZCPage.IS_SUB = 0 ORDER BY ZCPage.SORT_ORDER;";

        // In the close state the cursor is closed and the grid detached. On a reset the query runs
        // and changeCursor swaps the new cursor in, closing the previous one. Otherwise the
        // adapter only redraws from the cursor it already has.
        if (EMApplication.getInstance().isCloseAdapter()){
            closeCursor(adapter);
            mFormItems.setAdapter(null);
        } else if (EMApplication.getInstance().isResetAdapter()) {
            Cursor cursor =  EMApplication.getInstance().getDatabase().rawQuery(strRawQuery, new String[]{ String.valueOf(userId), String.valueOf(userId)});
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
        } else {
            // refresh cursor with latest data.
            FormListAdapter currentAdapter = (FormListAdapter)mFormItems.getAdapter();
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the notification centre bell when the MNC preference is on, with the badge while
     * anything is unread.
     */
    private void refreshNotificationBadge() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String mncEnableKey = getString(R.string.prefs_key_mnc_notifications);
        boolean mncEnabled = pref.getBoolean(mncEnableKey, getResources().getBoolean(R.bool.prefs_default_mnc_notifications));

        notiLayout.setVisibility(mncEnabled ? View.VISIBLE : View.GONE);
        // Because && short-circuits, setNotificationBadge() is only called while notifications are
        // enabled; the badge shows only when it returns true.
        findViewById(R.id.noti_badge).setVisibility(mncEnabled && ZCNotificationCenter.Companion.setNotificationBadge() ? View.VISIBLE : View.GONE);
    }

    private void showInvalidFormToast(String pageName) {
        // The toast shows the page name, a space, then the broken-form message.
        Util.displayToast(this, pageName + " " + getString(R.string.broken_form_message));
    }

    /**
     * Splits the query part on '&' and '=' into a map with lower-cased keys and decoded values.
     * Pairs that do not split into exactly two parts, such as "flag" or "a=b=c", are dropped. For
     * "pageid=12&action=edit&recordid=34" it opens PagesActivity for page 12 with the local id of
     * server record 34.
     */
    private void startURLActivity(String[] urlParts, boolean status) {
        String[] urlAttributes = urlParts[1].split("&");
        HashMap<String, String> values = new HashMap<>();
        for (String attribute : urlAttributes) {
            String[] keyValue = attribute.split("=");
            if (keyValue.length==2){
                values.put(keyValue[0].toLowerCase(), decodeUrlValue(keyValue[1]));
            }
        }
        ZLog.d("FormsActivity", "URL data to string array = " + Arrays.toString(urlAttributes));
        try {
            Intent URLPage = new Intent(this, PagesActivity.class);
            // A missing "pageid" makes parseLong(null) throw NumberFormatException. The catch
            // below swallows it, so no screen opens.
            Long param_pageID = Long.parseLong(values.get("pageid"));
            URLPage.putExtra("PageId", param_pageID);
            URLPage.putExtra("URLActionStatus", status);
            // Counts the raw attributes, before invalid pairs were dropped, so an action is only
            // read when at least three were given.
            if (urlAttributes.length >= 3) {
                String urlAction = values.get("action");
                if (urlAction != null) {
                    // Only "edit" changes the record id, by mapping the server record id in the
                    // link to the local record of that page. Any other action keeps -999. The
                    // whole value map is passed on as "URLValue".
                    long param_recordId = -999L;
                    switch (urlAction) {
                        case "edit": {
                            Long recordId = Long.parseLong(values.get("recordid"));
                            param_recordId = ZCDataRecord.getRecordIdWithServerId(recordId, param_pageID);
                            break;
                        }
                    }
                    URLPage.putExtra("RecordId", param_recordId);
                    URLPage.putExtra("URLValue", values);
                }
            }
            startActivity(URLPage);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Validation is cancelled and the idle timer stopped even when a sync is already running,
     * because both happen before the guard.
     */
    private void syncDatabase() {
        mFormsViewModel.cancelValidation();
        mIdleTimeoutTimer.stopTimer();

        // Don't start another sync while one is running.
        if (mSyncHandler != null && mSyncHandler.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // The handler is created first and only executed at the end, after the dialog, trace data,
        // channel and notification builder are ready for its callbacks.
        mSyncHandler = new SyncHandler(false, syncViewModel, this);

        SyncDialogFragment syncDialogFragment = new SyncDialogFragment();
        syncDialogFragment.setCancelable(false);
        syncDialogFragment.show(getSupportFragmentManager(), "sync_dialog_fragment");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Under Sso the username comes from the server proxy; otherwise it comes from preferences.
        if (serverProxy.getSsoFlag()) {
            ErrorReporter.getInstance().addCustomTraceData("Username", serverProxy.getUsername());
        } else {
            ErrorReporter.getInstance().addCustomTraceData("Username", pref.getString("username", ""));
        }
        ErrorReporter.getInstance().addCustomTraceData("Server", pref.getString("serverName", ""));

        // Needs mNotificationManager, so onCreate fetches it before its own call to syncDatabase.
        checkForNotificationPermission();

        // Prepare the ongoing sync notification.
        mNotificationBuilder = new NotificationCompat.Builder(this, "sync_notification_channel");
        mNotificationBuilder.setContentTitle(getResources().getString(R.string.synchronize_popup_title));
        mNotificationBuilder.setSmallIcon(R.drawable.notification_icon);
        mNotificationBuilder.setProgress(0, 0, true);
        mNotificationBuilder.setOngoing(true);
        mNotificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mNotificationBuilder.setOnlyAlertOnce(true);

        // Tapping the notification brings the existing FormsActivity to the front, where
        // onNewIntent receives the intent, instead of starting a new one. From API 31 a
        // PendingIntent must declare its mutability, so FLAG_IMMUTABLE is set.
        Intent notifyIntent = new Intent(this, FormsActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notifyPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        mNotificationBuilder.setContentIntent(notifyPendingIntent);

        mSyncHandler.execute(this);
    }

    /**
     * Runs on every nav-data emission, so the drawer toggle, the status-bar colour and the header
     * are rebuilt each time. The last-sync text is read from the last-sync preferences file under
     * the user's primary key as a string. The footer shows the app version.
     */
    private void updateNavBar(String username, ZCUser zcUser, ZCCompanyInfo zcCompanyInfo) {
        initNavBar(zcCompanyInfo);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(zcCompanyInfo.getBaseColorInt());

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        View headerView = navigationView.getHeaderView(0);
        headerView.setBackgroundColor(zcCompanyInfo.getBaseColorInt());

        TextView tvUsername = headerView.findViewById(R.id.tv_nav_header_username);
        tvUsername.setTextColor(zcCompanyInfo.getTopTextColorInt());
        tvUsername.setText(username);

        String lastSyncTime = RepositoriesObject.INSTANCE.getSharedPreferenceRepository(Constants.PREFERENCE_FILE_LAST_SYNC_TIME)
                .getString(String.valueOf(zcUser.getPrimaryKey()));
        TextView tvLastSync = headerView.findViewById(R.id.tv_nav_header_last_sync_value);
        tvLastSync.setTextColor(zcCompanyInfo.getTopTextColorInt());
        tvLastSync.setText(getString(R.string.concat_two_strings_with_space,
                getString(R.string.nav_header_last_sync_title), lastSyncTime));

        TextView tvVersion = navigationView.getMenu().findItem(R.id.nav_footer).getActionView()
                .findViewById(R.id.nav_footer_version);
        tvVersion.setText(getString(R.string.concat_two_strings_no_space,
                getString(R.string.nav_footer_v), Util.getVersion(this)));
    }

    public static boolean isActive() {
        return sActive;
    }

    /**
     * Server logout success is handled like a completed logout sync, with no extra messages.
     */
    @Override
    public void apiLogoutCompleted(@NotNull ArrayList<String> logoutSyncSuccessMessages) {
        logoutCompleted(logoutSyncSuccessMessages, null);
    }

    @Override
    public void apiLogoutError(@NotNull String errorObj) {
        logoutError(errorObj);
    }

    /**
     * An inner class, so it can use the activity's getResources and getContext. Indexing runs on a
     * worker thread, and the progress dialog passed to execute is kept for onPostExecute.
     */
    public class DatabaseIndexUpdateHandler extends AsyncTask<AlertDialog, Void, Void> {
        private AlertDialog mProcessAlertDialog = null;

        @Override
        public Void doInBackground(AlertDialog... dialog) {
            // Get the update dialog.
            if (dialog.length > 0) {
                mProcessAlertDialog = dialog[0];
            }

            // Perform the indexing.
            EMApplication.getInstance().getDatabaseHelper().indexDatabase();

            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            // Without a progress dialog there is nothing to replace, so no success message is
            // shown.
            if (mProcessAlertDialog == null) {
                return;
            }

            AlertDialog.Builder builder;
            Activity activity;
            String msg;
            // The context and owner are read before dismiss, and the success dialog is then owned
            // by the same activity as the progress dialog it replaces.
            Context context = mProcessAlertDialog.getContext();
            activity = mProcessAlertDialog.getOwnerActivity();
            mProcessAlertDialog.dismiss();
            builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle(getResources().getString(R.string.database_indexing_upgrade_popup_title));
            msg = getResources().getString(R.string.database_indexing_upgrade_popup_successful);
            builder.setMessage(msg);
            builder.setPositiveButton(getContext().getString(R.string.ok), null);
            AlertDialog dialog = builder.show();
            dialog.setOwnerActivity(activity);
        }
    }

    /**
     * Once per signed-in username, offers to update the database indexes if they are outdated.
     */
    private void validateDatabaseIndex() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String username = pref.getString("username", "");
        if (sLastDatabaseIndexCheckUsername.equals(username)) {
            return;
        }
        sLastDatabaseIndexCheckUsername = username;
        if (EMApplication.getInstance().getDatabaseHelper().isDatabaseIndexUpdated()) {
            // DatabaseHelper has the value, no reason to continue.
            return;
        }

        // Prompt the user to allow the indexing upgrade to proceed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.database_indexing_upgrade_popup_title));
        String msg = getResources().getString(R.string.database_indexing_upgrade_popup_message);
        builder.setMessage(msg);
        // The start choice sits in the negative-button slot and cancel in the positive slot.
        // Starting shows a non-cancelable progress dialog, then hands it to
        // DatabaseIndexUpdateHandler, which replaces it with a success dialog when indexing is
        // done.
        builder.setNegativeButton(getResources().getString(R.string.database_indexing_upgrade_popup_positive_button_title),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Begin the indexing.
                        LayoutInflater inflater = LayoutInflater.from(FormsActivity.this);
                        View customView = inflater.inflate(R.layout.dialog_index_update, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(FormsActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle(getResources().getString(R.string.database_indexing_upgrade_popup_title));
                        builder.setView(customView);
                        AlertDialog processDialog = builder.show();
                        processDialog.setOwnerActivity(FormsActivity.this);
                        new DatabaseIndexUpdateHandler().execute(processDialog);
                    }
                }
        );
        builder.setPositiveButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.show();
        dialog.setOwnerActivity(this);
    }

    @Override
    public void cancelSync() {
        SyncDialogFragment syncDialogFragment = (SyncDialogFragment) getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment");
        if (syncDialogFragment != null) {
            syncDialogFragment.setMessage(getString(R.string.cancel_sync));
        }
        if (mSyncHandler != null) mSyncHandler.cancel(true);
    }

    @Override
    public void finish() {
        Heartbeat.INSTANCE.stop();
        super.finish();
    }

    @Override
    public void handleSsoEvent(boolean isSsoEnable) {
        super.handleSsoEvent(isSsoEnable);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void logoutCompleted(ArrayList<String> logoutSyncSuccessMessages, ArrayList<String> extraMessages) {

        logoutSyncSuccessMessages.add(getString(R.string.logout_success));

        StringBuilder stringBuilder = new StringBuilder();
        for (String message : logoutSyncSuccessMessages) {
            stringBuilder.append(message);
            stringBuilder.append("\n");
        }

        mLogoutHandler = null;
        closeCursor((FormListAdapter)mFormItems.getAdapter());
        mFormItems.setAdapter(null);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.remove("username");
        edit.remove("password");
        edit.putBoolean("signedIn", false);
        edit.commit();
        syncViewModel.clearStoredAccessToken();
        EMApplication.getInstance().closeDatabase();

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                finish(); //exit current activity
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.report));
        builder.setMessage(stringBuilder);
        builder.setPositiveButton(getResources().getString(R.string.ok), okListener);

        AlertDialog dialog = builder.show();
        dialog.setOwnerActivity(this);
    }

    @Override
    public void logoutError(String errorObj) {
        syncViewModel.clearStoredAccessToken();
        mLogoutHandler = null;
        // Dismiss the sync dialog if it is still showing.
        SyncDialogFragment syncDialogFragment = (SyncDialogFragment) getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment");
        if (syncDialogFragment != null) {
            syncDialogFragment.dismiss();
        }
        if (mShouldRemoteWipe) {
            return;
        }

        String errorMessage = new ServerResponseHandler().handleResponse(errorObj);

        String message = errorMessage + "\n\n" +
                getResources().getString(R.string.check_credentials);
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("pos_button_text_key", getString(R.string.go_to_login));
        args.putString("alert_fragment_message_key", message);
        alertDialogFragment.setCancelable(false);
        alertDialogFragment.setArguments(args);
        alertDialogFragment.show(getSupportFragmentManager(), "alert_dialog_fragment");
        mAlertConfirmation = 102;
    }

    @Override
    public void logoutSyncError(@NonNull ArrayList<String> logoutSyncFailureMessages,
                                @NonNull ArrayList<SyncMessage> rejectedDrafts) {
        super.logoutSyncError(logoutSyncFailureMessages, rejectedDrafts);
        mLogoutHandler = null;
        mAlertConfirmation = 102;
    }

    @Override
    public void onAlertDialogOk() {
        switch (mAlertConfirmation) {
            case 102:
                ZCNotificationCenter.Companion.processTempStorageFull();
                syncViewModel.clearStoredAccessToken();
                Util.switchUser(this);
                break;
            case 101:
                // Re-enable idle timeout timer on activity after sync Confirmation pop-up is displayed.
                mIdleTimeoutTimer.startTimer();
                break;
        }
    }

    @Override
    public void onAlertDialogCancel() {
        // Re-enable idle timer on activity
        mIdleTimeoutTimer.startTimer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_list);

        if (EMApplication.getInstance().getDatabaseHelper() == null){
            EMApplication.getInstance().openDatabase(true);
        }

        permissionHelper = new PermissionHelper();
        permissionHelper.setActivity(this);
        // The callback creates the channels even when permission is denied; a denial only means
        // the notifications will not be shown.
        launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            Timber.d("checkForNotificationPermission() isGranted: " + isGranted);
            createNotificationChannel();
        });
        mToolbar = findViewById(R.id.toolbar);
        notiLayout = findViewById(R.id.noti_layout);
        notiLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, NotificationActivity.class);
            startActivity(intent);
        });

        mSwipeRefreshLayout = findViewById(R.id.swipe__refresh_forms_list);
        mSwipeRefreshLayout.setOnRefreshListener(() -> syncDatabase());

        // readAgain=true applies any missing defaults from both preference files. The later call
        // with false then finds defaults already set and does nothing.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.preferences_advanced, true);

        serverProxy = ServerProxy.getInstance();
        String defaultServer = getResources().getString(R.string.default_server_name);
        String serverName = PreferenceManager.getDefaultSharedPreferences(this).getString("serverName", defaultServer);
        serverProxy.setServerName(serverName);

        String username = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "");
        syncViewModel.startHeartbeat(username, RepositoriesObject.INSTANCE);// start heartBeat manager when form is launched.

        NavDrawerViewModelFactory navDrawerViewModelFactory = new NavDrawerViewModelFactory(RepositoriesObject.INSTANCE, username);
        mNavDrawerViewModel = new ViewModelProvider(this, navDrawerViewModelFactory).get(NavDrawerViewModel.class);
        // Each emission rebuilds the drawer, using the username captured here in onCreate.
        mNavDrawerViewModel.getNavData().observe(this, accountInfoPair -> updateNavBar(username,
                (ZCUser) accountInfoPair.getFirst(), (ZCCompanyInfo) accountInfoPair.getSecond()));

        FormsViewModelFactory viewModelFactory = new FormsViewModelFactory(RepositoriesObject.INSTANCE);
        mFormsViewModel = new ViewModelProvider(this, viewModelFactory).get(FormsViewModel.class);
        // Every new list of failing pages replaces the old one and redraws the grid with it.
        mFormsViewModel.getErrorPageIds().observe(this, pageIds -> {
            mPageIdsWithApiErrors = pageIds;
            refreshListView();
        });

        // Apps for which isAppEs() is true take the last good password from the application
        // instead of preferences.
        String password =  !EMApplication.getInstance().isAppEs() ? PreferenceManager.getDefaultSharedPreferences(this).getString("password", "")
            : EMApplication.getInstance().getLastGoodPassword();

        serverProxy.setUsername(username);
        serverProxy.setPassword(password);

        // Get Notification manager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            mNotificationManager = getSystemService(NotificationManager.class);
        }

        Intent intent = getIntent();
        // Set after a login, so the first visit to this screen syncs straight away.
        if (intent.hasExtra("logged_into_app") && intent.getBooleanExtra("logged_into_app", false)) {
            syncDatabase();
        }

        handleIntents(intent);
        zcFormula = ZCFormula.getInstance();

        // Under Sso, each permission is checked with a fresh helper. If any is missing, the last
        // helper requests the whole set at once, and its callbacks take no action.
        // updatePermissionData then refreshes location and the device id with that helper.
        mIsSso = getResources().getBoolean(R.bool.prefs_sso_flag);
        if (mIsSso) {
            String[] permissions = new String[]{Manifest.permission.CAMERA,
                    CommonUtil.Companion.getReadMediaPermission(),
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.GET_ACCOUNTS
            };

            for (String permission : permissions) {
                permissionHelper = new PermissionHelper();
                permissionHelper.setActivity(this);
                if (!permissionHelper.isPermissionGrant(permission)) {
                    permissionCheckProcessBreak = true;
                }
            }

            if (permissionCheckProcessBreak) {
                permissionHelper.setPermissions(permissions).setCallback(new PermissionHelper.PermissionCheckCallback() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onRequest() {
                        new StringBuilder().append("call back onRequest permission: ").append(Arrays.toString(permissions));
                    }

                    @Override
                    public void onGrantSuccess() {
                    }

                    @Override
                    public void onGrantFail() {
                    }
                }).checkPermission();
            }

            updatePermissionData();
        }

        // ensure the error reporter is launched.
        ErrorReporter.getInstance().init(getApplicationContext());

        formInvalidTextView = findViewById(R.id.form_invalid_textview);

        // Validation needs both the resource switch and the user preference; when both are on, the
        // full (non-simple) structure check runs once at creation.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean pageStructureValidationEnable = getResources().getBoolean(R.bool.prefs_form_validation);
        boolean pageStructureValidationPrefs = sharedPreferences.getBoolean("validateFormStructure", false);
        boolean validateLayout = false;
        if (pageStructureValidationPrefs && pageStructureValidationEnable) {
            validateLayout = true;
        }
        pageStatusCheckOption = validateLayout;
        if (validateLayout) {
            checkFormValidStatus(false);
        }

        // Parsed as in onNewIntent. URLActionStatus is set on both branches here, so onPostCreate
        // can unbox it.
        Uri appLinkData = getIntent().getData();
        if (appLinkData != null) {
            URLActionStatus = true;
            String appLinkUrl = appLinkData.toString();
            String[] urlParts = appLinkUrl.split("://\\?");
            if (urlParts.length == 2) {
                startURLActivity(urlParts, URLActionStatus);
            }
        } else {
            URLActionStatus = false;
        }

        sActive = true;
        mLoginFlag = true;
        // Assigned here, which is still early enough for the observers registered above: LiveData
        // only delivers once the activity is started, and their refreshListView calls use this
        // field.
        mFormItems = (GridView) findViewById(R.id.form_grid);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        refreshBackgroundView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_form_list_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        ZLog.d("FormsActivity", "iForm app onDestroy");
        if (mNotificationManager != null) mNotificationManager.cancel(mNotificationId);
        if (mTemperatureProbeFlag) {
            btHelper.setIsConnected(false);
            btHelper.doUnbindService();
        }
        super.onDestroy();
        // Close off any cursor associated with the adapter.
        closeCursor((FormListAdapter)mFormItems.getAdapter());
    }

    /**
     * Refreshes the pages with API errors and the form list when the dialog is closed.
     */
    @Override
    public void onDialogClosed(boolean isShowDialog, String title) {
        super.onDialogClosed(isShowDialog, title);
        // The failing-page ids arrive later through the observer set in onCreate, which refreshes
        // the list again with them.
        mFormsViewModel.getPagesWithApiErrors();
        refreshListView();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        if (item.getItemId() == R.id.nav_account) {
            startActivity(new Intent(this, AccountActivity.class));
        } else if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (item.getItemId() == R.id.nav_support) {
            startActivity(new Intent(this, SupportTroubleshootingActivity.class));
        } else if (item.getItemId() == R.id.nav_external_hardware) {
            startActivity(new Intent(this, ExternalHardwareActivity.class));
        } else if (item.getItemId() == R.id.nav_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (item.getItemId() == R.id.nav_logout) {
            logout();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Shows the refresh spinner, as a pull gesture would; syncCompleted or syncCancelled turns
        // it off.
        if (id == R.id.activity_form_list_action_sync) {
            syncDatabase();
            mSwipeRefreshLayout.setRefreshing(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        mFormsViewModel.cancelValidation();

        mIsActivityRunning = false;
        // If there is an ongoing sync post a notification
        if (mSyncHandler != null && mSyncHandler.getStatus() == AsyncTask.Status.RUNNING) {
            if (mNotificationManager != null && mNotificationBuilder != null)
                mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
        }

        super.onPause();
        LocationHelper.getInstance().stopUpdatingLocation();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.new_settings_flag)) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mActionBarDrawerToggle.syncState();
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String username = pref.getString("username", "");
        pref.getString("serverName", "");

        if (username != null && username.length() > 0) {
            if (pref.getBoolean("syncOnStart", true) && !URLActionStatus) {
                syncDatabase();
            } else {
                //Perform Database indexing if necessary in the background.
                validateDatabaseIndex();
            }
        }
        getResources().getBoolean(R.bool.prefs_log_flag);
        ZLog.setDeveloper(false);

        mTemperatureProbeFlag = getResources().getBoolean(R.bool.prefs_temperature_flag);
        // When the temperature probe is enabled, the probe service is unbound and bound again with
        // brief pauses between steps. It connects only when the device has Bluetooth.
        if (mTemperatureProbeFlag) {
            btHelper = BlueThermHelper.getInstance();
            btHelper.setIsConnected(false);
            try {
                btHelper.doUnbindService();
                Thread.sleep(1);
                btHelper.doBindService();
                Thread.sleep(1);
                if (BlueThermHelper.hasBluetooth(this))
                    btHelper.connect();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        HashMap<Integer, Integer> menuIconItemsAndDrawables = new HashMap<>();
        menuIconItemsAndDrawables.put(R.id.activity_form_list_action_sync, R.drawable.ic_sync_white_32dp);
        Util.prepareActionBarMenuItems(this, menu, menuIconItemsAndDrawables);

        boolean shouldShowSync = getResources().getBoolean(R.bool.menu_forms_activity_should_show_sync);
        getResources().getBoolean(R.bool.menu_forms_activity_should_show_settings);
        menu.findItem(R.id.activity_form_list_action_sync).setVisible(shouldShowSync);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String newSearchString) {
        FormListAdapter adapter = (FormListAdapter)mFormItems.getAdapter();
        if (adapter != null) {
            final TextView tvNoFormFound = (TextView) findViewById(R.id.tv_no_forms_found);

            adapter.getFilter().filter(newSearchString, count -> {
                if (adapter.getCursor().getCount() == 0) {
                    tvNoFormFound.setVisibility(View.VISIBLE);
                    mFormItems.setVisibility(View.INVISIBLE);
                } else {
                    tvNoFormFound.setVisibility(View.GONE);
                    mFormItems.setVisibility(View.VISIBLE);
                }
            });
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onRemoteWipe(String message) {
        super.onRemoteWipe(message);
        mShouldRemoteWipe = true;
        mAlertConfirmation = 102;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZLog.d("FormsActivity", "onRequestPermissionsResult = " + Arrays.toString(permissions) + " request code = " + requestCode + " grantResults = " + Arrays.toString(grantResults));

        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ZLog.d("FormsActivity","Grant permission successfully");
                } else {
                    ZLog.d("FormsActivity","Grant permission unsuccessfully");
                }
                break;
            case BlueThermConnectionsActivity.RQ_BLE_PERMISSION:
                if (BlueThermHelper.isPermissionsGrantedSuccess(this, grantResults))
                    btHelper.connect();
                break;
        }
    }

    @Override
    public void onResponseFailure(Throwable throwable) {
        throwable.getMessage();
    }

    @Override
    public void onResume() {
        super.onResume();

        mFormsViewModel.getPagesWithApiErrors();

        // Show custom drawer content (Account Data)
        mNavDrawerViewModel.load();

        SearchView search = (SearchView) findViewById(R.id.searchview);
        search.setOnQueryTextListener(this);
        search.setIconified(true);
        search.clearFocus();
        // A tap on the collapsed search view expands it.
        search.setOnClickListener(v -> search.setIconified(false));

        //change toolbar background color if backgroundColor hex code available
        FrameLayout searchContainer = findViewById(R.id.search_container);
        searchContainer.setBackgroundColor(ZCCompanyInfo.getNewSharedCompanyInfo().getBaseColorInt());

        // setup click listener for list view items
        mFormItems.setOnItemClickListener(mFormClickListener);

        updatePermissionData();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean syncOnStartSignoIn = pref.getBoolean("syncOnStart", true);
        if (serverProxy.getSsoFlag() && syncOnStartSignoIn) {
            String password;
            // The proxy's password is used if present; otherwise it is restored from the same
            // source onCreate used and stored back on the proxy.
            if (serverProxy.getPassword() == null) {

                if (!EMApplication.getInstance().isAppEs())
                    password = pref.getString("password", "");
                else
                    password = EMApplication.getInstance().getLastGoodPassword();

                serverProxy.setPassword(password);
            } else {
                password = serverProxy.getPassword();
            }
            performLoginSync(serverProxy.getUsername(), password);
        }

        mIsActivityRunning = true;

        // Remove the sync notification while the activity is in the foreground.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(mNotificationId);
        }
        String username = pref.getString("username", "");
        // With "autoSync" on (default true), an empty form list or at least one record awaiting
        // upload starts a sync. For example, 0 forms, or 3 pending records, both trigger it.
        if (username.length() > 0) {
            // Sync the list.
            refreshListView();

            boolean autoSyncOnStart = pref.getBoolean("autoSync", true);
            FormListAdapter adapter = (FormListAdapter)mFormItems.getAdapter();
            if (autoSyncOnStart && adapter != null) {
                if (adapter.getCount() == 0 || ZCDataRecord.getUploadDataRecords().length>0) {
                    syncDatabase();
                }
            }
        }
        if (mTemperatureProbeFlag) {
            btHelper.setPageLevel(false);
        }

        boolean pageStructureValidationEnable = getResources().getBoolean(R.bool.prefs_form_validation);
        boolean pageStructureValidationPrefs = pref.getBoolean("validateFormStructure", false);
        boolean validateLayout = false;
        if (pageStructureValidationPrefs && pageStructureValidationEnable) {
            validateLayout = true;
        }
        // With validation off, the banner is hidden; with it on, the list is refreshed.
        // pageStatusCheckOption is updated afterwards, so a setting changed elsewhere takes effect
        // on return.
        if (!validateLayout) {
            if (formInvalidTextView.getVisibility() == View.VISIBLE) {
                formInvalidTextView.setVisibility(View.GONE);
            }
        } else {
            refreshListView();
        }
        pageStatusCheckOption = validateLayout;
        refreshNotificationBadge();
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart()");
        sActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("onStop()");
    }

    @Override
    public void onSuccessfulResponse(Response<?> response) { // Applies to all calls to the API
        Object body = response.body();
        new StringBuilder().append("response body: ").append(response);
        if (body instanceof RetrofitResponse) {
            ((RetrofitResponse)body).onSuccessfulResponse();
        }
    }

    @Override
    public void performLogout(ArrayList<String> logoutInitMessages) {
        syncViewModel.logoutApi(serverProxy.getUsername(), serverProxy.getUnencryptedPassword(), "https://"
                + serverProxy.getServerName(),new LogoutParams(serverProxy.getDeviceId(), null, null), logoutInitMessages);
    }

    @Override
    public void syncCancelled(ArrayList<SyncMessage> rejectedDrafts) {
        super.syncCancelled(rejectedDrafts);
        mSwipeRefreshLayout.setRefreshing(false);
        mFormsViewModel.getPagesWithApiErrors();
        refreshListView();

        // Give the user a chance to index their database.
        validateDatabaseIndex();

        // Reset the sync handler
        mSyncHandler = null;

        // Reset the progress dialog
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mAlertConfirmation = 101;
    }

    @Override
    public void syncCompleted(ArrayList<String> messages, ArrayList<SyncMessage> rejectedDrafts) {
        SyncDialogFragment syncDialogFragment = (SyncDialogFragment) getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment");
        if (syncDialogFragment != null) {
            syncDialogFragment.dismiss();
        }


        mFormsViewModel.getPagesWithApiErrors();

        if (pageStatusCheckOption) {
            checkFormValidStatus(false);
        }

        // Reset the sync handler so that it can
        // be called again.
        mSyncHandler = null;

        // Reset the progress dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Remove the notification.
        mNotificationBuilder = null;
        if (mNotificationManager != null)
            mNotificationManager.cancel(mNotificationId);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            // On confirming the report, the index upgrade is offered and a fresh idle timer is
            // created and started.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                validateDatabaseIndex();
                mIdleTimeoutTimer.stopTimer();
                createTimer();
                mIdleTimeoutTimer.startTimer();
            }
        };

        // Rejected drafts take priority over plain messages. Messages are joined by newlines with
        // none at the end, so ["A", "B"] becomes "A\nB".
        if (rejectedDrafts != null && rejectedDrafts.size() > 0) {
            showSyncReportDialog(rejectedDrafts);
        } else if (messages != null && messages.size() > 0) {
            mLoginFlag = true;
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < messages.size(); i++) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(messages.get(i));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getContext().getString(R.string.report));
            builder.setMessage(stringBuilder.toString());
            builder.setCancelable(false);
            builder.setPositiveButton(getContext().getString(R.string.ok), okListener);

            AlertDialog dialog = builder.show();
            dialog.setOwnerActivity(this);
        }
        refreshBackgroundView();
        refreshListView();

        try {
            // Refreshes the formula engine's iformbuilder variables from the newly synced data. A
            // failure is only logged.
            zcFormula.updateIformbuilderVariables();
        } catch (Exception e) {
            Log.e("FormsActivity", e.getMessage());
        }

        // If the activity is not running, show a notification that the sync has finished.
        if (!mIsActivityRunning) {
            String notificationMessage = getContext().getString(R.string.synchronize_notification_finished_message);

            // Show the high importance notification.
            mNotificationBuilder = new NotificationCompat.Builder(this, "sync_notification_channel");
            mNotificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
            mNotificationBuilder.setSmallIcon(R.drawable.notification_icon);
            mNotificationBuilder.setOngoing(true);
            mNotificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mNotificationBuilder.setOnlyAlertOnce(true);
            mNotificationBuilder.setContentText(notificationMessage);

            // Creates an Intent for the Activity
            Intent notifyIntent = new Intent(this, FormsActivity.class);
            // Brings the existing activity to the front
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Creates the PendingIntent
            PendingIntent notifyPendingIntent;

            // Before API 31 the pending intent is one-shot, so it can only be used once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // This function requires API 31+ for the correct flag.
                notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            mNotificationBuilder.setContentIntent(notifyPendingIntent);
            if (mNotificationManager != null)
                mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
        }

        // Records that a sync has finished at least once, written synchronously with commit.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isFirstTime", false);
        editor.commit();

        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Update the message for the progress dialog.
     * @param message The message to set for the progress dialog.
     */
    @Override
    public void updateSyncStatus(String message) {

        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }

        if (mNotificationBuilder != null) {
            mNotificationBuilder.setContentText(message);
            if (mNotificationManager != null && !mIsActivityRunning) {
                mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
            }
        }

        SyncDialogFragment syncDialogFragment = (SyncDialogFragment) getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment");
        if (syncDialogFragment != null) {
            syncDialogFragment.setMessage(message);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Refreshes the location and the device id depending on the granted permissions.
     */
    private void updatePermissionData() {
        if(permissionHelper == null) {
            return;
        }

        if (permissionHelper.isPermissionGrant(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (LocationHelper.getInstance().getLocation() == null) {
                LocationHelper.getInstance().locate(false);
            }
        }

        if (permissionHelper.isPermissionGrant(Manifest.permission.READ_PHONE_STATE)) {
            serverProxy.initialDeviceIdWithPermission();
        } else {
            serverProxy.initialDeviceIdWithoutPermission();
        }
    }
}
