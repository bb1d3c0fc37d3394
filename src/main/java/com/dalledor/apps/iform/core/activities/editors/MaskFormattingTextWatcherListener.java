package com.dalledor.apps.iform.core.activities.editors;

import android.widget.EditText;

/**
 * The editor a MaskFormattingTextWatcher works for: it names the watched field and shows the
 * formatted text with the rest of the mask's hint.
 */
public interface MaskFormattingTextWatcherListener {
	EditText getTextWatcherEditText(MaskFormattingTextWatcher watcher);

	void updateHintMask(MaskFormattingTextWatcher watcher, String maskedValue, String hint);
}
