/*
 * An activity that opens a time picker as soon as its layout inflates. The picker is seeded from a
 * Date in _dataObject, or from the current time when there is none. Choosing a time replaces the
 * hour and minute of the stored calendar and saves through onSaveClick; Cancel finishes the
 * activity without saving. The picker shows 24-hour time only when the element's "12_24_hour_time"
 * attribute is exactly "24hr".
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalledor.apps.iform.core.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Displays the time picker.
 */
public class TimeEditor extends EditorBase implements
        TimePickerDialog.OnTimeSetListener {
    private TextView _editDescription = null;
    private boolean mIs24Hour = false;
    private TimePickerDialog mTimePickerDialog;
    /**
     * Holds the current date and time from construction until a Date value overwrites it.
     */
    private GregorianCalendar _selectedDate = new GregorianCalendar();

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_time;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {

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

        showTimePicker();

    }

    @Override
    public void saveToDataObject() {
        _dataObject = _selectedDate.getTime();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        int year = _selectedDate.get(Calendar.YEAR);
        int month = _selectedDate.get(Calendar.MONTH);
        int dayOfMonth = _selectedDate.get(Calendar.DAY_OF_MONTH);
        // The date is kept and seconds are left as they were, so 09:15:42 with 14:30 picked
        // becomes 14:30:42.
        _selectedDate.set(year, month, dayOfMonth, hourOfDay, minute);

        onSaveClick(null);
    }

    private void showTimePicker() {
        mTimePickerDialog = new TimePickerDialog(this, this,
                _selectedDate.get(Calendar.HOUR_OF_DAY),
                _selectedDate.get(Calendar.MINUTE), mIs24Hour);

        // Not cancelable, so the dialog closes only through its two buttons.
        mTimePickerDialog.setCancelable(false);
        mTimePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel_button),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // The dialog is its own positive-button listener, which reports the chosen time to
        // onTimeSet.
        mTimePickerDialog.setButton(TimePickerDialog.BUTTON_POSITIVE,
                this.getString(R.string.ok), mTimePickerDialog);
        mTimePickerDialog.show();

    }


}
