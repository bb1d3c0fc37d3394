/*
 * Contract for logging a named event carrying integer-valued parameters.
 */
package com.evnevia.iform.apps.commonresources

interface Analytics {
    fun logEvent(title: String, data: Map<String, Int>)
}
