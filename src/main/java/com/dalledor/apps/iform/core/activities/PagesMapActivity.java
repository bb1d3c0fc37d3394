/*
 * Shows one page's records as markers on a Google map and lets the user add, edit, relocate,
 * delete and sync them. onCreate opens the database, builds a PagesController for the page id and
 * sets up the toolbars, then waits for location permission. Once permission is granted, the map
 * loads asynchronously. onMapReady creates the ZCMapController that draws and refreshes the
 * markers. Marker taps come back through updateRecordLocation, and new records come from the
 * floating button; both paths end in editPage, which opens PageEditActivity, and its result
 * refreshes the map. Sync runs through SyncHandler behind a dialog found by its fragment tag, and
 * mAlertConfirmation carries the follow-up step from the sync callbacks to onAlertDialogOk.
 */
package com.dalledor.apps.iform.core.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDao;
import com.dalledor.apps.iform.core.data.ZCDaoImpl;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.data.ZCLocation;
import com.dalledor.apps.iform.core.data.ZCMap;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.data.ZCTypes;
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment;
import com.dalledor.apps.iform.core.dialogFragments.DeleteRecordsDialogFragment;
import com.dalledor.apps.iform.core.dialogFragments.SyncDialogFragment;
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback;
import com.dalledor.apps.iform.core.interfaces.LocationChangedListener;
import com.dalledor.apps.iform.core.map.MapFragment;
import com.dalledor.apps.iform.core.map.MapPriorityDialog;
import com.dalledor.apps.iform.core.map.ZCMapController;
import com.dalledor.apps.iform.core.map.ZCMapMarker;
import com.dalledor.apps.iform.core.server.ISyncCallback;
import com.dalledor.apps.iform.core.server.SyncHandler;
import com.dalledor.apps.iform.core.syncreport.SyncMessage;
import com.dalledor.apps.iform.core.util.LocationHelper;
import com.dalledor.apps.iform.core.util.PageAttributePrefSaver;
import com.dalledor.apps.iform.core.util.UIHelper;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.widget.PagesController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the listener for every callback it implements: map readiness, priority confirmation,
 * marker edit requests, sync progress and results, alert buttons, location changes and sync
 * cancellation.
 */
public class PagesMapActivity extends MapFragment implements OnMapReadyCallback,
        MapPriorityDialog.OnConfirmPriorityClickListener, ZCMapController.UpdateRecordLocationListener,
        ISyncCallback, AlertDialogCallback, LocationChangedListener, SyncDialogFragment.CancelSyncCallback {

    /**
     * Request code for every PageEditActivity launch; onActivityResult matches it to redraw
     * markers.
     */
    public static final int MapActivityRequestCode = 888;
    private final String TAG = "PagesMapActivity";
    /**
     * Whether the my-location layer is currently on; only onCurrentLocationClick flips it.
     */
    private Boolean myLocationStatus = false;
    // Constants for Map Type
    public static final int MAP_TYPE_NORMAL = 1;
    /**
     * These equal the GoogleMap normal and satellite map-type values, so they go straight into
     * setMapType and compare directly with getMapType.
     */
    public static final int MAP_TYPE_SATELLITE = 2;
    /**
     * Formula engine shared with the editor; editPage declares a script object named after the
     * page in it before each launch.
     */
    private ZCFormula zcFormula;

    private PagesController controller;
    private ZCMapController mapController;

    /**
     * Record whose location is being picked, read later by onSelectLocation; -999 stands for a
     * record not yet created, which the add button passes.
     */
    private long mSelectedRecordId = -999;

    // Stores page id of the page
    private long mPageId;

    private UIHelper uiHelper;

    /**
     * Last known device location, filled at map setup and by onLocationChange; it is null until a
     * fix arrives, and the current-location button does nothing then.
     */
    private Location mLocation;

    //Google Map
    private GoogleMap googleMapInstance;

    /**
     * Kept so cancelSync can stop the sync that syncDatabase started.
     */
    private SyncHandler mSyncHandler;

    /**
     * Picks what onAlertDialogOk does: 101 is set after a cancelled sync and 102 after a remote
     * wipe. Nothing resets it after use.
     */
    private int mAlertConfirmation;

    /**
     * Offers the delete choices for this page, deletes the matching records, then reloads the
     * records and redraws the markers.
     */
    private void createDeleteRecordDialog() {
        DeleteRecordsDialogFragment dialogFragment = new DeleteRecordsDialogFragment();
        Bundle deleteRecordBundle = new Bundle();
        deleteRecordBundle.putLong("extra_page_id", controller.getPage().getPrimaryKey());
        dialogFragment.setArguments(deleteRecordBundle);
        dialogFragment.setOnDeleteRecordClickListener((filtersFlag, pageId) -> {
            List<ZCDataRecord> dataRecords2Delete = new ArrayList<>();
            int count = controller.getCount();
            // Draft removes unsent drafts that did not come from the server, Uploaded removes
            // finished uploads that are not drafts, and All takes every loaded item. An unknown
            // flag leaves the list empty, but the reload below still runs.
            switch (filtersFlag) {
                case DeleteRecordsDialogFragment.ID_DELETE_DRAFT:
                    for (int i = 0; i < count; i++) {
                        ZCDataRecord dataRecord = controller.getItem(i);
                        if (dataRecord.isDraft() && !dataRecord.isDownloadedFromServer())
                            dataRecords2Delete.add(dataRecord);
                    }
                    break;
                case DeleteRecordsDialogFragment.ID_DELETE_UPLOADED:
                    for (int i = 0; i < count; i++) {
                        ZCDataRecord dataRecord = controller.getItem(i);
                        if (dataRecord.getUploadStatus() == ZCDataRecord.POSTUPLOADINDICATOR_DONE &&
                                !dataRecord.isDraft())
                            dataRecords2Delete.add(dataRecord);
                    }
                    break;
                case DeleteRecordsDialogFragment.ID_DELETE_ALL:
                    dataRecords2Delete.addAll(Arrays.asList(controller.getItems()));
                    break;
                default:
                    break;
            }
            // Every selected record is tried even after a failure; one failed delete only decides
            // whether the failure alert appears.
            boolean allRecordsDeleted = true;
            for (ZCDataRecord dataRecord : dataRecords2Delete) {
                if (!dataRecord.deleteFromDatabase(null))
                    allRecordsDeleted = false;
            }
            // Copies the flag into a local that never changes, so the anonymous listener below can
            // capture it.
            boolean finalAllRecordsDeleted = allRecordsDeleted;
            // Reloads the controller's records first, so refreshMap draws from a list without the
            // deleted rows.
            controller.executeLoadRecordTasks(this, new PagesController.LoadDataListener() {
                @Override
                public void onDataLoadStarted() {
                    // Created lazily, because this may be the first loading dialog this activity
                    // shows.
                    if (uiHelper == null)
                        uiHelper = new UIHelper(PagesMapActivity.this);
                    uiHelper.showLoadingDialog(getString(R.string.load_record));
                }

                @Override
                public void onDataLoadCompleted() {
                    uiHelper.dismissLoadingDialog();
                    // Any error from the refresh or the alert is printed and swallowed; the
                    // loading dialog has already been dismissed at that point.
                    try {
                        if (mapController != null) {
                            mapController.refreshMap();
                        }
                        if (!finalAllRecordsDeleted) {
                            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                            // The alert has no cancel button and cannot be dismissed by tapping
                            // outside, so the user must acknowledge the partial failure.
                            alertDialogFragment.setCancelable(false);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("show_cancel_button_key", false);
                            bundle.putString("alert_fragment_message_key", getString(R.string.record_delete_failure));
                            alertDialogFragment.setArguments(bundle);
                            alertDialogFragment.show(getSupportFragmentManager(), "alert_dialog_fragment");
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        });
        dialogFragment.show(getSupportFragmentManager(), "delete_record_dialog_fragment");
    }

    /**
     * Asks whether to move the record's location: No opens the editor as it is, Yes enters
     * location-pick mode.
     */
    private void displayDialogForEditingRecordLocation(final long recordId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.notice);
        dialog.setMessage(getText(R.string.map_edit_record_location));
        dialog.setNegativeButton(getText(R.string.no), (d, which) -> editPage(recordId, null));
        dialog.setPositiveButton(getText(R.string.yes), (d, which) -> editLocation(recordId));
        dialog.show();
    }

    /**
     * Enters location-pick mode and centres the map on the record's stored map value if there is
     * one, otherwise on the device location.
     */
    private void editLocation(long recordId) {
        Location location = LocationHelper.getInstance().getLocation();
        // Only existing records have a positive id with a stored value; the add button's -999
        // skips the lookup and keeps the device location.
        if (recordId > 0) {
            ZCDao dao = new ZCDaoImpl();
            // Reads the record's value for the first map-type element of the page; if that value
            // is not a ZCMap, the device location is kept.
            ZCDataField mapDataField = dao.getDataFieldForRecord(recordId,
                    dao.getElementForPageByDataType(mPageId, ZCTypes.ZC_TYPE_MAP)[0].getPrimaryKey());
            if (mapDataField != null) {
                dao.loadDataField(mapDataField);
                if (mapDataField.getValue() instanceof ZCMap)
                    location = ((ZCMap) mapDataField.getValue()).getLocation();
            }
        }
        // Zoom 19 is close enough to place a point precisely. Before the map is ready the zoom is
        // skipped, but pick mode and the selected id are still set.
        if (location != null && googleMapInstance != null)
            zoomToPosition(new LatLng(location.getLatitude(), location.getLongitude()), 19);
        changeMapViewState(MapViewState.SELECT_LOCATION);
        // onSelectLocation later sends this id, together with the camera centre, to the editor.
        mSelectedRecordId = recordId;
    }


    /**
     * Opens the editor for this page as a top-level record (both parent ids are 0), adding the
     * selected location as a string when one is given.
     */
    private void editPage(long recordId, ZCLocation latLng) {
        if (zcFormula == null) {
            zcFormula = ZCFormula.getInstance();
        }
        Intent in = new Intent(this, PageEditActivity.class);
        in.putExtra("PageId", mPageId);
        in.putExtra("ParentRecordId", 0L);
        in.putExtra("ParentElementId", 0L);
        in.putExtra("RecordId", recordId);
        if (latLng != null)
            in.putExtra("SelectedLocation", latLng.getLocationStr());
        try {
            // Declares an empty script object named after the page, so the editor's formulas can
            // refer to it. For a page named Site this runs "var Site = new Object();". If the
            // formula fails, the error is printed and only the ParentNamePath extra is left out;
            // the editor still opens.
            String parentNamePath = controller.getPage().getName();
            zcFormula.set(String.format(Locale.US, "var %s = new Object();", parentNamePath), true);
            in.putExtra("ParentNamePath", parentNamePath);
        } catch (ZCFormulaException e) {
            e.printStackTrace();
        }
        // Whatever the editor returns, onActivityResult redraws the markers.
        startActivityForResult(in, MapActivityRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws for any result code, so even a cancelled edit refreshes the markers.
        if (requestCode == MapActivityRequestCode) {
            if (mapController != null)
                mapController.refreshMap();
        }
    }

    /**
     * The map result arrives in onMapReady. Location updates start here and the cached fix is read
     * at once, so it may still be null.
     */
    private void initMapFragmentAndEnableLocation() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.googlemap);
        // If the layout has no map fragment, onMapReady never runs and mapController stays null;
        // the null checks elsewhere rely on that.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        LocationHelper.getInstance().locate(true);
        mLocation = LocationHelper.getInstance().getLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must be open before the controller and page loads below read from it.
        if (EMApplication.getInstance().getDatabaseHelper() == null)
            EMApplication.getInstance().openDatabase(true);
        zcFormula = ZCFormula.getInstance();
        // Defaults to -1 when the launching intent gives no page id.
        mPageId = super.getIntent().getLongExtra("PageId", -1);
        // Must exist before initializeToolbars, which reads the page label from it.
        controller = new PagesController(mPageId, 0, 0, null);
        initializeToolbars();
        // Only warns when location services are off; startup continues either way.
        if (!LocationHelper.isLocationEnabled(this))
            showEnableLocationDialog();
        // Request code 5 is matched in onRequestPermissionsResult. The map is set up either here,
        // when permission is already held, or there, once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION}, 5);
        else
            initMapFragmentAndEnableLocation();
    }

    /**
     * Themes the toolbars and wires the delete, list and add buttons. It runs again after a sync,
     * so page attributes are re-read.
     */
    private void initializeToolbars() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        Util.setToolBar(this, toolbar);
        Util.prepareSupportActionBar(this, controller.getPage().getLabel(), true);
        BottomAppBar bab = findViewById(R.id.bab_pages_map_activity);
        ImageView fabDelete = findViewById(R.id.bab_action_delete);
        // Loads a separate page object to read its dynamic attributes. parseBoolean treats only a
        // case-insensitive "true" as true, so any other value keeps the delete button visible.
        ZCPage zcPage = new ZCPage(mPageId);
        zcPage.load();
        Map<String, String> pageAttr = zcPage.getDynamicAttributesMap();
        if (pageAttr.containsKey("delete_records_button_disable")) {
            try {
                if (Boolean.parseBoolean(pageAttr.get("delete_records_button_disable")))
                    fabDelete.setVisibility(View.GONE);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        fabDelete.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt());
        fabDelete.setOnClickListener(v -> createDeleteRecordDialog());
        ImageView fabList = findViewById(R.id.bab_action_list);
        fabList.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt());
        fabList.setOnClickListener(v -> openListView());
        FloatingActionButton fab = findViewById(R.id.fab_pages_map_activity);
        fab.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt());
        // One enabled state mapped to the company base colour tints the add button, and the same
        // colour tints the bottom bar below.
        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}};
        int[] colors = new int[]{ZCCompanyInfo.getSharedCompanyInfo().getBaseColorInt()};
        fab.setBackgroundTintList(new ColorStateList(states, colors));
        // If the page allows location changes, a new record starts with a location pick; otherwise
        // the editor opens directly. Both paths use -999 for the new record.
        fab.setOnClickListener(v -> {
            if (controller.getPage().isLocationChangeAllowed())
                editLocation(-999);
            else
                editPage(-999, null);
        });
        DrawableCompat.setTint(bab.getBackground(), colors[0]);
    }

    /**
     * Switches to the list view of the same page, passes along the form name, and closes this map
     * so the two screens do not stack.
     */
    private void openListView() {
        Intent in = new Intent(getContext(), PagesActivity.class);
        in.putExtra("PageId", mPageId);
        in.putExtra("FormName", getIntent().getStringExtra("FormName"));
        startActivity(in);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_page_map_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.pages_map_activity;
    }

    @Override
    public void onDestroy() {
        // Dismisses any open loading dialog before the activity goes away, so no dialog stays
        // attached to a destroyed window.
        if (uiHelper != null)
            uiHelper.dismissLoadingDialog();
        if (mapController != null)
            mapController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for location updates that feed mLocation; onPause removes the listener.
        LocationHelper.getInstance().setLocationChangeListener(this);
        // Auto-sync runs only when the preference is on (its default comes from resources), the
        // page has records ready to send, and no sync dialog is already showing. The last check
        // stops a second sync starting on every resume.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("autoSync",
                        getResources().getBoolean(R.bool.prefs_default_auto_sync)) &&
                ZCDataRecord.getReadyDataRecordCountForPage(mPageId) > 0 &&
                getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment") == null) {
            syncDatabase();
        }
        // Restarts the location updates that onPause stopped.
        LocationHelper.getInstance().locate(true);
    }

    private void showEnableLocationDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getText(R.string.map_enable_location));
        dialog.setNegativeButton(R.string.button_ok,
                (d, which) -> d.dismiss());
        dialog.show();
    }

    private void syncDatabase() {
        // The idle timer stays stopped for the whole sync; after a cancel, the alert's OK restarts
        // it through code 101.
        mIdleTimeoutTimer.stopTimer();
        DialogFragment dialogFragment = new SyncDialogFragment();
        dialogFragment.setCancelable(false);
        // The tag is how updateSyncStatus, cancelSync and onResume find this dialog later.
        dialogFragment.show(getSupportFragmentManager(), "sync_dialog_fragment");
        mSyncHandler = new SyncHandler(false, syncViewModel, this);
        mSyncHandler.execute(this);
    }

    @Override
    public void updateSyncStatus(String message) {
        SyncDialogFragment syncDialogFragment = (SyncDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("sync_dialog_fragment");
        // Progress messages are dropped if the dialog is no longer present.
        if (syncDialogFragment != null) syncDialogFragment.setMessage(message);
    }

    @Override
    public void cancelSync() {
        SyncDialogFragment syncDialogFragment = (SyncDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("sync_dialog_fragment");
        if (syncDialogFragment != null)
            syncDialogFragment.setMessage(getString(R.string.cancel_sync));
        // Only a sync started by this activity can be cancelled; before the first sync the handler
        // is null.
        if (mSyncHandler != null)
            mSyncHandler.cancel(true);
    }

    @Override
    public void syncCompleted(@NonNull ArrayList<String> errors, @NonNull ArrayList<SyncMessage> updatedRecords) {
        super.syncCompleted(errors, updatedRecords);
        // Rebuilds the toolbars so the label and delete-button visibility come from the page as
        // reloaded after the sync.
        initializeToolbars();
        if (mapController != null)
            mapController.refreshMap();
    }

    @Override
    public void syncCancelled(@NonNull ArrayList<SyncMessage> errors) {
        super.syncCancelled(errors);
        if (mapController != null)
            mapController.refreshMap();
        // The next alert OK restarts the idle timer that syncDatabase stopped.
        mAlertConfirmation = 101;
    }

    @Override
    public void onRemoteWipe(@NonNull String email) {
        super.onRemoteWipe(email);
        // The next alert OK switches the user through Util.switchUser.
        mAlertConfirmation = 102;
    }

    @Override
    public void onAlertDialogOk() {
        // Any other code does nothing, so an OK on an unrelated alert has no side effect.
        switch (mAlertConfirmation) {
            case 101:
                mIdleTimeoutTimer.startTimer();
                break;
            case 102:
                Util.switchUser(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAlertDialogCancel() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both the listener and location updates while the screen is hidden; onResume
        // restores both.
        LocationHelper.getInstance().removeLocationChangeListener();
        LocationHelper.getInstance().stopUpdatingLocation();
    }

    /**
     * Zooms to a particular GeoPoint (Lat/long)
     *
     * @param geoPoint The Lat/long to which map will zoom to
     * @param zoomLevel The amount by which map will be zoomed
     */
    private void zoomToPosition(LatLng geoPoint, float zoomLevel) {
        // Animates, rather than jumps, to the target at the given zoom; callers make sure the map
        // exists first.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(geoPoint).zoom(zoomLevel).build();
        googleMapInstance.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Click handler for Home Button
     * The map will zoom to fit all record markers
     */
    public void onHomeClick(View view) {
        if (mapController != null) {
            ArrayList<ZCMapMarker> markerList = mapController.getMapMarkerList();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // With no markers nothing happens; LatLngBounds.Builder cannot build bounds without
            // points. The 45 pixel padding keeps the edge markers off the screen border.
            if (markerList.size() > 0) {
                for (ZCMapMarker marker : markerList) {
                    builder.include(marker.getPosition());
                }
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 45);
                googleMapInstance.moveCamera(cu);
                googleMapInstance.animateCamera(cu);
            }
        }
    }

    /**
     * Click handler for Current Location Button
     * The map will zoom to users current location
     */
    public void onCurrentLocationClick(View view) throws SecurityException {
        // Does nothing until onMapReady has stored the map.
        if (googleMapInstance == null)
            return;
        // The first press turns on the location layer and centres the map at zoom 15 on the cached
        // fix. Without a fix, the state stays off, so a later press tries again. A second press
        // turns the layer off.
        if (!myLocationStatus) {
            if (mLocation == null)
                return;
            googleMapInstance.setMyLocationEnabled(true);
            myLocationStatus = true;
            //Zoom to current location
            LatLng currentPosition = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(15);
            googleMapInstance.moveCamera(CameraUpdateFactory.newLatLng(currentPosition));
            googleMapInstance.animateCamera(zoomUpdate);
        }else {
            googleMapInstance.setMyLocationEnabled(false);
            myLocationStatus = false;
        }
    }

    /**
     * Click handler for Basemap Button
     * The map will change between Normal and Satellite views
     */
    public void onBasemapClick(View view){
        if (googleMapInstance == null)
            return;
        // Any type other than normal, including terrain or hybrid set elsewhere, goes back to
        // normal, so repeated presses alternate between normal and satellite.
        if (googleMapInstance.getMapType() == MAP_TYPE_NORMAL) {
            googleMapInstance.setMapType(MAP_TYPE_SATELLITE);
        } else {
            googleMapInstance.setMapType(MAP_TYPE_NORMAL);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map controller can only exist once the map does; until then every mapController null
        // check skips its work.
        googleMapInstance = googleMap;
        mapController = new ZCMapController(this, controller, googleMapInstance, mPageId);
        mapController.setUpdateRecordLocationListener(this);
        //Zoom out to entire US.
        zoomToPosition(new LatLng(37.09024, -95.712891),(float) 3.3);
        // The built-in location button is hidden, because onCurrentLocationClick provides its own
        // toggle.
        googleMapInstance.getUiSettings().setMapToolbarEnabled(true);
        googleMapInstance.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * Click handler for Priority Button
     * Opens up dialog to set Map priorities.
     */
    public void onPriorityClick(View view) {
        // The dialog edits a copy of the current priority list; changes take effect only when
        // onConfirmPriorityClick receives them.
        if (mapController != null) {
            MapPriorityDialog mapPriorityDialog = new MapPriorityDialog(this,
                    new ZCMapController.LocationPriorityList(mapController.getmLocationPriorityList()));
            mapPriorityDialog.setOnConfirmPriorityClickListener(this);
            mapPriorityDialog.show();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Maps the sync menu item to its white icon for the action bar helper.
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(R.id.activity_page_map_action_sync, R.drawable.ic_sync_white_32dp);
        Util.prepareActionBarMenuItems(this, menu, map);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public String getActionBarTitle() {
        return controller.getPage().getLabel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.activity_page_map_action_sync) {
            // After starting a sync, the item also falls through to the base handler.
            syncDatabase();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfirmPriorityClick(MapPriorityDialog dialog, ZCMapController.LocationPriorityList priorityList) {
        // Applies the confirmed order to the map, then saves it under "map_priority" for this
        // page.
        ZLog.d(TAG, "Confirm Favor: " + priorityList.toString());
        dialog.dismiss();
        if (mapController != null)
            mapController.setLocationPriorityList(priorityList);
        JsonArray mapPriority = new JsonArray();
        // Element priorities are stored by element name and are skipped when they have no element;
        // the created and modified location types are stored by enum name. For example, created
        // location followed by an element named Site is saved as ["CREATED_LOCATION","Site"].
        for (ZCMapController.LocationPriority priority : priorityList) {
            if (!priority.getType().equals(ZCMapController.LocationPriority.LocationPriorityType.CREATED_LOCATION) &&
                    !priority.getType().equals(ZCMapController.LocationPriority.LocationPriorityType.MODIFIED_LOCATION)) {
                if (priority.getElement() != null)
                    mapPriority.add(priority.getElement().getName());
            } else {
                mapPriority.add(priority.getType().name());
            }
        }
        new PageAttributePrefSaver(mPageId).savePreference("map_priority", mapPriority);
    }

    @Override
    public void updateRecordLocation(long recordId, boolean isEditable) {
        ZLog.d(TAG, "updateRecordLocation recordId = " + recordId + " isDraft = " + isEditable);
        if (mapController.mapMarkerDialog != null)
            mapController.mapMarkerDialog.dismiss();
        if (isEditable && controller.getPage().isLocationChangeAllowed())
            displayDialogForEditingRecordLocation(recordId);
        else editPage(recordId, null);
    }

    @Override
    public void onSelectLocation() {
        // The camera centre is the picked point. It goes to the editor with the remembered record
        // id, which is -999 when the pick started from the add button.
        CameraPosition position = googleMapInstance.getCameraPosition();
        LatLng cameraTarget = position.target;
        ZCLocation location = new ZCLocation(cameraTarget.latitude, cameraTarget.longitude);
        editPage(mSelectedRecordId, location);
        super.onSelectLocation();
    }

    @Override
    public Context getContext() {
        // The activity serves as its own context, for example when openListView builds its intent.
        return this;
    }

    @Override
    public void onLocationChange(Location location) {
        // Only caches the fix; the camera moves only when the user presses the current-location
        // button.
        mLocation = location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denial ends the map screen: a toast explains it and the page opens in list view instead.
        if (requestCode == 5) {
            // Request for location permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Set up the map and location updates.
                initMapFragmentAndEnableLocation();
            } else {
                // Permission request was denied.
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_LONG).show();
                openListView();
                finish();
            }
        }
    }
}
