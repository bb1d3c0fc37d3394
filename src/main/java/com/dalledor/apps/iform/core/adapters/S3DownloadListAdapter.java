/*
 * Lists download paths as rows that show only the file name, styled with the shared company text
 * color and the labelFontSize preference. The context must implement S3FileClickHandler, which
 * receives the full path of a tapped row, and setData replaces the list and redraws it.
 */
package com.dalledor.apps.iform.core.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.interfaces.S3FileClickHandler;

import java.util.ArrayList;

public class S3DownloadListAdapter extends RecyclerView.Adapter<S3DownloadListAdapter.S3ItemViewHolder> {

	private S3FileClickHandler mHandler;
	private ArrayList<String> mTransferRecordList;
	private Context mContext;
	private ZCCompanyInfo mCompanyInfo;

	public S3DownloadListAdapter(Context context) {
		mHandler = (S3FileClickHandler) context;
		mContext = context;
		mCompanyInfo = ZCCompanyInfo.getSharedCompanyInfo();
	}

	@Override
	public int getItemCount() {
		// Before setData is called the list is null, so the adapter shows no rows.
		if (mTransferRecordList != null) {
			return mTransferRecordList.size();
		}
		return 0;
	}

	public void setData(ArrayList<String> transferRecordModels) {
		mTransferRecordList = transferRecordModels;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(S3ItemViewHolder holder, int position) {
		String path = mTransferRecordList.get(position);
		// The file name is the last '/'-separated segment, e.g. "docs/forms/report.pdf" gives
		// "report.pdf". A path without '/' is shown whole, and a trailing '/' yields the segment
		// before it because split drops trailing empty strings.
		String[] str = path.split("/");
		String fileName = str[str.length - 1];
		holder.fileName.setText(fileName);
		holder.fileName.setTextColor(mCompanyInfo.getTextColorInt());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The preference is stored as a string and read on every bind, so a changed size applies
		// to rows bound afterwards; the value is applied in sp.
		float textSize = Float.valueOf(preferences.getString("labelFontSize", "16"));
		holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	@Override
	public S3ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemView = inflater.inflate(R.layout.list_item_s3_download, parent, false);
		S3ItemViewHolder s3ItemViewHolder = new S3ItemViewHolder(itemView);
		return s3ItemViewHolder;
	}

	public class S3ItemViewHolder extends RecyclerView.ViewHolder {

		TextView fileName;

		public S3ItemViewHolder(View v) {
			super(v);
			fileName = v.findViewById(R.id.s3_item);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = getAdapterPosition();
					// NO_POSITION occurs when the holder is no longer tied to an item, e.g. during
					// a data change, so such a tap is ignored.
					if (position != RecyclerView.NO_POSITION) {
						mHandler.onFileClicked(mTransferRecordList.get(position));
					}
				}
			});
		}
	}
}
