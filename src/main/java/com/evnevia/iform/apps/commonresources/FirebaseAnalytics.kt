/*
 * Analytics backed by Firebase, where init stores the Firebase instance and logEvent copies each
 * integer entry into a Bundle; calling logEvent before init throws.
 */
package com.evnevia.iform.apps.commonresources

import android.content.Context
import android.os.Bundle

object FirebaseAnalytics: Analytics{

    private lateinit var analytics: com.google.firebase.analytics.FirebaseAnalytics
    const val VALUE = "value"

    fun init(context: Context){
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context)
    }

    override fun logEvent(title: String, data: Map<String, Int>) {
        val bundle = Bundle(data.size)
        data.forEach {
            bundle.putInt(it.key, it.value)
        }

        analytics.logEvent(title, bundle)
    }
}
