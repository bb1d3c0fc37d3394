/*
 * Backs a list view of options, each a map with a "label" string and a "key_value" object, showing
 * a checkbox per row or, in single-select mode, a radio button. The full list is kept, and
 * setQueryString builds a lowercase label filter of it; getCount, getItem and getView all read
 * that filtered subset. Selected key values are tracked apart from the rows, so a selection
 * survives filtering, and getView checks a row whenever its key value is in that list.
 * setIsSingleSelect must be called before rows are first inflated, because the choice between
 * checkbox and radio button is made only when a row view is created.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OptionListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;

    /**
     * The caller's list itself, never changed here; every filter pass rebuilds the shown rows from
     * it.
     */
    private ArrayList<HashMap<String, Object>> mOptionList = null;

    /**
     * The rows currently shown, either a fresh copy of mOptionList or the filter matches; every
     * position-based method indexes into this list.
     */
    private ArrayList<HashMap<String, Object>> mCurrentOptionList = null;

    /**
     * Key values of the selected options, matched with equals and kept independent of the current
     * filter.
     */
    private ArrayList<Object> mSelectedKeyValue;

    /**
     * Last applied query, already lowercase; it starts empty, so a first null or empty query
     * counts as unchanged.
     */
    private String mQueryString = "";

    private boolean mIsSingleSelect = false;

    public OptionListAdapter(Context context, ArrayList<HashMap<String, Object>> optionList) {
        super();
        mInflater = LayoutInflater.from(context);
        if (optionList == null) {
            optionList = new ArrayList<>();
        }
        mOptionList = optionList;
        mCurrentOptionList = new ArrayList<>(optionList);
        mSelectedKeyValue = new ArrayList<>();
    }

    /**
     * In single-select mode any earlier selection is dropped first, so the list holds only the new
     * key value; in multi-select mode the value is appended, even if it is already present.
     */
    public void addSelectedKeyValue(Object keyValue) {
        if (mIsSingleSelect) {
            if (mSelectedKeyValue.size() >= 1) {
                mSelectedKeyValue.clear();
            }
        }
        mSelectedKeyValue.add(keyValue);
    }

    @Override
    public int getCount() {
        return mCurrentOptionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCurrentOptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so the same option gets a different id once the
        // filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionListViewHolder holder;
        // A recycled row keeps the holder stored in its tag, so the control visibility chosen when
        // it was inflated stays for the life of that row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_editor_picklist_option, null);

            holder = new OptionListViewHolder();
            holder.mIcon = convertView.findViewById(R.id.picklist_option_icon_image_view);
            holder.mLabel = convertView.findViewById(R.id.picklist_option_icon_label_view);
            holder.mCheckBox = convertView.findViewById(R.id.picklist_option_icon_check_box);
            holder.mRadioButton = convertView.findViewById(R.id.picklist_option_icon_radio_button);
            if (mIsSingleSelect) {
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mRadioButton.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mRadioButton.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (OptionListViewHolder) convertView.getTag();
        }

        HashMap<String, Object> option = mCurrentOptionList.get(position);
        holder.mLabel.setText((String) option.get("label"));
        Object keyValue = option.get("key_value");
        // Both controls get the same checked state; only the visible one is seen.
        holder.mCheckBox.setChecked(mSelectedKeyValue.contains(keyValue));
        holder.mRadioButton.setChecked(mSelectedKeyValue.contains(keyValue));

        return convertView;
    }

    public void removeSelectedKeyValue(Object keyValue) {
        mSelectedKeyValue.remove(keyValue);
    }

    public void resetSelectedKeyValue() {
        mSelectedKeyValue.clear();
    }

    public void setIsSingleSelect(boolean isSingleSelect) {
        this.mIsSingleSelect = isSingleSelect;
    }

    public void setQueryString(String queryString) {
        String queryString_lowercase;
        if (queryString == null) {
            queryString_lowercase = "";
        } else {
            queryString_lowercase = queryString.toLowerCase();
        }

        if (mQueryString.equals(queryString_lowercase)) {
            //nothing changed - no need to make the list again
            return;
        }

        mQueryString = queryString_lowercase;

        // An empty query restores every option as a new copy, so later changes to the shown list
        // leave mOptionList untouched.
        if (mQueryString.isEmpty()) {
            mCurrentOptionList = new ArrayList<>(mOptionList);
        } else {
            // Substring match on the lowercase label: the query "ap" keeps "Apple" and "Grape" but
            // drops "Pear". No observer is notified here, so the view changes only after the
            // caller notifies the adapter.
            mCurrentOptionList = new ArrayList<>();
            for (int i = 0; i < mOptionList.size(); i++) {
                HashMap<String, Object> option = mOptionList.get(i);

                String lowercaseLabel = ((String) option.get("label")).toLowerCase();
                if (lowercaseLabel.contains(mQueryString)) {
                    mCurrentOptionList.add(option);
                }
            }
        }
    }

    public static class OptionListViewHolder {

        public ImageView mIcon;

        public TextView mLabel;

        public CheckBox mCheckBox;

        public RadioButton mRadioButton;

    }

}
