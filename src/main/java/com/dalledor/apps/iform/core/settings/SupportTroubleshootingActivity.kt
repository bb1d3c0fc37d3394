/*
 * Shows a support and troubleshooting screen and turns its preference rows into actions. Each row
 * click passes its key through SupportItemClickListener to the view model, and the activity
 * observes the view model's LiveData to open links, show dialogs or start screens. All
 * confirmation alerts share one AlertDialogFragment tag, so the integer alertConfirmation records
 * which question the current alert asks, and it is handed to the view model when OK is pressed. A
 * database upload goes from the password dialog to a password check, then to a non-cancelable sync
 * dialog and DbUploadIntentService. The service's broadcasts update that dialog and finally close
 * it through the receiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.dalledor.apps.iform.core.settings

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.NetworkStatusChecker
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity
import com.dalledor.apps.iform.core.activities.S3SelectDownloadActivity
import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment
import com.dalledor.apps.iform.core.dialogFragments.SyncDialogFragment
import com.dalledor.apps.iform.core.dialogFragments.UploadDbDialogFragment
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback
import com.dalledor.apps.iform.core.interfaces.UploadDbDialogCallback
import com.dalledor.apps.iform.core.repositories.RepositoriesObject
import com.dalledor.apps.iform.core.services.DbUploadIntentService
import com.dalledor.apps.iform.core.util.Util
import java.io.File

/**
 * Implements the nested fragment's click listener and the upload and alert dialog callback
 * interfaces, so those dialogs can call back into this activity.
 */
class SupportTroubleshootingActivity : IdleTimeoutActivity(), SupportItemClickListener, UploadDbDialogCallback,
        AlertDialogCallback {
    /**
     * Code for the question the open alert asks: 100 is the empty-database confirmation, 102 and
     * 104 are the outcomes of emptying, 106 is the upload report, and -1 means none. It is saved
     * and restored so that OK on a dialog restored after recreation still maps to the same code.
     */
    private var alertConfirmation = -1

    lateinit var viewModel: SupportTroubleshootingViewModel

    /**
     * Handles the upload service's broadcasts: a progress message updates the open sync dialog,
     * and the final callback closes it and shows the report alert.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Found by the same tag that onPasswordSubmit gives the sync dialog when the upload
            // starts.
            val syncDialog = supportFragmentManager.findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?
            if (intent.action != null && intent.action == "com.dalledor.app.iform.core.DbUploadIntentService.MESSAGE_CALLBACK") {
                val message = intent.getStringExtra("extra_message_from_upload_service")
                syncDialog!!.setMessage(message)
            } else if (intent.action != null && intent.action == "com.dalledor.app.iform.core.DbUploadIntentService.RETURN_CALLBACK") {
                val exceptionMessage = intent.getStringExtra("extra_exception_message_from_upload_service")

                var syncDialogFragment = supportFragmentManager.findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?
                syncDialogFragment?.dismissAllowingStateLoss()
                val alertDialogFragment = AlertDialogFragment()
                val extras = Bundle()
                extras.putString("alert_fragment_title_key", getString(R.string.report))
                extras.putString("alert_fragment_message_key", exceptionMessage)
                extras.putBoolean("show_cancel_button_key", false)
                alertDialogFragment.arguments = extras
                supportFragmentManager.beginTransaction().add(alertDialogFragment, "alert_dialog_fragment").commitAllowingStateLoss()
                // Set after the report alert is queued, so OK on it hands 106 to the view model
                // through onAlertDialogOk.
                alertConfirmation = 106
            }
        }
    }

    /**
     * Only asks for confirmation; the delete itself runs when code 100 later appears on
     * viewModel.alertConfirmation and its observer calls viewModel.emptyDatabase.
     */
    private fun emptyDatabase() {
        val alertFragment = AlertDialogFragment()
        val extras = Bundle(3)
        extras.putString("alert_fragment_title_key", getString(R.string.warning))
        extras.putCharSequence("alert_fragment_message_key", getString(R.string.clear_database_message))
        extras.putString("pos_button_text_key", getString(R.string.empty_database))
        alertFragment.arguments = extras
        alertFragment.show(supportFragmentManager, "alert_dialog_fragment")
        alertConfirmation = 100
    }

    // Opens the help center URL, or a local FAQ file when it is not a URL or the device is offline
    @Suppress("NAME_SHADOWING")
    private fun openHelpCenterLink(companyInfo: ZCCompanyInfo, builder: CustomTabsIntent.Builder) {
        val intent = Intent(Intent.ACTION_VIEW)
        var helpCenterUrl = companyInfo.faqUrl
        val faqFilePath = companyInfo.faqFilePath
        // Online, a valid faqUrl opens in a Custom Tab, any other faqUrl is treated as a local
        // file path, and a null faqUrl falls back to the faq_url string resource.
        if (Util.isNetworkAvailable(this)) {
            helpCenterUrl?.let {
                if (URLUtil.isValidUrl(it)) {
                    val parameterBuilder = builder.build()
                    parameterBuilder.launchUrl(this, Uri.parse(helpCenterUrl))
                } else {
                    val faqDocFileObj = File(helpCenterUrl)
                    if (faqDocFileObj.exists()) {
                        // getUriForFile throws if the file lies outside the paths configured for
                        // Constants.PROVIDER_AUTHORITY.
                        val uriForFile = FileProvider.getUriForFile(this, Constants.PROVIDER_AUTHORITY, faqDocFileObj)
                        intent.setData(uriForFile)
                        // Each activity that can handle the view intent gets read permission on
                        // the content URI, because other apps cannot read a FileProvider URI
                        // without a grant.
                        val resInfoList = this.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        resInfoList.forEach { resolveInfo ->
                            val packageName = resolveInfo.activityInfo.packageName
                            this.grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        startViewer(intent)
                    } else {
                        val toast = Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_LONG)
                        toast.show()
                    }
                }
            } ?: run {
                val parameterBuilder = builder.build()
                parameterBuilder.launchUrl(this, Uri.parse(getString(R.string.faq_url)))
            }
        } else {
            // Offline, faqUrl is tried as a file first, then faqFilePath when it is set; with
            // neither usable, an invalid-URL toast is shown.
            helpCenterUrl?.let {
                val faqDocFileObj = File(helpCenterUrl)
                if (faqDocFileObj.exists()) {
                    val uriForFile = FileProvider.getUriForFile(this, Constants.PROVIDER_AUTHORITY, faqDocFileObj)
                    intent.setData(uriForFile)
                    val resInfoList = this.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    resInfoList.forEach { resolveInfo ->
                        val packageName = resolveInfo.activityInfo.packageName
                        this.grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startViewer(intent)
                } else {
                    faqFilePath?.let {
                        val faqDocFileObj = File(faqFilePath)
                        val uriForFile = FileProvider.getUriForFile(this, Constants.PROVIDER_AUTHORITY, faqDocFileObj)
                        intent.setData(uriForFile)
                        val resInfoList = this.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        resInfoList.forEach { resolveInfo ->
                            val packageName = resolveInfo.activityInfo.packageName
                            this.grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        startViewer(intent)
                    } ?: run {
                        val toast = Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_LONG)
                        toast.show()
                    }
                }
            } ?: run {
                // With no faqUrl at all, the remote FAQ address is launched even though the device
                // is offline.
                val parameterBuilder = builder.build()
                parameterBuilder.launchUrl(this, Uri.parse(getString(R.string.faq_url)))
            }
        }
    }

    /**
     * Opens the password dialog with the reason under extra_reason; onPasswordSubmit gets a reason
     * back and passes it to the upload service, or back here after a wrong password.
     */
    private fun uploadDatabase(reason: String?) {
        val uploadDbDialogFragment = UploadDbDialogFragment()
        val extras = Bundle()
        extras.putString("extra_reason", reason)
        uploadDbDialogFragment.arguments = extras
        uploadDbDialogFragment.show(supportFragmentManager, "upload_db_dialog_fragment")
    }

    /**
     * Runs whenever a fragment attaches, including one the system recreates after a configuration
     * change, so the nested fragment is always given this activity as its click listener.
     */
    override fun onAttachFragment(fragment: Fragment) {
        when (fragment) {
            is SupportTroubleshootingFragment -> {
                fragment.setClickListener(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle and a missing key both give -1.
        alertConfirmation = savedInstanceState?.getInt("alert_confirmation_key", -1) ?: -1

        setContentView(R.layout.activity_support_troubleshooting)
        Util.setToolBar(this, findViewById<Toolbar>(R.id.toolbar))
        Util.prepareSupportActionBar(this, getString(R.string.support_troubleshooting), true)

        // The view model is scoped to this activity and outlives recreation, so its LiveData keeps
        // its last values across rotation.
        viewModel = ViewModelProviders.of(this, SupportTroubleShootingViewModelFactory(RepositoriesObject)).get(SupportTroubleshootingViewModel::class.java)

        val itemIdentifierLiveData = viewModel.supportItemKey
        // Each value pairs the company info with a one-shot item key, and the key is compared with
        // the preference key strings; a null or unknown key matches no branch, so nothing happens.
        itemIdentifierLiveData.observe(this, Observer {

            // One builder per event, with a share menu item and the page title shown, serves both
            // Custom Tab cases.
            val builder = CustomTabsIntent.Builder()
            builder.addDefaultShareMenuItem()
            builder.setShowTitle(true)
            when (it.second.contentIfNotHandled) {
                getString(R.string.prefs_key_help_center) -> {
                    openHelpCenterLink(it.first, builder)
                }
                getString(R.string.prefs_key_community_support) -> {
                    val parameterBuilder = builder.build()
                    parameterBuilder.launchUrl(this, Uri.parse(getString(R.string.support_url)))
                }
                getString(R.string.prefs_key_database_upload) -> {
                    uploadDatabase(null)
                }
                getString(R.string.prefs_key_empty_database) -> {
                    emptyDatabase()
                }
                getString(R.string.prefs_key_database_download) -> {
                    startActivity(Intent(this, S3SelectDownloadActivity::class.java))
                }
                getString(R.string.prefs_key_feedback) -> {
                    // Feedback needs a connection; the dialog is made non-cancelable so back or an
                    // outside touch cannot dismiss it.
                    if (NetworkStatusChecker.isConnected()) {
                        val feedbackFragment = FeedbackDialog()
                        feedbackFragment.isCancelable = false
                        feedbackFragment.show(supportFragmentManager, "feedback_dialog_fragment")
                    } else {
                        Toast.makeText(this, this.getText(R.string.please_connect_to_the_internet), Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        viewModel.emptyDbStatus.observe(this, Observer {

            // Only unhandled events show an alert: true reports that emptying finished, false
            // shows the foreign-key constraint message; 104 and 102 are both codes the observer
            // below maps to an idle-timer restart.
            it.contentIfNotHandled?.let {
                val alertDialogFragment: DialogFragment
                when (it) {
                    true -> {
                        alertDialogFragment = AlertDialogFragment.getInstance(getString(R.string.notice), getString(R.string.operation_completed)
                                , getString(R.string.button_ok), false, null)
                        alertConfirmation = 104
                    }
                    false -> {
                        alertDialogFragment = AlertDialogFragment.getInstance(getString(R.string.notice), getString(R.string.foreign_key_constraint_delete_db_post_proc)
                                , getString(R.string.button_ok), false, null)
                        alertConfirmation = 102
                    }
                }

                alertDialogFragment.show(supportFragmentManager, "alert_dialog_fragment")
            }
        })

        val alertConfirmationLiveData = viewModel.alertConfirmation
        // 100 means the user confirmed emptying, so the delete runs only now; 102, 104 and 106
        // follow informational alerts and just restart the idle timer; any other value, including
        // -1, does nothing.
        alertConfirmationLiveData.observe(this, Observer {
            when (it.contentIfNotHandled) {
                104,
                102,
                106 -> {
                    mIdleTimeoutTimer.startTimer()
                }
                100 -> {
                    viewModel.emptyDatabase()
                }
            }
        })

        // Attaching this fragment triggers onAttachFragment, which wires its click listener.
        supportFragmentManager.beginTransaction()
                .replace(R.id.support_troubleshooting_content, SupportTroubleshootingFragment())
                .commit()

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.dalledor.app.iform.core.DbUploadIntentService.MESSAGE_CALLBACK")
        intentFilter.addAction("com.dalledor.app.iform.core.DbUploadIntentService.RETURN_CALLBACK")
        // Both actions are the upload service's progress and return callbacks; registering here
        // pairs with the unregister in onDestroy for the same activity instance.
        Util.registerNotExportedReceiver(this, mReceiver, intentFilter)
    }

    /** Opens the file's viewer, or says the link is invalid when no app can view it. */
    private fun startViewer(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_LONG).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the pending alert's code so that a dialog restored after recreation still confirms
        // the right action.
        outState.putInt("alert_confirmation_key", alertConfirmation)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
    }

    /**
     * Called with the reason and password from the upload dialog; the password is checked against
     * app.lastGoodPassword when app.isAppEs is true, otherwise against the stored "password"
     * preference.
     */
    @Suppress("DEPRECATION")
    override fun onPasswordSubmit(reason: String?, password: String?) {
        // Restarts the inherited idle timer whether or not the password matches.
        mIdleTimeoutTimer.startTimer()
        val appPassword: String
        val app = EMApplication.getInstance()
        appPassword = if (app.isAppEs) {
            app.lastGoodPassword!!
        } else {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            prefs.getString("password", "")!!
        }
        if (password == appPassword) {
            val syncDialogFragment = SyncDialogFragment()
            syncDialogFragment.isCancelable = false
            // This tag must match the one the receiver uses to update and dismiss the dialog.
            syncDialogFragment.show(supportFragmentManager, "sync_dialog_fragment")
            val syncIntent = Intent(this, DbUploadIntentService::class.java)
            syncIntent.putExtra("extra_reason", reason)
            startService(syncIntent)
        } else {
            val toast = Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 75)
            toast.show()

            // A wrong password reopens the password dialog with the same reason so the user can
            // try again.
            uploadDatabase(reason)
        }
    }

    /**
     * Row clicks are handed to the view model; the matching actions run in the supportItemKey
     * observer in onCreate.
     */
    override fun onSupportItemClick(key: String) {
        viewModel.handleItemClick(key)
    }

    override fun onAlertDialogCancel() {
        mIdleTimeoutTimer.startTimer()
    }

    /**
     * Sends the stored code of whichever alert was confirmed; -1 means no alert on this screen has
     * set a code.
     */
    override fun onAlertDialogOk() {
        viewModel.handleAlertConfirmationEvent(alertConfirmation)
    }

    /**
     * Kotlin nested classes are static, so the system can recreate this fragment on its own; it
     * gets its listener from onAttachFragment instead of holding the activity.
     */
    class SupportTroubleshootingFragment : PreferenceFragmentCompat() {

        internal var listener: SupportItemClickListener? = null

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.support_troubleshooting, rootKey)
            val feedbackPreference = preferenceScreen.findPreference<Preference>(getString(R.string.prefs_key_feedback))
            // When prefs_is_whitelabel is true the feedback row is removed, and removal comes
            // before counting so the loop below wires only the rows that remain.
            if (resources.getBoolean(R.bool.prefs_is_whitelabel) && feedbackPreference != null) {
                preferenceScreen.removePreference(feedbackPreference)
            }
            val preferencesCount = preferenceScreen.preferenceCount
            // Only direct children of the screen get a listener; for a count of 0 the range 0..-1
            // is empty and the loop is skipped.
            for (index in 0..(preferencesCount - 1)) {
                val preference = preferenceScreen.getPreference(index)
                preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {

                    listener?.let {
                        val key = preference.key
                        it.onSupportItemClick(key)
                    }
                    // Returning true marks the click as handled, even when no listener has been
                    // set yet.
                    true
                }
            }
        }

        fun setClickListener(listener: SupportItemClickListener) {
            this.listener = listener
        }
    }
}
