/*
 * Edits an email value as a local part and a domain, with an optional spinner of preset domains
 * from the field's option list. An existing value is split at "@" into the two text fields, and a
 * known domain is also selected in the spinner. Choosing a spinner entry copies it into the domain
 * field, and every edit or spinner touch restarts the idle timer. Saving joins the fields back
 * into one string, and the keyboard's Done action on the local part saves directly.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.util.ZLog;

import java.util.ArrayList;

public class EmailEditor extends EditorBase implements AdapterView.OnItemSelectedListener {

	private EditText _editEmailShortName;
	private EditText _editEmailDomain;
	private Spinner _domainSpinner;
	/**
	 * Index 0 holds the placeholder label, so option labels start at index 1 and match spinner
	 * positions.
	 */
	protected ArrayList<String> mOptionLabelList = null;

	String email[];

	@Override
	public int getLayoutResourceId() {
		return R.layout.editor_email;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setTheDomainToOptionList(String checkDomain) {

		ZLog.i("EmailEditor", "domain: " + checkDomain + "\tmOptionLabelList: " + mOptionLabelList);
		// The list is null when the field has no option list, and then the domain is always
		// written as text.
		if (mOptionLabelList != null && mOptionLabelList.size() > 0 && checkDomain != null && checkDomain.length() > 0
				&& mOptionLabelList.contains(checkDomain))
			_domainSpinner.setSelection(mOptionLabelList.indexOf(checkDomain));
		else {
			ZLog.i("EmailEditor", "FALSE");
			_editEmailDomain.setText(checkDomain);
		}
	}

	public void initializeOptionList() {
		// The field's option list is prepared before it is read.
		_element.initializeOptionList();

		ZCOptionList optionList = _element.getOptionList();
		mOptionLabelList = new ArrayList<String>();

		mOptionLabelList.add(getResources().getString(R.string.edit_email_spinner_default));

		if (optionList != null) {
			// Labels are read only after load() runs.
			optionList.load();

			String[] mOptionLabelArray = optionList.getLabelArray();

			for (int i = 0; i < mOptionLabelArray.length; i++) {
				final String label = mOptionLabelArray[i];
				mOptionLabelList.add(label);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// Position 0 is the placeholder, so choosing it leaves the typed domain unchanged.
		if (position != 0) {
			final String item = parent.getItemAtPosition(position).toString();
			ZLog.i("EmailEditor", "onItemSelected: " + item);
			_editEmailDomain.setText(item);

		} else {
			ZLog.i("EmailEditor", "onItemSelected 0 pos");
		}

		// Uses the idle timer from the parent activity, restarted after any selection.
		mIdleTimeoutTimer.startTimer();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }

	@Override
	public void onLayoutInflated(ViewStub stub, View inflated) {

		_editEmailShortName = (EditText) findViewById(R.id.edit_email_short_name);
		_editEmailDomain = (EditText) findViewById(R.id.edit_email_domain_name);
		_domainSpinner = (Spinner) findViewById(R.id.edit_email_domain_selector);

		// Registered before the adapter is set and before the value is restored, so those
		// selections also reach onItemSelected.
		_domainSpinner.setOnItemSelectedListener(this);

		_editEmailShortName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mIdleTimeoutTimer.startTimer();
			}
		});

		_editEmailDomain.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mIdleTimeoutTimer.startTimer();
			}
		});

		_domainSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is consumed and turned into a click that opens the drop-down, so each
				// touch restarts the idle timer once.
				EmailEditor.getDomainSpinner(EmailEditor.this).performClick();
				mIdleTimeoutTimer.startTimer();
				return true;
			}
		});

		// An id of 0 means no option list; the spinner then has no adapter.
		if (_element.getOptionListId() != 0) {

			initializeOptionList();
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mOptionLabelList);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_domainSpinner.setAdapter(spinnerArrayAdapter);
		}

		if (_dataObject != null && _dataObject instanceof String) {

			email = ((String) _dataObject).split("\\@");

			// Values with more than one "@" match no branch and leave both fields empty.
			if (email.length == 2) {
				_editEmailShortName.setText(email[0]);
				_editEmailDomain.setText(email[1]);
				setTheDomainToOptionList(email[1]);
			} else if (email.length == 2 && ((String) _dataObject).charAt(0) == 0x40) {

				_editEmailDomain.setText(email[0]);
				setTheDomainToOptionList(email[0]);
			} else if (email.length == 2 && ((String) _dataObject).charAt(((String) _dataObject).length() - 1) == 0x40) {
				_editEmailShortName.setText(email[0]);
			} else if (email.length == 1) {
				_editEmailShortName.setText(email[0]);
			}
		}

		_editEmailShortName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					// Saves through validate and saveToDataObject directly; it skips the media
					// change tracking in onSaveClick.
					if (validate()) {
						saveToDataObject();
						finish();
						_controller.saveObject(_dataObject, _element.getPrimaryKey());
					}

					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void saveToDataObject() {
		// All whitespace in the local part is removed: " ann lee" becomes "annlee".
		String email = _editEmailShortName.getText().toString().replaceAll("\\s+", "");
		if (!email.isEmpty()) {
			_dataObject = email;
			if (!_editEmailDomain.getText().toString().isEmpty()) {
				_dataObject = _dataObject + "@" + _editEmailDomain.getText().toString();
			}
		}else {
			// An empty local part clears the value even if a domain was entered.
			_dataObject = null;
		}
	}

	/**
	 * Gives the touch listener access to the spinner field.
	 */
	public static Spinner getDomainSpinner(EmailEditor editor) {
		return editor._domainSpinner;
	}

}
