/*
 * Edits a phone value split into country, number and extension fields, with the mask watcher and
 * its hint applied only to the number field. On inflation the stored string is taken apart around
 * the first mask match: the text before it becomes the country and the text after it, past an
 * "ext. " prefix, becomes the extension. saveToDataObject rebuilds the same shape by joining the
 * non-empty parts with single spaces, so a value saved here is read back into the same fields. The
 * Done action on the extension keyboard saves like the save button.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PhoneEditor extends MaskedEditor {
    private EditText _editPhone;

    private EditText _editCountry;

    private EditText _editExtension;

    private TextView _editPhoneMask;

    private TextView _editDescription;

    /**
     * Views are looked up before the super call so the overrides below already have them if the
     * base class calls them during it; the mask watcher is read only after that call.
     */
    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {
        _editCountry = findViewById(R.id.edit_country);
        _editPhone = findViewById(R.id.edit_phone);
        _editExtension = findViewById(R.id.edit_extension);
        _editPhoneMask = findViewById(R.id.edit_phone_mask);
        _editDescription = findViewById(R.id.element_description);

        super.onLayoutInflated(stub, inflated);

        if (_maskFormattingTextWatcher != null) {
            _editPhone.addTextChangedListener(_maskFormattingTextWatcher);
        }

        if (_dataObject != null) {
            final String phoneNumber = _dataObject.toString();

            if (_maskFormattingTextWatcher != null) {
                final String mask = _maskFormattingTextWatcher.getMaskRegexp();
                Pattern pattern = Pattern.compile(mask);
                Matcher matcher = pattern.matcher(phoneNumber);
                // Only the first match of the mask regexp counts; with no match, or no watcher,
                // all three fields stay empty.
                if (matcher.find()) {
                    String phoneNoMask = matcher.group(0);

                    _editPhone.setText(phoneNoMask);

                    // Splitting on the quoted match text gives the pieces around it: for "+1
                    // 555-1234 ext. 42" with the match "555-1234" they are "+1 " and " ext. 42".
                    String[] splitPhoneNumber = phoneNumber.split(Pattern.quote(phoneNoMask));
                    for (int i = 0; i < splitPhoneNumber.length; i++) {
                        // A piece found at index 0 is the country; dropping its last character
                        // removes the joining space, turning "+1 " into "+1".
                        if (phoneNumber.indexOf(splitPhoneNumber[i]) == 0) {
                            if (!splitPhoneNumber[i].isEmpty()) {
                                String tempStr = splitPhoneNumber[i];
                                String country = tempStr.substring(0, tempStr.length() - 1);
                                _editCountry.setText(country);
                            }
                        } else {
                            if (!splitPhoneNumber[i].isEmpty()) {
                                String tempStr = splitPhoneNumber[i];
                                // Skipping six characters removes the " ext. " that
                                // saveToDataObject writes, turning " ext. 42" into "42".
                                String extension = tempStr.substring(6, tempStr.length());
                                _editExtension.setText(extension);
                            }
                        }
                    }
                }
            }
        }

        _editExtension.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionID, KeyEvent event) {
                // Only the Done action saves and is consumed; other actions return false and get
                // default handling.
                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    onSaveClick(view);
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (elementDescription != null) {
            _editDescription.setText(elementDescription);
        }
    }

    @Override
    public void saveToDataObject() {
        final String country = _editCountry.getText().toString();
        final String phoneNumber = _editPhone.getText().toString();
        final String extension = _editExtension.getText().toString();

        // An empty country or extension is left out, while the number is always included, even
        // when empty; "+1", "555-1234" and "42" join to "+1 555-1234 ext. 42".
        ArrayList<String> fullPhoneInformationList = new ArrayList<>();
        if (country.length() > 0) {
            fullPhoneInformationList.add(country);
        }
        fullPhoneInformationList.add(phoneNumber);
        if (extension.length() > 0) {
            fullPhoneInformationList.add("ext. " + extension);
        }

        String[] fullPhoneInformationArray = new String[fullPhoneInformationList.size()];
        fullPhoneInformationArray = fullPhoneInformationList.toArray(fullPhoneInformationArray);

        _dataObject = StringUtils.join(fullPhoneInformationArray, ' ');
    }

    @Override
    public EditText getTextWatcherEditText(MaskFormattingTextWatcher watcher) {
        // The mask watcher formats only the number field, never the country or extension.
        return _editPhone;
    }

    @Override
    public void updateHintMask(MaskFormattingTextWatcher watcher, String maskedValue,
                               String hint) {
        // The masked value is drawn transparent so it only takes up the width of what was typed,
        // and the hint appended after it shows in the hint colour from that offset.
        SpannableString maskText = new SpannableString(maskedValue);
        maskText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, maskText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        _editPhoneMask.setText(maskText);
        SpannableString hintText = new SpannableString(hint);
        hintText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.widget_mask_hint)), 0, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        _editPhoneMask.append(hintText);

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_phone;
    }

    @Override
    public String getValidationErrorMessage() {
        return getResources().getString(R.string.msg_invalid_phone);
    }

}
