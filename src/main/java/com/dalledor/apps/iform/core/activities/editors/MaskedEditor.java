/*
 * Base for editors whose text may follow an input mask taken from the launching intent's "mask"
 * extra. A non-empty mask creates a MaskFormattingTextWatcher with this editor as listener, and
 * validate() then fails, showing getValidationErrorMessage() as a toast, when the formatted text
 * is shorter than the mask requires.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import com.dalledor.apps.iform.core.util.Util;

public
	abstract
class MaskedEditor extends EditorBase implements MaskFormattingTextWatcherListener
{
	public abstract String getValidationErrorMessage();
	
	protected MaskFormattingTextWatcher _maskFormattingTextWatcher = null;

	@Override
	public void onLayoutInflated(ViewStub stub, View inflated) {
		Intent intent = getIntent();
		String mask = intent.getStringExtra("mask");
		if (mask != null && mask.length() > 0) {
			_maskFormattingTextWatcher = new MaskFormattingTextWatcher(mask);
			_maskFormattingTextWatcher.setMaskFormattingTextWatcherListener(this);
		}
	}
	
	@Override
	public boolean validate() {
		// Without a mask every value is valid.
		boolean isValid = true;
		if (_maskFormattingTextWatcher != null) 
		{
			isValid = _maskFormattingTextWatcher.isValidString();
		}
		
		if (!isValid) {
			Util.displayToast(this, getValidationErrorMessage());
		}
		
		return isValid;
	}
	
}
