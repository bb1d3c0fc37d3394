/*
 * Builds the Intent that opens an external Android app for a form element. getEditorIntent
 * resolves the target package from referenceId4, an optional URI from the "3rd_party_uri_android"
 * dynamic attribute and the intent extras from referenceId5. Each value is run through zcFormula,
 * and the raw text is kept when evaluation throws or gives no non-empty String. With a URI, the
 * result is a view intent pinned to that package, or null if none of its activities handle the
 * URI. Without a URI, the result is the package's launch intent, or a market details link when the
 * package has none.
 */
package com.dalledor.apps.iform.core.thirdparty

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.data.ZCFormula
import com.dalledor.apps.iform.core.data.ZCFormulaException
import com.dalledor.apps.iform.core.interfaces.OpenableEditor
import timber.log.Timber

class ThirdPartyElement(private val element: ZCElement, private val zcFormula: ZCFormula) :
    OpenableEditor {

    /**
     * Extras are only added when the package has a launch intent; the market fallback carries
     * none.
     */
    private fun createIntent(enteredPackage: String, intentExtras: Map<String, String>, context: Context) : Intent {
        // first see if the app is installed
        var intent = context.packageManager.getLaunchIntentForPackage(enteredPackage)
        Timber.e("createIntent:$intent")
        if (intent == null) {
            // if not, go to the play store to download it
            intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse("market://details?id=$enteredPackage")
        } else {
            // Clears any flags the returned launch intent came with, unlike the fallback, which
            // sets FLAG_ACTIVITY_NEW_TASK.
            intent.flags = 0
            // add the intent extras
            for ((key, value) in intentExtras) {
                intent.putExtra(key, value)
            }
        }
        return intent
    }

    private fun createUriIntent(
        uriString: String,
        intentExtras: Map<String, String>,
        context: Context,
        enteredPackage: String): Intent? {

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
        // find out whether there is a matching intent based on the uri
        val pm  = context.packageManager
        // MATCH_DEFAULT_ONLY limits the query to activities that would answer an implicit view
        // request for this URI.
        val activities: List<ResolveInfo> = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        val isIntentSafe: Boolean =  activities.any { it ->
            it.activityInfo.applicationInfo.packageName == enteredPackage }
        val packageWeWant: ResolveInfo? =  activities.firstOrNull { it ->
            it.activityInfo.applicationInfo.packageName == enteredPackage }

        // create the intent
        if (packageWeWant != null) {
            for ((key, value) in intentExtras) {
                intent.putExtra(key, value)
            }
            // Pinning the package stops another app that also handles the URI from being chosen.
            intent.setPackage(enteredPackage)
            return intent
        }
        // Null here means the package is not installed or none of its activities handles the URI.
        return null
    }

    private fun getKeyValuePairs() : Map<String,String>{
        /*
         * Build the intent extras from reference_id_5 of the element
         */
        val extras = element.referenceId5
        val intentExtras = mutableMapOf<String, String>()
        extras?.apply {
            this.split("&").forEach { param ->
                val extra = param.split("=")
                // Example: "a=1&b=2" gives {a=1, b=2}. A part like "flag" or "x=1=2" is skipped,
                // and a repeated key keeps its last value.
                if (extra.size == 2) {
                    var key = extra[0]
                    var value = extra[1]
                    try {
                        val keyValue = zcFormula.eval(key)
                        if (keyValue is String && keyValue != "") key = keyValue
                    } catch (e: ZCFormulaException) {
                        Timber.e(e)
                    }
                    try {
                        val valueValue = zcFormula.eval(value)
                        if (valueValue is String && valueValue != "") value = valueValue
                    } catch (e: ZCFormulaException) {
                        Timber.e(e)
                    }
                    intentExtras[key] = value
                }
            }
        }
        return  intentExtras
    }

    private fun getPackage() : String?{
        /*
         * Determine the package to use
         * reference_id_4 usually holds the formula for the package
         */
        val androidPackage = element.referenceId4
        Timber.e("androidPackage: $androidPackage")
        // Without referenceId4 no intent can be built, so getEditorIntent also returns null.
        androidPackage ?: return null
        var dynamicPackage = androidPackage
        try {
            val zcResponse = zcFormula.eval(androidPackage)
            Timber.e("dynamicPackage: $zcResponse")
            if (zcResponse is String) {
                if (zcResponse != "") dynamicPackage = zcResponse
            }
        } catch (e: ZCFormulaException) {
            Timber.e(e)
        }
        return dynamicPackage
    }

    private fun getUriString() : String {

        // Returns "" when there is no attribute map or no URI entry, and getEditorIntent reads
        // that as launching the app directly.
        element.dynamicAttributesMap?.let {
            val uriText = it["3rd_party_uri_android"]
            uriText?.apply {
                try {
                    val zcResponse = zcFormula.eval(this)
                    if ((zcResponse is String )&& zcResponse != "") return  zcResponse
                    return this
                } catch (e: ZCFormulaException) {
                    Timber.e(e)
                    return this
                }
            }
        }
        return ""
    }

    override fun getEditorIntent(context: Context): Intent? {
        val packageToUse = getPackage() ?: return null
        val uriString = getUriString()
        val intentExtras = getKeyValuePairs()
        Timber.e("packageToUse: $packageToUse\nintentExtras: $intentExtras")
         return  if(uriString != "") {
             createUriIntent(uriString, intentExtras, context, packageToUse)
        } else {
             createIntent(packageToUse, intentExtras, context)
         }
    }

}
