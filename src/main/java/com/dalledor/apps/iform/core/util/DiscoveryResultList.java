/*
 * Shows the Bluetooth printers reported by a printer discovery as a single-choice list, then
 * prints one stored data record on the chosen printer. The discovery callbacks add each named
 * printer to three parallel lists on the UI thread. Clicking a row stores that printer's MAC
 * address. The OK button opens a Bluetooth connection on a background thread and reads the stored
 * label format from the printer's E: drive. It fills the format's variable fields from the record
 * whose id came in the launching intent, and prints it.
 */
package com.dalledor.apps.iform.core.util;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract, and discovery is not started here; the activity only receives the DiscoveryHandler
 * callbacks and drives the print.
 */
public abstract class DiscoveryResultList extends ListActivity  implements DiscoveryHandler {

	protected List<String> discoveredPrinters = null;
	
	private Button okButton;
	private ListView mCompleteListView;
	private CompleteListAdapter mListAdapter;
	
	/**
	 * Parallel lists: index i of mItems, mAddress and mSettings describes the same printer, and
	 * that index is also the row position, so all three must grow together.
	 */
	private List<String> mItems;
	private List<String> mAddress;
	private ArrayList<Map<String, String>> mSettings; 
	
	/**
	 * MAC address of the clicked row; stays null until a row is clicked, which the OK button
	 * checks before sending.
	 */
	private String address;
	
	/**
	 * Row whose radio button is checked; -1 means none. Written through
	 * CompleteListAdapter.setSelectedIndex.
	 */
	private int selectedIndex = -1;
	private long printRecordId;
	
	
	/**
	 * Set by createListOfItems and read right after it by printStoredFormat, so the field mapping
	 * must run first.
	 */
	private String zplFileAddress;
	private String zplFileName;
	
	/**
	 * Must run after setContentView, because it looks up views of the inflated layout.
	 */
	private void initViews() {
		mCompleteListView = (ListView)findViewById(R.id.listview);
		mCompleteListView.setItemsCanFocus(false);
		
		okButton = (Button)findViewById(R.id.okButton);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (address == null) {
					new UIHelper(DiscoveryResultList.this).showErrorDialogOnGuiThread("Please select a printer.");
					return;
				}
				sendZplOverBluetooth(address);
			}
		});
	}
	
	
	
	private void sendZplOverBluetooth(final String theBtMacAddress) {
		// Bluetooth I/O runs off the UI thread; errors are reported through a dialog posted to the
		// GUI thread.
		new Thread(new Runnable() {
			public void run() {
				Connection connection = null;
				// Gives this worker thread a Looper; it is quit in the finally block.
				Looper.prepare();
				try {
					connection = new BluetoothConnectionInsecure(theBtMacAddress);
					connection.open();
		
					ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
					// Also sets zplFileAddress, which the next line depends on.
					Map<Integer, String> fieldValues = createListOfItems(printer);
					printer.printStoredFormat(zplFileAddress, fieldValues);
					// Waits half a second before the finally block closes the connection.
					Thread.sleep(500);
					
				}catch(Exception e){
					e.printStackTrace();
					// Also receives the RuntimeException thrown by createListOfItems, so a format
					// or record load failure ends here and its message is shown.
					new UIHelper(DiscoveryResultList.this).showErrorDialogOnGuiThread(e.getMessage());
				} finally {
					// connection stays null if the constructor threw, so close is only tried on a
					// created connection.
					if (connection != null) {
						try {
							connection.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Looper.myLooper().quit();
				}
			}
		}).start();
	}
	
	
	
	// Maps the variable field numbers of the stored printer format to the record's field values.
	private Map<Integer, String> createListOfItems(ZebraPrinter printer) {
		List<String> items = new ArrayList<String>();
		List<Integer> fieldNumbers = new ArrayList<Integer>();
		Map<Integer, String> fieldValues = new HashMap<Integer, String>();
		
		ZCDataRecord zcDataRecord = new ZCDataRecord(printRecordId);
		zcDataRecord.load();
		
		ZCPage zcPage = zcDataRecord.getPage();
		zcPage.load();
		String labelName3 = zcPage.getReferenceId3();
		// Takes the text after the first '=' of the page's third reference id, e.g.
		// "label=SHIP.ZPL" gives "SHIP.ZPL"; with no '=' indexOf returns -1 and the whole string
		// is kept.
		zplFileName = labelName3.substring(labelName3.indexOf("=") + 1);
		
		
		ZCDataField[] zcDataFields = ZCDataField.getDataFieldsForRecord(printRecordId);
		// Elements of the record's page keyed by element id, used to resolve each data field's
		// element.
		HashMap<Long, ZCElement> zcElements = ZCElement.getElementsForPage(zcDataRecord.getPageId());
		
		try {
			// Stored formats are read from the printer's E: drive, e.g. "E:SHIP.ZPL".
			zplFileAddress = "E:" + zplFileName;
			byte[] data = printer.retrieveFormatFromPrinter(zplFileAddress);
			String format = new String(data,"utf8");
			
			// Parses the downloaded format for its variable fields, each with a name and a field
			// number.
			FieldDescriptionData[] fieldDescriptions = printer.getVariableFields(format);
			for (int i=0; i < fieldDescriptions.length; i++) {
				FieldDescriptionData fieldDescription = fieldDescriptions[i]; 
				
				String printerFieldName = fieldDescription.fieldName;
				int fieldNumber = fieldDescription.fieldNumber;
				
				
				// Every data field is checked against every printer field; if several elements
				// share the printer field's name, the last match wins for that field number.
				for (ZCDataField zcDataField : zcDataFields) {
					zcDataField.load();
					ZCElement element = zcElements.get(zcDataField.getElementId());
					// Data fields whose element is not on this page are skipped.
					if (element == null) continue;
					element.load();
					
					String elementName = element.getName();
					String referenceId1 = element.getReferenceId1();
					
					// match PrinterFieldName with designerFieldName
					if (elementName.equals(printerFieldName)) {
						Object designerValue = zcDataField.getValue();
						// A null value prints as an empty string.
						String designerFieldValue = designerValue != null ? designerValue.toString() : "";
						fieldValues.put(fieldNumber, designerFieldValue);
					}
					
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapped so the caller's catch shows the error; no partial map is returned.
			throw new RuntimeException(e);
		} 
		return fieldValues;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.discovery_results);
		setProgressBarIndeterminateVisibility(true);
		
		initViews();
		mItems = new ArrayList<String>();
		mSettings = new ArrayList<Map<String, String>>();
		mAddress = new ArrayList<String>();
		// The adapter holds mItems itself, so later additions to that list appear after
		// notifyDataSetChanged.
		mListAdapter = new CompleteListAdapter(this, mItems);
		mCompleteListView.setAdapter(mListAdapter);
		
		// Falls back to 0 when the launching intent carries no printRecordId.
		printRecordId = getIntent().getLongExtra("printRecordId", 0);
	}
	
	
	@Override
	public void discoveryError(final String message) {
		new UIHelper(DiscoveryResultList.this).showErrorDialogOnGuiThread(message);
	}
	
	@Override
	public void discoveryFinished() {
		// Discovery callbacks post to the UI thread because views may only be changed there.
		this.runOnUiThread(new Runnable(){
			public void run() {
				setProgressBarIndeterminateVisibility(false);
			}});
		
	}
	
	@Override
	public void foundPrinter(final DiscoveredPrinter discoveredPrinter) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Printers without a friendly name are not listed, and none of the three lists
				// grows for them.
				if (discoveredPrinter.getDiscoveryDataMap().get("FRIENDLY_NAME") != null) {
					// keep addresses aligned with the listed items
					mAddress.add(discoveredPrinter.address);
					mItems.add(discoveredPrinter.getDiscoveryDataMap().get("FRIENDLY_NAME").toString());
					mSettings.add(discoveredPrinter.getDiscoveryDataMap());
				}
				
				// The listener is replaced on each found printer; it marks the row, redraws the
				// radio buttons and stores the row's address for the OK button.
				mCompleteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						mListAdapter.setSelectedIndex(position);
			            mListAdapter.notifyDataSetChanged();
			            
			            address = mAddress.get(position);
						
					}
				});
				mListAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
	
	
	public class CompleteListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;
		private Activity mContext;
		private List<String> mList; 		
		
		public CompleteListAdapter(Activity ctx, List<String> data) {
			mContext = ctx;
			mList = data;
			mLayoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Writes the outer activity's selectedIndex, which getView compares against each position.
		 */
		public void setSelectedIndex(int position) {
			selectedIndex = position;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * Row ids are just positions.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			CompleteListViewHolder listViewHolder = null;
			// Only a fresh view is inflated and given a holder; a recycled view reuses the holder
			// stored in its tag.
			if (view == null) {
				LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflator.inflate(R.layout.printer_item, null);
				listViewHolder = new CompleteListViewHolder(view, position);
				view.setTag(listViewHolder);
				
				for (String key : mSettings.get(position).keySet()) {
					String value = mSettings.get(position).get(key);
				}
			}
			else {
				listViewHolder = (CompleteListViewHolder) view.getTag();
			}
			
			RadioButton radioButton = (RadioButton) view.findViewById(R.id.radiobutton);
			// Set in both branches because a recycled view may still carry an old checked state.
			if (selectedIndex == position) {
			    radioButton.setChecked(true);
			} else {
			    radioButton.setChecked(false);
			}
			
			listViewHolder.mTVItem.setText(mList.get(position));
			
			return view;
		}
	}
	
	public class CompleteListViewHolder {
		public TextView mTVItem;
		/**
		 * Finds the text view once so getView need not look it up on every bind.
		 */
		public CompleteListViewHolder(View base, int pos) {
			mTVItem = (TextView) base.findViewById(R.id.textview1);
		}
	}
	
}
