/*
 * Lists the stored records of one page and lets the user create, edit, copy, print, delete, search
 * and sync them. The page is either a top-level form or a subform under a parent record. onCreate
 * reads the launch extras, builds a PagesController and may open PageEditActivity at once instead
 * of showing the list. Before each editor launch, editPage seeds the shared ZCFormula JavaScript
 * state with the parent object or array slot named by the parent path. When the editor returns,
 * onActivityResult reloads records through the controller, refreshes the adapter and updates the
 * parent editor's PageEditController, then chains to another record or finishes. Sync runs through
 * SyncHandler behind a SyncDialogFragment, and mAlertConfirmation records which alert is showing
 * so onAlertDialogOk can react.
 */
package com.dalledor.apps.iform.core.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.adapters.PagesRecyclerAdapter;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment;
import com.dalledor.apps.iform.core.dialogFragments.DeleteRecordsDialogFragment;
import com.dalledor.apps.iform.core.dialogFragments.SyncDialogFragment;
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback;
import com.dalledor.apps.iform.core.interfaces.PagesListClickListener;
import com.dalledor.apps.iform.core.server.ISyncCallback;
import com.dalledor.apps.iform.core.server.SyncActivity;
import com.dalledor.apps.iform.core.server.SyncHandler;
import com.dalledor.apps.iform.core.syncreport.SyncMessage;
import com.dalledor.apps.iform.core.util.BlueThermHelper;
import com.dalledor.apps.iform.core.util.LocationHelper;
import com.dalledor.apps.iform.core.util.UIHelper;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.viewmodels.PagesViewModel;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.dalledor.apps.iform.core.widget.PagesController;
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements the alert, sync progress, sync cancel and search callbacks so that dialogs, the
 * SyncHandler and the SearchView all report back to this activity.
 */
public class PagesActivity extends SyncActivity
        implements AlertDialogCallback
                , ISyncCallback
                , SyncDialogFragment.CancelSyncCallback
                , SearchView.OnQueryTextListener
{
    /**
     * Loads, filters and copies this page's records. Its index 0 is the first record, which sits
     * at adapter position 1 because adapter position 0 holds the display-element header row.
     */
    private PagesController mController;

    /**
     * Request codes for startActivityForResult. CREATE_RECORD is used when the editor gets record
     * id -999, EDIT_RECORD otherwise; onActivityResult treats both the same way.
     */
    public static class PagesActivityRequest {
        public static final int CREATE_RECORD = 0;
        public static final int EDIT_RECORD = 1;
    }

    /**
     * Stored in mAlertConfirmation by syncCancelled so that onAlertDialogOk restarts the idle
     * timer once the user dismisses the sync alert.
     */
    public static final int ID_SYNC_CANCELLED = 101;

    /**
     * True when this list was opened from a record editor for a subform element. After every
     * change, the ViewModel's PageEditController is then given the new record count.
     */
    private boolean mIsEditor = false;
    /**
     * JavaScript expression for the parent object in ZCFormula. It is the page name for a
     * top-level page, or the path handed down by the parent editor for a subform.
     */
    private String mParentNamePath;
    /**
     * Identifies the alert currently shown: ID_SYNC_CANCELLED after a cancelled sync, 103 after a
     * delete problem, 102 after a remote wipe. onAlertDialogOk switches on it.
     */
    private int mAlertConfirmation;
    private long mPageId;
    /**
     * 0 marks a top-level page. A non-zero value makes this a subform list under that record,
     * which hides sync and map and keeps server-assigned records from being deleted.
     */
    private long mParentRecordId;
    private long mParentElementId;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * False for a subform that holds a single record; together with mIsDividedSubFormView it hides
     * the plus button once one record exists.
     */
    private boolean mIsMany = true;
    /**
     * When false, the list only passes through: the editor opens directly and this activity
     * finishes when the editor returns without a follow-up record.
     */
    private boolean mIsDividedSubFormView = true;
    /**
     * In batch mode, a RESULT_OK return from the editor opens the next record, or another new
     * record after a create.
     */
    private boolean mIsBatchMode = false;

    /**
     * Adapter position (header included) of the record the context menu acts on; copy and print
     * subtract one to get the controller index. At start it holds the AdapterPosition extra, -1
     * when absent.
     */
    private int recordPosition = 0;
    private SyncHandler mSyncHandler;
    /**
     * Keeps the parent's PageEditController and editing element across configuration changes, so
     * they are taken from PageEditController only once.
     */
    private PagesViewModel mPagesViewModel;
    private SearchView searchView;
    /**
     * Filter text passed to getFilteredItems each time adapter data is rebuilt; the empty string
     * lists every record.
     */
    private String searchQuery = "";
    private RecyclerView pageItems;
    private FloatingActionButton floatingActionButton;
    /**
     * Shared JavaScript state that editPage seeds with the parent object before each editor
     * launch.
     */
    private ZCFormula zcFormula;
    /**
     * Created lazily by the load and copy listeners and reused to show and dismiss the loading
     * dialog.
     */
    private UIHelper uiHelper;



    /**
     * Reads the launch extras, builds the controller, wires the views and then decides whether to
     * skip the list and open the editor straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_list);
        // Obtained first so the later check of the retained PageEditController sees values kept
        // from a previous instance.
        mPagesViewModel = new ViewModelProvider(this).get(PagesViewModel.class);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_record_list);
        searchView = findViewById(R.id.searchview);
        floatingActionButton = findViewById(R.id.fab_pages_activity);
        initializeSearchBars();

        // Opens the application database when no helper exists yet, before any page or record is
        // loaded below.
        if (EMApplication.getInstance().getDatabaseHelper() == null) {
            EMApplication.getInstance().openDatabase(true);
        }

        zcFormula = ZCFormula.getInstance();

        Intent intent = getIntent();

        // A missing PageId reads as -1; ParentRecordId and ParentElementId default to 0, which
        // means a top-level page.
        mPageId = intent.getLongExtra("PageId", -1);
        mParentRecordId = intent.getLongExtra("ParentRecordId", 0);
        mParentElementId = intent.getLongExtra("ParentElementId", 0);
        mIsEditor = intent.getBooleanExtra("IsEditor", false);
        mIsMany = intent.getBooleanExtra("IsSubFormMany", true);
        mIsDividedSubFormView = intent.getBooleanExtra("IsDividedSubFormView", true);
        recordPosition = intent.getIntExtra("AdapterPosition", -1);
        mIsBatchMode = intent.getBooleanExtra("IsBatchMode", false);
        // Only subforms take the path from the intent; a top-level page derives it from the page
        // name once the controller exists.
        mParentNamePath = (mParentRecordId == 0) ? null : intent.getStringExtra("ParentNamePath");

        Timber.d("mPageId: "                    + mPageId                   +
                    "\nmParentRecordId: "       + mParentRecordId           +
                    "\nmParentElementId: "      + mParentElementId          +
                    "\nmIsEditor: "             + mIsEditor                 +
                    "\nmIsMany: "               + mIsMany                   +
                    "\nmIsDividedSubFormView: " + mIsDividedSubFormView     +
                    "\nmParentNamePath: "       + mParentNamePath           +
                    "\nrecordPosition: "        + recordPosition);

        // The controller has to exist before the title bar, the toolbars and the start-up
        // decision, since each of them reads its page or its count.
        mController  = new PagesController(mPageId, mParentRecordId, mParentElementId, mParentNamePath);

        if (mParentRecordId == 0) {
            mParentNamePath = mController.getPage().getName();
        }

        setTitle(intent.getStringExtra("FormName"));
        // A URL action opens a given record right away with values carried in the intent, and it
        // suppresses the empty-page auto-create further down.
        boolean mIsURLAction = intent.getBooleanExtra("URLActionStatus", false);

        /* Open the record passed in by a URL action */
        if (mIsURLAction) {
            // -999 is the new-record marker, which makes the URL overload of editPage use the
            // CREATE_RECORD request code.
            Long recordId = intent.getLongExtra("RecordId", -999);
            HashMap<String, String> URLValueMap = (HashMap<String, String>) intent.getSerializableExtra("URLValue");
            editPage(mPageId, recordId, URLValueMap, mParentNamePath);
        }

        /* Setup RecyclerView for Adapter */
        initializeRecyclerView();

        /* Pull to refresh feature */
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Pulling down the list runs a full sync; the spinner is stopped in syncCompleted,
            // syncCancelled or handleSsoEvent.
            syncDatabase();
        });

        // Long clicks from the adapter call openContextMenu on this view, so onCreateContextMenu
        // builds the copy and print menu for recordPosition.
        registerForContextMenu(pageItems);

        // Runs only when the ViewModel holds nothing yet. After a rotation the retained controller
        // and element are kept, and the static editing info is not read again.
        if (mIsEditor
                && mPagesViewModel.getPageEditController() == null
                && mPagesViewModel.getEditingElement() == null) {
            PageEditController.EditingInfo info = PageEditController.getEditingInfo();
            mPagesViewModel.setPageEditController(info.controller);
            mPagesViewModel.setEditingElement(info.element);
        }

        /* Page ToolBar Action */
        initializeToolbars();

        //App background image
        ImageView listLayout = findViewById(R.id.list_background);
        // The company background bitmap is optional; without one the layout's own background
        // stays.
        Bitmap bgImg = ZCCompanyInfo.getSharedCompanyInfo().getAppBackground();

        if (bgImg != null)
            listLayout.setImageBitmap(bgImg);

        Timber.d("mIsMany: " + mIsMany +
                "\tmIsDividedSubFormView: " + mIsDividedSubFormView +
                "\trecordPosition: " + recordPosition);

        // Decides the first screen. No records and no URL action opens a new record. In editor
        // mode with mIsMany, recordPosition is an adapter position, so 3 opens controller item 2;
        // with no position, the combined view opens a new record. A single-record subform either
        // hides the plus button (divided view) or opens record 0.
        if (mController.getCount() == 0 && !mIsURLAction) {
            editPage(-1);
        } else if (mIsEditor) {
            if (mIsMany) {
                if (recordPosition > 0) {
                    editPage(recordPosition - 1);
                } else if (!mIsDividedSubFormView){
                    editPage(-1);
                }
            } else {
                if (mIsDividedSubFormView) {
                    updatePlusIconState(false);
                } else {
                    editPage(0);
                }
            }
        }

        // A divided single-record subform starts with the plus button hidden; deleting its only
        // record shows it again.
        if (mIsDividedSubFormView && !mIsMany) {
            updatePlusIconState(false);
        }
    }

    /**
     * The delete-selected mode is offered only when at least one row is checked in the adapter.
     */
    private void createDeleteRecordDialog() {
        showDeleteRecordDialog(getAdapter().getCheckedDataRecords().size() > 0);
    }

    /**
     * position is a controller index, one less than the adapter position, or -1 for a new record.
     * The method seeds ZCFormula for the parent and then launches PageEditActivity with the page,
     * parent and record ids.
     */
    private void editPage(int position) {
        Location location = LocationHelper.getInstance().getLocation();
        boolean isLocationAvailable = (location != null);

        if (!isLocationAvailable) {
            // Requests a location fix only when no location is cached yet.
            LocationHelper.getInstance().locate(false);
        }

        if (zcFormula == null) {
            zcFormula = ZCFormula.getInstance();
        }

        Intent intent = new Intent(this, PageEditActivity.class);
        intent.putExtra("Position", position);
        intent.putExtra("PageId", mPageId);
        intent.putExtra("ParentRecordId", mParentRecordId);
        intent.putExtra("ParentElementId", mParentElementId);

        long recordId;

        // -999 tells PageEditActivity to create a record and also selects the CREATE_RECORD
        // request code below.
        recordId = (position == -1) ? -999 : mController.getItemId(position);
        intent.putExtra("RecordId", recordId);

        int arrayIndex;
        // set javascript flag and store array value
        if (mParentRecordId == 0) {
            String mParentName = mController.getPage().getName();

            try
            {
                ZCFormula.clearJavascriptState();
                zcFormula.set(String.format(Locale.US, "var %s = new Object();", mParentName), true);
            }
            catch (ZCFormulaException e)
            {
                e.printStackTrace();
            }

            intent.putExtra("ParentNamePath", mParentName);
        } else {

            if (mParentNamePath != null) {

                // the first subform record starts a new array
                if (mController.getCount() == 0) {

                    try {
                        zcFormula.evalSaveState(String.format(Locale.US, "%s = new Array;", mParentNamePath));
                    }
                    catch (ZCFormulaException e) {
                        e.printStackTrace();
                    }
                }

                // New records take the next free slot; existing records use their list position
                // unless the record stores its own internal index. Example with path P: 2 records
                // and a new one gives P[2]; position 0 with internal index 4 gives P[4].
                arrayIndex = (position == -1) ? mController.getCount() : position;
                int localIndex = -1;
                if (position >= 0) {
                    ZCDataRecord record = mController.getItem(position);
                    record.load();
                    localIndex = record.getmInternalIndex();

                    Timber.d("pages activity array index = " + arrayIndex + " internal index = " + localIndex);
                }

                // A stored internal index wins over the list position, which keeps a record tied
                // to the same array slot after other records are removed or reordered.
                arrayIndex = (localIndex != -1) ? localIndex : arrayIndex;

                // Both branches build the same script. It creates the slot object only when that
                // slot is undefined, so values already in an existing slot are kept, and it
                // records the slot number in the parent path's index property.
                String namePath = (position == -1) ? String.format(Locale.US, "if (typeof %s[%d] == 'undefined') %s[%d] = new Object(); %s.index = %d;", mParentNamePath, arrayIndex, mParentNamePath, arrayIndex, mParentNamePath, arrayIndex) : String.format(Locale.US, "if (typeof %s[%d] == 'undefined') %s[%d] = new Object(); %s.index = %d;", mParentNamePath, arrayIndex, mParentNamePath, arrayIndex, mParentNamePath, arrayIndex);

                try {
                    zcFormula.set(namePath, true);
                }
                catch (ZCFormulaException e){
                    e.printStackTrace();
                }

                // The editor receives the slot expression, such as P[2], as its own parent path,
                // so nested subforms build their objects under it.
                String nameToSave = String.format(Locale.US, "%s[%d]", mParentNamePath, arrayIndex);

                intent.putExtra("ParentNamePath", nameToSave);
                intent.putExtra("isSubform", true);

                Timber.e("arrayIndex: " + arrayIndex);
            }
        }

        // Marks in the ViewModel that a record was opened from this list.
        mPagesViewModel.setLoadedRecord(true);

        // The request code follows recordId: -999 gives CREATE_RECORD, any other id gives
        // EDIT_RECORD.
        startActivityForResult(intent, (recordId != -999) ? PagesActivityRequest.EDIT_RECORD
                                                         : PagesActivityRequest.CREATE_RECORD);
    }

    //Opens the editor for a record passed in by a URL action
    private void editPage(Long pageId, Long recordId, HashMap<String, String> urlValueMap, String parentNamePath) {
        // Unlike the position-based overload, this one does not clear the JavaScript state and
        // sends no Position or parent ids; it declares the parent object and passes the URL values
        // through to the editor.
        if (zcFormula == null) {
            zcFormula = ZCFormula.getInstance();
        }

        Intent intent = new Intent(PagesActivity.this, PageEditActivity.class);
        intent.putExtra("PageId", pageId);
        intent.putExtra("RecordId", recordId);
        intent.putExtra("URLValue", urlValueMap);

        try
        {
            zcFormula.set(String.format(Locale.US, "var %s = new Object();", parentNamePath), true);
        }
        catch (ZCFormulaException e)
        {
            e.printStackTrace();
        }
        intent.putExtra("ParentNamePath", parentNamePath);
        startActivityForResult(intent, (recordId != -999) ? PagesActivityRequest.EDIT_RECORD
                : PagesActivityRequest.CREATE_RECORD);
    }

    /**
     * Builds the adapter from createAdapterData and gives it the screen width in pixels. The click
     * callbacks receive adapter positions that include the header row.
     */
    private void initializeRecyclerView() {
        pageItems = findViewById(R.id.rv_pages_activity);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        PagesRecyclerAdapter adapter = new PagesRecyclerAdapter(this,
                                                                createAdapterData(),
                                                                new PagesListClickListener() {
            @Override
            public void onRecordLongClicked(ZCDataRecord selectedRecord, int position) {
                // The raw adapter position is stored here, and copy and print subtract one later.
                recordPosition = position;
                openContextMenu(pageItems);
            }

            @Override
            public void onRecordClicked(ZCDataRecord selectedRecord, int position) {
                // Subtracts one for the header row, so tapping adapter position 3 edits controller
                // item 2.
                editPage(position - 1);
            }
        }, displayMetrics.widthPixels, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        pageItems.setLayoutManager(linearLayoutManager);
        pageItems.setAdapter(adapter);
    }

    /**
     * The search bar starts collapsed and without focus, and a tap expands it; text changes arrive
     * in onQueryTextChange.
     */
    private void initializeSearchBars() {
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(true);
        searchView.clearFocus();
        searchView.setOnClickListener(view -> searchView.setIconified(false));
        FrameLayout searchBarContainer = findViewById(R.id.search_container);
        ZCCompanyInfo info = ZCCompanyInfo.getNewSharedCompanyInfo();
        searchBarContainer.setBackgroundColor(info.getBaseColorInt());
    }

    /**
     * Also runs again after every completed sync, so the delete, map and plus listeners are
     * rebuilt against a freshly loaded ZCPage.
     */
    private void initializeToolbars() {
        Util.setToolBar(this, findViewById(R.id.toolbar));//activity_page_list.xml with searchbar.
        Util.prepareSupportActionBar(this, mController.getPage().getLabel(), true);//xml with back arrow

        final BottomAppBar toolbarBottom = findViewById(R.id.bab_pages_activity);
        ImageView pageDeleteButton = findViewById(R.id.bab_action_delete);

        // Loaded here because the dynamic attributes below and the page type read by the plus
        // button both come from the stored page.
        ZCPage page = new ZCPage(mPageId);
        page.load();
        Map<String, String> pageAttrs = page.getDynamicAttributesMap();
        // Hides delete only when the attribute parses as true; any other value leaves the button
        // visible.
        if (pageAttrs.containsKey("delete_records_button_disable")) {
            try {
                if (Boolean.parseBoolean(pageAttrs.get("delete_records_button_disable")))
                    pageDeleteButton.setVisibility(View.GONE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        pageDeleteButton.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt());

        pageDeleteButton.setOnClickListener(view -> {
                    // An item count of 1 means only the header row exists, so there is nothing to
                    // delete.
                    if (getAdapter().getItemCount() == 1) {
                        Toast.makeText(getContext(), R.string.no_records_to_delete, Toast.LENGTH_LONG).show();
                    } else {
                        createDeleteRecordDialog();
                    }
                }
        );

        ImageView pageMapButton = findViewById(R.id.bab_action_map);

        // The map exists only for top-level pages. Opening it finishes this activity, so the map
        // screen replaces the list.
        if (mParentRecordId == 0){
            pageMapButton.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt());
            pageMapButton.setOnClickListener(view -> {
                if (Util.isNetworkAvailable(getContext())){
                    Intent intent = new Intent(getContext(), PagesMapActivity.class);
                    intent.putExtra("PageId", mPageId);
                    intent.putExtra("FormName", getIntent().getStringExtra("FormName"));
                    startActivity(intent);
                    // Finishing here removes the list from the back stack once the map screen is
                    // open.
                    finish();
                }else {
                    Util.displayToast(getContext(), getResources().getString(R.string.msg_map_requires_internet));
                }

            });
        }else {
            pageMapButton.setVisibility(View.INVISIBLE);
        }

        floatingActionButton.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt());
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ZCCompanyInfo.getSharedCompanyInfo().getBaseColorInt()));
        // Checks the rules at tap time: a single-submission page that already has a record, or a
        // disabled page, ignores the tap. Example: page type containing PAGETYPE_SINGLESUBMISSION
        // with adapter count 2 gives recordCount 1, so no new record opens.
        floatingActionButton.setOnClickListener(view -> {

            String pageType = page.getReferenceId1();
            PagesRecyclerAdapter adapter = getAdapter();
            boolean enablePlus = true;
            if (adapter != null) {
                // Subtracting the header row gives the number of records shown.
                int recordCount = adapter.getItemCount() - 1;
                //PAGETYPE_SINGLESUBMISSION
                boolean disablePlusIcon =  pageType != null && pageType.contains("PAGETYPE_SINGLESUBMISSION") && recordCount > 0;
                boolean pageDisabled = page.isDisabled();
                if (disablePlusIcon || pageDisabled ){
                    enablePlus = false;
                }
                Timber.d("isEnabled: " + enablePlus + "\trecordCount: " + recordCount);
            }

            if (enablePlus) {
                editPage(-1);
            }
        });

        //BottomBar Color on Page Activity Section
        int[] listToolColor = {ZCCompanyInfo.getSharedCompanyInfo().getBaseColorInt()};
        DrawableCompat.setTint(toolbarBottom.getBackground(), listToolColor[0]);

        //Search bar background color
        FrameLayout searchBarContainer = findViewById(R.id.search_container);
        ZCCompanyInfo info = ZCCompanyInfo.getNewSharedCompanyInfo();
        searchBarContainer.setBackgroundColor(info.getBaseColorInt());
    }

    /**
     * Opens the delete dialog, whose chosen mode decides which rows are collected. Deletion then
     * walks those rows, skips records whose primary key is -1, and reports failures together with
     * server-assigned subform records in one alert.
     */
    public void showDeleteRecordDialog(boolean deletingSelected) {
        DeleteRecordsDialogFragment deleteRecordDialogFragment = new DeleteRecordsDialogFragment();
        Bundle args = new Bundle();
        args.putLong("extra_page_id", mController.getPage().getPrimaryKey());
        args.putBoolean("extra_deleting_selected", deletingSelected);
        deleteRecordDialogFragment.setArguments(args);
        deleteRecordDialogFragment.setOnDeleteRecordClickListener((deleteMode, pageId) -> {
            PagesRecyclerAdapter adapter = getAdapter();
            int totalItemCount = adapter.getItemCount();
            List<ZCDataRecord> dataRecordsToDelete = new ArrayList<>();
            boolean copiedFromServer = false;

            switch(deleteMode) {
                // selected records
                case DeleteRecordsDialogFragment.ID_DELETE_SELECTED:
                    // Checked rows come from the adapter itself, so only the records currently
                    // shown and checked can be included.
                    dataRecordsToDelete.addAll(adapter.getCheckedDataRecords());
                    break;
                // uploaded records
                case DeleteRecordsDialogFragment.ID_DELETE_UPLOADED:
                    // Loops start at adapter position 1 to skip the header. Only records whose
                    // upload status is done and that are not drafts are kept.
                    for (int i = 1; i < totalItemCount; i++) {
                        ZCDataRecord dataRecord = adapter.getDataRecordAtPosition(i);
                        if (!(dataRecord.getUploadStatus() == ZCDataRecord.POSTUPLOADINDICATOR_DONE)
                            || dataRecord.isDraft()) {
                            continue;
                        }
                        dataRecordsToDelete.add(dataRecord);
                    }
                    break;
                // local drafts
                case DeleteRecordsDialogFragment.ID_DELETE_DRAFT:
                    for (int i = 1; i < totalItemCount; i++) {
                        ZCDataRecord dataRecord = adapter.getDataRecordAtPosition(i);
                        // Keeps only drafts that were not downloaded from the server, meaning
                        // records created on this device and never sent.
                        if (!(dataRecord.isDraft() & !dataRecord.isDownloadedFromServer())) {
                            continue;
                        }
                        dataRecordsToDelete.add(dataRecord);
                    }
                    break;
                // all records
                case DeleteRecordsDialogFragment.ID_DELETE_ALL:
                    // Every record row is collected; the header at position 0 is skipped.
                    for (int i = 1; i < totalItemCount; i++) {
                        dataRecordsToDelete.add(adapter.getDataRecordAtPosition(i));
                    }
                    break;
            }

            boolean isDeleteSucceeded = true;
            ZCDataRecord dataRecord;
            // Walks the collected records from the last to the first.
            ListIterator<ZCDataRecord> iterator = dataRecordsToDelete.listIterator(dataRecordsToDelete.size());

            while (iterator.hasPrevious()) {
                dataRecord = iterator.previous();
                // In a subform, a positive server id marks a record that came from the server. It
                // is left in place, and the user is told once deletion ends.
                if (mParentRecordId != 0) {
                    if (dataRecord.getServerId() > 0) {
                        copiedFromServer = true;
                        continue;
                    }
                    // A primary key of -1 marks a record with no stored row, so nothing is
                    // deleted. Subforms pass the parent path to deleteFromDatabase, while
                    // top-level pages pass null.
                    if (dataRecord.getPrimaryKey() != -1 && !dataRecord.deleteFromDatabase(mParentNamePath)) {
                        isDeleteSucceeded = false;
                    }
                } else {
                    if (dataRecord.getPrimaryKey() != -1 && !dataRecord.deleteFromDatabase(null)) {
                        isDeleteSucceeded = false;
                    }
                }
            }

            // Copied into effectively final locals so the refresh callback below can read the
            // outcome.
            boolean finalIsDeleteSucceeded = isDeleteSucceeded;
            boolean finalCopiedFromServer = copiedFromServer;
            // Reloads from storage first so the adapter count used in the callback reflects the
            // deletions.
            refreshInBackground(false, () -> {

                // A divided single-record subform that is now empty, after a delete that
                // succeeded, shows its plus button again.
                if (mIsDividedSubFormView && !mIsMany && (adapter.getItemCount() - 1) == 0 && finalIsDeleteSucceeded) {
                    updatePlusIconState(true);
                }

                // Passes the new record count for the edited element back to the parent editor's
                // controller.
                if (mIsEditor
                        && mPagesViewModel.getPageEditController() != null
                        && mPagesViewModel.getEditingElement() != null) {
                    mPagesViewModel.getPageEditController().saveObject(adapter.getItemCount() - 1,
                                                                       mPagesViewModel.getEditingElement().getPrimaryKey());
                }

                // Builds one message with a line for each problem, separated by a newline when
                // both apply.
                if (!finalIsDeleteSucceeded || finalCopiedFromServer) {
                    StringBuilder messageBuilder = new StringBuilder();
                    String newline = "";

                    if (!finalIsDeleteSucceeded) {
                        messageBuilder.append(getString(R.string.record_delete_failure));
                        newline = "\n";
                    }
                    if (finalCopiedFromServer){
                        messageBuilder.append(newline).append(getString(R.string.assigned_subform_record_delete_failure));
                    }
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                    alertDialogFragment.setCancelable(false);
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("show_cancel_button_key", false);
                    arguments.putString("alert_fragment_message_key", messageBuilder.toString());
                    alertDialogFragment.setArguments(arguments);
                    alertDialogFragment.show(getSupportFragmentManager(), "alert_dialog_fragment");
                    // 103 makes onAlertDialogOk restart the idle timer once the user dismisses
                    // this alert.
                    mAlertConfirmation = 103;
                }
            });
        });

        deleteRecordDialogFragment.show(getSupportFragmentManager(), "delete_record_dialog_fragment");
    }

    /**
     * Position 0 holds the display-element list as a single entry (the header row), and the
     * filtered records follow. Three matching records therefore give four entries, and adapter
     * count minus one equals the record count.
     */
    private List<Object> createAdapterData() {
        List<Object> data = new ArrayList<>();
        // The element array is wrapped as one List entry rather than spread out, so the header
        // occupies exactly one position.
        data.add(Arrays.asList(mController.getDisplayElementList()));
        data.addAll(Arrays.asList(mController.getFilteredItems(searchQuery)));
        return data;
    }

    /**
     * Stops the idle timer for the duration of the sync and shows a non-cancelable progress
     * dialog. It then locks the current orientation so the screen cannot rotate mid-sync, and runs
     * SyncHandler, which reports through the ISyncCallback methods below.
     */
    private void syncDatabase() {
        mIdleTimeoutTimer.stopTimer();
        DialogFragment syncFragment = new SyncDialogFragment();
        syncFragment.setCancelable(false);
        syncFragment.show(getSupportFragmentManager(), "sync_dialog_fragment");
        mSyncHandler = new SyncHandler(false, syncViewModel, this);

        // The orientation lock is released in onAlertDialogOk.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Passes this activity as the callback for progress and results.
        mSyncHandler.execute(this);
    }

    /**
     * Unlike updatePlusIconState, which changes visibility, this enables or disables the plus
     * button. It uses the same single-submission and disabled-page rules as the click handler;
     * with no adapter the button stays enabled. It runs in onResume and after each refresh.
     */
    private void togglePlusIcon(){

        ZCPage page = new ZCPage(mPageId);
        page.load();
        String pageType = page.getReferenceId1();
        PagesRecyclerAdapter adapter = getAdapter();
        boolean enablePlus = true;
        if (adapter != null) {
            int recordCount = adapter.getItemCount() - 1;
            //PAGETYPE_SINGLESUBMISSION
            boolean disablePlusIcon =  pageType != null && pageType.contains("PAGETYPE_SINGLESUBMISSION") && recordCount > 0;
            boolean pageDisabled = page.isDisabled();
            if (disablePlusIcon || pageDisabled ){
                enablePlus = false;
            }
            Timber.d("isEnabled: " + enablePlus + "\trecordCount: " + recordCount);
        }

        floatingActionButton.setEnabled(enablePlus);


    }
    /**
     * The sync item is shown only for top-level pages; subform lists are synced through their
     * parent.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        HashMap menuItems = new HashMap<Integer, Integer>();
        menuItems.put(R.id.activity_page_list_action_sync, R.drawable.ic_sync_white_32dp);
        Util.prepareActionBarMenuItems(this, menu, menuItems);
        // Toggles visibility on each menu preparation, so the item stays consistent with
        // mParentRecordId.
        menu.findItem(R.id.activity_page_list_action_sync).setVisible(mParentRecordId == 0);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home acts as back. Sync starts the same flow as pull-to-refresh and also shows the refresh
     * spinner.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.activity_page_list_action_sync) {
            syncDatabase();
            // Shows the refresh spinner so the pull indicator matches the running sync; the sync
            // callbacks clear it.
            mSwipeRefreshLayout.setRefreshing(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_page_list_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the spinner and reloads without clearing the search. Setting ID_SYNC_CANCELLED makes
     * the alert's OK button restart the idle timer.
     */
    @Override
    public void syncCancelled(ArrayList<SyncMessage> syncMessages) {
        super.syncCancelled(syncMessages);
        mSwipeRefreshLayout.setRefreshing(false);
        refreshInBackground(false, null);
        mAlertConfirmation = ID_SYNC_CANCELLED;
    }

    /**
     * Toolbars are rebuilt before the reload so the delete button and page rules use the page data
     * the sync may have changed.
     */
    @Override
    public void syncCompleted(@NonNull ArrayList<String> syncMessages, @NonNull ArrayList<SyncMessage> syncMessageResponseMessages) {
        super.syncCompleted(syncMessages, syncMessageResponseMessages);
        mSwipeRefreshLayout.setRefreshing(false);
        // Rebuilds listeners and colours from the page as stored after the sync.
        initializeToolbars();
        refreshInBackground(false, null);
    }

    /**
     * The sync dialog may already be dismissed, in which case the status message is dropped.
     */
    @Override
    public void updateSyncStatus(String message) {
        final SyncDialogFragment syncDialog = (SyncDialogFragment) getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment");
        if (syncDialog != null) {
            syncDialog.setMessage(message);
        }
    }

    /**
     * Supplies this activity as the Context for the sync and listener interfaces.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Releases the orientation lock taken in syncDatabase. A cancelled sync or a delete alert
     * (103) restarts the idle timer, and a remote wipe (102) switches user.
     */
    @Override
    public void onAlertDialogOk() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        switch (mAlertConfirmation) {
            case ID_SYNC_CANCELLED:
            case 103:
                mIdleTimeoutTimer.startTimer();
                break;
            case 102:
                Util.switchUser(this);
                break;
        }
    }

    @Override
    public void onAlertDialogCancel() {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the cancelling message in the sync dialog if it is still present, then asks the
     * handler to cancel when a sync has been started.
     */
    @Override
    public void cancelSync() {
        SyncDialogFragment fragment = (SyncDialogFragment) getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment");
        if (fragment != null) {
            fragment.setMessage(getString(R.string.cancel_sync));
        }
        if (mSyncHandler != null) {
            mSyncHandler.cancel(true);
        }
    }

    /**
     * Every return from the editor reloads records. The search is cleared, the list is refreshed
     * (divided view only) and the parent editor is updated. With no records left the activity
     * finishes; otherwise batch mode, the result code and the returned Position decide what opens
     * next.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mController.executeLoadRecordTasks(this, new PagesController.LoadDataListener() {

            @Override
            public void onDataLoadCompleted() {
                // The search is reset so the list shows every record, including the one just
                // saved.
                searchView.setQuery("", false);
                searchQuery = "";
                searchView.setIconified(true);
                searchView.clearFocus();

                int recordCount = 0;
                // Only the divided view shows a list; the combined view counts the fresh data
                // directly, since its list stays hidden.
                if (mIsDividedSubFormView) {
                    PagesRecyclerAdapter adapter = getAdapter();
                    if (adapter != null) {
                        refreshAdapter(adapter);
                        if (mIsDividedSubFormView && !mIsMany) {
                            if (adapter != null && (adapter.getItemCount() - 1) > 0) {
                                updatePlusIconState(false);
                            }
                        }
                        recordCount = adapter.getItemCount() - 1;
                    }
                } else {
                    // Subtracts the header entry from the rebuilt data to get the record count.
                    recordCount = createAdapterData().size() - 1;
                }

                Timber.e("We are coming back from Subform Editor (recordCount): " + recordCount);
                Timber.e("======Recall assignSPT========");
                // Runs on every return whenever a parent editor is retained, whether or not
                // records exist.
                if (mPagesViewModel.getPageEditController() != null) {
                    mPagesViewModel.getPageEditController().assignSPT();
                }

                if (mIsEditor
                        && mPagesViewModel.getPageEditController() != null
                        && mPagesViewModel.getEditingElement() != null) {
                    // Only a non-empty result is passed to the parent editor.
                    if (recordCount > 0) {
                        mPagesViewModel.getPageEditController().saveObject(recordCount, mPagesViewModel.getEditingElement().getPrimaryKey());
                    }
                }

                // Dismisses the dialog shown in onDataLoadStarted below.
                uiHelper.dismissLoadingDialog();
                if (recordCount == 0) {
                    finish();
                } else if (mIsBatchMode) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            // The default -2 matches neither branch, so a result without Position
                            // opens nothing. After a create (-1) another new record opens;
                            // otherwise the next record opens while one remains. For example, with
                            // recordCount 3, lastPosition 1 opens 2 and lastPosition 2 opens
                            // nothing.
                            int lastPosition = data.getIntExtra("Position", -2);

                            if (lastPosition == -1) {
                                editPage(-1);
                            } else if (lastPosition >= 0 && lastPosition < (recordCount - 1)) {
                                editPage(lastPosition + 1);
                            }

                            Timber.e("recordCount: " + recordCount + "\tlastPosition: " + lastPosition);
                            break;
                        // RESULT_FIRST_USER closes the combined view and leaves a divided list in
                        // place.
                        case Activity.RESULT_FIRST_USER:
                            if (!mIsDividedSubFormView) {
                                finish();
                            }
                            break;
                    }
                } else {
                    // Outside batch mode, the combined view closes after each edit, returning to
                    // the parent editor.
                    if (!mIsDividedSubFormView)
                        finish();
                }
            }

            // Creates the helper on first use, since this can run before any other loading dialog
            // was shown.
            @Override
            public void onDataLoadStarted() {
                if (uiHelper == null) {
                    uiHelper = new UIHelper(PagesActivity.this);
                }
                uiHelper.showLoadingDialog(getString(R.string.load_record));

                // Keeps the list hidden in the combined view while records load.
                if (!mIsDividedSubFormView) {
                    pageItems.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Stops the refresh spinner after the inherited SSO handling.
     */
    @Override
    public void handleSsoEvent(boolean setRefresh) {
        super.handleSsoEvent(setRefresh);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Copy is offered only when the build allows it, the page is not single-submission, and the
     * list is not a divided single-record subform already holding a record; otherwise the menu
     * without copy is used.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        boolean isSubFormView = false;

        boolean copyAbility =  getResources().getBoolean(R.bool.prefs_can_copy_record);

        if (mIsDividedSubFormView) {
            if (!mIsMany) {
                PagesRecyclerAdapter adapter = getAdapter();
                // Subtracting the header row, any record here means the single allowed record
                // already exists.
                if ((adapter.getItemCount() - 1) > 0) {
                    isSubFormView = true;
                }
            }
        }

        // Reloads the page to read its type, because only a single-submission page loses the copy
        // item.
        if (copyAbility && !isSubFormView) {
            ZCPage page = new ZCPage(mPageId);
            page.load();
            String pageType = page.getReferenceId1();
            boolean disablePlusIcon =  pageType != null && pageType.contains("PAGETYPE_SINGLESUBMISSION");
            if (!disablePlusIcon){
                inflater.inflate(R.menu.page_item, menu);
            }else {
                inflater.inflate(R.menu.page_item_no_copy, menu);
            }
        } else {
            inflater.inflate(R.menu.page_item_no_copy, menu);
        }
    }

    /**
     * Copy duplicates controller item recordPosition - 1 and then refreshes the list and the
     * parent editor. Print opens the printer dialog when Bluetooth is available.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        PagesRecyclerAdapter adapter = getAdapter();
        boolean isCopyEnabled = true;

        if (menuItemId == R.id.copy) {
            if (mIsDividedSubFormView) {
                if (!mIsMany) {
                    if (adapter != null && (adapter.getItemCount() - 1) > 0) {
                        isCopyEnabled = false;
                    }
                }
            }
            // recordPosition 0 is the header row, so copy needs a position of at least 1.
            if (adapter != null && isCopyEnabled && recordPosition > 0) {
                mController.executeDuplicateRecordTasks(this, recordPosition - 1, new PagesController.CopyDataListener() {
                    @Override
                    public void onDataCopyStarted() {
                        if (uiHelper == null) {
                            uiHelper = new UIHelper(PagesActivity.this);
                        }
                        uiHelper.showLoadingDialog(getString(R.string.copy_record));
                    }

                    @Override
                    public void onDataCopyCompleted() {
                        // The reload runs before the parent editor is updated, so the count it
                        // receives includes the copy.
                        refreshInBackground(false, () -> {
                            if (mIsEditor
                                    && mPagesViewModel.getPageEditController() != null
                                    && mPagesViewModel.getEditingElement() != null) {
                                mPagesViewModel.getPageEditController().saveObject(adapter.getItemCount() - 1,
                                        mPagesViewModel.getEditingElement().getPrimaryKey());
                            }
                        });
                    }
                });
            }
        } else if (menuItemId == R.id.print) {
            if (BlueThermHelper.hasBluetooth(this)) {
                openPrintDialog();
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Passes the stored id of the long-clicked record to the Zebra print dialog. recordPosition 0,
     * the header row, opens nothing.
     */
    public void openPrintDialog() {
        if (recordPosition > 0) {
            mController.getItemId(recordPosition-1);
            ZebraPrintDialogFragment omsDevicesDialogFragment = new ZebraPrintDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("record_id", mController.getItemId(recordPosition-1));
            omsDevicesDialogFragment.setArguments(bundle);
            omsDevicesDialogFragment.setCancelable(false);
            omsDevicesDialogFragment.show(getSupportFragmentManager(), "zebra_print_dialog_fragment");
        }
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Each text change rebuilds the adapter data from the controller's records with the new
     * filter, without reloading from storage.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        PagesRecyclerAdapter adapter = getAdapter();
        if (adapter != null) {
            refreshAdapter(adapter);
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Auto-syncs when the preference is on, this page has records ready to send, and no sync
     * dialog is already showing, which keeps a resumed activity from starting a second sync.
     */
    @Override
    public void onResume() {
        super.onResume();
        // auto sync when enabled and ready records exist for this page
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("autoSync", getResources().getBoolean(R.bool.prefs_default_auto_sync))
                && ZCDataRecord.getReadyDataRecordCountForPage(mPageId) > 0
                && getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment") == null) {
            syncDatabase();
        }
        // Re-applies the plus-button rules each time the screen returns to the foreground.
        togglePlusIcon();
    }

    /**
     * Stops location updates that editPage may have started.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocationHelper.getInstance().stopUpdatingLocation();
    }

    /**
     * Closes any loading dialog before the window goes away.
     */
    @Override
    public void onDestroy() {
        if (uiHelper != null) {
            uiHelper.dismissLoadingDialog();
        }
        super.onDestroy();
    }

    /**
     * 102 makes onAlertDialogOk switch user once the wipe alert is confirmed.
     */
    @Override
    public void onRemoteWipe(String reason) {
        super.onRemoteWipe(reason);
        mAlertConfirmation = 102;
    }

    /**
     * Once BLE permissions are granted, print resumes where the context menu left off; other
     * request codes go to the parent class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case BlueThermConnectionsActivity.RQ_BLE_PERMISSION:
                if (BlueThermHelper.isPermissionsGrantedSuccess(this, grantResults)) {
                    openPrintDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The adapter is attached in initializeRecyclerView; calls made before that would find no
     * adapter on the RecyclerView.
     */
    private PagesRecyclerAdapter getAdapter() {
        return ((PagesRecyclerAdapter) pageItems.getAdapter());
    }

    private void refreshAdapter(PagesRecyclerAdapter adapter) {
        adapter.setData(createAdapterData());
    }

    /**
     * Reloads records from storage through the controller, then refreshes the adapter and
     * plus-button state and finally calls listener. resetSearch false keeps the current filter
     * text.
     */
    private void refreshInBackground(boolean resetSearch, final PagesController.DataChangedListener listener) {
        mController.executeLoadRecordTasks(this, new PagesController.LoadDataListener(){
            @Override
            public void onDataLoadCompleted() {
                if (resetSearch) {
                    searchView.setQuery("", false);
                    searchQuery = "";
                    searchView.setIconified(true);
                    searchView.clearFocus();
                }

                PagesRecyclerAdapter adapter = getAdapter();
                if (adapter != null) {
                    refreshAdapter(adapter);
                    if (mIsDividedSubFormView && !mIsMany) {
                        if (adapter.getItemCount() - 1 > 0) {
                            updatePlusIconState(false);
                        }
                    }
                    togglePlusIcon();

                }
                if (listener != null) {
                    listener.onDataChanged();
                }
                uiHelper.dismissLoadingDialog();
            }

            @Override
            public void onDataLoadStarted() {
                if (uiHelper == null) {
                    uiHelper = new UIHelper(PagesActivity.this);
                }
                uiHelper.showLoadingDialog(getString(R.string.load_record));
            }
        });
    }


    /**
     * Controls visibility, while togglePlusIcon controls whether the button is enabled; a hidden
     * button stays hidden until this is called with true.
     */
    private void updatePlusIconState(boolean state) {
        floatingActionButton.setVisibility(state ? View.VISIBLE : View.GONE);
    }

}
