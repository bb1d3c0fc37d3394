/*
 * Edits a single masked SSN field whose keyboard type comes from the element, drawing the mask
 * hint in a separate text view. On inflation the first match of the mask regexp in the stored
 * value is loaded into the field, and saving stores the field's text as it stands. Each edit
 * restarts the idle timeout timer.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSNEditor extends MaskedEditor {
    private EditText _editSSN;
    private TextView _editSSNMask;
    private TextView _editDescription;

    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {
        _editSSN = findViewById(R.id.edit_ssn);
        _editSSNMask = findViewById(R.id.edit_ssn_mask);
        _editDescription = findViewById(R.id.element_description);

        // Added before the super call and before the mask watcher, so each change to the field,
        // typed or set in code, restarts the idle timer.
        _editSSN.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mIdleTimeoutTimer.startTimer();
            }
        });




        super.onLayoutInflated(stub, inflated);

        final int inputType = Util.getSSNEditInputType(_element.getKeyboardType());
        _editSSN.setInputType(inputType);

        // Checked after setInputType because Util decides the class; only the phone class gets a
        // key listener limited to digits and the listed punctuation.
        if (_editSSN.getInputType() == InputType.TYPE_CLASS_PHONE) {
            //special handling - restrict the phone keyboard to these characters
            final String ssnValidChars = "0123456789.,/#-:;*+()";
            _editSSN.setKeyListener(DigitsKeyListener.getInstance(ssnValidChars));
        }

        if (elementDescription != null) {
            _editDescription.setText(elementDescription);
        }

        if (_maskFormattingTextWatcher != null) {
            _editSSN.addTextChangedListener(_maskFormattingTextWatcher);
        }

        if (_dataObject != null) {
            final String unmaskedOutput = _dataObject.toString();

            if (_maskFormattingTextWatcher != null) {
                final String mask = _maskFormattingTextWatcher.getMaskRegexp();
                Pattern pattern = Pattern.compile(mask);
                Matcher matcher = pattern.matcher(unmaskedOutput);
                // With no match, or no watcher, the field stays empty.
                if (matcher.find()) {
                    String maskedOutput = matcher.group(0);
                    _editSSN.setText(maskedOutput);
                }
            }
        }

    }

    @Override
    public void saveToDataObject() {
        // The stored value is the text including whatever formatting the mask added.
        _dataObject = _editSSN.getText().toString();
    }

    @Override
    public EditText getTextWatcherEditText(MaskFormattingTextWatcher watcher) {
        return _editSSN;
    }

    @Override
    public void updateHintMask(MaskFormattingTextWatcher watcher, String maskedValue, String hint) {
        SpannableString maskText = new SpannableString(maskedValue);
        maskText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, maskText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Unlike the phone editor, this replaces the field text with the masked value before
        // drawing the hint, so the field and the transparent prefix in the mask view hold the same
        // text.
        _editSSN.getText().clear();
        _editSSN.append(maskedValue);
        _editSSNMask.setText(maskText);
        SpannableString hintText = new SpannableString(hint);
        hintText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.widget_mask_hint)), 0, hintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        _editSSNMask.append(hintText);
    }

    @Override
    public String getValidationErrorMessage() {
        return getResources().getString(R.string.msg_invalid_ssn);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_ssn;
    }

}
