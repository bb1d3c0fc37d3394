/*
 * Callback contract that receives a print error of type T.
 */
package com.dalledor.apps.iform.core.interfaces

interface PrintErrorCallback<T> {
    fun onError(error: T)
}
