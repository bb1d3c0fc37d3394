/*
 * A RecyclerView adapter that shows a searchable list of choices (option list items, users or
 * plain strings) either as single-choice radio rows or as multi-choice checkbox rows. After each
 * row tap it reports the current selection to the hosting context through SelectedItemsListener.
 * The constructor snapshots the list so that filter can rebuild the shown list in place from it.
 * The selection lives in one SparseArray that setInitialSelectionList seeds and that binding and
 * both click handlers read and rewrite. Option items and users carry their own selected flag,
 * which binding reads; plain strings are matched against the first selection entry.
 */
package com.dalledor.apps.iform.core.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.data.ZCOptionListItem;
import com.dalledor.apps.iform.core.data.ZCUser;
import com.dalledor.apps.iform.core.interfaces.SelectedItemsListener;
import com.dalledor.apps.iform.core.util.Util;

import java.util.ArrayList;

public class SelectableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type depends only on the adapter mode, never on the class of the item at a position.
     */
    private static final int ITEM_TYPE_PICKLIST = 1;
    private static final int ITEM_TYPE_MULTISELECT = 2;

    private Context mContext;
    /**
     * This is the list the caller passed in, and filter clears and refills it, so the caller's
     * list changes too.
     */
    private ArrayList<Object> mDataList;
    private SelectedItemsListener mListener;
    private boolean mIsMultiselect;
    /**
     * Holds the items as they were at construction and is the only source filter rebuilds from.
     */
    private ArrayList<Object> mDataListCopy;
    /**
     * Depending on the path, keys are sort orders, adapter positions or running counters, and
     * values are the selected objects; being raw, values are cast when read.
     */
    private SparseArray mSelectionList;

    public SelectableListAdapter(Context context, ArrayList<Object> list, String type) {
        mContext = context;
        // The context must implement SelectedItemsListener, or this cast throws
        // ClassCastException.
        mListener = (SelectedItemsListener) context;
        mDataList = list;
        mDataListCopy = new ArrayList<>(mDataList);
        // Any type other than "multiselect", such as "picklist", "assign_to" or "lookup", gives
        // radio rows.
        switch(type) {
            case "multiselect":
                mIsMultiselect = true;
                break;
            default:
                mIsMultiselect = false;
        }
        mSelectionList = new SparseArray();
    }

    /**
     * Scans every key and returns -1 when the selection is empty, so the next key handed out is 0;
     * with keys {2, 5} it returns 5 and the next key is 6.
     */
    private int getLargestKey() {
        int maxKey = -1;

        for(int i = 0; i < mSelectionList.size(); i++) {
            int key = mSelectionList.keyAt(i);
            if(key > maxKey) maxKey = key;
        }

        return maxKey;
    }

    @Override
    public int getItemViewType(int position) {
        if(mIsMultiselect) return ITEM_TYPE_MULTISELECT;
        return ITEM_TYPE_PICKLIST;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        if(viewType == ITEM_TYPE_MULTISELECT) {
            view = inflater.inflate(R.layout.list_item_selectable_multiselect, parent, false);
            return new MultiselectViewHolder(view);
        }

        view = inflater.inflate(R.layout.list_item_selectable_list_picklist, parent, false);
        return new PickListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == ITEM_TYPE_MULTISELECT) {
            MultiselectViewHolder tHolder = (MultiselectViewHolder) holder;

            // In multiselect mode every element is cast to ZCOptionListItem, so the list must hold
            // only those.
            ZCOptionListItem item = (ZCOptionListItem) mDataList.get(position);
            boolean selected = item.getSelected();

            tHolder.label.setText(item.getLabel());
            byte[] iconBlob = item.getIconBlob();
            // INVISIBLE keeps the icon's space so labels stay aligned; a missing blob and a
            // drawable that comes back null are treated alike.
            if(iconBlob != null) {
                BitmapDrawable iconDrawable = Util.createDrawableFromBytes(mContext, iconBlob, "multiselect");
                if(iconDrawable != null) {
                    tHolder.icon.setVisibility(View.VISIBLE);
                    tHolder.icon.setImageDrawable(iconDrawable);
                } else {
                    tHolder.icon.setVisibility(View.INVISIBLE);
                }
            } else {
                tHolder.icon.setVisibility(View.INVISIBLE);
            }
            // The checkbox mirrors the item's own flag, not mSelectionList.
            tHolder.checkBox.setChecked(selected);
        } else {
            PickListViewHolder tHolder = (PickListViewHolder) holder;

            if(mDataList.get(position) instanceof ZCOptionListItem) {
                ZCOptionListItem item = (ZCOptionListItem) mDataList.get(position);
                boolean selected = item.getSelected();

                tHolder.label.setText(item.getLabel());
                byte[] iconBlob = item.getIconBlob();
                if(iconBlob != null) {
                    BitmapDrawable iconDrawable = Util.createDrawableFromBytes(mContext, iconBlob, "picklist");
                    if(iconDrawable != null) {
                        tHolder.icon.setVisibility(View.VISIBLE);
                        tHolder.icon.setImageDrawable(iconDrawable);
                    } else {
                        tHolder.icon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tHolder.icon.setVisibility(View.INVISIBLE);
                }
                tHolder.radioButton.setChecked(selected);
            } else if(mDataList.get(position) instanceof ZCUser) {
                ZCUser user = (ZCUser) mDataList.get(position);
                boolean selected = user.getSelected();

                tHolder.label.setText(user.getUserName());
                tHolder.icon.setVisibility(View.INVISIBLE);
                tHolder.radioButton.setChecked(selected);
            } else if(mDataList.get(position) instanceof String) {
                String selectedItem = (String) mDataList.get(position);
                String mItem = null;

                // Single-choice string rows compare only against the first selection entry, since
                // the string paths keep at most one.
                if(mSelectionList.size() > 0) mItem = (String) mSelectionList.valueAt(0);

                if (mItem != null && mItem.equals(selectedItem)) {
                    tHolder.radioButton.setChecked(true);
                } else {
                    tHolder.radioButton.setChecked(false);
                }

                // String rows never have icons, so GONE lets the label use the freed space.
                tHolder.icon.setVisibility(View.GONE);
                tHolder.label.setText((String) mDataList.get(position));
            }
        }
    }


    @Override
    public int getItemCount() {
        if(mDataList != null) return mDataList.size();
        return 0;
    }

    /**
     * Matching is a case-insensitive substring test on the label, user name or string; for example
     * "Ab" becomes "ab" and matches "Slab". Empty text restores every item, including any of other
     * classes, which a non-empty filter drops. The selection is left as it was.
     */
    public void filter(String text) {
        mDataList.clear();

        if(text.isEmpty()) {
            mDataList.addAll(mDataListCopy);
        } else {
            String filter = text.toLowerCase();
            for(Object listItem : mDataListCopy) {

                if(listItem instanceof ZCOptionListItem) {
                    if(((ZCOptionListItem) listItem).getLabel().toLowerCase().contains(filter)) {
                        mDataList.add(listItem);
                    }
                } else if(listItem instanceof ZCUser) {
                    if(((ZCUser) listItem).getUserName().toLowerCase().contains(filter)) {
                        mDataList.add(listItem);
                    }
                } else if(listItem instanceof String) {
                    if(((String) listItem).toLowerCase().contains(filter)) {
                        mDataList.add(listItem);
                    }
                }
            }
        }

        // Any row's position may have moved, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Seeds the selection from stored values; the single-choice types read values.get(0), so the
     * list must not be empty for them. No notify method is called here, so rows already drawn are
     * not rebound by it.
     */
    public void setInitialSelectionList(ArrayList<String> values, String type, long fieldId) {
        switch(type) {
            case "picklist":
                // A null result means no option for this value under the field, and the value is
                // skipped.
                ZCOptionListItem picklistItem = ZCOptionList.getOptionListItem(fieldId, values.get(0));

                if(picklistItem != null) {
                    picklistItem.setSelected(true);

                    // contains and indexOf go by equals, and set puts the looked-up instance,
                    // whose flag was just set, into the list, because binding reads the flag from
                    // the list's own object.
                    if(mDataList.contains(picklistItem)) {
                        int idx = mDataList.indexOf(picklistItem);
                        mDataList.set(idx, picklistItem);
                    }

                    // Keyed by sort order, not position.
                    mSelectionList.put(picklistItem.getSortOder(), picklistItem);
                }

                break;
            case "assign_to":
                // Long.valueOf throws NumberFormatException on a non-numeric value; the user is
                // built from the id and loaded before it is compared with list entries.
                ZCUser item = new ZCUser(Long.valueOf(values.get(0)));
                item.load();
                item.setSelected(true);

                if(mDataList.contains(item)) {
                    int idx = mDataList.indexOf(item);
                    mDataList.set(idx, item);
                    // A user is recorded only when an equal one is in the list, keyed by its
                    // position.
                    mSelectionList.put(mDataList.indexOf(item), item);
                }

                break;
            case "lookup":
                if(mDataList.contains(values.get(0))) {
                    mSelectionList.put(mDataList.indexOf(values.get(0)), values.get(0));
                }

                break;
            case "multiselect":
                for(String value : values) {
                    // Each value is looked up on its own; values that share a sort order overwrite
                    // each other's entry.
                    ZCOptionListItem multiselectItem = ZCOptionList.getOptionListItem(fieldId, value);

                    if(multiselectItem != null) {
                        multiselectItem.setSelected(true);

                        if(mDataList.contains(multiselectItem)) {
                            int idx = mDataList.indexOf(multiselectItem);
                            mDataList.set(idx, multiselectItem);
                        }

                        mSelectionList.put(multiselectItem.getSortOder(), multiselectItem);
                    }
                }
        }
    }

    public class MultiselectViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView icon;
        TextView label;
        CheckBox checkBox;

        public MultiselectViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_multiselect_icon);
            label = (TextView) itemView.findViewById(R.id.tv_multiselect_label);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_multiselect);

            // The whole row is the click target, not only the checkbox.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ZCOptionListItem item = (ZCOptionListItem) mDataList.get(getAdapterPosition());
            // Removing any entry equal to the tapped item first means a reselected item gets a new
            // key and never appears twice.
            for(int i = 0; i < mSelectionList.size(); i++) {
                int key = mSelectionList.keyAt(i);
                ZCOptionListItem selectedItem = (ZCOptionListItem) mSelectionList.valueAt(i);
                if(item.equals(selectedItem)) {
                    mSelectionList.remove(key);
                    break;
                }
            }
            // The item's flag decides the toggle direction. Newly checked items get the largest
            // key plus one, so keys follow selection order: after picking A, B and C (keys 0, 1,
            // 2), unchecking and rechecking B gives it key 3, making the order A, C, B.
            if(item.getSelected()) {
                item.setSelected(false);
                checkBox.setChecked(false);
            } else {
                item.setSelected(true);
                checkBox.setChecked(true);
                mSelectionList.put(getLargestKey() + 1, item);
            }

            // The listener receives the adapter's own SparseArray, which later taps keep changing.
            mListener.itemsSelected(mSelectionList);
        }
    }

    public class PickListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView icon;
        TextView label;
        RadioButton radioButton;

        public PickListViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_picklist_icon);
            label = (TextView) itemView.findViewById(R.id.tv_picklist_label);
            radioButton = (RadioButton) itemView.findViewById(R.id.rb_picklist);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mDataList.get(getAdapterPosition()) instanceof ZCOptionListItem) {
                ZCOptionListItem listItem = (ZCOptionListItem) mDataList.get(getAdapterPosition());

                ZCOptionListItem item = null;
                // The first entry is taken as the previous single choice.
                if(mSelectionList.size() > 0) item = (ZCOptionListItem) mSelectionList.valueAt(0);

                // A different item was selected: clear its flag and redraw its row.
                if(item != null && !listItem.equals(item)) {
                    item.setSelected(false);
                    if(mDataList.indexOf(item) >= 0) notifyItemChanged(mDataList.indexOf(item));
                } else {
                    // Same item or nothing selected yet: start from an empty selection.
                    mSelectionList.clear();
                }

                // Tapping the selected row deselects it and leaves the selection empty. Otherwise
                // the map is cleared again, because the branch above kept the old entry. For
                // example, with A selected, tapping B unflags and redraws A and leaves only B,
                // keyed by its position.
                if(listItem.getSelected()) {
                    listItem.setSelected(false);
                    radioButton.setChecked(false);
                } else {
                    mSelectionList.clear();
                    listItem.setSelected(true);
                    radioButton.setChecked(true);
                    // Keyed by current position, unlike the sort-order keys from
                    // setInitialSelectionList.
                    mSelectionList.put(getAdapterPosition(), mDataList.get(getAdapterPosition()));
                }

            } else if(mDataList.get(getAdapterPosition()) instanceof ZCUser) {
                ZCUser ownerItem = (ZCUser) mDataList.get(getAdapterPosition());

                ZCUser item = null;
                // Same toggle rules as option items, applied to users.
                if(mSelectionList.size() > 0) item = (ZCUser) mSelectionList.valueAt(0);
                //Previously selected item is present
                if(item != null && !ownerItem.equals(item)) {
                    item.setSelected(false);
                    // Keys are sort orders or positions, so the row is found by the item itself.
                    if(mDataList.indexOf(item) >= 0) notifyItemChanged(mDataList.indexOf(item));
                } else {
                    mSelectionList.clear();
                }

                if(ownerItem.getSelected()) {
                    ownerItem.setSelected(false);
                    radioButton.setChecked(false);
                } else {
                    mSelectionList.clear();
                    ownerItem.setSelected(true);
                    radioButton.setChecked(true);
                    mSelectionList.put(getAdapterPosition(), mDataList.get(getAdapterPosition()));
                }
            } else if(mDataList.get(getAdapterPosition()) instanceof String) {
                // Strings carry no selected flag, so rows are redrawn with notifyItemChanged and
                // binding recomputes the radio state from mSelectionList.
                String selectedLookupVal = (String) mDataList.get(getAdapterPosition());

                String mSelectedLookupValue = null;
                if(mSelectionList.size() > 0) mSelectedLookupValue = (String) mSelectionList.valueAt(0);

                if(mSelectedLookupValue == null) {
                    //No item selected
                    mSelectionList.put(getAdapterPosition(), selectedLookupVal);
                    notifyItemChanged(getAdapterPosition());
                } else {
                    if(selectedLookupVal.equals(mSelectedLookupValue)) {
                        //Item is already selected, deselect it
                        mSelectionList.clear();
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        //Different item is prev selected
                        int oldPosition = mDataList.indexOf(mSelectedLookupValue);
                        mSelectionList.clear();
                        if(oldPosition >= 0) notifyItemChanged(oldPosition);
                        mSelectionList.put(getAdapterPosition(), selectedLookupVal);
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            }

            // The listener is called after every tap, whatever branch ran.
            mListener.itemsSelected(mSelectionList);
        }
    }
}
