/*
 * Holds the data records of one form page, which are either the page's own records or the child
 * records under a parent record, together with the display elements used to label and filter them.
 * loadData fills an original record array and the display lists. getItems and getFilteredItems
 * then copy or filter that original into the working array that getCount, getItem and getItemId
 * index. Deletion and duplication act on the working array, and duplication first creates a
 * formula object under the page name or parent name path. Two AsyncTask subclasses run duplication
 * and reloading off the main thread and report start and completion to listeners.
 */
package com.dalledor.apps.iform.core.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class PagesController {

	private DataChangedListener mDataChangedListener;

	private long mPageId;
	private long mParentRecordId;
	private long mParentElementId;
	private ZCPage mPage;
	/**
	 * Working array, which may be filtered. It stays null until getItems or getFilteredItems runs,
	 * so until then getCount is 0 and getItem returns null.
	 */
	private ZCDataRecord[] mDataRecords;
	/**
	 * Original, unfiltered records. This starts as an empty array, so clone() and length work
	 * before any fetch, and it stays empty when fetching is disabled.
	 */
	private ZCDataRecord[] mDataRecordsOrg = new ZCDataRecord[0];
	/**
	 * Name-path prefix for formula keys of child records. For top-level pages, loadData replaces
	 * it with the page name.
	 */
	private String mParentNamePath;
	private ZCElement[] mDisplayElementIdList;
	private String[] mDisplayElementLabelList;
	private boolean mShouldFetchData;
	private ZCFormula zcFormula;

	public PagesController(long pageId, long parentRecordId,
			long parentElementId, String parentNamePath) {
		this(pageId, parentRecordId, parentElementId, parentNamePath, true);
	}

	public PagesController(long pageId, long parentRecordId,
			long parentElementId, String parentNamePath, boolean shouldFetchData) {
		mPageId = pageId;
		mParentRecordId = parentRecordId;
		mParentElementId = parentElementId;

		// A null path leaves the field null unless loadData later sets it from the page name.
		if(parentNamePath != null){
    		mParentNamePath = parentNamePath;
		}
		
		this.mShouldFetchData = shouldFetchData;
		
		this.zcFormula = ZCFormula.getInstance();		
		   
    	// loadData runs synchronously on whatever thread constructs the controller.
    	loadData();
	}
	
	public int getCount() {
		return (mDataRecords != null) ? mDataRecords.length : 0;
	}

	public boolean deleteRecord(Activity activity, int positionIndex) {
		// Negative or out-of-range indexes return false without showing any dialog.
		if (mDataRecords == null || positionIndex <= -1) {
			return false;
		}

		if (mDataRecords.length <= positionIndex) {
			return false;
		}

		if (this.zcFormula == null) {
			this.zcFormula = ZCFormula.getInstance();
		}

		ZCDataRecord recordToRemove = mDataRecords[positionIndex];

		boolean isAssignedSubformRecord = false;
		boolean removeSuccess = false;

		// A parent record id of 0 marks a top-level page. A primary key of -1 means the record was
		// never stored, so removal counts as success without a database call.
		if (mParentRecordId == 0){ // parent record

			long localId = recordToRemove.getPrimaryKey();
			if (localId == -1) {
				// new record, no record in sqlite to delete
				removeSuccess = true;
			} else {
				if (recordToRemove.deleteFromDatabase(null) == true) {
					removeSuccess = true;
				}
			}

		} else { // record is the child record, we are going to delete only if it
					// is a local record...

			// records already on the server cannot be deleted here
			if (recordToRemove.getServerId() > 0) {
				// removeSuccess stays false in this case, so the dialog shows both the general
				// failure and the assigned-record message.
				isAssignedSubformRecord = true;
			} else {
				long localId = recordToRemove.getPrimaryKey();
				if (localId == -1) {
					// new record, no record in sqlite to delete
					removeSuccess = true;
				} else {
					// Child deletes pass the parent name path, while top-level deletes pass null.
					if (recordToRemove.deleteFromDatabase(mParentNamePath) == true) {
						removeSuccess = true;
					}
				}
			}
		}
		Timber.e("record serverId: " + recordToRemove.getServerId());

		Timber.e("isAssignedSubformRecord: " + isAssignedSubformRecord);

		Timber.e("mParentNamePath: " + mParentNamePath);

		Timber.e("mParentRecordId: " + mParentRecordId);

		// Any failure shows a non-cancelable alert with the messages joined by a newline. The
		// activity must be a PageEditActivity, because it is cast to one to reach the fragment
		// manager.
		if (!removeSuccess || isAssignedSubformRecord) {
			StringBuilder bodyMessage = new StringBuilder();
			String separator = "";
			if (!removeSuccess) {
				bodyMessage.append(activity.getString(R.string.record_delete_failure));
				separator = "\n";
			}

			if (isAssignedSubformRecord) {
				bodyMessage.append(separator);
				bodyMessage.append(activity.getString(R.string.assigned_subform_record_delete_failure));
			}

			AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
			alertDialogFragment.setCancelable(false);

			Bundle arguments = new Bundle();
			arguments.putBoolean("show_cancel_button_key", false);
			arguments.putString("alert_fragment_message_key", bodyMessage.toString());
			alertDialogFragment.setArguments(arguments);

			alertDialogFragment.show(((PageEditActivity) activity).getSupportFragmentManager(), "alert_dialog_fragment");
		}

		// Neither the working array nor the original array is changed here; only the stored record
		// is deleted.
		return removeSuccess;
	}

	public boolean duplicateRecord(int positionIndex) {

		Timber.e("DuplicateRecordTasks duplicateRecord() " + positionIndex);
		if (mDataRecords == null) {
			return false;
		}

		if (this.zcFormula == null) {
			this.zcFormula = ZCFormula.getInstance();
		}

		try {
			ZCDataRecord record = mDataRecords[positionIndex];

			if (mParentRecordId == 0){ // parent record

				// For top-level pages, the page is reloaded and an empty formula object is
				// declared under its name, and the record is then copied under that same name.
				this.mPage = new ZCPage(this.mPageId);
				this.mPage.load();

				Timber.d("mPage.getName(): " + this.mPage.getName());

				// For a page named "inspection", this sets "var inspection = new Object();".
				this.zcFormula.set(String.format(Locale.US,
								"var %s = new Object();", this.mPage.getName()),
						true);

				record.duplicateRecord(String.format(Locale.US, "%s", this.mPage.getName()));
			} else {
				// set the new object in zcformula for key = this namepath and index
				this.zcFormula.set(String.format(
								Locale.US,
								"if (typeof %s[%d] == 'undefined') %s[%d] = new Object(); %s.index = %d;",
								mParentNamePath, mDataRecordsOrg.length, mParentNamePath,
								mDataRecordsOrg.length, mParentNamePath,
								mDataRecordsOrg.length), true);

				// The copy goes at the index equal to the original record count. With 3 original
				// records and path "items", "items[3]" is created if undefined, "items.index" is
				// set to 3, and the record is copied under "items[3]".
				record.duplicateRecord(String.format(Locale.US, "%s[%d]", mParentNamePath, mDataRecordsOrg.length));
			}
		} catch (ZCFormulaException e) {
			// A formula or IO failure is printed and reported as false.
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void executeDuplicateRecordTasks(Activity activity, int positionIndex, CopyDataListener duplicateRecordListener) {
		Timber.e("executeDuplicateRecordTasks() " + positionIndex);
		DuplicateRecordTasks duplicateRecordTasks = new DuplicateRecordTasks(activity, duplicateRecordListener);
		// This must be called on the main thread, because AsyncTask.execute requires it and the
		// task's callbacks run there.
		duplicateRecordTasks.execute(positionIndex);
	}

	public void executeLoadRecordTasks(Activity activity, LoadDataListener loadDataListener) {
		Timber.e("executeLoadRecordTasks()");
		LoadRecordTasks loadRecordTasks = new LoadRecordTasks(activity, loadDataListener);
		loadRecordTasks.execute();
	}

	public ZCElement[] getDisplayElementList(){
		return this.mDisplayElementIdList;
	}

	public  String [] getDisplayElementLabelList(){
		return this.mDisplayElementLabelList;
	}

	public ZCDataRecord[] getFilteredItems(String constraint){
		if(this.mDataRecords == null){
			this.mDataRecords = new ZCDataRecord[0];
		}
		// An empty constraint restores a copy of the full original set. Otherwise the working
		// array becomes the matching subset, so later getItem positions refer to the filtered
		// list.
		if(constraint.isEmpty()){
			
			// return the original set
			this.mDataRecords = this.mDataRecordsOrg.clone();
		}else{
			
			ZCElement [] displayElementList = getDisplayElementList();
			
			// return a filtered list of data records
			List<ZCDataRecord> filteredList = getFilteredRecord(displayElementList, this.mDataRecordsOrg, constraint);
			
			this.mDataRecords = filteredList.toArray(new ZCDataRecord[0]);
			
		}
  
		return mDataRecords;
	}
	
	/**
	 * A record matches when the shown text of any display element contains the constraint,
	 * compared in lowercase under Locale.ROOT; for example "Oak" matches a field shown as "Red
	 * oak". Media fields, null values and empty display text never match. The break keeps each
	 * record from being added more than once.
	 */
	public List<ZCDataRecord> getFilteredRecord(ZCElement [] displayElementList,
																							ZCDataRecord [] recordItems, String constraint){
		
		List<ZCDataRecord> filteredList = new ArrayList<ZCDataRecord>();
		
		for(ZCDataRecord record : recordItems){
			for(ZCElement element : displayElementList){
				boolean hideTyping = element.shouldHideTyping();

				ZCDataField dataField = record.getDataField(element.getPrimaryKey());
				
				if(dataField != null){
					dataField.load();

					if(dataField.getValue() != null &&
							!dataField.isMediaType()){
						String displayData = element.getDisplayData(dataField.getValue(), hideTyping,
								element.getDynamicAttributesMap());
						
						if(displayData != null && displayData.length() > 0 &&
								displayData.toLowerCase(
										Locale.ROOT).contains(
										constraint.toLowerCase(Locale.ROOT))){

							// add the record to the list
							filteredList.add(record);
							
							// We can break the inner loop
							break;
						}
						
					}
				}
			}
		}
		
		return filteredList;
	}
	
	public ZCDataRecord getItem(int position){
		if (mDataRecords != null) {

			// position must lie within the working array. The record is loaded on every access
			// before it is returned.
			ZCDataRecord tmp = mDataRecords[position];
			tmp.load();
			return tmp;
		}
		
		return null;
	}
	
	public long getItemId(int position){
		if (mDataRecords != null) {
			return mDataRecords[position].getPrimaryKey();
		}
		
		// Returns -1 while the working array has not been built.
		return -1;
	}
	
	public ZCDataRecord [] getItems(){
		if(mDataRecords == null){
			mDataRecords = new ZCDataRecord[0];
		}
		
		// return the original data records
		mDataRecords = mDataRecordsOrg.clone();
		
		return mDataRecords;
	}

	public void loadData() {
		Timber.e("loadData()");
		// The page is reloaded on every call.
		mPage = new ZCPage(mPageId);
		mPage.load();
		
		// we should refetch all data
		if(mShouldFetchData){
			// A positive parent record id fetches that record's children for this page and
			// element. Otherwise the page's own records are fetched and the name path becomes the
			// page name. A null result is replaced by an empty array.
			if(mParentRecordId > 0){
				mDataRecordsOrg = ZCDataRecord.getChildDataRecordsForRecord(
						mParentRecordId, mPageId, mParentElementId);
			}else{
				// get the default records... 
				mDataRecordsOrg = ZCDataRecord.getDataRecordsForPage(mPageId);
				mParentNamePath = mPage.getName(); // use page name
			}
			
			if(mDataRecordsOrg == null){
				mDataRecordsOrg = new ZCDataRecord[0];
			}
		}
		
		// Display fields are chosen by index into the page's elements in sort order, and indexes
		// past the end are skipped. For example, indexes {0, 5} with 3 elements keep only element
		// 0.
		ZCElement[] displayElementList = ZCElement.getElementForPageBySortOrder(mPageId);

		int [] displayFieldIndex = mPage.getDisplayFieldIndex();
		
		List<ZCElement> displayElementIdList = new ArrayList<ZCElement>();
		List<String> displayElementLabelList = new ArrayList<String>();
		
		for(int i = 0; i < displayFieldIndex.length; ++i){
			ZCElement displayElement = (displayElementList.length <= displayFieldIndex[i]) 
				? null : displayElementList[displayFieldIndex[i]];
				
			if(displayElement != null){
				displayElement.load();
				displayElementIdList.add(displayElement);
				displayElementLabelList.add(displayElement.getLabel());
			}
		}
		
		// The element and label arrays stay parallel: entry i of each comes from the same element.
		mDisplayElementIdList = displayElementIdList.toArray(
														new ZCElement[displayElementIdList.size()]);
		mDisplayElementLabelList = displayElementLabelList.toArray(
							new String[displayElementLabelList.size()]);
	}

	public final ZCPage getPage(){
		return mPage;
	}

	public interface DataChangedListener {
		void onDataChanged();
	}

	public interface CopyDataListener {

		void onDataCopyStarted();

		void onDataCopyCompleted();

	}

	public interface LoadDataListener {

		void onDataLoadStarted();

		void onDataLoadCompleted();

	}

	/**
	 * Runs duplicateRecord on a background thread; the Integer argument is a position in the
	 * working array.
	 */
	public class DuplicateRecordTasks extends AsyncTask<Integer, Void, Boolean> {

		private final Activity activity;
		private final CopyDataListener copyDataListener;
		
		public DuplicateRecordTasks(Activity activity, CopyDataListener duplicateRecordListener) {
			this.activity = activity;
			this.copyDataListener = duplicateRecordListener;
		}
		   
		public void onPreExecute() {
			super.onPreExecute();

			if (this.copyDataListener != null) {
				this.copyDataListener.onDataCopyStarted();
			}
		}

		public Boolean doInBackground(Integer... positionIndex) {
			return duplicateRecord(positionIndex[0]);
		}

		public void onPostExecute(final Boolean result) {
			super.onPostExecute(result);

			Timber.e("DuplicateRecordTasks onPostExecute() " + result);

			// onPostExecute runs on the main thread, so this Handler posts to the main looper and
			// the callback runs in a later message. Nothing is reported once the activity is
			// finishing.
			if (this.activity != null && !this.activity.isFinishing()) {
				Handler mainHandler = new Handler();
				mainHandler.post(() -> {
					// Completion is reported whether or not the copy succeeded, so every
					// onDataCopyStarted gets a matching completion.
					if (DuplicateRecordTasks.this.copyDataListener != null) {
						DuplicateRecordTasks.this.copyDataListener.onDataCopyCompleted();
					}
				});
			}



		}
	}

	/**
	 * Reloads the page, records and display elements through loadData on a background thread,
	 * which writes the controller's fields from there.
	 */
	public class LoadRecordTasks extends AsyncTask<Void, Void, Void> {

		private final Activity activity;
		private final LoadDataListener loadDataListener;

		public LoadRecordTasks(Activity activity, LoadDataListener duplicateRecordListener) {
			this.activity = activity;
			this.loadDataListener = duplicateRecordListener;
		}

		public void onPreExecute() {
			super.onPreExecute();
			if (this.loadDataListener != null) {
				this.loadDataListener.onDataLoadStarted();
			}
		}

		public Void doInBackground(Void... dummy) {
			// loadData does not rebuild the working array, so callers need getItems or
			// getFilteredItems afterwards to see newly loaded records.
			loadData();
			return null;
		}

		public void onPostExecute(final Void result) {
			super.onPostExecute(result);
			Timber.e("LoadRecordTasks onPostExecute() " + result);

			// As with duplication, completion is posted to the main looper and is skipped for a
			// finishing activity.
			if (this.activity != null && !this.activity.isFinishing()) {
				Handler mainHandler = new Handler();
				mainHandler.post(() -> {
					if (LoadRecordTasks.this.loadDataListener != null) {
						LoadRecordTasks.this.loadDataListener.onDataLoadCompleted();
					}
				});
			}

		}
	}

	/**
	 * Only one listener is kept, and a later call replaces the earlier one.
	 */
	public void setOnDataChangedListener(DataChangedListener listener) {
		this.mDataChangedListener = listener;
	}
}
