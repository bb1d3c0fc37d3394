/*
 * Pairs a parent id with a notify id; equality compares both.
 */
package com.dalledor.apps.iform.core.data

data class ZCElementDependency(val parentId: Long,
                               val notifyId: Long)
