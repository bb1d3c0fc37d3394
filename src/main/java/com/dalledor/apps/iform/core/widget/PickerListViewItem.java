/*
 * Binds a spinner to the element's option list. mValues is kept parallel to the adapter labels, so
 * a spinner position maps straight to a stored key. Binding rebuilds the adapter and reselects the
 * stored value while the listener is detached. onItemSelected then saves, through the controller,
 * only positions that differ from the bound one.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCOptionList;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of a picklist element shown as a spinner (layout list_item_element_picklist). The first
 * entry is empty (no value); picking an option saves its key.
 */
public class PickerListViewItem extends ZCInlineEditListViewItem implements AdapterView.OnItemSelectedListener {

    protected Spinner mSpinner;
    protected final List<Object> mValues = new ArrayList<>();
    /**
     * Spinner position of the current value; 0 means no value or a value not among the keys.
     */
    private int mBoundPosition;

    public PickerListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mSpinner = (Spinner) findViewById(R.id.element_picklist);
    }

    /** Fills mValues (null first) and returns the labels shown for them. */
    protected List<String> loadChoices(ZCElement element) {
        List<String> labels = new ArrayList<>();
        mValues.clear();
        // Position 0 is the empty entry, so option i sits at spinner position i+1.
        mValues.add(null);
        labels.add("");
        element.initializeOptionList();
        ZCOptionList optionList = element.getOptionList();
        // Without an option list only the empty entry remains. names is read with the index range
        // of keys, so it must be at least as long.
        if (optionList != null && optionList.getKeyValueArray() != null) {
            String[] keys = optionList.getKeyValueArray();
            String[] names = optionList.getLabelArray();
            for (int i = 0; i < keys.length; i++) {
                mValues.add(keys[i]);
                labels.add(names[i]);
            }
        }
        return labels;
    }

    @Override
    public void setElementAndDataObject(ZCElement element, Object dataObject) {
        super.setElementAndDataObject(element, dataObject);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, loadChoices(element));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Detached while the adapter and selection change, so rebinding does not trigger a save.
        mSpinner.setOnItemSelectedListener(null);
        mSpinner.setAdapter(adapter);
        // indexOf gives -1 for a value not in the list, which falls back to the empty entry. For
        // example, a stored key at index 2 of keys gives position 3.
        mBoundPosition = Math.max(0, mValues.indexOf(dataObject));
        mSpinner.setSelection(mBoundPosition, false);
        mSpinner.setEnabled(!isReadOnly());
        mSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner also reports the selection set while binding; only a change is saved.
        if (position == mBoundPosition)
            return;
        mBoundPosition = position;
        // Choosing position 0 stores null, which clears the value.
        mDataObject = mValues.get(position);
        mController.saveObject(mDataObject, mElement.getPrimaryKey());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
