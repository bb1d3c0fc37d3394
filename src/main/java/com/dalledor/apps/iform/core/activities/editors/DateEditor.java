/*
 * Shows a date picker over the editor and stores the chosen day back into the form field. The
 * picker opens when the layout is inflated, seeded from the field's current Date or else from
 * today. Picking a date sets the shared calendar and saves at once through the base class's save
 * path, which converts the calendar to a Date. Cancel closes the editor without saving.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewStub;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;

import java.util.Date;
import java.util.GregorianCalendar;

public class DateEditor extends EditorBase implements DatePickerDialog.OnDateSetListener {

	private TextView _editDescription;
	/**
	 * Starts at the current date and time and is overwritten only when the incoming value is a
	 * Date.
	 */
	private GregorianCalendar _selectedDate = new GregorianCalendar();
	private DatePickerDialog mDatePickerDialog;

	@Override
	public int getLayoutResourceId() {
		return R.layout.editor_date;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void showDatePicker() {

		// Calendar and DatePicker both count months from zero, so the month passes through
		// unchanged.
		mDatePickerDialog = new DatePickerDialog(this, this, _selectedDate.get(GregorianCalendar.YEAR), _selectedDate.get(GregorianCalendar.MONTH),
				_selectedDate.get(GregorianCalendar.DAY_OF_MONTH));

		// Back cannot dismiss the dialog alone, which would leave an empty editor on screen; the
		// only ways out are the two buttons.
		mDatePickerDialog.setCancelable(false);

		mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), (dialog, which) -> finish());
		// The dialog is its own click listener, so OK reports the picker's date to onDateSet
		// below.
		mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), mDatePickerDialog);

		mDatePickerDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only year, month and day change; the time of day from the seed value is kept.
		_selectedDate.set(year, monthOfYear, dayOfMonth);
		onSaveClick(null);

	}

	@Override
	public void onLayoutInflated(ViewStub stub, View inflated) {
		if (_dataObject != null && _dataObject instanceof Date) {
			_selectedDate.setTime((Date) _dataObject);
		}

		_editDescription = (TextView) findViewById(R.id.element_description);
		if (elementDescription != null)
			_editDescription.setText(elementDescription);

		showDatePicker();

	}

	@Override
	public void saveToDataObject() {
		_dataObject = _selectedDate.getTime();
	}
}
