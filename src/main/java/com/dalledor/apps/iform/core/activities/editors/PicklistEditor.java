/*
 * Makes the option-list editor single-select. The data object holds at most one key value. A tap
 * on an item selects it, or clears it if it is already the value, and the visible rows are rebound
 * at once to show the change.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.dalledor.apps.iform.core.R;

import java.util.ArrayList;
import java.util.HashMap;

/* Single-select version of MultiselectEditor */

public class PicklistEditor extends MultiselectEditor {

    @Override
    public ArrayList<Object> getSelectedKeyValueList() {
        ArrayList<Object> result = new ArrayList<Object>();

        // Only a String data object counts as a selection; any other value yields an empty list.
        if (_dataObject instanceof String) {
            result.add(_dataObject);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        Object currentValue = _dataObject;

        Object newValue = mPicklistAdapter.getItem(position);
        HashMap<String, Object> newValueMap = (HashMap<String, Object>) newValue;

        Object newKeyValue = newValueMap.get("key_value");
        // Tapping the current value deselects it and leaves _dataObject null; any other tap stores
        // the new key value in its place.
        if (newKeyValue.equals(currentValue)) {
            mPicklistAdapter.removeSelectedKeyValue(newKeyValue);
            _dataObject = null;
        } else {
            mPicklistAdapter.addSelectedKeyValue(newKeyValue);
            _dataObject = newKeyValue;
        }

        int firstListItemPosition = mPicklist.getFirstVisiblePosition();
        int lastListItemPosition = mPicklist.getLastVisiblePosition();
        // Rebinds each on-screen row through getView with its existing child view, so checked
        // states update without a full refresh; for visible positions 5 to 9 the children are 0 to
        // 4.
        for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
            final View newItemView = mPicklist.getChildAt(i - firstListItemPosition);
            mPicklistAdapter.getView(i, newItemView, mPicklist);
        }
    }

    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {
        super.onLayoutInflated(stub, inflated);
        mPicklistAdapter.setIsSingleSelect(true);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_picklist;
    }

    @Override
    public void initializeDataObject() {
        if (!(_dataObject instanceof String)) {
            //the data object should hold only the selected key value
            _dataObject = null;
        }
    }
}
