/*
 * Base activity that reacts to the logout flow of a sync and hands each outcome to its subclass.
 * In onCreate it observes three events on syncViewModel, all tied to this activity's lifecycle.
 * When the logout sync completes, the sync dialog is dismissed and performLogout gets the list of
 * successes. When it fails, logoutSyncError shows a blocking alert. When the API logout finishes,
 * a success goes to apiLogoutCompleted and a failure's message goes to apiLogoutError.
 */
package com.dalledor.apps.iform.core.server

import android.os.Bundle
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment
import com.dalledor.apps.iform.core.dialogFragments.SyncDialogFragment
import com.dalledor.apps.iform.core.syncreport.ApiFailureSyncErrorMessage
import com.dalledor.apps.iform.core.syncreport.SimpleSyncMessage
import com.dalledor.apps.iform.core.syncreport.SyncMessage
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

abstract class SyncLogoutActivity : SyncActivity() {

    /**
     * The event payloads are untyped, so each cast checks only the outer type, not the element
     * types of the lists or pairs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(syncViewModel) {
            logoutSyncCompleteEvent.observe(this@SyncLogoutActivity) {
                // A null content makes the observer return early and do nothing, so it only acts
                // on content it actually receives.
                val content = it.contentIfNotHandled as ArrayList<String>? ?: return@observe
                with(supportFragmentManager) {
                    // The sync dialog is looked up by its tag; if it is not showing, the lookup
                    // yields null and the dismiss is skipped.
                    val syncDialog =
                        findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?
                    syncDialog?.dismiss()
                }
                // The dialog is closed before performLogout runs, so the subclass starts its
                // logout with no sync dialog on screen.
                performLogout(content)
            }

            logoutSyncErrorEvent.observe(this@SyncLogoutActivity) { event ->
                val (successList, errorList) = event.contentIfNotHandled as Pair<ArrayList<String>, ArrayList<SyncMessage>>?
                    ?: return@observe

                // Subclasses can override logoutSyncError; the default version below shows the
                // alert.
                logoutSyncError(successList, errorList)
            }

            logoutCompletedEvent.observe(this@SyncLogoutActivity) {
                val content =
                    it.contentIfNotHandled as Pair<ArrayList<String>, LocalResponse<Boolean>>? ?: return@observe
                val (successList, response) = content
                // Only Success and Failure are handled; the success's Boolean value is not read,
                // and only the list of successes is passed on.
                when (response) {
                    is LocalResponse.Success<*> -> {
                        apiLogoutCompleted(successList)
                    }
                    is LocalResponse.Failure -> apiLogoutError(response.message)
                }
            }
        }
    }

    abstract fun performLogout(successList: ArrayList<String>)

    /**
     *
     * Called when there is an error logging Out the online user
     * @param	message    the error message
     */
    abstract fun apiLogoutError(message: String)

    abstract fun apiLogoutCompleted(successList: ArrayList<String>)

    /**
     * Builds one message with every success, then every error, each on its own line, followed by a
     * blank line and the check-credentials text. For example, successList ["A"] and one
     * SimpleSyncMessage "x" give "A\nx\n\n" plus that text.
     */
    open fun logoutSyncError(successList: ArrayList<String>, errorList: ArrayList<SyncMessage>) {
        with(supportFragmentManager) {
            val syncDialog =
                findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?
            syncDialog?.dismiss()
        }

        val errorString = StringBuilder()
        for (i in successList) {
            errorString.append(i).append("\n")
        }

        // An error of any other SyncMessage type adds no text but still adds a newline.
        for (i in errorList) {
            when (i) {
                is SimpleSyncMessage -> {
                    errorString.append(i.message)
                }
                is ApiFailureSyncErrorMessage -> {
                    errorString.append(i.response)
                }
            }
            errorString.append("\n")
        }

        errorString.append("\n")
            .append(getString(R.string.check_credentials))

        val alertDialog = AlertDialogFragment()
        val bundle = Bundle()
        bundle.putString("pos_button_text_key", getString(R.string.go_to_login))
        bundle.putString("alert_fragment_message_key", errorString.toString())
        // The alert cannot be cancelled, so the user can only leave it through its positive
        // button, which is labelled go_to_login.
        alertDialog.isCancelable = false
        alertDialog.arguments = bundle
        alertDialog.show(supportFragmentManager, "alert_dialog_fragment")
    }
}
