/*
 * Open, Parcelable base for editor arguments, holding the colours and the title.
 */
package com.evnevia.iform.apps.elements

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
open class EditorArgs(
    open val backgroundColor: Int,
    open val titleColor: Int,
    open val title: String
) : Parcelable
