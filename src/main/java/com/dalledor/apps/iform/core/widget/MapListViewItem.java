/*
 * Shows a map value in the row's details text as four lines, each a bold label followed by a plain
 * value: feature id, global id, latitude and longitude. After the inherited binding has run, the
 * values are read from a ZCMap data object, with empty strings where they are missing. The details
 * view is then rewritten from scratch.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCMap;

public class MapListViewItem extends TextListViewItem {

	@Override
	public void setElementAndDataObject(ZCElement element, Object dataObject) {
		// The inherited binding runs first, and the details text is then set from scratch below.
		super.setElementAndDataObject(element, dataObject);
		// if data object is valid
		String valueFeatureId = "";
		// Every value starts as an empty string. A null or non-map data object, a missing location
		// or a missing id still produces all four labels, with blank values.
		String valueGlobalId = "";
		String valueLat = "";
		String valueLong = "";
		if (dataObject != null && dataObject instanceof ZCMap) {
			ZCMap map = (ZCMap) dataObject;

			Location loc = map.getLocation();
			if (loc != null) {
				// Double.toString is used, so 51.5 prints as "51.5", while very small magnitudes
				// such as 0.0001 come out in exponent form ("1.0E-4").
				valueLat = Double.toString(loc.getLatitude());
				valueLong = Double.toString(loc.getLongitude());
			}

			if (map.getObjectId() != null) {
				valueFeatureId = map.getObjectId();
			}

			if (map.getGlobalId() != null) {
				valueGlobalId = map.getGlobalId();
			}

		}

		// add the feature id, global id, lat and long here
		SpannableString sbTitle = new SpannableString(mContext.getResources().getString(R.string.map_feature_id) + ": ");
		// The bold span covers only the label and its ": " suffix, so the value appended after it
		// stays plain.
		sbTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, sbTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// setText clears earlier contents; each later label and value is appended beneath it.
		_details.setText(sbTitle);
		_details.append(valueFeatureId+"\n");

		sbTitle = new SpannableString(mContext.getResources().getString(R.string.map_global_id) + ": ");
		sbTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, sbTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		_details.append(sbTitle);
		_details.append(valueGlobalId+"\n");

		sbTitle = new SpannableString(mContext.getResources().getString(R.string.location_latitude) + ": ");
		sbTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, sbTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		_details.append(sbTitle);
		_details.append(valueLat+"\n");

		sbTitle = new SpannableString(mContext.getResources().getString(R.string.location_longitude) + ": ");
		sbTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, sbTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		_details.append(sbTitle);
		// The last value has no trailing newline, so the text does not end in an empty line.
		_details.append(valueLong);

	}

	public MapListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
