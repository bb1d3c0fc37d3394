/*
 * Dialog for reordering location priorities by drag and for choosing whether only the top one
 * counts. The adapter works on the list passed in, so each accepted drag reorders that list in
 * place. On confirm, a fresh LocationPriorityList is built in the shown order with the checkbox
 * state and handed to the listener; this class never dismisses itself on confirm.
 */
package com.dalledor.apps.iform.core.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.map.ZCMapController.LocationPriority;
import com.dalledor.apps.iform.core.map.ZCMapController.LocationPriorityList;
import com.dalledor.apps.iform.core.util.RearrangeableListView;
import com.dalledor.apps.iform.core.util.RearrangeableListView.RearrangeListener;
import com.dalledor.apps.iform.core.util.ZLog;

public class MapPriorityDialog extends Dialog implements RearrangeListener {
    private ListView mCheckbox = null;
    private RearrangeableListView mListView = null;
    private ArrayAdapter<LocationPriority> mAdapter = null;
    private OnConfirmPriorityClickListener mListener = null;

    public MapPriorityDialog(final Context context, final LocationPriorityList locationPriorities) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.map_favor);

        mListView = findViewById(R.id.map_favor_list);
        // ArrayAdapter keeps the given list itself rather than a copy, so its remove and insert
        // calls change the caller's list.
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, locationPriorities);
        mListView.setAdapter(mAdapter);
        mListView.setRearrangeEnabled(true); //Setting the list to be rearrangeable
        mListView.setRearrangeListener(this);
        mCheckbox = findViewById(R.id.map_favor_checkbox);
        // A one-row multiple-choice list serves as the "top only" checkbox at position 0.
        mCheckbox.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, new String[]{ context.getResources().getString(R.string.map_favor_top_only) }));

        // The dialog opens with the checkbox state of the incoming list.
        if (locationPriorities.isFirstPriorityOnly()) {
            mCheckbox.setItemChecked(0, true);
        }

        ImageView confirmButton = findViewById(R.id.map_dialog_confirm_button);
        //Icon and color are set in defensive way
        //If this fail - it should not somehow disrupt all work, but icon would be just absent
        confirmButton.setClickable(true);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmPriorityClick(v);
            }
        });
        try{
            View titleBar = findViewById(R.id.titlebar);
            titleBar.setBackgroundColor(ZCCompanyInfo.getSharedCompanyInfo().getBaseColorInt());
            int textColor = ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt();
            TextView title = findViewById(R.id.map_favor_title);
            title.setTextColor(textColor);
            Drawable drawable = context.getResources().getDrawable(R.drawable.action_bar_tick);
            drawable = drawable.mutate();
            drawable.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            confirmButton.setImageDrawable(drawable);
        }
        catch (Exception e){}
    }

    @Override
    public boolean onRearrangeRequested(int fromIndex, int toIndex) {
        // A drop target past either end is rejected and the order stays unchanged.
        if (toIndex < 0 || toIndex >= mAdapter.getCount()) {
            return false;
        }

        ZLog.d("priorityDialog", "From index: " + fromIndex + " to index: " + toIndex);

        LocationPriority locationPriority = mAdapter.getItem(fromIndex);
        // Remove then insert, for example: [A,B,C] moving 0 to 2 becomes [B,C] and then [B,C,A].
        // The earlier range check keeps toIndex at or below the shortened size, so the insert
        // index stays valid.
        mAdapter.remove(locationPriority);
        mAdapter.insert(locationPriority, toIndex);
        mAdapter.notifyDataSetChanged();

        return true;
    }

    public void onConfirmPriorityClick(final View view) {
        // Without a listener, confirm does nothing.
        if (mListener != null) {
            int count = mAdapter.getCount();
            LocationPriorityList locationPriorities = new ZCMapController.LocationPriorityList();

            for (int i = 0; i < count; i++) {
                locationPriorities.add(mAdapter.getItem(i));
            }

            // get(0) yields false when the checkbox row is not checked.
            locationPriorities.setFirstPriorityOnly(mCheckbox.getCheckedItemPositions().get(0));
            mListener.onConfirmPriorityClick(this, locationPriorities);
        }
    }

    @Override
    public void onGrab(int position) {
        // Only logged; the order changes solely in onRearrangeRequested.
        ZLog.d("priorityDialog", "Item: " + position + " grabbed");
    }

    @Override
    public void onDrop() {
        ZLog.d("priorityDialog", "Item dropped");
    }

    public void setOnConfirmPriorityClickListener(final OnConfirmPriorityClickListener listener) {
        mListener = listener;
    }

    public interface OnConfirmPriorityClickListener {
        void onConfirmPriorityClick(final MapPriorityDialog dialog, final LocationPriorityList locationPriorities);
    }
}
