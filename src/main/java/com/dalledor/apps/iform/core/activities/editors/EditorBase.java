/*
 * Base screen for every single-field editor: it loads the field, its current value and the page
 * controller from PageEditController's shared editing info. It inflates the subclass layout into a
 * ViewStub and sets up the toolbar. Subclasses supply the layout, fill their views in
 * onLayoutInflated, and write their result into _dataObject in saveToDataObject. onSaveClick ties
 * these together: validate, save to the controller under the field's key, then close. It also
 * keeps a photo path across recreation.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCTypes;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.widget.PageEditController;

import java.util.HashMap;
import java.util.Map;

public abstract class EditorBase extends IdleTimeoutActivity implements ViewStub.OnInflateListener {

	protected ViewStub _viewStub;
	protected Object _dataObject;
	protected PageEditController _controller;
	protected ZCElement _element;
	protected String elementDescription;
	protected Map<String, String> mDynamicAttributesMap;
	/**
	 * True when the record already has a server id; drives media change tracking in onSaveClick.
	 */
	private boolean isAssigned;
	protected Toolbar mToolbar;
	/** The photo that a camera or gallery pick writes to; kept when the screen is recreated meanwhile. */
	protected String _currentPhotoPath;

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentPhotoPath", _currentPhotoPath);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A path set before the restore runs is not overwritten by the saved one.
		if (_currentPhotoPath == null) {
			_currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editor_base);

		elementDescription = getIntent().getStringExtra("description");

		PageEditController.EditingInfo editingInfo = PageEditController.getEditingInfo();
		_element = editingInfo.element;
		_dataObject = editingInfo.dataObject;
		_controller = editingInfo.controller;
		// a record with a server id is already stored on the server
		try {
			// If the controller or record is unavailable, the error is printed and isAssigned
			// stays false.
			isAssigned = _controller.getDataRecord().getServerId() > 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		_viewStub = (ViewStub) findViewById(R.id.editor_stub);
		// Without a field or the stub, nothing can be edited, so the screen closes before any
		// subclass hook runs.
		if (_element == null || _viewStub == null) {
			finish();
			return;
		}

		_viewStub.setLayoutResource(getLayoutResourceId());
		_viewStub.setOnInflateListener(this);
		// Inflation calls onInflate and so the subclass's onLayoutInflated synchronously, before
		// the toolbar below is set up.
		View inflated = _viewStub.inflate();

		mToolbar = findViewById(R.id.toolbar);
		Util.setToolBar(this, mToolbar);
		Util.prepareEditorActionBar(this, _element, true);
		Util.prepareViewBackground(this, inflated);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == R.id.activity_element_editor_action_done) {
			onSaveClick(null);
		}

		// Every item is reported as handled, including ones not matched here.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final HashMap<Integer, Integer> actionIcons = new HashMap<>();
		actionIcons.put(R.id.activity_element_editor_action_done, R.drawable.action_bar_tick);

		Util.prepareActionBarMenuItems(this, menu, actionIcons);
		return true;
	}

	/**
	 * Default accepts any input; subclasses can override it to block saving.
	 */
	public boolean validate() {
		return true;
	}

	public void onSaveClick(View v) {
		// Media fields of a record already on the server are recorded as changed before
		// validation, so the key is added even if validation then fails.
		if (ZCTypes.mediaTypes.contains(_element.getDataType())) {
			if (isAssigned) {
				_controller.assignedMediaChanges.add(_element.getPrimaryKey());
			}
		}
		if (validate()) {
			saveToDataObject();
			// The controller receives the value produced by saveToDataObject, which may be null,
			// keyed by the field's primary key.
			_controller.saveObject(_dataObject, _element.getPrimaryKey());
			finish();
		}
	}

	public abstract void onLayoutInflated(ViewStub stub, View inflated);

	public abstract void saveToDataObject();

	public abstract int getLayoutResourceId();

	public int getMenuResourceId() {
		return R.menu.activity_element_editor_action;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(getMenuResourceId(), menu);
		return true;
	}

	/**
	 * ViewStub callback, forwarded to the subclass hook.
	 */
	@Override
	public void onInflate(ViewStub stub, View inflated) {
		onLayoutInflated(stub, inflated);
	}

	public void setTitle(final String title) {
		final ZCCompanyInfo companyInfo = ZCCompanyInfo.getSharedCompanyInfo();

		// A null title becomes empty so the spans below cover a zero-length range instead of
		// failing.
		final SpannableString mSpannableTitle = new SpannableString((title == null ? "" : title));
		// Colours the whole title with the shared company's top text colour.
		mSpannableTitle.setSpan(new ForegroundColorSpan(companyInfo.getTopTextColorInt()), 0, mSpannableTitle.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		mSpannableTitle.setSpan(new StyleSpan(Typeface.NORMAL), 0, mSpannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		getSupportActionBar().setTitle(mSpannableTitle);
	}
}
