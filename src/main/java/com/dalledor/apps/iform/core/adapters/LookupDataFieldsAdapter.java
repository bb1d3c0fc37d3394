/*
 * Lays out one lookup record as a horizontal row of equal-width cells, one per element, and serves
 * as the nested adapter inside each LookupRecyclerAdapter row. Records with a positive primary key
 * show each element's display value and forward taps together with the outer row position. Any
 * other record shows the element labels in bold instead.
 */
package com.dalledor.apps.iform.core.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.interfaces.LookupRecordClickListener;
import com.dalledor.apps.iform.core.util.Util;

import java.util.List;

public class LookupDataFieldsAdapter extends RecyclerView.Adapter<LookupDataFieldsAdapter.LookupDataFieldViewHolder>
{
	private List<ZCElement> mElements;
	private ZCDataRecord mDataRecord;

	private LookupRecordClickListener mLookupRecordClickListener;
	private int mAdapterPosition;
	private int mScreenWidth;

	public LookupDataFieldsAdapter(ZCDataRecord dataRecord, int adapterPosition, List<ZCElement> elements, int screenWidth, LookupRecordClickListener clickListener) {
		mDataRecord = dataRecord;
		mAdapterPosition = adapterPosition;
		mElements = elements;
		mScreenWidth = screenWidth;
		mLookupRecordClickListener = clickListener;
	}

	@Override
	public void onBindViewHolder(@NonNull LookupDataFieldViewHolder holder, int position) {

		// With a non-empty element list and a position below its size, the modulo leaves the
		// position unchanged; the list must be non-empty because its size is the divisor.
		position = position % mElements.size();

		ZCElement element = mElements.get(position);
		if(mDataRecord != null)
			holder.bindData(element, mDataRecord);
	}

	@NonNull
	@Override
	public LookupDataFieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_data_field, parent, false);
		// Cell width splits the screen width, minus 24dp of padding, evenly across the elements
		// using integer division; e.g. 1080 px at density 2 leaves 1080 - 48 = 1032 px, so 4
		// elements get 258 px each.
		int paddingInPixel = Math.round(Util.convertDpToPixel(24, parent.getContext()));
		int dataFieldParentSizeInPixel = mScreenWidth - paddingInPixel;
		view.getLayoutParams().width = dataFieldParentSizeInPixel / mElements.size();

		return new LookupDataFieldViewHolder(view);
	}

	public class LookupDataFieldViewHolder extends RecyclerView.ViewHolder {

		TextView dataField;

		public LookupDataFieldViewHolder(View itemView) {
			super(itemView);
			dataField = itemView.findViewById(R.id.tv_data_field);
		}

		public void bindData(ZCElement element, ZCDataRecord dataRecord) {
			// The local ZCDataField below shadows the TextView field, hence this.dataField when
			// setting text; a missing field shows an empty string rather than text left from a
			// recycled holder.
			if(dataRecord.getPrimaryKey() > 0) {
				dataField.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mLookupRecordClickListener.onRecordClick(dataRecord, mAdapterPosition);
					}
				});
				ZCDataField dataField = dataRecord.getDataField(element.getPrimaryKey());
				String val = "";
				if(dataField != null) {
					dataField.load();
					val = element.getDisplayData(dataField.getValue(), element.shouldHideTyping(), element.getDynamicAttributesMap());
				}
				this.dataField.setText(val);
			} else {
				dataField.setTypeface(null, Typeface.BOLD);
				dataField.setText(element.getLabel());
			}
		}
	}

	@Override
	public int getItemCount() {
		return mElements.size();
	}
}
