/*
 * Bundles a notify element ID with a page's name and ID as an immutable value.
 */
package com.dalledor.apps.iform.core.server

data class OptionCountData(val notifyElementId: Long, val pageName: String, val pageId: Long)
