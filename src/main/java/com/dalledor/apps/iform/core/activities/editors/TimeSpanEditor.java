/*
 * An activity that edits a date and time in two steps: a date picker first, then a time picker
 * opened from onDateSet. Both pickers read and write one shared calendar, seeded from a Date in
 * _dataObject or the current time. onTimeSet finishes the value and saves through onSaveClick, and
 * Cancel in either dialog finishes without saving. The calendar is written to and read back from
 * the saved instance state under "selectedDate".
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalledor.apps.iform.core.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Displays the date picker followed by the time picker.
 */
public class TimeSpanEditor extends EditorBase implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private TextView _editDescription = null;
    /**
     * Shared by both steps: the date picker writes year, month and day, and the time picker then
     * writes hour and minute.
     */
    private GregorianCalendar _selectedDate = new GregorianCalendar();
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mTimePickerDialog;
    private boolean mIs24Hour = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_timespan;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {

        // Restore the editor value if available
        if (_dataObject != null) {
            if (_dataObject instanceof Date) {
                _selectedDate.setTime((Date) _dataObject);
            }
        }

        _editDescription = (TextView) this
                .findViewById(R.id.element_description);
        if (this.elementDescription != null)
            _editDescription.setText(this.elementDescription);

        // A missing attribute or any value other than "24hr" gives the 12-hour display.
        mIs24Hour = "24hr".equals(_element.getDynamicAttributesMap().get("12_24_hour_time"));

        openDatePicker();

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the calendar with the saved one, so a date already chosen is kept when the
        // activity is recreated.
        _selectedDate = (GregorianCalendar) savedInstanceState
                .getSerializable("selectedDate");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedDate", _selectedDate);
    }

    @Override
    public void saveToDataObject() {
        _dataObject = _selectedDate.getTime();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // The month is zero-based, as in Calendar.MONTH, and this three-argument set leaves the
        // hour and minute unchanged, so the time picker opens at the previously stored time.
        _selectedDate.set(year, monthOfYear, dayOfMonth);
        mTimePickerDialog = new TimePickerDialog(this, this,
                _selectedDate.get(Calendar.HOUR_OF_DAY),
                _selectedDate.get(Calendar.MINUTE), mIs24Hour);

        mTimePickerDialog.setCancelable(false);
        mTimePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel_button),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        mTimePickerDialog.setButton(TimePickerDialog.BUTTON_POSITIVE,
                this.getString(R.string.ok), mTimePickerDialog);
        mTimePickerDialog.show();
        // The idle-timeout timer is started when the second step opens.
        this.mIdleTimeoutTimer.startTimer();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        int year = _selectedDate.get(Calendar.YEAR);
        int month = _selectedDate.get(Calendar.MONTH);
        int dayOfMonth = _selectedDate.get(Calendar.DAY_OF_MONTH);
        // Seconds keep their earlier value, so a stored 10:05:30 with 16:45 picked becomes
        // 16:45:30.
        _selectedDate.set(year, month, dayOfMonth, hourOfDay, minute);

        onSaveClick(null);
    }

    private void openDatePicker() {
        mDatePickerDialog = new DatePickerDialog(this, this,
                _selectedDate.get(Calendar.YEAR),
                _selectedDate.get(Calendar.MONTH),
                _selectedDate.get(Calendar.DAY_OF_MONTH));

        // Not cancelable, so the date step ends only through Cancel or OK.
        mDatePickerDialog.setCancelable(false);
        // The button constants are inherited from DialogInterface, so they also address the date
        // dialog's buttons.
        mDatePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel_button),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // The dialog is its own positive-button listener, which reports the chosen date to
        // onDateSet.
        mDatePickerDialog.setButton(TimePickerDialog.BUTTON_POSITIVE,
                this.getString(R.string.ok), mDatePickerDialog);
        mDatePickerDialog.show();
    }


}
