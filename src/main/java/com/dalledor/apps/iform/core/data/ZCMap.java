/*
 * Represents a map pin as an optional Location plus optional object and global ids, read from and
 * written to a JSON object with four keys. The JSON constructor and toString mirror each other:
 * toString writes the coordinates as strings, and the constructor parses them back with
 * Double.parseDouble. Ordering by compareTo looks only at the object id, with a null id sorting
 * first.
 */
package com.dalledor.apps.iform.core.data;

import android.location.Location;

import com.dalledor.apps.iform.core.util.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to represent a a geographic location (usually as a pin) on a map.
 *
 */
public class ZCMap implements Comparable<ZCMap> {
	// JSON property names
	public static final String JSON_LATITUDE 	= "latitude";
	public static final String JSON_LONGITUDE 	= "longitude";
	public static final String JSON_OBJECT_ID 	= "objectId";
	public static final String JSON_GLOBAL_ID 	= "globalId";
	
	//
	// Properties
	//
	private Location mLocation 		= null;
	private String mObjectId 		= null;
	private String mGlobalId 		= null;
	

	/**
	 * Create a new ZCMap instance from JSON representation.
	 */
	public ZCMap(String json) {
		// Null or empty input leaves all three fields null.
		if (json != null && !json.isEmpty()) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				
				// Create ZCMap object from JSON
				if (!jsonObj.isNull(JSON_OBJECT_ID)) {
					String objectId = jsonObj.getString(JSON_OBJECT_ID);
					if (objectId != null)
						mObjectId = objectId;
				}
				if (!jsonObj.isNull(JSON_GLOBAL_ID))
					mGlobalId = jsonObj.getString(JSON_GLOBAL_ID);
				
				// A Location is created only when both coordinates are present; one alone is
				// ignored.
				if (!jsonObj.isNull(JSON_LATITUDE) && !jsonObj.isNull(JSON_LONGITUDE)) {
					String latStr = jsonObj.getString(JSON_LATITUDE);
					String lngStr = jsonObj.getString(JSON_LONGITUDE);
					mLocation = new Location("");
					mLocation.setLatitude(Double.parseDouble(latStr));
					mLocation.setLongitude(Double.parseDouble(lngStr));
				}
			} catch (JSONException e) {
				// Fields set before the error keep their values; the rest stay null.
				ZLog.d("ZCMap", "Could not parse ZCMap JSON: " + e.getMessage());
			}
		}
	}

	
	/**
	 * Get JSON representation of ZCMap object.
	 */
	@Override
	public String toString() {
		// For a pin at 1.5, 2.0 with object id "a", this gives latitude "1.5", longitude "2.0" and
		// objectId "a"; absent fields are omitted, and "" is returned if building fails.
		String retVal = "";
		try {
			JSONObject jsonObj = new JSONObject();
			if (mLocation != null) {
				jsonObj.put(JSON_LATITUDE, Double.toString(mLocation.getLatitude()));
				jsonObj.put(JSON_LONGITUDE, Double.toString(mLocation.getLongitude()));
			}
			if (mObjectId != null)
				jsonObj.put(JSON_OBJECT_ID, mObjectId);
			if (mGlobalId != null)
				jsonObj.put(JSON_GLOBAL_ID, mGlobalId);
			retVal = jsonObj.toString();
		} catch (JSONException e) {
			ZLog.d("ZCMap", "Could not form ZCMap JSON: " + e.getMessage());
		}
		
		return retVal;
	}

	
	@Override
	public int compareTo(ZCMap other) {
		// Examples: a null id against "x" gives -1, "x" against null gives 1, two nulls give 0,
		// and otherwise natural String order applies; other must not be null.
		int retVal = 0;
		
		String anotherOId = other.getObjectId();
		if (mObjectId == null && anotherOId != null)
			retVal = -1;
		else if (mObjectId != null && anotherOId == null)
			retVal = 1;
		else if (mObjectId == null && anotherOId == null)
			retVal = 0;
		else
			retVal = mObjectId.compareTo(anotherOId);
		
		return retVal;
	}
	
	public ZCMap(Location location) {
		// Stores the given reference as is, so later changes to that Location show through
		// getLocation and toString.
		mLocation = location;
	}
	
	public ZCMap(double aLatitude, double aLongitude) {
		mLocation = new Location("");
		mLocation.setLatitude(aLatitude);
		mLocation.setLongitude(aLongitude);
	}
	
	public String getGlobalId() {
		return mGlobalId;
	}

	public Location getLocation() {
		return mLocation;
	}

	public String getObjectId() {
		return mObjectId;
	}
	
	public void setGlobalId(String globalId) {
		mGlobalId = globalId;
	}
	
	public void setLocation(Location location) {
		mLocation = location;
	}
	
	public void setObjectId(String objectId) {
		mObjectId = objectId;
	}
}
