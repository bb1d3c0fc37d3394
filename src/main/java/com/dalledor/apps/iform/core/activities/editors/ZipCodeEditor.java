/*
 * Edits a ZIP code as two text fields, a main code and an add-on, each with an optional mask.
 * After the layout is inflated, onLayoutInflated splits the "mask" intent extra and the stored
 * value at the first hyphen, builds one MaskFormattingTextWatcher per mask part, and fills the
 * fields. The watchers call back into updateHintMask and getTextWatcherEditText, which pick the
 * field or mask view by comparing the watcher with _maskFormattingTextWatcher. saveToDataObject
 * joins the two fields back with a hyphen, and validate adds the add-on mask check to the base
 * check.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ZipCodeEditor extends MaskedEditor {

    private EditText _editZipCode;
    private EditText _editAddonCode;

    private TextView _editDescription;
    private TextView _editZipCodeMask;
    private TextView _editAddonCodeMask;

    /**
     * Mask watcher for the add-on field; it stays null when the mask extra has no part after a
     * hyphen, and validate then accepts any add-on.
     */
    protected MaskFormattingTextWatcher _maskFormatterAddon = null;

    public void onLayoutInflated(ViewStub stub, View inflated) {

        _editZipCode = (EditText)findViewById(R.id.edit_zipcode);
        _editAddonCode = (EditText)findViewById(R.id.edit_zipaddon);

        _editZipCodeMask = (TextView)findViewById(R.id.edit_zipcode_mask);
        _editAddonCodeMask = (TextView)findViewById(R.id.edit_zipaddon_mask);
        _editDescription = (TextView) findViewById(R.id.element_description);

        _editZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit in the main field restarts the idle timeout.
                mIdleTimeoutTimer.startTimer();
            }
        });

        _editAddonCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIdleTimeoutTimer.startTimer();
            }
        });
        String mask = getIntent().getStringExtra("mask");
        if (mask != null && mask.length() > 0) {
            // Limit 2 splits only at the first hyphen: "99999-9999" gives "99999" and "9999",
            // while "a-b-c" gives "a" and "b-c"; a mask with no hyphen yields one part and no
            // add-on watcher.
            String[] masks = mask.split("-",2);
            if (masks.length > 0) {
                _maskFormattingTextWatcher = new MaskFormattingTextWatcher(masks[0]);
                _maskFormattingTextWatcher.setMaskFormattingTextWatcherListener(this);
            }
            if (masks.length > 1) {
                _maskFormatterAddon = new MaskFormattingTextWatcher(masks[1]);
                _maskFormatterAddon.setMaskFormattingTextWatcherListener(this);

            }
        }
        // Watchers are attached only when a mask part exists, and before the stored value is
        // written below, so the setText calls pass through them.
        if (_maskFormattingTextWatcher != null) {
            _editZipCode.addTextChangedListener(_maskFormattingTextWatcher);
        }
        if (_maskFormatterAddon != null) {
            _editAddonCode.addTextChangedListener(_maskFormatterAddon);
        }

        if (_dataObject != null) {
            // The stored value is split the same way, so "12345-6789" fills both fields and
            // "12345" leaves the add-on empty.
            String[] data = _dataObject.toString().split("-",2);
                if (data.length > 0) {
                    _editZipCode.setText(data[0]);
                }
                if (data.length > 1) {
                    _editAddonCode.setText(data[1]);
                }
        }

        if (elementDescription != null) {
            _editDescription.setText(elementDescription);
        }

        // Pressing Done on the keyboard in the add-on field saves at once.
        _editAddonCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ZipCodeEditor.this.onSaveClick(v);
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Rebuilds the value from the two fields, adding the hyphen only when the add-on is non-empty:
     * "12345" and "6789" give "12345-6789", and an empty add-on gives just "12345".
     */
    public void saveToDataObject() {
        String addonCode = _editAddonCode.getText().toString();
        List<String> strings = new ArrayList<String>();
        strings.add(_editZipCode.getText().toString());
        if (addonCode.length() > 0) {
            strings.add(addonCode);
        }
        _dataObject = StringUtils.join(strings.toArray(new String[strings.size()]), '-');
    }
    /*
     * Update hint text with the appropriate mask
     */
    public void updateHintMask(MaskFormattingTextWatcher watcher, String mask, String hint) {

        // Typed part is transparent, the remaining hint is colored
        TextView tv = watcher == _maskFormattingTextWatcher ? _editZipCodeMask : _editAddonCodeMask;
        // Color 0 has alpha zero, so the typed prefix keeps its width but is invisible and the
        // colored hint starts where typing ends.
        SpannableString sliceMask = new SpannableString(mask);
        sliceMask.setSpan(new ForegroundColorSpan(0), 0, sliceMask.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sliceMask);
        SpannableString sliceHint = new SpannableString(hint);
        sliceHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.widget_mask_hint)), 0, sliceHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(sliceHint);

    }

    @Override
    public boolean validate() {
        boolean valid = super.validate();
        if (valid) {
            // Runs only after the base check passes; with no add-on mask the add-on is accepted as
            // is.
            valid = _maskFormatterAddon == null ? true : _maskFormatterAddon.isValidString();
            if (!valid) {
                Util.displayToast(this, getValidationErrorMessage());
            }
        }
        return valid;
    }

    public int getLayoutResourceId() {
        return R.layout.editor_zipcode;
    }

    public EditText getTextWatcherEditText(MaskFormattingTextWatcher maskFormattingTextWatcher) {
        // Any watcher other than the main one, the add-on watcher included, maps to the add-on
        // field.
        return maskFormattingTextWatcher == _maskFormattingTextWatcher ? _editZipCode : _editAddonCode;
    }

    public String getValidationErrorMessage() {
        return getResources().getString(R.string.msg_invalid_zipcode);
    }
}
