/*
 * Contract for objects that can supply an editor Intent, or null.
 */
package com.dalledor.apps.iform.core.interfaces

import android.content.Context
import android.content.Intent

interface OpenableEditor {
    fun getEditorIntent(context: Context): Intent?
}
