/*
 * Shows a settings screen of external hardware entries and opens a connection screen for the entry
 * that is tapped. The activity hosts a preference fragment and sets itself as the fragment's click
 * listener when the fragment attaches. It then maps each clicked preference key to a target
 * activity. Every top-level preference forwards its key, so those keys must match one of the
 * mapped string resources.
 */
package com.dalledor.apps.iform.core.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.activities.BlueThermConnectionsActivity
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity
import com.dalledor.apps.iform.core.util.Util
import com.dalledor.apps.iform.core.zebraprinting.ZebraConnectionActivity

class ExternalHardwareActivity : IdleTimeoutActivity(), ExternalHardwareItemClickListener {

    /**
     * This runs on every attach, including after recreation, so a new fragment gets the listener
     * again; until then its clicks are dropped by the null-safe call.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if(fragment is ExternalHardwareFragment){
            fragment.listener = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_activity)

        // replace swaps out any fragment already in the container instead of stacking a second one
        // on top.
        supportFragmentManager.beginTransaction()
                .replace(R.id.settings_content, ExternalHardwareFragment()).commit()

        Util.setToolBar(this, findViewById<Toolbar>(R.id.toolbar))
        Util.prepareSupportActionBar(this,getString(R.string.prefs_title_external_hardware),true )
    }

    override fun onExternalHardwareItemClick(key: String) {
        val intentToStartActivity:Intent =
                when (key) {
                    getString(R.string.prefs_key_bluetherm) -> {
                        Intent(this, BlueThermConnectionsActivity::class.java)
                    }
                    getString(R.string.prefs_key_zebra_devices) -> {
                        Intent(this,ZebraConnectionActivity::class.java)
                    }
                    else -> {
                        // Any key other than the two mapped ones throws, so a new entry in the
                        // preference XML needs its own branch here.
                        throw IllegalArgumentException("Invalid Preference Key")
                    }
                }

        startActivity(intentToStartActivity)
    }

    class ExternalHardwareFragment() : PreferenceFragmentCompat() {

        internal var listener: ExternalHardwareItemClickListener? = null

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.external_hardware_preferences, rootKey)

            val preferenceCount: Int = preferenceScreen.preferenceCount

            // Only direct children of the screen get a click handler; preferences nested inside a
            // category would not.
            for(index in 0 until preferenceCount){
                preferenceScreen.getPreference(index).onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    listener?.run {
                        onExternalHardwareItemClick(it.key)
                    }
                    // Returning true marks the click as handled, even when no listener is set.
                    true
                }
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val decorator = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            listView.addItemDecoration(decorator)
        }
    }
}
