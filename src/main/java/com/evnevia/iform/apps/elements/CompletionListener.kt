/*
 * Single-method callback that receives a FormData of any type argument.
 */
package com.evnevia.iform.apps.elements

import com.evnevia.iform.apps.commonresources.FormData

interface CompletionListener {
    fun onComplete(data: FormData<*>)
}
