/*
 * Shows the signed-in user's account details as a read-only preference list. The fragment reads
 * the username and server name from the default shared preferences, and hands the username to
 * AccountViewModelFactory to build a fragment-scoped AccountViewModel. Summaries are filled from
 * two observed streams: user data fills the name, email and profile id, and company info fills the
 * server and company.
 */
package com.dalledor.apps.iform.core.settings

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity
import com.dalledor.apps.iform.core.repositories.RepositoriesObject
import com.dalledor.apps.iform.core.util.Util

class AccountActivity : IdleTimeoutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        // This runs on every onCreate with no check of savedInstanceState, so after recreation the
        // restored fragment is replaced by a new one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings_content, AccountFragment())
            .commit()

        Util.setToolBar(this, findViewById<Toolbar>(R.id.toolbar))
        Util.prepareSupportActionBar(this, getString(R.string.prefs_title_account), true)
    }

    class AccountFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.account_preferences, rootKey)

            with(preferenceScreen) {
                // Each lookup can return null if the key is missing from the XML, and every later
                // summary assignment is then skipped through ?.
                val username = findPreference<Preference>(getString(R.string.prefs_key_username_title))
                val userFullName = findPreference<Preference>(getString(R.string.prefs_key_user_full_name_title))
                val userEmail = findPreference<Preference>(getString(R.string.prefs_key_user_email_title))
                val userServerName = findPreference<Preference>(getString(R.string.prefs_key_user_server_name_title))
                val userCompany = findPreference<Preference>(getString(R.string.prefs_key_user_company_title))
                val userProfileId = findPreference<Preference>(getString(R.string.prefs_key_user_profile_title))

                // A missing value becomes an empty string, so the view model and the summaries
                // never receive null.
                val usernameString =
                    RepositoriesObject
                        .getSharedPreferenceRepository(Constants.PREFERENCE_FILE_DEFAULT)
                        .getString("username") ?: ""
                val serverNameString =
                    RepositoriesObject
                        .getSharedPreferenceRepository(Constants.PREFERENCE_FILE_DEFAULT)
                        .getString("serverName") ?: ""

                // The view model is scoped to this fragment and built by the factory with the
                // repositories and the username read above.
                val model: AccountViewModel = ViewModelProviders
                    .of(this@AccountFragment, AccountViewModelFactory(RepositoriesObject, usernameString))
                    .get(AccountViewModel::class.java)
                model.userData.observe(this@AccountFragment, Observer {
                    // The stored username is shown only once user data arrives. Until then every
                    // summary keeps its XML default.
                    username?.summary = usernameString
                    // The first and last name are formatted through a string resource, so their
                    // order and separator come from the resource.
                    userFullName?.summary = getString(R.string.user_full_name_value, it.firstName, it.lastName)
                    userEmail?.summary = it.email
                    userProfileId?.summary = it.profileId.toString()
                })

                model.companyInfoData.observe(this@AccountFragment, Observer {
                    // The server name comes from preferences, not from the company info, but it is
                    // written only when company info is emitted.
                    userServerName?.summary = serverNameString
                    userCompany?.summary = it.name
                })
            }
        }
    }
}
