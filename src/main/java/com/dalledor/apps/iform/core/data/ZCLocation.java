/*
 * Holds a geotag both as an Android Location and as a colon-separated string of eight numbers, and
 * keeps the two in step from whichever side is set. setLocation formats the string from a
 * Location, while setLocationStr parses a string into a fresh Location. Equality and hashing use
 * only the string, so two objects with the same string compare equal even if their Location
 * objects differ. The coordinate constructor goes through setLocation; the string constructor goes
 * through setLocationStr.
 */
package com.dalledor.apps.iform.core.data;

import android.location.Location;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Objects;

/**
 * Wrapper for Android Location object.  Only meant for geotag properties.
 */
public class ZCLocation {
	
	/**
	 * Represents location as String, format is "lat:lng:alt:com-acc:hor-acc:spd:hdg:tim".
	 */
	private String _locationStr = "";
	/**
	 * Android Location object.
	 */
	private Location _location;

	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ZCLocation that = (ZCLocation) o;
		// Comparing the string is enough because each setter rebuilds the string or stores it
		// alongside the Location.
		return Objects.equals(_locationStr, that._locationStr);
	}


	@Override
	public int hashCode() {
		return Objects.hashCode(_locationStr);
	}


	/**
	 * Initialize object from Location object.
	 * @param location Location object.
	 */
	public void setLocation(Location location) {
		// A null Location is ignored, so the previous Location and string stay as they were.
		if (location == null) return;

		_location = location;
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		double altitude = location.getAltitude();
		float hpa = location.getAccuracy();
		float vpa = location.getAccuracy();
		float speed = location.getSpeed();
		float heading = location.getBearing();
		long time = location.getTime();
		
		// Locale.US keeps '.' as the decimal separator so setLocationStr can parse the result; %f
		// prints six decimals, so a time of 1500 ms becomes "1500.000000".
		_locationStr = String.format(Locale.US,
                "%f:%f:%f:%f:%f:%f:%f:%f",
                latitude, longitude, altitude,
                hpa, vpa, speed, heading, (double)time); //milliseconds since 1970

	}
	
	
	/**
	 * Initialize object from location string in format "lat:lng:alt:com-acc:hor-acc:spd:hdg:tim".
	 * @param locationStr
	 */
	public void setLocationStr(String locationStr) {
		// The Location is replaced before any check, so empty, short or unparsable input still
		// leaves a new, unset Location next to the raw string.
		_location = new Location("");
		
		_locationStr = locationStr;
		if (locationStr != null && locationStr.length() != 0) {
			// With a limit of 8, extra colons stay inside the last field; fewer fields, as in
			// "1:2:3", give a shorter array and the method returns early.
			String[] components = locationStr.split(":", 8);
			if (components.length != 8) return;
			
			try {
				// All fields are parsed before any setter runs, so one bad number leaves the
				// Location completely unset.
				double latitude = Double.parseDouble(components[0]);
				double longitude = Double.parseDouble(components[1]);
				double altitude = Double.parseDouble(components[2]);
				float hpa = Float.parseFloat(components[3]);
				float speed = Float.parseFloat(components[5]);
				float heading = Float.parseFloat(components[6]);
				// Time is read as a double and then truncated, matching the decimal form written
				// by setLocation.
				long time = (long) Double.parseDouble(components[7]);
				
				_location.setLatitude(latitude);
				_location.setLongitude(longitude);
				_location.setAltitude(altitude);
				_location.setAccuracy(hpa);
				_location.setSpeed(speed);
				_location.setBearing(heading);
				_location.setTime(time);
			} catch (Exception e) {

			}
		}
	}
	
	

	/**
	 * Default constructor.
	 */
	public ZCLocation() {

	}
	
	
	/**
	 * Construct ZCLocation from location string in format "lat:lng:alt:com-acc:hor-acc:spd:hdg:tim".
	 * @param locationStr
	 */
	public ZCLocation(String locationStr) {
		setLocationStr(locationStr);
	}
	
	
	/**
	 * Construct ZCLocation from coordinates.
	 * @param latitude
	 * @param longitude
	 */
	public ZCLocation(double latitude, double longitude) {
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The other values, such as altitude and time, come from the new Location, so the
		// formatted string carries its defaults for them.
		setLocation(location);
	}
	
	
	public Location getLocation() {
		return _location;
	}
	
	
	public String getLocationStr() {
		return _locationStr;
	}

	
	@Override
	@NonNull
	public String toString() {
		// Shows the string form and the Location's own description on two lines.
		return _locationStr + "\n" + _location;
	}
	
}
