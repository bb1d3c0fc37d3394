/*
 * Carries the drawing editor's launch settings (camera and library toggles, icon names, media
 * folder, an optional existing file path, storage choice), plus the base editor's colors and
 * title.
 */
package com.evnevia.iform.apps.elements.drawing

import com.evnevia.iform.apps.elements.EditorArgs
import kotlinx.parcelize.Parcelize

@Parcelize
class DrawingArgs(
    val disableCamera: Boolean,
    val disableLibrary: Boolean,
    val icons: List<String>,
    val mediaFolder: String,
    val existingPath: String?,
    val saveToExternalStorage: Boolean,
    override val backgroundColor: Int,
    override val titleColor: Int,
    override val title: String) : EditorArgs(backgroundColor, titleColor, title) {
}
