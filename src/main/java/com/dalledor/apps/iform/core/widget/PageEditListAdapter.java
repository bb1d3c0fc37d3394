/*
 * Connects a PageEditController to a ListView. Counts, items, ids, view types and row creation all
 * come from the controller, which reports changes through the listener registered in the
 * constructor. A whole-list change triggers notifyDataSetChanged. A single-row change, and live
 * probe or timer updates, touch only the child view for that position, and only when it is on
 * screen.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;

import java.util.Locale;

import uk.co.galnorio.thermalib.Device;

public class PageEditListAdapter extends BaseAdapter
															implements PageEditController.DataChangedListener{

	private final PageEditController mController;
	private LayoutInflater mInflater;
	private final ListView mListView;

	public PageEditListAdapter(Context context, PageEditController controller, ListView listView){
        super();
        
		this.mController = controller;
		// The listener is set before the load tasks start, so any change the controller reports
		// from then on reaches this adapter.
		mController.setOnDataChangedListener(this);
		
        mInflater = LayoutInflater.from(context);

		controller.executeLoadPageDataTasks();

		mListView = listView;
	}
    
    public int getCount() {
        return mController.getCount();
    }

    public Object getItem(int position) {
        return mController.getItem(position);
    }

    public long getItemId(int position) {
        return mController.getItemId(position);
    }

    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, and the controller answers
        // that per position.
        return false;
    }

    public boolean isEnabled(int position) {
        return mController.isEnabled(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row, so the controller builds one, and
        // audio rows are disabled at creation when the controller asks. A recycled row is rebound
        // only if it is a ZCListViewItem; any other recycled view is returned unchanged.
        if (convertView == null) {
        	convertView = mController.createView(position, mInflater, parent);
        	// disable audio items when the controller asks for it
        	if (convertView instanceof AudioListViewItem && mController.shouldDisableAllAudioElements()) {
        		AudioListViewItem audioListViewItem = (AudioListViewItem) convertView;
				audioListViewItem.disable();
			}
            
        } else if(convertView instanceof ZCListViewItem){
            mController.updateView(position, convertView, parent);
        }

        return convertView;
    }

    public int getItemViewType(int position) {
        return mController.getItemViewType(position);
    }

    public int getViewTypeCount() {
        return mController.getViewTypeCount();
    }

    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataChanged() {
    	this.notifyDataSetChanged();
    }

	public void updateProbeDescription(int position, Device probe, Device.ConnectionState connectionState) {
		// Positions are adapter positions, and the child index is position minus the first visible
		// position: position 12 with first visible 10 is child 2. Off-screen rows are skipped
		// because getView rebinds them when they scroll in.
		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();

		if ((position >= first) && (position <= last)) {
			// 41 is the probe item view type
			if (this.getItemViewType(position) == 41) {
				View view = mListView.getChildAt(position - first);
				TextView deviceName = view.findViewById(R.id.tv_device_name);
				TextView batteryPercent = view.findViewById(R.id.tv_battery_percent);

				// When the probe is connected, the name and battery are updated only once sensor 0
				// exists. Any other state replaces the name with the state's text and leaves the
				// battery text as it was.
				if (connectionState == Device.ConnectionState.CONNECTED) {
					if (probe.getSensor(0) != null) {
						deviceName.setText(probe.getDeviceName());

						// Locale.US fixes the digit format and "%%" prints a literal percent sign,
						// so a level of 85 shows as "85%".
						String batteryText = String.format(Locale.US,"%d%%",probe.getBatteryLevel());
						batteryPercent.setText(batteryText);
					}
				} else {
					deviceName.setText(connectionState.toString());
				}
			}
		}
	}
	public void updateTimerTime(int position, String timer_time) {
		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();

		// The same visibility check applies here, so the timer text of an off-screen row is not
		// written.
		if ((position >= first) && (position <= last)) {
			// 47 is the timer item view type
			if (this.getItemViewType(position) == 47) {
				View view = mListView.getChildAt(position - first);
				TextView details = view.findViewById(R.id.element_details);
				details.setText(timer_time);
			}

		}
	}

	@Override
	public void onDataChanged(int position) {
    	// mListView is assigned only after the constructor starts the load tasks, so a row change
    	// reported before then finds it null and is dropped.
    	if (mListView == null) { return; }

		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();

		// refresh only the row if it is visible
		if ((position >= first) && (position <= last)) {
			View view = mListView.getChildAt(position - first);
			// The existing child is passed as convertView, so getView rebinds it in place through
			// updateView instead of creating a row; the returned view is not needed.
			this.getView(position, view, mListView);
		}

	}


}
