/*
 * An Observer of CharSequence values that also exposes its text.
 */
package com.evnevia.iform.apps.elements.drawing

import androidx.lifecycle.Observer

interface TextContentsObserver : Observer<CharSequence> {
    val text: CharSequence
}
