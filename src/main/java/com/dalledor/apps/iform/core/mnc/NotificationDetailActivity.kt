/*
 * Shows one notification, found by the primary key passed in the launching intent, and lets the
 * user delete it, toggle its read state, or start a sync for a type 1 notification. onCreate reads
 * the key, colors the toolbar and bottom bar, wires both buttons, then calls setUI to load the
 * record and fill the text fields and icon. syncDatabase shows a dialog tagged
 * "sync_dialog_fragment", and the progress and cancel callbacks reach that dialog by the same tag.
 * When a sync completes, setUI reloads the record from the database.
 */
package com.dalledor.apps.iform.core.mnc

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import com.dalledor.apps.iform.core.data.ZCNotificationCenter
import com.dalledor.apps.iform.core.data.ZCNotificationCenter.ZCNotification
import com.dalledor.apps.iform.core.databinding.MncMessageActivityBinding
import com.dalledor.apps.iform.core.dialogFragments.SyncDialogFragment
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback
import com.dalledor.apps.iform.core.server.ISyncCallback
import com.dalledor.apps.iform.core.server.SyncActivity
import com.dalledor.apps.iform.core.server.SyncHandler
import com.dalledor.apps.iform.core.util.Util
import timber.log.Timber

class NotificationDetailActivity : SyncActivity(), ISyncCallback, SyncDialogFragment.CancelSyncCallback, AlertDialogCallback {

    /**
     * Set to 101 when a sync is cancelled, and onAlertDialogOk restarts the idle timer only in
     * that case.
     */
    private var mAlertConfirmation: Int = 0
    /**
     * Assigned in syncDatabase, so it holds the handler of the latest sync that cancelSync stops.
     */
    private lateinit var mSyncHandler: SyncHandler
    private lateinit var binding: MncMessageActivityBinding

    /**
     * Stays -1 when the extra is absent, which makes onCreate close the screen.
     */
    var id: Long = -1L //primary key id
    private lateinit var notification: ZCNotification

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MncMessageActivityBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        val i = intent
        if (i != null && i.hasExtra("mPrimaryKey"))
            id = i.getLongExtra("mPrimaryKey", -1)
        if (id == -1L) {
            Timber.d("Notification not found")
            finish()
            return
        }

        Util.setToolBar(this, binding.toolbar.root)
        Util.prepareSupportActionBar(this, getString(R.string.message), true)
        binding.bottomAppBar.setBackgroundColor(ZCCompanyInfo.getSharedCompanyInfo().baseColorInt)
        binding.btnDel.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().topTextColorInt)
        binding.btnMsgStatus.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().topTextColorInt)
        binding.btnDel.setOnClickListener { showDeleteNotificationDialog() }
        // The handler reads notification, which is set only when setUI finds the record in the
        // database.
        binding.btnMsgStatus.setOnClickListener {
            // type 1 is a task notification
            if (notification.type == 1) {
                syncDatabase()
            }else {
                // Flips the stored read flag and closes the screen right away, so the new state is
                // not redrawn here.
                notification.updateReadStatus(!notification.isRead)
                finish()
            }
        }

        setUI()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun syncCancelled(messages: java.util.ArrayList<com.dalledor.apps.iform.core.syncreport.SyncMessage>) {
        super.syncCancelled(messages)
        Timber.d("syncCancelled()")
        // Marks that the next alert confirmation follows a cancelled sync.
        mAlertConfirmation = 101
    }

    override fun syncCompleted(successList: java.util.ArrayList<String>, errorList: java.util.ArrayList<com.dalledor.apps.iform.core.syncreport.SyncMessage>) {
        super.syncCompleted(successList, errorList)
        Timber.d("syncCompleted()")
        // Reloads the record so the fields show its state after the sync.
        setUI()
    }

    override fun getContext(): Context {
        return this
    }

    override fun updateSyncStatus(status: String) {
        // Looks up the dialog that syncDatabase showed, by its tag.
        val smdf = supportFragmentManager.findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?
        smdf!!.setMessage(status)
    }

    override fun onAlertDialogCancel() {
    }

    override fun onAlertDialogOk() {
        // Releases the orientation lock set in syncDatabase.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (mAlertConfirmation == 101)
            mIdleTimeoutTimer.startTimer()
    }

    override fun cancelSync() {
        Timber.d("cancelSync()")
        val smdf = supportFragmentManager.findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?
        smdf?.setMessage(getString(R.string.cancel_sync))
        mSyncHandler.cancel(true)
    }

    private fun setUI() {
        // Also try to check if the notification already exist
        val notificationInDatabase = ZCNotificationCenter.load(id)
        if (null != notificationInDatabase) {
            notification = notificationInDatabase
        }
        if (this::notification.isInitialized) {
            notification.let {
                binding.bottomAppBar.visibility = View.VISIBLE
                //RecordId
                if (it.mRecordID > 0)
                    binding.msgRecordId!!.text = it.formatRecordIdWithStatus(this)
                //description
                binding.msgDesc.text = it.formatMsgPerType(this)
                //date
                val msgdate: String = when(it.type) {
                    1 -> it.taskFormattedDate(this)
                    2 -> it.notificationFormattedDate(this)
                    3 -> it.notificationFormattedDate(this)
                    else -> {
                        ""
                    }
                }
                binding.msgDate.text = msgdate

                // Icon
                if (it.type == 1) {
                    // will show download icon and do the actual sync
                    binding.btnMsgStatus.setImageResource(R.drawable.ic_mnc_record_download)
                } else {
                    // will show whether the icon is already read or not
                    binding.btnMsgStatus.setImageResource(if (it.isRead) R.drawable.ic_mnc_msg_unread else R.drawable.ic_mnc_msg_read)
                }
            }
        } else {
            binding.bottomAppBar.visibility = View.GONE
        }
    }

    private fun showDeleteNotificationDialog() {
        try {
            val mDeleteNotificationFragment = DeleteNotificationsDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("extra_deleting_single", true)
            mDeleteNotificationFragment.arguments = bundle
            mDeleteNotificationFragment.setOnDeleteNotificationClickListener(object: DeleteNotificationClickListener {
                override fun onDeleteNotification(deletionType: Int) {
                    // Only deletionType 500 deletes the record and closes the screen. Any other
                    // value leaves both unchanged.
                    if (deletionType == 500){
                        notification.deleteFromDatabase()
                        finish()
                    }
                }
                override fun onCancelDelete() {}
            })
            mDeleteNotificationFragment.show(supportFragmentManager, "delete_record_dialog_fragment")
        } catch (throwable: Throwable) {
            // Any failure while building or showing the dialog is only printed, so no dialog
            // appears.
            throwable.printStackTrace()
        }
    }

    private fun syncDatabase() {
        // The idle timer stays stopped during the sync. It restarts only through onAlertDialogOk
        // after a cancellation.
        mIdleTimeoutTimer.stopTimer()
        val fragment = SyncDialogFragment()
        // Without a cancel by touch or back press, the sync can be stopped only through the
        // dialog's cancel callback.
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, "sync_dialog_fragment")
        mSyncHandler = SyncHandler(false, syncViewModel, this)
        // Locks the screen to its current orientation so the activity is not recreated by a
        // rotation while the sync runs.
        requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        mSyncHandler.execute(this)
    }

}
