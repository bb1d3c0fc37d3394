/*
 * Drawer toggle arrow whose colour is set once, at construction, from the company's top text
 * colour, so later changes to companyInfo are not picked up.
 */
package com.dalledor.apps.iform.core.util

import android.content.Context
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import com.dalledor.apps.iform.core.data.ZCCompanyInfo

/**
 * To change the color of the menu
 */
class CustomMenuDrawerArrowDrawable(companyInfo: ZCCompanyInfo,context: Context):DrawerArrowDrawable(context) {
    init {
        color = companyInfo.topTextColorInt

    }
}
