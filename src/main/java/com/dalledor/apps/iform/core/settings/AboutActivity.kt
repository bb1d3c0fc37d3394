/*
 * Shows the "about" settings screen: a preference list with contact, version, memory-usage and
 * legal entries, plus a legal sub-screen whose entries open web pages. The activity and its
 * fragments share a ToolbarViewModel scoped to the activity. Each fragment pushes its title
 * through updateTitle, and the activity observes titleData to set the action bar title.
 * LegalFragment gets no URL logic of its own: onAttachFragment gives it this activity as its
 * LegalUrlCallback, and onLegalUrlClick maps the clicked key to a URL and opens it in a Custom
 * Tab.
 */
package com.dalledor.apps.iform.core.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity
import com.dalledor.apps.iform.core.util.Util

class AboutActivity : IdleTimeoutActivity(), LegalUrlCallback {

    /**
     * The system calls this whenever a fragment is attached, including when fragments are restored
     * after recreation. This gives a LegalFragment its callback again before the user can click
     * anything.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is LegalFragment) {
            fragment.setCallback(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        // After a configuration change the fragment manager restores the existing AboutFragment,
        // so it is only added on a fresh start; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_content, AboutFragment())
                .commit()
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Util.setToolBar(this, findViewById<Toolbar>(R.id.toolbar))
        Util.prepareSupportActionBar(this, getString(R.string.prefs_title_about), true)

        val model: ToolbarViewModel =
            ViewModelProviders.of(this).get(ToolbarViewModel::class.java)

        // Fragments change the title through the shared model instead of touching the action bar
        // directly.
        model.titleData.observe(this, Observer<String> {
            supportActionBar?.title = it
        })
    }

    /**
     * Only the six legal preference keys are accepted. Any other key throws
     * IllegalArgumentException from inside the click handler.
     */
    override fun onLegalUrlClick(key: String) {
        val url = when (key) {
            getString(R.string.prefs_key_terms_of_use) -> Uri.parse(getString(R.string.url_terms_of_use))
            getString(R.string.prefs_key_eula) -> Uri.parse(getString(R.string.url_eula))
            getString(R.string.prefs_key_privacy_policy) -> Uri.parse(getString(R.string.url_privacy_policy))
            getString(R.string.prefs_key_eu_privacy_policy) -> Uri.parse(getString(R.string.url_eu_privacy_policy))
            getString(R.string.prefs_key_support_policy) -> Uri.parse(getString(R.string.url_support_policy))
            getString(R.string.prefs_key_copyrights_patents_trademarks) -> Uri.parse(
                getString(R.string.url_copyrights_patents_trademarks)
            )
            else -> {
                throw IllegalArgumentException("Invalid Preference Key")
            }
        }

        // The Custom Tab gets a default share menu item and shows the page title instead of only
        // the URL.
        val builder = CustomTabsIntent.Builder().apply {
            addDefaultShareMenuItem()
            setShowTitle(true)
        }
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(this, url)
    }

    class AboutFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.about_preferences, rootKey)

            with(preferenceScreen) {
                findPreference<Preference>(getString(R.string.prefs_key_contact))?.apply {
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        // Starts a send intent addressed to the contact recipient from a string
                        // resource; the click listener returns true to mark the click as handled.
                        val contactDalledor = Intent(Intent.ACTION_SEND)
                        contactDalledor.type = "plain/text"
                        contactDalledor.putExtra(
                            Intent.EXTRA_EMAIL,
                            arrayOf(getString(R.string.contact_dalledor_to))
                        )
                        startActivity(contactDalledor)
                        return@OnPreferenceClickListener true
                    }
                }

                findPreference<Preference>(getString(R.string.prefs_key_version))?.apply {
                    summary = Util.getVersion(this@AboutFragment.context)
                }

                val runtime = Runtime.getRuntime()
                // 1048576 is 1024 × 1024, so bytes become whole megabytes with truncation. For
                // example, 50 MB total minus 20.5 MB free gives 29, not 29.5. The values are read
                // once, when the preferences are created, and are not refreshed.
                val usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
                val maxHeapSizeInMB = runtime.maxMemory() / 1048576L

                findPreference<Preference>(getString(R.string.prefs_key_memory_usage))?.apply {
                    summary = getString(R.string.prefs_summary_memory_in_use, usedMemInMB, maxHeapSizeInMB)
                }

                // White-label builds hide the legal entry entirely, so the legal screen cannot be
                // reached from here.
                if (resources.getBoolean(R.bool.prefs_is_whitelabel)) {
                    findPreference<Preference>(getString(R.string.prefs_key_legal))?.apply {
                        removePreference(this)
                    }
                }
            }
        }

        /**
         * The title is reset on every resume, so returning from the legal screen restores the
         * "about" title. The toolbar's navigation button is bound again here to act as back.
         */
        override fun onResume() {
            super.onResume()

            val activity = activity
            val model: ToolbarViewModel?
            if (activity != null) {
                model = ViewModelProviders.of(activity).get(ToolbarViewModel::class.java)

                model.updateTitle(activity.getString(R.string.prefs_title_about))
            }

            activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                this@AboutFragment.activity?.onBackPressed()
            }
        }
    }

    class LegalFragment : PreferenceFragmentCompat() {
        /**
         * This is set by the activity's onAttachFragment. A click before setCallback runs would
         * throw UninitializedPropertyAccessException.
         */
        private lateinit var legalUrlCallback: LegalUrlCallback

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.legal_preferences, rootKey)

            val title: String
            val activity = activity
            if (activity != null) {
                val model = ViewModelProviders.of(activity).get(ToolbarViewModel::class.java)
                title = activity.getString(R.string.prefs_title_legal)
                model.updateTitle(title)
            }

            activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                this@LegalFragment.activity?.onBackPressed()
            }

            val prefGroup = preferenceScreen
            val count = prefGroup.preferenceCount
            // Only the screen's direct children get a listener; any preference nested inside a
            // category is not reached by this loop. Each listener passes its preference key to the
            // activity and returns true to mark the click as handled.
            for (i in 0 until count) {
                val pref = prefGroup.getPreference(i)
                pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    legalUrlCallback.onLegalUrlClick(pref.key)

                    return@OnPreferenceClickListener true
                }
            }
        }

        fun setCallback(callback: LegalUrlCallback) {
            this.legalUrlCallback = callback
        }
    }
}
