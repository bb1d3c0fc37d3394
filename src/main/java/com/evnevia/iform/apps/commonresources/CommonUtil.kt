package com.evnevia.iform.apps.commonresources

import android.Manifest
import android.os.Build

/** Helpers shared by the app and the element editors. */
class CommonUtil {
    companion object {
        /** The permission that lets the app read the user's pictures on this Android version. */
        val readMediaPermission: String
            @JvmName("readMediaPermission") get() =
                if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES" else Manifest.permission.READ_EXTERNAL_STORAGE

        fun getReadMediaPermission(): String = readMediaPermission
    }
}
