/*
 * Base activity that turns one-shot events from a shared SyncViewModel into UI and stored state.
 * onCreate must run first: it registers the email launcher, fetches the formula singleton and view
 * model, and subscribes observers that call the open hooks syncCompleted, syncCancelled,
 * handleSsoEvent and onRemoteWipe. A completed sync dismisses the progress dialog, shows either a
 * report of errors or a joined success alert, and then asks the view model for the user id, whose
 * arrival stores the last sync time. Heartbeat starts either when its config loads or when its
 * permission is granted.
 */
package com.dalledor.apps.iform.core.server

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity
import com.dalledor.apps.iform.core.activities.LoginActivity
import com.dalledor.apps.iform.core.data.ZCFormula
import com.dalledor.apps.iform.core.data.ZCFormulaException
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment
import com.dalledor.apps.iform.core.dialogFragments.SyncDialogFragment
import com.dalledor.apps.iform.core.repositories.RepositoriesObject
import com.dalledor.apps.iform.core.syncreport.EmailResultContract
import com.dalledor.apps.iform.core.syncreport.SyncMessage
import com.dalledor.apps.iform.core.syncreport.SyncReportDialog
import com.dalledor.apps.iform.core.util.Util
import com.evnevia.heartbeatsdk.Heartbeat
import com.evnevia.iform.apps.commonresources.FlowObserver
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.onEach

import timber.log.Timber

abstract class SyncActivity : IdleTimeoutActivity() {

    /**
     * A true flag logs out by clearing the stored username and password and marking signedIn false
     * before opening the login screen; false dismisses any sync progress dialog and opens the
     * single sign-on page for the stored server.
     */
    open fun handleSsoEvent(shouldLogout: Boolean) {
        if (shouldLogout) {
            with(RepositoriesObject.getSharedPreferenceRepository(Constants.PREFERENCE_FILE_DEFAULT)) {
                removePreference("username")
                removePreference("password")
                savePreference("signedIn", false)
            }
            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the login
            // screen becomes the only one and Back cannot return to signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            (supportFragmentManager.findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?)?.dismiss()
            val url = "https://" + RepositoriesObject.getSharedPreferenceRepository(Constants.PREFERENCE_FILE_DEFAULT).getString("serverName") + "/exzact/ssoLogin.php?login=1"
            val intent = Intent(this, SingleSignOnActivity::class.java)
            intent.putExtra("URL", url)
            startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var syncViewModel: SyncViewModel
    private lateinit var emailLauncher: ActivityResultLauncher<Pair<String, File?>>
    lateinit var zcFormula: ZCFormula

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Result launchers must be registered before the activity is started, which is why this
        // happens in onCreate; the callback deletes the attachment file once the email screen
        // returns, if it still exists.
        emailLauncher = registerForActivityResult(EmailResultContract(), ActivityResultCallback {
            if (it != null && it.exists()) {
                it.delete()
            }
        })

        zcFormula = ZCFormula.getInstance()

        syncViewModel = ViewModelProviders.of(this).get(SyncViewModel::class.java)
        // Each observer acts only when getContentIfNotHandled yields content, so an event's
        // payload is processed at most once per event object.
        syncViewModel.syncCompleteEvent.observe(this,
                Observer { event ->
                    event.getContentIfNotHandled()?.also {
                        syncCompleted(it.first, it.second)

                        val prefRepo = RepositoriesObject.getSharedPreferenceRepository(Constants.PREFERENCE_FILE_DEFAULT)
                        // The loaded id comes back through userIdLoadEvent, where the sync time is
                        // saved under it; the !! throws if no username is stored.
                        syncViewModel.getUserId(prefRepo.getString("username")!!)
                    }
                })

        syncViewModel.ssoEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.also {
                handleSsoEvent(it)
            }

        })


        syncViewModel.remoteWipeEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.also {
                onRemoteWipe(it)
            }
        })

        syncViewModel.userIdLoadEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.also {
                val currentDate = Date()
                // hh is a 12-hour hour and a adds the AM/PM marker, formatted in the device
                // locale; the text is saved keyed by the user id's string form.
                val dateFormat = SimpleDateFormat("M/d/yyyy hh:mm a", Locale.getDefault())
                val dateText = dateFormat.format(currentDate)

                RepositoriesObject.getSharedPreferenceRepository(Constants.PREFERENCE_FILE_LAST_SYNC_TIME)
                        .savePreference(it.toString(), dateText)
            }

        })

        syncViewModel.heartbeatConfigLoadedEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.also {
                // Heartbeat is started with the loaded config as soon as it arrives, independent
                // of the permission path below.
                Heartbeat.start(this, it)
            }
        })

        syncViewModel.switchUserEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.also {
                if (it)
                    // A false payload is consumed but does nothing.
                    Util.switchUser(this)
            }
        })

        syncViewModel.syncCancelledEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.also {
                syncCancelled(it)
            }
        })

        // Only EmailSupportEvent is acted on; any other SyncEvent passes through the flow
        // unhandled.
        val flow = syncViewModel.eventsFlow
                .onEach {
                    when (it) {
                        is SyncViewModel.SyncEvent.EmailSupportEvent -> {
                            emailLauncher.launch(Pair(it.server, it.file))
                        }
                    }
                }
        // Collect the events for as long as the activity's lifecycle allows
        FlowObserver(this, flow) {}
    }

    /**
     * Shows the wipe fault text in a dialog with no cancel button that the user cannot dismiss by
     * tapping outside or pressing Back.
     */
    open fun onRemoteWipe(fault: String) {
        val fragment = AlertDialogFragment()
        fragment.isCancelable = false
        val bundle = Bundle()
        bundle.putString("alert_fragment_message_key", fault)
        bundle.putBoolean("show_cancel_button_key", false)
        fragment.arguments = bundle
        fragment.show(supportFragmentManager, "alert_dialog_fragment")
    }


    /**
     * Only the heartbeat request code is handled, and only the first grant result is checked; the
     * heartbeat starts if a username is stored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Heartbeat.PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                val prefRepo = RepositoriesObject.getSharedPreferenceRepository()
                prefRepo.getString("username")?.also {
                    syncViewModel.startHeartbeat(it)
                }

            }
        }
    }

    /**
     * The profile id comes from the access token JSON in the current-user preference file; a
     * missing or empty token gives 0, while a token without userInfo or profileId throws at the
     * !!.
     */
    fun showSyncReportDialog(errorList: ArrayList<SyncMessage>) {
        val prefRepo = RepositoriesObject.getSharedPreferenceRepository()
        val serverName = prefRepo.getString("serverName")!!
        val userName = prefRepo.getString("username")!!

        val prCurrentUserPref = RepositoriesObject.getSharedPreferenceRepository("preference_file_current_user")
        val strJsonAccessToken = prCurrentUserPref.getString("iform_access_token")
        Timber.e("showSyncReportDialog()")
        val userProfileID: Long = if (!strJsonAccessToken.isNullOrEmpty()) {
            val accessToken: StoredAccessToken =
                    Gson().fromJson(strJsonAccessToken, StoredAccessToken::class.java)
            val profileId = accessToken.userInfo?.profileId!!
            Timber.e("profileId $profileId")
            profileId
        } else {
            0
        }

        val reportDialog = SyncReportDialog.newInstance(errorList, userName, serverName, userProfileID)
        reportDialog.show(supportFragmentManager, "alert_dialog_fragment")
    }

    /**
     * Cancellation skips success handling and the formula refresh, going straight to the report of
     * collected messages.
     */
    open fun syncCancelled(messages: ArrayList<SyncMessage>) {
        (supportFragmentManager.findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?)?.dismiss()

        showSyncReportDialog(messages)
    }

    /**
     * Builds a dialog titled with the report string, with no cancel button and not cancelable, so
     * it must be closed through its own button.
     */
    private fun createAlertDialogFragmentForSync(message: String): AlertDialogFragment {
        val alertDialogFragment = AlertDialogFragment()
        val args = Bundle()
        args.putBoolean("show_cancel_button_key", false)
        args.putString("alert_fragment_message_key", message)
        args.putString("alert_fragment_title_key", getString(R.string.report))
        alertDialogFragment.arguments = args
        alertDialogFragment.isCancelable = false
        return alertDialogFragment
    }

    /**
     * Errors take precedence: any error shows the report and the success list is ignored; if both
     * lists are empty, no dialog appears.
     */
    open fun syncCompleted(successList: ArrayList<String>, errorList: ArrayList<SyncMessage>) {

        // Company info is reloaded on every completion, before any dialog is chosen.
        mIdleTimeoutViewModel.loadCompanyInfo()

        (supportFragmentManager.findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?)?.dismiss()

        if (errorList.size > 0) {
            showSyncReportDialog(errorList)
        } else if (successList.size > 0) {
            val stringBuilder = StringBuilder()
            val len = successList.size
            for (i in 0 until len) {
                // The newline goes only before entries after text already exists, so ["A", "B"]
                // becomes "A\nB" with no trailing newline.
                if (stringBuilder.isNotEmpty())
                    stringBuilder.append("\n")

                stringBuilder.append(successList[i])
            }

            val alertDialog = createAlertDialogFragmentForSync(stringBuilder.toString())
            alertDialog.show(supportFragmentManager, "alert_dialog_fragment")
        }
        // Formula variables are refreshed after every completed sync, whatever the lists held; a
        // ZCFormulaException is logged rather than propagated, so the dialogs above still show.
        try {
            zcFormula.updateIformbuilderVariables()
        } catch (e: ZCFormulaException) {
            Timber.e(e)
        }

    }

}
