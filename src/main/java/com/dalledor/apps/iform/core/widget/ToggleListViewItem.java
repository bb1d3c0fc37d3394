/*
 * Shows an element as a check box whose text is the element label and whose state is saved through
 * the controller on every change. While binding, the change listener is detached around
 * setChecked, so setting the bound value does not trigger a save. The label icon, when present,
 * replaces the check box indicator graphic.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.util.ZLog;

import timber.log.Timber;

/**
 * A row item in the element list shown as a check box whose state is saved
 * as the element's data.
 */
public class ToggleListViewItem extends ZCInlineEditListViewItem implements CompoundButton.OnCheckedChangeListener {

	private CheckBox _checkbox;
	
    public ToggleListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		_checkbox = (CheckBox) findViewById(R.id.element_check_box);
		_checkbox.setOnCheckedChangeListener(this);
		ZCCompanyInfo sharedCompInfo = ZCCompanyInfo.getSharedCompanyInfo();
		try{
			_checkbox.setTextColor(sharedCompInfo.getTextColorInt());
			_checkbox.setShadowLayer((float) 2.0,(float) 2.0,(float) 2.0, sharedCompInfo.getTextHighlightColorInt());
		} catch (IllegalArgumentException e) {
			ZLog.e("EM2", "Error parsing color string" + e.toString());
		}
		
		_checkbox.setTextSize(zcFont.defaultFontSize());
		_checkbox.setTypeface(zcFont.defaultFontType());
	}
	
	@Override
	public void setElementAndDataObject(ZCElement element, Object dataObject){
		super.setElementAndDataObject(element, dataObject);
		_checkbox.setText(mElementLabel);
		// Null data unchecks the box. Data that is not a Boolean or a Number leaves the box in the
		// state it had before.
		if(dataObject == null){
			_checkbox.setOnCheckedChangeListener(null);
			_checkbox.setChecked(false);
			_checkbox.setOnCheckedChangeListener(this);
		} else if(dataObject instanceof Boolean){
			_checkbox.setOnCheckedChangeListener(null);
			_checkbox.setChecked((Boolean) dataObject);
			_checkbox.setOnCheckedChangeListener(this);
		} else if(dataObject instanceof Number){
			_checkbox.setOnCheckedChangeListener(null);
			// A Number counts as checked only when its int value is positive: 1 is checked, while
			// 0.5 (int value 0) and -1 are unchecked.
			_checkbox.setChecked(((Number) dataObject).intValue() > 0);
			_checkbox.setOnCheckedChangeListener(this);
		}
		_checkbox.setEnabled(!isReadOnly());
		setElementIcon(element,_checkbox);
	}

	/**
	 * The icon is scaled so its width is the smaller of its own width and ELEMENT_LABEL_IC_DIM,
	 * both multiplied by the screen density, and its height keeps the aspect ratio. For example, a
	 * 40x20 icon at density 2, with the limit above 40, gives w=80 and h=round(80/2.0)=40. A null
	 * icon sets the button drawable to null.
	 */
	public void setElementIcon(ZCElement element,CheckBox checkBox){
		Bitmap labIcon = element.getLabelIcon();
		Timber.e("label ic: " + element.getLabelIcon());
		if(labIcon != null) {
			float ratio = (float)labIcon.getWidth()/(float)labIcon.getHeight();
			float density = getResources().getDisplayMetrics().density;
			Timber.i("density: " + density);

			int w = (int) Math.min(labIcon.getWidth() * density, Constants.ELEMENT_LABEL_IC_DIM * density);
			int h = Math.round( w / ratio);

			Timber.i(labIcon.getWidth()+"*"+labIcon.getHeight());
			Timber.i("density: " + density + "\t" + w+"*"+h);
			BitmapDrawable ico = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(labIcon, w, h, true));
			checkBox.setButtonDrawable(ico);
		}else checkBox.setButtonDrawable(null);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value is always stored as a Boolean, even when it was bound from a Number.
        mDataObject = isChecked;
        mController.saveObject(mDataObject, mElement.getPrimaryKey());
	}

}
