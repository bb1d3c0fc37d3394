/*
 * Turns one data record into a cluster item for the map. It first picks a marker icon from the
 * record's upload, draft and download state. It then walks the shared priority list, reading
 * either the record's created or modified location or an element's field value, and stops at the
 * first source that gives coordinates. If no source succeeds, getPosition returns null and
 * ZCMapController leaves the marker off the map.
 */
package com.dalledor.apps.iform.core.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCMap;
import com.dalledor.apps.iform.core.map.ZCMapController.LocationPriority;
import com.dalledor.apps.iform.core.map.ZCMapController.LocationPriorityList;
import com.dalledor.apps.iform.core.util.ZLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZCMapMarker implements ClusterItem {
	private final String TAG = "ZCMapMarker";
	
	private LatLng position;
	/**
	 * Set only by the ZCMap branches; the other sources set only position.
	 */
	private Location location;
	private int resourceId;
	private ZCDataRecord dataRecord;
	/**
	 * Shared with the controller, not copied; it decides which sources are tried and in what
	 * order.
	 */
	private LocationPriorityList priorityList;
	
	public ZCMapMarker(ZCDataRecord dr, LocationPriorityList locationPriorityList) {
		this.dataRecord = dr;
		this.priorityList = locationPriorityList;
		setImageResourceIdAndLocation(dr);
	}
	
	/**
	 * The record is loaded first because its status, flags and locations are read right after.
	 */
	private void setImageResourceIdAndLocation(ZCDataRecord dr) {
		dr.load();
		// Status 200 and 100 get their own icons and any other status the waiting icon; a draft
		// overrides that, and a downloaded record overrides both.
		switch (dr.getUploadStatus()) {
			case 200:
				resourceId = R.drawable.map_record_partial;
				break;
			case 100:
				resourceId = R.drawable.map_record_done;
				break;
			default:
				resourceId = R.drawable.map_record_wait;
		}
		
		if (dr.isDraft()) {
			resourceId = R.drawable.map_record_draft;
		}
		
		if (dr.isDownloadedFromServer()) {
			resourceId = R.drawable.map_record_download;
		}
		
		ZLog.d(TAG, "Is first location = " + priorityList.isFirstPriorityOnly());
		
		long pageId = dr.getPageId();
		int priorityListSize = priorityList.size();
		
		// In first-only mode only index 0 is examined, so a record missing that one source gets no
		// position even if a later entry could supply one.
		if (priorityList.isFirstPriorityOnly()) {
			priorityListSize = 1;
		}
		
		ZCElement element = null;
		for (int i = 0; i < priorityListSize; i++) {
			LocationPriority favor = priorityList.get(i);

			// Uses the page's first data-type-44 element; its field value must be a ZCMap with a
			// non-null location.
			if (favor.getType() == LocationPriority.LocationPriorityType.Priority_TYPE_MAP) {
				ZCElement[] elementArray = ZCElement.getElementForPageByDataType(pageId, 44);
				if (elementArray.length > 0) {
					element = elementArray[0];
				}
					
				if (element != null) {
					ZCDataField df = ZCDataField.getDataFieldForRecord(
							dr.getPrimaryKey(), element.getPrimaryKey());

					if (df != null) {
						df.load();
						Object dataObject = df.getValue();

						if (dataObject != null && dataObject instanceof ZCMap) {
							location = ((ZCMap) dataObject).getLocation();

							if (location != null) {
								position = new LatLng(location.getLatitude(),
										location.getLongitude());
								break;
							}
						}
					} 
				}
			} else if (favor.getType() == LocationPriority.LocationPriorityType.CREATED_LOCATION) {
				// Created and modified locations come from the record itself, with no field
				// lookup.
				if (dr.getCreatedLocation() != null && dr.getCreatedLocation().getLocation() != null) {
					position = new LatLng(dr.getCreatedLocation().getLocation().getLatitude(), dr.getCreatedLocation().getLocation().getLongitude());
					break;
				}
			} else if (favor.getType() == LocationPriority.LocationPriorityType.MODIFIED_LOCATION) {
				if (dr.getModifiedLocation() != null && dr.getModifiedLocation().getLocation() != null) {
					position = new LatLng(dr.getModifiedLocation().getLocation().getLatitude(), dr.getModifiedLocation().getLocation().getLongitude());
					break;
				}
			} else {
				ZCElement otherElement = favor.getElement();
				otherElement.load();
				ZLog.d(TAG, "FAVOR_TYPE_OTHER elementId: " + otherElement.getPrimaryKey());
				
				if (otherElement.getDataType() == 37) {
					ZCDataField gpsField = ZCDataField.getDataFieldForRecord(
							dr.getPrimaryKey(), otherElement.getPrimaryKey());
					
					if (gpsField != null) {
						gpsField.load();
						
						String value = (String) gpsField.getValue();
						// Whitespace is removed first, e.g. "Latitude: 12.5, Longitude: -3.25"
						// becomes "Latitude:12.5,Longitude:-3.25", giving 12.5 and -3.25; a null
						// value becomes empty text and fails to match.
						String pattern = "Latitude[:=](-?[0-9.]+),Longitude[:=](-?[0-9.]+)";
						
						Pattern patternCompile = Pattern.compile(pattern);
						Matcher matcher = patternCompile.matcher(value == null ? "" : value.replaceAll("\\s", ""));
						
						if (matcher.find()) {
							position = new LatLng(Double.parseDouble(matcher.group(1)),
									Double.parseDouble(matcher.group(2)));
							break;
						}
					}
				} else if (otherElement.getDataType() == 44) {
					// Reads this entry's own element rather than the page's first data-type-44
					// element.
					element = favor.getElement();
					element.load();
					ZCDataField df = ZCDataField.getDataFieldForRecord(
							dr.getPrimaryKey(), element.getPrimaryKey());

					if (df != null) {
						df.load();
						Object dataObject = df.getValue();

						if (dataObject != null && dataObject instanceof ZCMap) {
							location = ((ZCMap) dataObject).getLocation();

							if (location != null) {
								position = new LatLng(location.getLatitude(),
										location.getLongitude());
								break;
							}
						}
					} 
				}
			}
		}
	}


	@Override
	public LatLng getPosition() {
		return position;
	}

	/**
	 * Returns null, so the item carries no title or snippet text.
	 */
	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getSnippet() {
		return null;
	}

	/**
	 * Drawable id picked when the marker was built; it does not follow later changes to the
	 * record.
	 */
	public int getResourceId() {
		return resourceId;
	}
	
	public ZCDataRecord getZCDataRecord() {
		return dataRecord;
	}

}
