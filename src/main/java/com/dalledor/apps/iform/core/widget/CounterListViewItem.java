/*
 * Shows a numeric counter in a list row with plus and minus buttons. Each change is stored in
 * mDataObject as a Double and saved through mController under the element's primary key. A long
 * press on the value asks for confirmation before resetting the counter to 0, unless the item is
 * read-only. The step size is read from the element's referenceId1. setElementAndDataObject uses
 * the buttons, so it needs onFinishInflate to have run first.
 */
package com.dalledor.apps.iform.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Counter listview item. Displays a counter with 2 buttons, to increment/reduce.
 * If long touch is performed on the value of the counter, it will be reset
 * to 0 after a confirmation popup. 
 * 
 * The elements referenceId1 parameter can contain a step value used for the plus
 * and minus buttons. This property needs to contain the following string to be
 * valid :
 * <pre>COUNTER_STEPVALUE=[number_value]</pre>
 * For instance, if set to 0.5, there will be 0.5 increments. If not set, the 
 * default increment/decrement value is 1.
 */
public class CounterListViewItem extends ZCInlineEditListViewItem implements View.OnClickListener, View.OnLongClickListener {

	private ImageButton mCounterPlusButton, mCounterMinusButton;
	private TextView mCounterTextView;
	/**
	 * Reset to 1 for each element before referenceId1 is parsed.
	 */
	private double mStepValue = 1;

	public CounterListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Boxes the value into mDataObject as a Double, which the cast in onClick relies on.
	 */
	private void setCounter(double value) {
		mCounterTextView.setText(mElement.getNumberDecimalFormat().format(value));
		mDataObject = value;
	}

	/**
	 * Example: a value of 2.5 with step 0.5 becomes 3.0 on plus. The value is saved after either
	 * button.
	 */
	@Override
	public void onClick(View v) {
		if (v == mCounterPlusButton) {
			setCounter((Double) mDataObject + mStepValue);
		} else if (v == mCounterMinusButton) {
			setCounter((Double) mDataObject - mStepValue);	
		}		
		mController.saveObject(mDataObject, mElement.getPrimaryKey());
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		mCounterTextView = (TextView)findViewById(R.id.element_details);
		mCounterTextView.setTextSize(zcFont.defaultFontSize());
		mCounterTextView.setTypeface(zcFont.defaultFontType());
		mCounterTextView.setOnLongClickListener(this);
		
		mCounterPlusButton = (ImageButton)findViewById(R.id.counter_button_plus);
		mCounterPlusButton.setOnClickListener(this);
		
		mCounterMinusButton = (ImageButton)findViewById(R.id.counter_button_minus);
		mCounterMinusButton.setOnClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == mCounterTextView && !isReadOnly()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(true);
			builder.setTitle(getResources().getString(R.string.widget_counter_reset_confirmation_title));
			builder.setMessage(
					getResources().getString(R.string.widget_counter_reset_confirmation_message)
					.replace("{{element_label}}", mElement != null ? mElement.getLabelToDisplay() : "counter"));
			builder.setPositiveButton(getResources().getString(R.string.widget_counter_reset_confirm), 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setCounter(0);				
					mController.saveObject(mDataObject, mElement.getPrimaryKey());
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			return true;
		}
		return false;
	}
	
	@Override
	public void setElementAndDataObject(ZCElement element, Object dataObject) {
		super.setElementAndDataObject(element, dataObject);
		
		// Checking if a stepvalue has been set
		mStepValue = 1;
		if (element != null && element.getReferenceId1() != null && element.getReferenceId1().length() > 0) {
			// Accepts only non-negative digits with an optional fraction, anywhere in the string,
			// and the first match wins. For example, 0.5 gives 0.5, while -1 or .5 do not match
			// and the step stays 1.
			String pattern = "COUNTER_STEPVALUE=([0-9]+(\\.[0-9]+)?)";			
			Matcher m = Pattern.compile(pattern).matcher(element.getReferenceId1());
			try {
				if (m.find()) {
					mStepValue = Double.parseDouble(m.group(1));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// Data that is not a Number starts the counter at 0.
		double counterValue = 0;
		if (dataObject instanceof Number)
			counterValue = ((Number)dataObject).doubleValue();
		
		setCounter(counterValue);
		
		// In read-only mode both buttons are disabled and drawn half transparent.
		mCounterPlusButton.setEnabled(!isReadOnly());
		mCounterMinusButton.setEnabled(!isReadOnly());
		
		float alphaValue = isReadOnly() ? 0.5f : 1.0f;
		mCounterPlusButton.setAlpha(alphaValue);
		mCounterMinusButton.setAlpha(alphaValue);
	};

	public static void setCounterValue(CounterListViewItem item, double value) {
		item.setCounter(value);
	}
}
