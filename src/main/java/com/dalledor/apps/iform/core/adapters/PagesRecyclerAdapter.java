/*
 * Lists form records under a header row, with checkbox selection and text filtering. Index 0 of
 * the data list holds the List<ZCElement> of columns, and every later index holds a ZCDataRecord;
 * each row binds a nested DataFieldsAdapter for its cells, and row 0 renders the columns as the
 * header. RecordFilter narrows mData while mDataOrg keeps the full list. Checked rows are tracked
 * by their position in mData and remapped whenever the filter publishes; getCheckedDataRecords and
 * getDataRecordAtPosition translate back to indexes in the full list.
 */
package com.dalledor.apps.iform.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.NoScrollHorizontalLayoutManager;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.interfaces.PagesListClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class PagesRecyclerAdapter extends RecyclerView.Adapter<PagesRecyclerAdapter.PagesViewHolder> implements Filterable {

	/**
	 * This is the list currently shown: either the same list as mDataOrg or a filtered copy whose
	 * index 0 is still the element list.
	 */
	private List<Object> mData;
	private List<Object> mDataOrg;
	/**
	 * Keys are positions in mData; key 0 marks the header checkbox and maps to a placeholder
	 * record.
	 */
	private Map<Integer, ZCDataRecord> mCheckedPositions = new HashMap<>();

	private PagesListClickListener mClickListener;
	private int mScreenWidth;
	/**
	 * True only while onBindViewHolder sets a checkbox, so the change listener ignores state set
	 * by code.
	 */
	private boolean mIsBinding;
	private boolean mIsHideCB;
	private Filter fRecords;
	private Context mContext;

	public PagesRecyclerAdapter(Context c, List<Object> data, PagesListClickListener clickListener, int screenWidth, boolean isHideCB) {
		mData = data;
		mDataOrg = data;
		mClickListener = clickListener;
		mScreenWidth = screenWidth;
		mIsHideCB = isHideCB;
		mContext = c;
	}

	/**
	 * Stores position minus 1 in the unfiltered data on each record, e.g. position 3 becomes index 2. Order follows
	 * HashMap iteration, not position. The header's placeholder (position 0) is left out.
	 */
	public List<ZCDataRecord> getCheckedDataRecords() {
		List<ZCDataRecord> records = new ArrayList<ZCDataRecord>();
		for (Map.Entry<Integer, ZCDataRecord> entry : mCheckedPositions.entrySet()) {
			if (entry.getKey() == 0) continue;
			entry.getValue().setmInternalIndex(mDataOrg.indexOf(entry.getValue()) - 1);
			records.add(entry.getValue());
		}
		return records;
	}

	public ZCDataRecord getDataRecordAtPosition(int position) {
		if(position > 0){
			// The position indexes the shown list, while the stored index comes from the full
			// list; e.g. a record shown at position 1 after filtering but sitting at index 5 in
			// mDataOrg gets internal index 4.
			ZCDataRecord record = (ZCDataRecord)mData.get(position);
			record.setmInternalIndex(mDataOrg.indexOf(record) - 1);
			return record;
		}
		return null;
	}

	@Override
	public Filter getFilter() {
		if (fRecords == null)
			fRecords = new RecordFilter();
		return fRecords;
	}

	@Override
	public int getItemCount() {
		if (mData == null)
			return 0;
		else
			return mData.size();
	}

	/**
	 * Replacing the data drops all checks because the stored positions refer to the old list; any
	 * active filter is also discarded, since mData is reset to the full list.
	 */
	public void setData(List<Object> data) {
		mData = data;
		mDataOrg = data;
		mCheckedPositions.clear();
		notifyDataSetChanged();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(@NonNull PagesViewHolder holder, int position) {
		ZCDataRecord record = null;
		// Every row, including the header, reads the element list so the nested adapter lays out
		// the same columns.
		List<ZCElement> elements = (List<ZCElement>)mData.get(0);

		if(position == 0){
			holder.recordStatus.setVisibility(View.INVISIBLE);
			holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.record_list_header_background));
		}
		else
		{
			// Even positions use record_list_background and odd ones use record_list_background_2;
			// e.g. position 3 gets the second color.
			int bgColor = position % 2 == 0 ? R.color.record_list_background : R.color.record_list_background_2;
			holder.itemView.setBackgroundColor(mContext.getResources().getColor(bgColor));

			record = (ZCDataRecord)mData.get(position);
			record.load();

			holder.recordStatus.setVisibility(View.VISIBLE);

			int uploadStatus = record.getUploadStatus();
			// Status 100 shows done, 200 shows partial and anything else shows waiting; the draft
			// and downloaded checks below override this in that order, so a downloaded draft shows
			// the download icon.
			switch (uploadStatus){
				case 100:
					holder.recordStatus.setImageDrawable(ResourcesCompat.getDrawable(holder.recordStatus.getResources(), R.drawable.record_done, null));
					break;
				case 200:
					holder.recordStatus.setImageDrawable(ResourcesCompat.getDrawable(holder.recordStatus.getResources(), R.drawable.record_partial, null));
					break;
				default:
					holder.recordStatus.setImageDrawable(ResourcesCompat.getDrawable(holder.recordStatus.getResources(), R.drawable.record_wait, null));
					break;
			}

			if(record.isDraft()) {
				holder.recordStatus.setImageDrawable(ResourcesCompat.getDrawable(holder.recordStatus.getResources(), R.drawable.record_draft, null));
			}

			//Show the download icon if the record is downloaded from the server.
			if(record.isDownloadedFromServer())
				holder.recordStatus.setImageDrawable(ResourcesCompat.getDrawable(holder.recordStatus.getResources(), R.drawable.record_download, null));
		}

		RecyclerView recyclerView = holder.dataFields;

		// setChecked fires the change listener, so the flag stops binding from adding or removing
		// entries.
		mIsBinding = true;
		boolean checked = mCheckedPositions.containsKey(position);
		holder.checkBox.setChecked(checked);
		mIsBinding = false;

		NoScrollHorizontalLayoutManager layoutManager = new NoScrollHorizontalLayoutManager(recyclerView.getContext());
		// A new nested adapter is created on every bind, so recycled rows never show a previous
		// record's cells.
		DataFieldsAdapter adapter = new DataFieldsAdapter(mContext, record, elements, mClickListener, position, mScreenWidth);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	@NonNull
	@Override
	public PagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemView = inflater.inflate(R.layout.list_item_record, parent, false);
		PagesViewHolder viewHolder = new PagesViewHolder(itemView);
    viewHolder.dataFields.addItemDecoration(new DividerItemDecoration(parent.getContext(), DividerItemDecoration.HORIZONTAL));
		return viewHolder;
	}

	public class RecordFilter extends Filter {

		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// An empty or null constraint returns mDataOrg itself, which restores the unfiltered
			// view.
			if(constraint == null || constraint.length() == 0) {
				results.values = mDataOrg;
				results.count = mDataOrg.size();
			}
			else {
				String text;
				List<Object> filteredRecords = new ArrayList<Object>();
				ZCDataField df;
				List<ZCElement>elements = (List<ZCElement>)mDataOrg.get(0);
				
				for (int i = 0; i < mDataOrg.size(); i++)
				{
					if(i != 0)
					{
						for(ZCElement ele : elements)
						{
							boolean shouldHideType = ele.shouldHideTyping();
							if((df = ((ZCDataRecord)mDataOrg.get(i)).getDataField(ele.getPrimaryKey())) != null)
							{
								df.load();
								if(df.getValue() != null && !df.isMediaType())
								{
									text = ele.getDisplayData(df.getValue(), shouldHideType, ele.getDynamicAttributesMap());
									Timber.d ("ele text: " + text);
									if (text != null && text.length() > 0)
									{
										if(text.toLowerCase(Locale.ROOT).contains(constraint.toString().toLowerCase(Locale.ROOT)))
										{
											filteredRecords.add(mDataOrg.get(i));
											// The break stops at the first matching field, so each
											// record is added at most once.
											break;
										}
									}
								}
							}
						}
					}
				}
				filteredRecords.add(0, (List<ZCElement>)mDataOrg.get(0));
				results.values = filteredRecords;
				results.count = filteredRecords.size();
			}
			return results;
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. Each checked entry moves to its record's index in the new
			// list, and records filtered out (index -1) and the header key 0 are dropped. As a
			// result, the header checkbox shows unchecked after each filter.
			mData = (List<Object>)results.values;
			Map<Integer, ZCDataRecord> checked = new HashMap<>();
			for (Map.Entry<Integer, ZCDataRecord> entry : mCheckedPositions.entrySet()) {
				if (entry.getKey() == 0) continue;
				int newPosition = mData.indexOf(entry.getValue());
				if (newPosition > 0) checked.put(newPosition, entry.getValue());
			}
			mCheckedPositions = checked;
			notifyDataSetChanged();
		}
	}

	public class PagesViewHolder extends RecyclerView.ViewHolder {

		CheckBox checkBox;
		ImageView recordStatus;
		RecyclerView dataFields;

		public PagesViewHolder(View view) {
			super(view);
			checkBox = view.findViewById(R.id.cb_record_item);
			recordStatus = view.findViewById(R.id.record_list_item_record_status);
			dataFields = view.findViewById(R.id.rv_data_fields);
			if (!mIsHideCB) {
        checkBox.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
          if (!mIsBinding) {
            if (b) {
              // Checking the header checks every row in the current list and stores a new
              // ZCDataRecord(-1) placeholder at key 0; each row is rebound so its checkbox
              // updates.
              if (getAdapterPosition() == 0) {
                for (int i = 0; i < getItemCount(); i++) {
                  if (i == 0) {
                    mCheckedPositions.put(i, new ZCDataRecord(-1));
                  } else {
                    mCheckedPositions.put(i, (ZCDataRecord) mData.get(i));
                  }
                  notifyItemChanged(i);
                }
              } else {
                mCheckedPositions.put(getAdapterPosition(), (ZCDataRecord) mData.get(getAdapterPosition()));
              }
            } else {
              // Unchecking the header clears and rebinds every position; for any other row, the
              // line after this block removes only that row's position.
              if (getAdapterPosition() == 0) {
                for (int i = 0; i < getItemCount(); i++) {
                  mCheckedPositions.remove(i);
                  notifyItemChanged(i);
                }
              }
              mCheckedPositions.remove(getAdapterPosition());
            }
          }
        });
      } else {
        // With checkboxes hidden no listener is attached, so mCheckedPositions stays empty.
        checkBox.setVisibility(View.GONE);
      }
		}
	}
}
