/*
 * Hosts the settings screens: an activity shows a root preference list, and nested fragments show
 * element and API sync preferences. Fragments get ToolbarViewModel and SettingsViewModel scoped to
 * the hosting activity, so they share one instance of each with it. Fragments push a title into
 * ToolbarViewModel, which the activity observes to set its action bar title, and each rebinds the
 * toolbar's navigation button to back navigation. Choosing the extra large image size goes through
 * SettingsViewModel events: the choice is first rejected, a confirmation alert is shown, and only
 * an acceptance event stores it.
 */
package com.dalledor.apps.iform.core.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.dalledor.apps.iform.core.Event
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity
import com.dalledor.apps.iform.core.util.Util

class SettingsActivity : IdleTimeoutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // Creates the activity-scoped SettingsViewModel up front; fragments that request it with
        // requireActivity() get this same instance.
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again here would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings_content, SettingsFragment())
                .commit()
        }
        Util.setToolBar(this, findViewById(R.id.toolbar))
        Util.prepareSupportActionBar(this, getString(R.string.menu_settings), true)
        // Title changes posted by any child fragment reach the action bar through this observer
        // while the activity is at least started.
        val titleData = ViewModelProviders.of(this).get(ToolbarViewModel::class.java).titleData
        titleData.observe(this) { title -> supportActionBar?.title = title }

    }

    class ElementSettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.element_preferences, rootKey)
            activity?.let {
                // The activity's title observer shows this text; if the fragment has no activity,
                // no title is set.
                ViewModelProviders.of(it).get(ToolbarViewModel::class.java).updateTitle(it.getString(R.string.prefs_title_element_settings))
            }
            val toolbar: Toolbar? = activity?.findViewById(R.id.toolbar)
            toolbar?.setNavigationOnClickListener { activity?.onBackPressed() }

        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val model = ViewModelProviders.of(requireActivity()).get(SettingsViewModel::class.java)
            val preference = preferenceManager.findPreference<Preference>(getString(R.string.prefs_key_image_size))
            // Only a ListPreference gets the guard; with any other type no listener is attached
            // and the accept step below changes nothing.
            if(preference is ListPreference) {
                // "3" (extra large) is not applied directly; the user has to confirm it first
                preference.setOnPreferenceChangeListener { _, newValue ->
                    if (newValue == "3") {
                        // This posts extraLargeSelectionEvent, which the observer below turns into
                        // the alert; returning false leaves the stored size unchanged until the
                        // user accepts.
                        model.extraLargeSelected()
                        false
                    } else {
                        true
                    }
                }
            }
            // Observing with viewLifecycleOwner ties the observer to this fragment's view, so a
            // recreated view registers fresh observers instead of keeping stale ones.
            model.extraLargeSelectionEvent.observe(viewLifecycleOwner) { event ->
                event.contentIfNotHandled?.let {
                    if (it) {
                        val extraLargeImageAlert = ExtraLargeImageAlert()
                        // Back presses and outside taps cannot dismiss the alert.
                        extraLargeImageAlert.setCancelable(false)
                        extraLargeImageAlert.show(
                            requireActivity().supportFragmentManager,
                            "extra_large_image_size_alert"
                        )
                    }
                }
            }
            // acceptExtraLargeEvent is posted by acceptExtraLargeData; assigning value from code
            // stores "3" without calling the change listener, so it does not trigger another
            // confirmation.
            model.acceptExtraLargeEvent.observe(viewLifecycleOwner) { event ->
                event.contentIfNotHandled?.let {
                    if (it) {
                        if (preference is ListPreference) {
                            preference.value = "3"
                        }
                    }
                }
            }
        }

    }

    class ApiSettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.api_preferences, rootKey)
            activity?.let {
                ViewModelProviders.of(it).get(ToolbarViewModel::class.java).updateTitle(it.getString(R.string.prefs_title_api_sync_settings))
            }
            val toolbar: Toolbar? = activity?.findViewById(R.id.toolbar)
            toolbar?.setNavigationOnClickListener { activity?.onBackPressed() }
            // Every top-level preference in api_preferences must be a SwitchPreferenceCompat; any
            // other type makes this cast throw ClassCastException.
            for(i in 0 until preferenceScreen.preferenceCount) {
                val preference = preferenceScreen.getPreference(i) as SwitchPreferenceCompat
                // The listener keeps two switches consistent: turning assigned record download on
                // also turns user header on, and turning user header off also turns assigned
                // record download off. Returning true lets the user's own change persist.
                preference.setOnPreferenceChangeListener { preference, newValue ->
                    ApiAppSettings.userEdit(preference.key)
                    if(preference.key == getString(R.string.prefs_key_api_assigned_record_download) &&
                        newValue is Boolean) {
                        if(newValue) {
                            findPreference<SwitchPreferenceCompat>(getString(R.string.prefs_key_api_user_header))?.isChecked = true
                        }
                    } else if(preference.key == getString(R.string.prefs_key_api_user_header) &&
                        newValue is Boolean) {
                        if(!newValue) {
                            findPreference<SwitchPreferenceCompat>(getString(R.string.prefs_key_api_assigned_record_download))?.isChecked = false
                        }
                    }
                    true
                }

                // Initial state is loaded after the listener is attached; setting isChecked from
                // code does not invoke the change listener, so loading never triggers the coupling
                // or userEdit. Most keys read shared preferences with a bool resource as default,
                // and keys not listed start unchecked.
                preference.isChecked = when {

                    preference.key == getString(R.string.prefs_key_api_logging) -> {
                        preferenceManager.sharedPreferences!!.getBoolean(
                            getString(R.string.prefs_key_api_logging),
                            resources.getBoolean(R.bool.api_logging)
                        )
                    }

                    // Post processing and option lists take their state from ApiAppSettings rather
                    // than from shared preferences.
                    preference.key == getString(R.string.prefs_key_api_post_processing_2) ->
                        ApiAppSettings.apiIsEnabled(getString(R.string.prefs_key_api_post_processing_2))

                    preference.key == getString(R.string.prefs_key_api_lookup) ->
                        preferenceManager.sharedPreferences!!.getBoolean(
                            getString(R.string.prefs_key_api_lookup),
                            resources.getBoolean(R.bool.api_lookup_header)
                        )

                    preference.key == getString(R.string.prefs_key_api_user_header) ->
                        preferenceManager.sharedPreferences!!.getBoolean(
                            getString(R.string.prefs_key_api_user_header),
                            resources.getBoolean(R.bool.api_user_header)
                        )

                    preference.key == getString(R.string.prefs_key_api_users) ->
                        preferenceManager.sharedPreferences!!.getBoolean(
                            getString(R.string.prefs_key_api_users),
                            resources.getBoolean(R.bool.api_users)
                        )

                    preference.key == getString(R.string.prefs_key_api_media_upload) ->
                        preferenceManager.sharedPreferences!!.getBoolean(
                            getString(R.string.prefs_key_api_media_upload),
                            resources.getBoolean(R.bool.api_media_upload)
                        )

                    preference.key == getString(R.string.prefs_key_api_pages) ->
                        preferenceManager.sharedPreferences!!.getBoolean(
                            getString(R.string.prefs_key_api_pages),
                            resources.getBoolean(R.bool.api_pages)
                        )

                    preference.key == getString(R.string.prefs_key_api_optionlists) ->
                        ApiAppSettings.apiIsEnabled(getString(R.string.prefs_key_api_optionlists))

                    preference.key == getString(R.string.prefs_key_api_assigned_record_download) ->
                        preferenceManager.sharedPreferences!!.getBoolean(
                            getString(R.string.prefs_key_api_assigned_record_download),
                            resources.getBoolean(R.bool.api_assigned_record_download)
                        )

                    preference.key == getString(R.string.prefs_key_api_lookup_record_download) ->
                        preferenceManager.sharedPreferences!!.getBoolean(
                            getString(R.string.prefs_key_api_lookup_record_download),
                            resources.getBoolean(R.bool.api_lookup_record_download)
                        )

                    preference.key == getString(R.string.prefs_key_api_record_upload_2) ->
                        preferenceManager.sharedPreferences!!.getBoolean(
                            getString(R.string.prefs_key_api_record_upload_2),
                            resources.getBoolean(R.bool.api_record_upload)
                        )

                    else -> false
                }
            }
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        /**
         * Title and navigation are set here because returning from a nested screen on the back
         * stack resumes this fragment without calling onCreatePreferences again, so the root title
         * comes back.
         */
        override fun onResume() {
            super.onResume()
            activity?.let {
                ViewModelProviders.of(it).get(ToolbarViewModel::class.java).updateTitle(it.getString(R.string.menu_settings))
            }
            val toolbar: Toolbar? = activity?.findViewById(R.id.toolbar)
            toolbar?.setNavigationOnClickListener { activity?.onBackPressed() }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.new_preferences, rootKey)
        }

        override fun onStop() {
            super.onStop()
        }

    }

}
