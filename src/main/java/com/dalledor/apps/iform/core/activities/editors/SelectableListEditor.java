/*
 * Full-screen picker for an element's value: option list items for picklist and multiselect, the
 * element's assignable users for assign-to, or the stored values of another column for lookup.
 * onCreate takes the element, current value and controller from PageEditController's editing info,
 * builds the data list for the select type given in the intent, and hands it to the adapter with
 * the current selections. The adapter reports picks through itemsSelected, which turns them into
 * the value for that type; single-choice types save and close at once unless the element's
 * reference id disables it, while multiselect waits for the Done action. The search view filters
 * the adapter as the query changes.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity;
import com.dalledor.apps.iform.core.adapters.SelectableListAdapter;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.data.ZCOptionListItem;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.data.ZCUser;
import com.dalledor.apps.iform.core.interfaces.SelectedItemsListener;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.widget.PageEditController;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class SelectableListEditor extends IdleTimeoutActivity
        implements SelectedItemsListener
        , SearchView.OnQueryTextListener {

    // for intent extras
    public static final String ASSIGN_TO = "assign_to";
    public static final String LOOKUP = "lookup";
    public static final String PICKLIST = "picklist";
    public static final String MULTI_SELECT = "multiselect";
    /**
     * Intent extra key whose value is one of the four type constants; it decides how the list is
     * loaded, how picks become a value and how the current value is preselected.
     */
    public static final String SELECT_TYPE = "select_type";
    private RecyclerView mRecyclerView;
    private SelectableListAdapter mAdapter;

    private String mSelectType;
    private String mElementDescription;
    /**
     * True when the element's first reference id is "DISABLE_PICKLIST_CLOSE"; single picks then
     * only update mDataObject and wait for Done.
     */
    private boolean mDisablePickListClose = false;
    private ZCElement mElement;
    /**
     * Value being edited and later saved through the controller: a key value for picklist, a user
     * name for assign-to, a String for lookup and a map from key value to true for multiselect;
     * null after a deselect.
     */
    private Object mDataObject;
    private PageEditController mPageEditController;
    /**
     * Items handed to the adapter; their type depends on the select type.
     */
    private ArrayList<Object> mDataList;

    /**
     * Builds the preselected strings for each type. Picklist and lookup need a String, assign-to
     * needs a Long primary key or a user name, written as the key in decimal, and multiselect uses
     * the keys of a HashMap. Any other type or value preselects nothing.
     */
    private void setCurrentSelections(Object dataObject, String selectType) {
        ArrayList<String> currentSelections = new ArrayList<>();
        if (dataObject != null) {
            switch (selectType) {
                case PICKLIST:
                case LOOKUP:
                    if (dataObject instanceof String) {
                        currentSelections.add(dataObject.toString());
                    }
                    break;
                case ASSIGN_TO:
                    if (dataObject instanceof Long){
                        final long  userPk = (Long) dataObject;
                        currentSelections.add(String.valueOf(userPk));
                    } else if (dataObject instanceof String) {
                        // A pick saves the user name; it is turned back into the key here.
                        final long userPk = ZCUser.getUserIdByUserName((String) dataObject);
                        // A non-positive id preselects nothing.
                        if (userPk > 0)
                            currentSelections.add(String.valueOf(userPk));
                    }
                    break;
                case MULTI_SELECT:
                    if (dataObject instanceof HashMap) {
                        HashMap<String, Boolean> map = (HashMap<String, Boolean>) dataObject;

                        // preselect every key stored in the map
                        currentSelections = new ArrayList<>(map.size());
                        // get all keys
                        currentSelections.addAll(map.keySet());
                    }
                    break;
            }

            // The adapter is told only when something is preselected, with the element's option
            // list id passed alongside.
            if (currentSelections.size() > 0) {
                mAdapter.setInitialSelectionList(currentSelections,
                        mSelectType, mElement.getOptionListId());
            }
        }
    }

    @Override
    public void itemsSelected(SparseArray selections) {
        // mSelectType is fixed in onCreate, so every callback of this screen takes the same
        // branch.
        switch (mSelectType) {
            case PICKLIST: {
                ZCOptionListItem selectedItem = null;
                if (selections.size() > 0) {
                    // Single-choice types read only the first entry; an empty array is a deselect,
                    // stored as null but not saved.
                    selectedItem = (ZCOptionListItem) selections.valueAt(0);
                }
                if (selectedItem != null) {
                    mDataObject = selectedItem.getKeyValue();

                    if (!mDisablePickListClose) {
                        mPageEditController.saveObject(mDataObject, mElement.getPrimaryKey());
                        finish();
                    }

                } else {
                    mDataObject = null;
                }
                break;
            }
            case ASSIGN_TO: {
                ZCUser selectedItem = null;
                if (selections.size() > 0) {
                    selectedItem = (ZCUser) selections.valueAt(0);
                }
                if (selectedItem != null) {
                    // The user name, not the primary key, becomes the value.
                    mDataObject = selectedItem.getUserName();

                    if (!mDisablePickListClose) {
                        mPageEditController.saveObject(mDataObject, mElement.getPrimaryKey());
                        finish();
                    }

                } else {
                    mDataObject = null;
                }
                break;
            }
            case LOOKUP: {
                String selectedItem = null;

                if (selections.size() > 0) {
                    selectedItem = (String) selections.valueAt(0);
                }
                if (selectedItem != null) {
                    mDataObject = selectedItem;
                    if (!mDisablePickListClose) {
                        mPageEditController.saveObject(mDataObject, mElement.getPrimaryKey());
                        finish();
                    }
                } else {
                    mDataObject = null;
                }
                break;
            }
            case MULTI_SELECT: {
                // collect the selected key values into a new hash map
                HashMap<Object, Boolean> multiSelectMap = new HashMap<>();
                // The map is rebuilt from every current selection each time, so deselected items
                // drop out; nothing is saved until Done.
                for (int i = 0; i < selections.size(); i++) {
                    ZCOptionListItem item = (ZCOptionListItem) selections.valueAt(i);
                    multiSelectMap.put(item.getKeyValue(), true);
                }
                mDataObject = multiSelectMap;
                break;
            }

        }
        // Any selection change, of any type, restarts the idle timer.
        this.mIdleTimeoutTimer.startTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_selectable_list);

        Intent intent = getIntent();
        mElementDescription = intent.getStringExtra("description");
        mSelectType = intent.getStringExtra(SELECT_TYPE);

        // The element, value and controller come from PageEditController rather than the intent;
        // only the description, select type and lookup names arrive as extras.
        PageEditController.EditingInfo editingInfo = PageEditController.getEditingInfo();
        mElement = editingInfo.element;

        // The match is exact and case-sensitive; any other or missing reference id keeps single
        // picks closing the screen.
        if (mElement != null && mElement.getReferenceId1() != null) {
            mDisablePickListClose = mElement.getReferenceId1()
                    .equals("DISABLE_PICKLIST_CLOSE");
        }
        mDataObject = editingInfo.dataObject;
        mPageEditController = editingInfo.controller;

        // Without an element there is nothing to edit, so the screen closes before the toolbar or
        // list is set up.
        if (mElement == null) {
            finish();
            return;
        }
        //Setup the toolbar for this activity
        Util.setToolBar(this, (Toolbar) findViewById(R.id.toolbar));
        Util.prepareEditorActionBar(this, mElement, true);


        Timber.i("mSelectType: " + mSelectType);
        if (mSelectType.equals(MULTI_SELECT) || mSelectType.equals(PICKLIST)) {
            // The option list is invalidated and then loaded, so its items are read again each
            // time the editor opens.
            mElement.initializeOptionList();
            ZCOptionList optionList = mElement.getOptionList();
            mElement.getOptionList().invalidate();
            optionList.load();
            Timber.e("optionList size: " + optionList.getOptionListItemsArray().size());
            mDataList = new ArrayList<>(optionList.getOptionListItemsArray().size());
            for (ZCOptionListItem item : optionList.getOptionListItemsArray()) {
                mDataList.add(item.copyOptionListItem(item));
            }
        } else if (mSelectType.equals(ASSIGN_TO)) {
            mDataList = new ArrayList<>();
            mElement.loadActionOptionList();
            for (ZCUser user : mElement.getActionOptionList()) {
                // Each user is rebuilt from its primary key and loaded on its own, so the adapter
                // gets newly loaded ZCUser objects, not the element's list entries.
                ZCUser tempUser = new ZCUser(user.getPrimaryKey());
                tempUser.load();
                mDataList.add(tempUser);
            }
        } else if (mSelectType.equals(LOOKUP)) {
            String tableName = intent.getStringExtra("tableName");
            String columnName = intent.getStringExtra("columnName");
            // The table and column names from the intent resolve to a page id and then to the
            // element id within that page; the values recorded for that element become the
            // choices.
            long tablePk = ZCPage.getPageIdFromPageName(tableName);
            long columnPk = ZCElement.getElementIdFromElementName(columnName, tablePk);
            mDataList = ZCDataField.getValuesForLookupRecords(columnPk);
        }


        // Create the adapter for the selectable items
        mAdapter = new SelectableListAdapter(this, mDataList, mSelectType);

        setCurrentSelections(mDataObject, mSelectType);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView = findViewById(R.id.rv_list_select);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //DividerItemDecoration is a basic itemDecoration to draw a horizontal divider between list items
        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_element_editor_action_with_search, menu);

        MenuItem mi = menu.findItem(R.id.search);
        SearchView sv = (SearchView) mi.getActionView();
        sv.setOnQueryTextListener(this);
        // The search box opens expanded, and clearFocus keeps it from taking focus when the screen
        // appears.
        sv.setIconified(false);
        sv.clearFocus();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button goes back without saving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.activity_element_editor_action_done) {
            // Done saves mDataObject whatever the select type or close flag, including null after
            // a deselect.
            mPageEditController.saveObject(mDataObject, mElement.getPrimaryKey());
            finish();
            return true;
        }
        if (item.getItemId() == R.id.search) {
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Maps each menu item id to its icon for Util to apply.
        HashMap<Integer, Integer> hmap = new HashMap<>();
        hmap.put(R.id.activity_element_editor_action_done, R.drawable.action_bar_tick);
        hmap.put(R.id.search, R.drawable.action_bar_search);
        Util.prepareActionBarMenuItems(this, menu, hmap);

        return true;
    }

    /**
     * Submit and every text change both filter, so results follow typing and submit applies the
     * final query again.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filter the list by the query
        mAdapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filter the list by the query
        mAdapter.filter(newText);
        return true;
    }
}
