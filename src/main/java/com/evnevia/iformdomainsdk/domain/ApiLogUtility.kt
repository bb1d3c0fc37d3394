/*
 * Tells whether a reflected method carries ApiLog; a null method or any exception during the
 * lookup yields false.
 */
package com.evnevia.iformdomainsdk.domain

import java.lang.reflect.Method

object ApiLogUtility {

    fun shouldLog(method: Method?): Boolean {
        try {
            method?.getAnnotation(ApiLog::class.java)?.let {
                return true
            }
        } catch (e: Exception) { }
        return false
    }
}
