/*
 * Decides whether an API feature, named by a preference key, is on for the current server. Until
 * the user has edited that key, the answer comes from whether the server name matches a tester
 * host list. Once userEdit has marked the key, the stored boolean preference decides instead. Edit
 * markers live in their own private preferences file, while the server name and feature values are
 * read from the default preferences.
 */
package com.dalledor.apps.iform.core.settings

import android.content.Context
import androidx.preference.PreferenceManager
import com.dalledor.apps.iform.core.EMApplication

object ApiAppSettings {


    /**
     * These hosts always count as testers, and any extra list passed to apiIsEnabled is added to
     * them rather than replacing them.
     */
    private val TESTER_LIST = listOf("tester01.example", "tester02.example")
    val PROD_AU_LIST = listOf("customer01.example",
        "customer02.example",
        "customer03.example",
        "customer04.example",
        "customer05.example",
        "customer06.example",
        "customer07.example",
        "customer08.example",
        "customer09.example",
        "customer10.example",
        "customer11.example",
        "customer12.example",
        "customer13.example",
        "customer14.example",
        "customer15.example",
        "customer16.example",
        "customer17.example",
        "customer18.example",
        "customer19.example",
        "customer20.example",
        "customer21.example",
        "customer22.example",
        "customer23.example",
        "customer24.example",
        "customer25.example",
        "customer26.example",
        "customer27.example",
        "customer28.example",
        "customer29.example"


    )
    val PROD_UK_LIST = listOf(
            "customer30.example",
            "customer31.example",
            "customer32.example",
            "customer33.example",
            "customer34.example",
            "customer35.example",
            "customer36.example",
            "customer37.example",
            "customer38.example",
            "customer39.example",
            "CuStOmEr40.example",
            "customer41.example",
            "customer42.example",
            "customer43.example",
            "customer44.example",
            "customer45.example",
            "customer46.example",
            "customer47.example",
            "customer48.example",
            "customer49.example",
            "customer50.example",
            "customer51.example",
            "customer52.example",
            "customer53.example",
            "customer54.example",
            "customer55.example",
            "customer56.example",
            "customer57.example",
            "customer58.example",
            "customer59.example",
            "customer60.example",
            "customer61.example",
            "customer62.example",
            "customer63.example",

    )

    /**
     * AU hosts come first, then UK hosts, in their listed order; one UK entry is mixed-case, so
     * matches against this list depend on whether the caller ignores case.
     */
    val MEDIA_UPLOAD_LIST = PROD_AU_LIST +PROD_UK_LIST

    /**
     * Both preference handles are taken from the application context when the object first loads,
     * so EMApplication needs its instance set before first use.
     */
    private val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance().applicationContext)
    private val changesToApiPrefs = EMApplication.getInstance().applicationContext.getSharedPreferences("api_setting_changes", Context.MODE_PRIVATE)

    @JvmOverloads
    fun apiIsEnabled(key : String, server : String = "", testerList : List<String> = emptyList<String>()) : Boolean {

        // An empty server argument means use the stored serverName, which itself defaults to
        // empty. For example, apiIsEnabled(key) with stored "tester01.example" gives true, unless
        // the key was edited.
        var temp : String = server
        if (temp == "") {
            temp = defaultPrefs.getString("serverName", "")!!
        }

        val list = if (!testerList.isEmpty()) {
            TESTER_LIST + testerList
        } else {
            TESTER_LIST
        }

        // After an edit the host no longer matters: a tester host whose user turned the key off
        // reads false, and an unset key reads false.
        return if (!didUserChange(key)) {
            list.any { it.equals(temp, ignoreCase = true) }
        } else defaultPrefs.getBoolean(key, false)

    }

    /**
     * Marks the key as user-chosen; nothing in this object clears that marker.
     */
    fun userEdit(key : String) {
        changesToApiPrefs.edit().putBoolean(key, true).apply()
    }

    private fun didUserChange(key : String) : Boolean {
        return changesToApiPrefs.getBoolean(key, false)
    }


}
