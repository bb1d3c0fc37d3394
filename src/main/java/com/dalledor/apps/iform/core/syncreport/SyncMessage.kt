package com.dalledor.apps.iform.core.syncreport

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Base of every message a sync reports. Parcelable so the report dialog can take the list as an
 * argument.
 */
@Parcelize
open class SyncMessage : Parcelable
