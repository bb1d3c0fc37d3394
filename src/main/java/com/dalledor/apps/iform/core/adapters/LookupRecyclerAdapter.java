/*
 * Shows paged lookup records, one row per record, and each row holds a horizontal RecyclerView
 * filled by a new LookupDataFieldsAdapter on every bind. Rows whose server id matches the
 * selection's "server_record_id" are highlighted, and clearSelection removes that highlight for
 * one position. Taps on the eye icon and on data cells go to the same LookupRecordClickListener,
 * and each new PagedList is reported through ListChangeListener.
 */
package com.dalledor.apps.iform.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.dalledor.apps.iform.core.NoScrollHorizontalLayoutManager;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.interfaces.LookupRecordClickListener;

import java.util.List;

public class LookupRecyclerAdapter extends PagedListAdapter<ZCDataRecord, LookupRecyclerAdapter.LookupViewHolder> {

	private List<ZCElement> mElements;
	/**
	 * The selection only counts when it is a JsonObject holding "server_record_id"; any other
	 * value highlights nothing.
	 */
	private Object mSelection;
	private int mScreenWidth;

	private LookupRecordClickListener mLookupRecordClickListener;

	public LookupRecyclerAdapter(@NonNull DiffUtil.ItemCallback<ZCDataRecord> diffCallback, List<ZCElement> elements,
	                             Object selection, int screenWidth, LookupRecordClickListener clickListener, ListChangeListener listChangeListener) {
		super(diffCallback);
		this.mElements = elements;
		this.mSelection = selection;
		this.mScreenWidth = screenWidth;
		this.mLookupRecordClickListener = clickListener;
		this.mListChangeListener = listChangeListener;
	}

	/**
	 * Only the given position is rebound, so the caller must pass the highlighted row's position
	 * for the highlight to disappear.
	 */
	public void clearSelection(int position) {
		mSelection = null;
		notifyItemChanged(position);
	}

	@Override
	public void onCurrentListChanged(@Nullable PagedList<ZCDataRecord> previousList, @Nullable PagedList<ZCDataRecord> currentList) {
		super.onCurrentListChanged(previousList, currentList);
		// Called after PagedListAdapter swaps in a new list, so the listener sees the new
		// contents.
		mListChangeListener.onListChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull LookupViewHolder holder, int position) {

		// getItem can return null for a not-yet-loaded paging placeholder; the null record still
		// reaches the nested adapter, which then binds nothing.
		ZCDataRecord dataRecord = getItem(position);

		// The background is reset first because holders are recycled; otherwise a previously
		// highlighted row would keep its color.
		holder.background.setBackgroundColor(holder.background.getContext().getResources().getColor(android.R.color.background_light));
		if(mSelection != null && mSelection instanceof JsonObject && ((JsonObject)mSelection).has("server_record_id")) {
			long serverRecordId = ((JsonObject) mSelection).get("server_record_id").getAsLong();
			if(dataRecord != null && dataRecord.getServerId() == serverRecordId)
				holder.background.setBackgroundColor(holder.background.getContext().getResources().getColor(R.color.background3));
		}

		holder.eye.setVisibility(View.VISIBLE);
		// A primary key of -1 marks a record with no eye action; INVISIBLE rather than GONE keeps
		// the icon's space in the row layout.
		if(dataRecord != null && dataRecord.getPrimaryKey() == -1)
			holder.eye.setVisibility(View.INVISIBLE);

		RecyclerView recyclerView = holder.dataFields;
		NoScrollHorizontalLayoutManager layoutManager = new NoScrollHorizontalLayoutManager(recyclerView.getContext());
		LookupDataFieldsAdapter adapter = new LookupDataFieldsAdapter(dataRecord, position, mElements, mScreenWidth, mLookupRecordClickListener);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	@NonNull
	@Override
	public LookupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemView = inflater.inflate(R.layout.list_item_lookup_record, parent, false);
		LookupViewHolder viewHolder = new LookupViewHolder(itemView);
		// The divider is added once per holder here, not in onBindViewHolder, so rebinding a
		// recycled holder does not stack decorations.
		viewHolder.dataFields.addItemDecoration(new DividerItemDecoration(parent.getContext(), DividerItemDecoration.HORIZONTAL));
		return viewHolder;
	}

	private ListChangeListener mListChangeListener;

	public interface ListChangeListener {
		void onListChanged();
	}

	public class LookupViewHolder extends RecyclerView.ViewHolder {

		RelativeLayout background;
		ImageView eye;
		RecyclerView dataFields;

		public LookupViewHolder(View itemView) {
			super(itemView);
			background = itemView.findViewById(R.id.rl_list_item_background);
			eye = itemView.findViewById(R.id.iv_lookup_eye);
			eye.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read at tap time, so the reported record matches the row's
					// current adapter position.
					mLookupRecordClickListener.onEyeClick(getOuterAdapter().getItem(getAdapterPosition()), getAdapterPosition());
				}
			});
			dataFields = itemView.findViewById(R.id.rv_lookup_data_fields);
		}

		final LookupRecyclerAdapter getOuterAdapter() {
			return LookupRecyclerAdapter.this;
		}
	}
}
