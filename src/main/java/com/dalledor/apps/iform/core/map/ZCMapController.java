/*
 * Builds a Google Map of a page's records, grouped into clusters, and decides which location
 * source each record's marker takes its position from. The constructor builds a
 * LocationPriorityList from the page's elements or its map_priority dynamic attribute. A
 * map_priority saved in shared preferences then replaces that list. It registers a ClusterManager
 * and asks PagesController to load the records; when loading completes, each record that yields a
 * position becomes a ZCMapMarker in the cluster manager. Clicking a cluster or a marker opens a
 * MapMarkerDialog, whose record clicks go on to an UpdateRecordLocationListener.
 */
package com.dalledor.apps.iform.core.map;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.util.UIHelper;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.widget.PagesController;

import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

public class ZCMapController implements ClusterManager.OnClusterClickListener<ZCMapMarker>,
		ClusterManager.OnClusterItemClickListener<ZCMapMarker>,
		MapMarkerDialog.OnDialogDataRecordClickListener {
	private final String TAG = "ZCMapController";

	/**
	 * Holds the dialog opened by the latest cluster or marker click; each click replaces it.
	 */
	public MapMarkerDialog mapMarkerDialog;
	/**
	 * Markers with a resolved position from the latest load; emptied and refilled on each refresh.
	 */
	private ArrayList<ZCMapMarker> mapMarkerList = new ArrayList<ZCMapMarker>();
	private ClusterManager<ZCMapMarker> clusterManager;
	private final Activity context;
	private long pageId;
	private GoogleMap googleMap;
	private PagesController pagesController;
	private UIHelper uiHelper;
	/**
	 * Set once markers have been clustered for the first time; before that, a priority change only
	 * stores the new list and does not reload.
	 */
	private boolean mapLoaded = false;
	/**
	 * Active priority list, starting empty with first-only mode on; a marker load uses whatever
	 * this field holds when the load starts.
	 */
	private LocationPriorityList mLocationPriorityList = new LocationPriorityList();

	private UpdateRecordLocationListener updateRecordLocationListener;

	public ZCMapController(final Activity context,
			PagesController pagesController, GoogleMap googleMap, Long pageId) {
		this.context = context;
		this.pagesController = pagesController;
		this.googleMap = googleMap;
		this.pageId = pageId;

		// Stays false when the attribute is absent or not the text true (Boolean.parseBoolean),
		// which leaves markers using only the first priority.
		boolean firstLocationOnly = false;
		
		ZCPage pageForList = new ZCPage(pageId);
		pageForList.load();
		Map<String, String> dynamicAttributesMap = pageForList.getDynamicAttributesMap();
		
		// read shared preferences
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Constants.PREFERENCE_FILE_SAVED_PAGED_ATTRIBUTES, 0);
		
		// A JSON object stored under the page id; if it has map_priority, that array replaces the
		// list built from the page attributes.
		String preference_values = sharedPreferences.getString(
				String.valueOf(pageId), null);
		
		if (dynamicAttributesMap.containsKey("map_top_location_disable")) {
			try {
				firstLocationOnly = Boolean.parseBoolean(dynamicAttributesMap
						.get("map_top_location_disable"));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
 		// map_priority should be a JSON array of element names or location type names; a null
 		// result or malformed JSON falls back to the default order.
 		if (dynamicAttributesMap.containsKey("map_priority")) {
 			String mapPriority = dynamicAttributesMap.get("map_priority");
			try {
				JsonArray priorityJsonArray = new Gson().fromJson(mapPriority,
						JsonArray.class);
				if (priorityJsonArray == null) {
					setLocationPriorityList(pagesController, firstLocationOnly);
				} else {
					createPriorityListFromJsonArray(priorityJsonArray, firstLocationOnly);
				}
			} catch (JsonSyntaxException ex) {
				Timber.e(ex);
				setLocationPriorityList(pagesController, firstLocationOnly);
			}
		} else {
			setLocationPriorityList(pagesController, firstLocationOnly);
		}

		// Runs after the attribute-based list has been set; mapLoaded is still false, so neither
		// call reloads markers and the saved preference wins.
		if (preference_values != null) {
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObject = jsonParser.parse(preference_values).getAsJsonObject();
			if (jsonObject.has("map_priority")) {
				JsonArray priorityJsonArray = jsonObject.getAsJsonArray("map_priority");
				createPriorityListFromJsonArray(priorityJsonArray, firstLocationOnly);
			}
		}
		
		// Registers map listeners, then starts the record load whose completion callback fills the
		// map.
		initClusterManager();
		initialMarkerList(mLocationPriorityList);
	}
	
	/**
	 * Empties both the local list and the cluster manager's items so a reload does not add every
	 * marker twice.
	 */
	private void clearMapMakerList() {
		if (mapMarkerList != null && mapMarkerList.size() > 0) {
			mapMarkerList.clear();
		}
		if (clusterManager != null) {
			clusterManager.clearItems();
		}
	}

	/**
	 * Array order becomes priority order. A name equal, ignoring case, to CREATED_LOCATION or
	 * MODIFIED_LOCATION becomes that type; otherwise a page element of that name is kept only if
	 * its data type is 44 or 37. E.g. ["modified_location", "noSuchField"] yields a one-entry
	 * list.
	 */
	private void createPriorityListFromJsonArray(JsonArray priorityJsonArray,
			boolean firstLocationOnly) {
		LocationPriorityList priorityList = new LocationPriorityList();
		for (JsonElement item : priorityJsonArray) {
			String elementKey = item.getAsString();

			long elementId = ZCElement.getElementIdFromElementName(
					elementKey, pageId);

			ZCElement element = null;
			// -1 stands for no element found, so neither data-type branch can match.
			int elementDataType = -1;
			
			if (elementId > 0) {
				element = new ZCElement(elementId);
				element.load();

				elementDataType = element.getDataType();
			}

			if (elementKey.equalsIgnoreCase(LocationPriority.LocationPriorityType.CREATED_LOCATION
					.name())) {
				priorityList.add(new LocationPriority(LocationPriority.LocationPriorityType.CREATED_LOCATION));
			} else if (elementKey.equalsIgnoreCase(LocationPriority.LocationPriorityType.MODIFIED_LOCATION
					.name())) {
				priorityList.add(new LocationPriority(LocationPriority.LocationPriorityType.MODIFIED_LOCATION));
			} else if (elementDataType == 44) {
				priorityList.add(new LocationPriority(element));
			} else if (elementDataType == 37) {
				priorityList.add(new LocationPriority(element));
			}
		}

		// A true map_top_location_disable turns first-only mode off, so markers try every entry in
		// order.
		if (firstLocationOnly) {
			priorityList.setFirstPriorityOnly(false);
		} else {
			priorityList.setFirstPriorityOnly(true);
		}
		setLocationPriorityList(priorityList);
	}
	
	/**
	 * Created only once. Camera-idle and marker-click events go to the cluster manager, which
	 * reclusters after camera moves and reports clicks back through this class's listeners.
	 */
	private void initClusterManager() {
		if (clusterManager == null) {
			clusterManager = new ClusterManager<ZCMapMarker>(context, googleMap);
			googleMap.setOnCameraIdleListener(clusterManager);
			googleMap.setOnMarkerClickListener(clusterManager);
			clusterManager.setOnClusterClickListener(this);
			clusterManager.setOnClusterItemClickListener(this);
			clusterManager.setRenderer(new MapRenderer<ZCMapMarker>(context, googleMap,
					clusterManager));
		}
	}
	
	/**
	 * Does nothing without a PagesController; the loading dialog is created on the first load and
	 * reused by later refreshes.
	 */
	private void initialMarkerList(final LocationPriorityList locationPriorityList) {
		if (pagesController == null)
			return;

		pagesController.executeLoadRecordTasks(context,
				new PagesController.LoadDataListener() {
					@Override
					public void onDataLoadStarted() {
						if (uiHelper == null) {
							uiHelper = new UIHelper(context);
						}
						uiHelper.showLoadingDialog(context
								.getString(R.string.load_record));
					}

					@Override
					public void onDataLoadCompleted() {
						uiHelper.dismissLoadingDialog();
						// Each record is resolved against the list captured when this load
						// started, not against a list set while loading.
						for (ZCDataRecord dr : pagesController.getItems()) {
							ZCMapMarker mapMarker = new ZCMapMarker(dr, locationPriorityList);
							// Got valid position? Add to list!!
							if (mapMarker.getPosition() != null) {
								mapMarkerList.add(mapMarker);
							}
						}
						rebuildClusterManager();
					}
				});
	}

	/**
	 * Adds every collected marker and calls cluster() so the renderer redraws; setting mapLoaded
	 * here makes later priority changes call refreshMap.
	 */
	private void rebuildClusterManager() {
		initClusterManager();
		if (mapMarkerList.size() > 0) {
			for (int i = 0; i < mapMarkerList.size(); i++) {
				clusterManager.addItem(mapMarkerList.get(i));
			}
		}
		clusterManager.cluster();
		
		mapLoaded = true;
	}

	/**
	 * Passes on the record picked in the marker dialog; with no listener set, the click is only
	 * logged.
	 */
	@Override
	public void OnDialogDataRecordClickListener(MapMarkerDialog dialog,
			long zcPageId, long recordId, boolean isDraft) {
		ZLog.d(TAG, "Map clicked PageID: " + zcPageId + " RecordID: "
				+ recordId + " isDraft = " + isDraft);
		if (updateRecordLocationListener != null) {
			updateRecordLocationListener.updateRecordLocation(recordId, isDraft);
		}
	}

	/**
	 * Lists the cluster's records in a dialog; returning true marks the click as handled for the
	 * cluster manager.
	 */
	@Override
	public boolean onClusterClick(Cluster<ZCMapMarker> cluster) {
		mapMarkerDialog = new MapMarkerDialog(this.context, this.pageId,
				cluster);
		mapMarkerDialog.setOnDialogDataRecordClickListener(this);
		mapMarkerDialog.show();
		return true;
	}

	/**
	 * Only dismisses the loading dialog, which exists once a load has started.
	 */
	public void onDestroy() {
		if(uiHelper != null)
		uiHelper.dismissLoadingDialog();
	}

	/**
	 * Reloads all records against the current priority list.
	 */
	public void refreshMap() {
		ZLog.d(TAG, "Map refresh");
		clearMapMakerList();
		initialMarkerList(mLocationPriorityList);
	}

	/**
	 * Default order: every data-type-44 element of the page, then MODIFIED_LOCATION,
	 * CREATED_LOCATION, then every data-type-37 element. In first-only mode on a page with one
	 * type-44 element, markers take their position only from that element's value.
	 */
	public void setLocationPriorityList(PagesController pagesController, boolean firstLocationOnly) {
		LocationPriorityList priorityList = new LocationPriorityList();
		ZCElement[] mapElementList = ZCElement.getElementForPageByDataType(pagesController
				.getPage().getPrimaryKey(),
				44);

		for (ZCElement mapElement : mapElementList) {
			LocationPriority locationPriority = new LocationPriority(mapElement);
			priorityList.add(locationPriority);
		}

		LocationPriority locationPriority = new LocationPriority(LocationPriority.LocationPriorityType.MODIFIED_LOCATION);
		priorityList.add(locationPriority);

		locationPriority = new LocationPriority(LocationPriority.LocationPriorityType.CREATED_LOCATION);
		priorityList.add(locationPriority);

		ZCElement[] gpsElementList = ZCElement.getElementForPageByDataType(pagesController
				.getPage().getPrimaryKey(),
				37);

		for (ZCElement mapElement : gpsElementList) {
			locationPriority = new LocationPriority(mapElement);
			priorityList.add(locationPriority);
		}

		if (firstLocationOnly) {
			priorityList.setFirstPriorityOnly(false);
		} else {
			priorityList.setFirstPriorityOnly(true);
		}
		
		setLocationPriorityList(priorityList);
	}
	
	/**
	 * Takes the new list only if its size, any entry (by LocationPriority.equals) or the
	 * first-only flag differs, so an equal list causes no reload. E.g. [MODIFIED, CREATED] against
	 * [CREATED, MODIFIED] counts as changed, because the lists are compared in order.
	 */
	public void setLocationPriorityList(LocationPriorityList locationPriorityList) {
		ZLog.d(TAG, locationPriorityList + " " + mLocationPriorityList);
		boolean isListChanged = false;
		
		if (mLocationPriorityList.size() != locationPriorityList.size()) {
			isListChanged = true;
		} else {
			for (int i = 0; i < mLocationPriorityList.size(); i++) {
				if (!mLocationPriorityList.get(i).equals(locationPriorityList.get(i))) {
					isListChanged = true;
					break;
				}
			}
		}
		
		if (mLocationPriorityList.isFirstPriorityOnly() != locationPriorityList.isFirstPriorityOnly()) {
			isListChanged = true;
		}
		
		if (isListChanged) {
			// The caller's object is stored as is, so later edits to it change this controller's
			// list.
			this.mLocationPriorityList = locationPriorityList;
			ZLog.d(TAG, "Priority list changed");
			// refresh map
			if (mapLoaded) {
				refreshMap();
			}
		}
	}

	@Override
	public boolean onClusterItemClick(ZCMapMarker item) {
		mapMarkerDialog = new MapMarkerDialog(this.context, this.pageId, item);
		mapMarkerDialog.setOnDialogDataRecordClickListener(this);
		mapMarkerDialog.show();
		return true;
	}

	/**
	 * Returns the live list that refreshMap clears and refills.
	 */
	public ArrayList<ZCMapMarker> getMapMarkerList() {
		return mapMarkerList;
	}
	
	public LocationPriorityList getmLocationPriorityList() {
		return mLocationPriorityList;
	}
	
	/**
	 * Ordered location sources plus a flag; when the flag is true, ZCMapMarker looks only at the
	 * first entry.
	 */
	public static class LocationPriorityList extends ArrayList<LocationPriority> {
		private static final long serialVersionUID = 1L;
		private boolean mFirstPriorityOnly = true;

		public LocationPriorityList() {
			super();
		}

		/**
		 * Copies the entries and the first-only flag.
		 */
		public LocationPriorityList(LocationPriorityList another) {
			super(another);
			setFirstPriorityOnly(another.isFirstPriorityOnly());
		}

		public boolean isFirstPriorityOnly() {
			return mFirstPriorityOnly;
		}

		public void setFirstPriorityOnly(boolean mFirstPriorityOnly) {
			this.mFirstPriorityOnly = mFirstPriorityOnly;
		}
	}

	/**
	 * One location source: the record's created or modified location, or a page element whose
	 * stored value holds coordinates; the label comes from string resources or the element's
	 * label.
	 */
	public static class LocationPriority {
		private ZCElement mElement = null;
		private String mLabel;
		private LocationPriorityType mType;

		public LocationPriority(final LocationPriorityType locType) {
			mType = locType;
			// Labels are read through the application instance, so callers need not pass a
			// context.
			Context context = EMApplication.getInstance();

			switch (locType) {
			case CREATED_LOCATION:
				mLabel = context.getString(R.string.created_location);
				break;

			case MODIFIED_LOCATION:
				mLabel = context.getString(R.string.modified_location);
				break;

			case Priority_TYPE_MAP:
				mLabel = context.getString(R.string.map_widget_location);
				break;

			default:
				mLabel = "";
				break;
			}
		}

		/**
		 * Element-based entries are typed Priority_TYPE_OTHER; the element is loaded so its label
		 * can replace the empty default label.
		 */
		public LocationPriority(final ZCElement element) {
			this(LocationPriorityType.Priority_TYPE_OTHER);
			this.mElement = element;
			mElement.load();
			mLabel = mElement.getLabel();
		}

		public ZCElement getElement() {
			return mElement;
		}

		public String getLabel() {
			return mLabel;
		}

		public LocationPriorityType getType() {
			return mType;
		}

		@NonNull
		@Override
		public String toString() {
			return mLabel;
		}
		
		/**
		 * Entries match when their types match and, for Priority_TYPE_OTHER, their element primary
		 * keys match; labels are ignored. setLocationPriorityList uses this to detect changes.
		 */
		@Override
		public boolean equals(Object object) {
			if (!(object instanceof LocationPriority)) {
				return false;
			}
			
			LocationPriority obj = (LocationPriority) object;
			if (mType != obj.getType()) {
				return false;
			}
			
			if (mType == LocationPriorityType.Priority_TYPE_OTHER) {
				if (mElement.getPrimaryKey() != obj.getElement().getPrimaryKey()) {
					return false;
				}
			}

			return true;
		}

		public enum LocationPriorityType {
			CREATED_LOCATION,
			MODIFIED_LOCATION,
			Priority_TYPE_MAP,
			Priority_TYPE_OTHER
		}
	}
	
	/**
	 * Receives the record id and draft flag picked in a marker dialog.
	 */
	public interface UpdateRecordLocationListener {
		public void updateRecordLocation(long recordId, boolean isDraft);
	}
	
	public void setUpdateRecordLocationListener(UpdateRecordLocationListener l) {
		updateRecordLocationListener = l;
	}
}
