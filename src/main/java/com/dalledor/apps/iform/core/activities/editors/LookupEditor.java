/*
 * Lets the user pick one record from a paged, searchable list to fill a lookup field on a form
 * page. onCreate reads the element, its current value and the controller from PageEditController's
 * static editing info. It then resolves the page named by the element's smartTblSearch, keeps the
 * page elements whose names appear in the smartTblSearchCol JSON array, and builds a LookupQuery.
 * initializeRecyclerView feeds a LookupViewModel's paged list into a LookupRecyclerAdapter, and
 * each search-text event rebuilds the query and re-observes that list. Row taps and confirmations
 * from LookupDialogFragment both go through saveSelection, which either hands a JsonObject to save
 * or clears a repeated selection.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.dalledor.apps.iform.core.LookupHelper;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity;
import com.dalledor.apps.iform.core.adapters.LookupRecyclerAdapter;
import com.dalledor.apps.iform.core.data.ZCDaoImpl;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.datasource.LookupQuery;
import com.dalledor.apps.iform.core.dialogFragments.LookupDialogFragment;
import com.dalledor.apps.iform.core.interfaces.LookupRecordClickListener;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.viewmodels.LookupViewModel;
import com.dalledor.apps.iform.core.viewmodels.LookupViewModelFactory;
import com.dalledor.apps.iform.core.widget.PageEditController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LookupEditor extends IdleTimeoutActivity implements LookupDialogFragment.LookupDialogCallback, SearchView.OnQueryTextListener {
    /**
     * The lookup element being edited; its primary key is the key under which save stores the
     * chosen value.
     */
    private ZCElement mElement;
    /**
     * Columns shown in each row, in the page's sort order rather than the order of the
     * smartTblSearchCol array.
     */
    private List<ZCElement> mDisplayElements;
    /**
     * Current value of the field; it is compared with newly built objects in saveSelection and set
     * to null when a selection is toggled off.
     */
    private Object mDataObject;
    private PageEditController mPageEditController;
    private LookupHelper mLookupHelper;
    private LookupViewModel mLookupViewModel;
    private LookupQuery mLookupQuery;
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_lookup);
        mLookupHelper = new LookupHelper(ZCFormula.getInstance(), new ZCDaoImpl());
        PageEditController.EditingInfo editingInfo = PageEditController.getEditingInfo();
        mElement = editingInfo.element;
        mDataObject = editingInfo.dataObject;
        mPageEditController = editingInfo.controller;

        // finish() does not end onCreate, so the return is needed to skip all view setup when no
        // element was provided.
        if (mElement == null) {
            finish();
            return;
        }

        Util.setToolBar(this, (Toolbar) findViewById(R.id.toolbar));
        Util.prepareEditorActionBar(this, mElement, true);
        // element.smartTblSearch holds the page that contains all the elements
        long pageId = ZCPage.getPageIdFromPageName(mElement.getSmartTblSearch());
        ZCElement[] elementList = ZCElement.getElementForPageBySortOrder(pageId);
        mDisplayElements = new ArrayList<>();
        List<Long> columnIndexes = new ArrayList<>();
        List<String> displayNameList = new ArrayList<>();
        // The insertion order of the LinkedHashMap keeps the columns in the page's sort order for
        // buildLookupQuery.
        Map<Long, String> pkColumnNamesMap = new LinkedHashMap<>(elementList.length); // element primary key -> element name
        Gson gson = new Gson();
        // smartTblSearchCol is parsed as a JSON array of element-name strings, because each entry
        // is read with getAsString below.
        JsonArray displayColumnNamesArray = gson.fromJson(mElement.getSmartTblSearchCol(), JsonArray.class);
        for (ZCElement element : elementList) {
            element.load();
            pkColumnNamesMap.put(element.getPrimaryKey(), element.getName());
            // Matching is by name. An element is added once for every matching array entry, so a
            // repeated name in the array gives a repeated column.
            for (JsonElement jsonElement : displayColumnNamesArray) {
                if (jsonElement.getAsString().equals(element.getName())) {
                    mDisplayElements.add(element);
                    displayNameList.add(element.getName());
                    columnIndexes.add(element.getPrimaryKey());
                }
            }
        }

        // The query gets every column name of the page plus the names chosen for display.
        mLookupQuery = mLookupHelper.buildLookupQuery(mElement.getPrimaryKey(), pkColumnNamesMap, displayNameList, pageId, mElement.getDynamicAttributesMap());

        // Read-only is evaluated once here and captured by the row click listener.
        initializeRecyclerView(mLookupQuery, columnIndexes, mLookupHelper.isReadOnly(mElement.getDynamicAttributesMap()));
    }

    /**
     * Builds the value object for a record. Keys are element labels when resolvedLookup is true,
     * which is the dialog display, and element names otherwise, which is the saved value. A null
     * record gives an empty object. For a "city" element labelled "City", the saved form is
     * {"server_record_id":…, "city":"…"}.
     */
    private JsonObject createJsonObjectFromDataRecord(ZCDataRecord dataRecord, List<ZCElement> displayElements, boolean resolvedLookup) {
        JsonObject jsonObject = new JsonObject();
        if (dataRecord != null) {
            // server_record_id is always written first; onEyeClick and the equality check in
            // saveSelection rely on it.
            jsonObject.addProperty("server_record_id", dataRecord.getServerId());
            for (ZCElement element : displayElements) {
                String jsonKeyString = resolvedLookup
                        ? element.getLabel()
                        : element.getName();

                ZCDataField dataField = dataRecord.getDataField(element.getPrimaryKey());

                if (dataField != null) {
                    dataField.load();
                    String displayData = element.getDisplayData(dataField.getValue(), element.shouldHideTyping(), element.getDynamicAttributesMap());
                    jsonObject.addProperty(jsonKeyString, displayData);
                } else {
                    // A missing field still gets its key with JsonNull, so objects for the same
                    // record compare equal in saveSelection.
                    jsonObject.add(jsonKeyString, JsonNull.INSTANCE);
                }
            }
        }

        return jsonObject;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_element_editor_search_only, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // So keyboard doesnt occupy entire screen
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // search view has a cross icon to close it the current search
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = searchView.findViewById(id);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text reaches onQueryTextChange, which turns the empty string into a
                // null search.
                searchView.setQuery("", true); // clear search view seachString
            }
        });
        // listener for selection of search item from search view and decide further action after item is selected.
        searchView.setOnQueryTextListener(this);
        // open search view by default when moving to search activity
        searchView.setIconified(false);
        // focus on search view
        searchView.clearFocus();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.search) {
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            return true;
        } else if (item.getItemId() == R.id.activity_element_editor_action_done) {
            // Saves the unchanged current value, then falls through to super instead of returning
            // true.
            save(mDataObject);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        HashMap<Integer, Integer> iconsMap = new HashMap<>();
        iconsMap.put(R.id.search, R.drawable.action_bar_search);
        iconsMap.put(R.id.activity_element_editor_action_done, R.drawable.action_bar_tick);

        Util.prepareActionBarMenuItems(this, menu, iconsMap);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String searchString) {
        // The progress bar stays visible until the adapter's ListChangeListener hides it.
        getProgressBar().setVisibility(View.VISIBLE);
        // An empty search string becomes null, so the query runs unfiltered.
        if (searchString.length() == 0)
            mLookupQuery.setSearchString(null);
        else
            mLookupQuery.setSearchString(searchString);

        // Observers on the current LiveData are removed before updateData, including the one added
        // in initializeRecyclerView. Otherwise the old observer would keep submitting lists
        // alongside the new one.
        mLookupViewModel.getRecordsPagedList().removeObservers(this);
        mLookupViewModel.updateData(mLookupQuery);
        mLookupViewModel.getRecordsPagedList().observe(this, new Observer<PagedList<ZCDataRecord>>() {
            @Override
            public void onChanged(PagedList<ZCDataRecord> dataRecordPagedList) {
                getAdapter().submitList(dataRecordPagedList);
            }
        });

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        getProgressBar().setVisibility(View.VISIBLE);
        // Unlike onQueryTextChange, an empty submitted query is passed through as-is rather than
        // mapped to null.
        mLookupQuery.setSearchString(query);
        mLookupViewModel.getRecordsPagedList().removeObservers(this);
        mLookupViewModel.updateData(mLookupQuery);
        mLookupViewModel.getRecordsPagedList().observe(this, new Observer<PagedList<ZCDataRecord>>() {
            @Override
            public void onChanged(PagedList<ZCDataRecord> dataRecordPagedList) {
                getAdapter().submitList(dataRecordPagedList);
            }
        });

        return true;
    }

    private void initializeRecyclerView(LookupQuery lookupQuery, List<Long> elementColumnIds, boolean readOnly) {
        mRecyclerView = findViewById(R.id.rv_lookup);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        DiffUtil.ItemCallback<ZCDataRecord> diffCallback = new DiffUtil.ItemCallback<ZCDataRecord>() {
            @Override
            public boolean areItemsTheSame(@NonNull ZCDataRecord oldItem, @NonNull ZCDataRecord newItem) {
                // Both checks compare only primary keys, so a record whose fields changed under
                // the same key is not rebound.
                return oldItem.getPrimaryKey() == newItem.getPrimaryKey();
            }

            @Override
            public boolean areContentsTheSame(@NonNull ZCDataRecord oldItem,
                                              @NonNull ZCDataRecord newItem) {
                return oldItem.getPrimaryKey() == newItem.getPrimaryKey();
            }
        };

        // The screen width in pixels is passed to the adapter along with the columns and the
        // current value.
        final LookupRecyclerAdapter lookupRecyclerAdapter = new LookupRecyclerAdapter(diffCallback, mDisplayElements, mDataObject, metrics.widthPixels, new LookupRecordClickListener() {
            @Override
            public void onEyeClick(final ZCDataRecord dataRecord, final int position) {
                final JsonObject selectedJsonObject = createJsonObjectFromDataRecord(dataRecord, mDisplayElements, true);
                // The tapped record counts as selected when its server_record_id equals the one in
                // mDataObject. The && order makes sure mDataObject is a JsonObject before
                // getAsLong is called on it.
                boolean isSelected = dataRecord != null && mDataObject != null
                        && mDataObject instanceof JsonObject
                        && selectedJsonObject.get("server_record_id").getAsLong() == ((JsonObject) mDataObject).get("server_record_id").getAsLong();
                // Removed only after the comparison above has used it.
                selectedJsonObject.remove("server_record_id"); // Don't display 'server_record_id'

                if (dataRecord != null) {
                    LookupDialogFragment lookupDialogFragment = new LookupDialogFragment();
                    Bundle data = new Bundle();
                    // serializeNulls keeps JsonNull columns in the string passed to the dialog, so
                    // empty fields still appear there.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    data.putString("extra_object", gson.toJson(selectedJsonObject));
                    data.putLong("extra_record_id", dataRecord.getPrimaryKey());
                    data.putBoolean("extra_read_only", mLookupHelper.isReadOnly(mElement.getDynamicAttributesMap()));
                    data.putInt("extra_position", position);
                    data.putBoolean("extra_is_selected", isSelected);

                    lookupDialogFragment.setArguments(data);
                    lookupDialogFragment.show(getSupportFragmentManager(), "lookup_dialog_fragment");
                }
            }

            @Override
            public void onRecordClick(ZCDataRecord dataRecord, int position) {
                // Uses the read-only flag captured when the list was set up.
                saveSelection(dataRecord, position, mDisplayElements, readOnly);
            }
        }, new LookupRecyclerAdapter.ListChangeListener() {
            @Override
            public void onListChanged() {
                getProgressBar().setVisibility(View.INVISIBLE);
            }
        });
        // ViewModelProviders reuses an existing LookupViewModel for this activity, so the
        // factory's query and columns apply only when none exists yet.
        mLookupViewModel = ViewModelProviders.of(this, new LookupViewModelFactory(lookupQuery, elementColumnIds)).get(LookupViewModel.class);
        mLookupViewModel.getRecordsPagedList().observe(this, new Observer<PagedList<ZCDataRecord>>() {
            @Override
            public void onChanged(@Nullable PagedList<ZCDataRecord> dataRecordPagedList) {
                lookupRecyclerAdapter.submitList(dataRecordPagedList);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(lookupRecyclerAdapter);
    }

    private void saveSelection(ZCDataRecord dataRecord, int position, List<ZCElement> displayElements, boolean readOnly) {
        // In read-only mode a tap changes nothing.
        if (readOnly)
            return;

        JsonObject objectToSave = createJsonObjectFromDataRecord(dataRecord, displayElements, false);
        // Tapping the record that already holds the value toggles it off. mDataObject becomes null
        // and the row is deselected, and nothing is saved or finished.
        if (!objectToSave.equals(mDataObject)) {
            save(objectToSave);
        } else {
            mDataObject = null;
            getAdapter().clearSelection(position);
        }
    }

    private void save(Object data) {
        // On an informative page nothing is saved and the activity stays open.
        if (!mPageEditController.getPage().isInformative()) {
            // The value is stored under the lookup element's key before the editor closes.
            mPageEditController.saveObject(data, mElement.getPrimaryKey());
            finish();
        }
    }

    private LookupRecyclerAdapter getAdapter() {
        return (LookupRecyclerAdapter) mRecyclerView.getAdapter();
    }

    @Override
    public void onLookupSelection(ZCDataRecord dataRecord, int position) {
        // Unlike row taps, read-only is re-evaluated from the element's attributes on each dialog
        // selection.
        saveSelection(dataRecord, position, mDisplayElements, mLookupHelper.isReadOnly(mElement.getDynamicAttributesMap()));
    }

    private ProgressBar getProgressBar() {
        // Looked up on every call rather than cached in a field.
        return findViewById(R.id.pg_lookup_editor);
    }
}
