/*
 * Shows a two-page notification screen: a ViewPager2 holds one NotificationsListFragment per tab,
 * with a search bar and filter, delete and download buttons. The search text and selectedFilter
 * live in the activity. Every action, whether a search, a filter change, a delete, an incoming
 * local broadcast or a finished sync, goes only to the visible page, found by the tag
 * FragmentStateAdapter gives it. The download button starts a SyncHandler run behind a
 * non-cancelable dialog, with the idle timer stopped and the orientation locked. The sync
 * callbacks then update that dialog, refresh the page and, once the alert is confirmed, release
 * the orientation.
 */
package com.dalledor.apps.iform.core.mnc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import com.dalledor.apps.iform.core.data.ZCNotificationCenter
import com.dalledor.apps.iform.core.databinding.MncNotificationListBinding
import com.dalledor.apps.iform.core.dialogFragments.SyncDialogFragment
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback
import com.dalledor.apps.iform.core.server.ISyncCallback
import com.dalledor.apps.iform.core.server.SyncActivity
import com.dalledor.apps.iform.core.server.SyncHandler
import com.dalledor.apps.iform.core.syncreport.SyncMessage
import com.dalledor.apps.iform.core.util.Util

import java.util.ArrayList

import timber.log.Timber

/**
 * Besides being the screen, it listens to the search bar's text, to sync progress, to the sync
 * dialog's cancel button and to the alert dialog's OK and cancel buttons.
 */
class NotificationActivity : SyncActivity(), SearchView.OnQueryTextListener, ISyncCallback, SyncDialogFragment.CancelSyncCallback,
    AlertDialogCallback {
    private lateinit var binding: MncNotificationListBinding
    /**
     * Set to 101 only by syncCancelled; onAlertDialogOk compares against 101 to decide whether to
     * restart the idle timer.
     */
    private var mAlertConfirmation: Int = 0
    /**
     * Assigned only in syncDatabase, so cancelSync must not run before a sync has been started.
     */
    private lateinit var mSyncHandler: SyncHandler

    /**
     * -1 means no filter; updateFilterBtn draws a plain button for -1 and a white circle for any
     * other value, and the value seeds the filter dialog.
     */
    var selectedFilter = -1
    /**
     * Empty means no search, in which case the receiver forwards every incoming notification.
     */
    var searchQuery = ""

    companion object {
        /**
         * True from onStart until onStop or onDestroy, exposed statically through isActive.
         */
        private var sActive: Boolean = false

        fun isActive(): Boolean {
            return sActive
        }
    }

    /**
     * Reads the notification from the "CONTENT_DATA" extra and gives it only to the visible page;
     * while a search is active, non-matching notifications are dropped so the list stays
     * consistent with the query.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val notification =
                intent.getSerializableExtra("CONTENT_DATA") as ZCNotificationCenter.ZCNotification
            Timber.d("Received Notification: $notification")

            val currFragment = findCurrentFragment()
            if(searchQuery.isNotEmpty()){
                if(notification.isObjContainsSearchQuery(this@NotificationActivity, searchQuery)){
                    currFragment.pushData(notification)
                }
            }else{
                currFragment.pushData(notification)
            }
        }
    }

    /**
     * Redraws the filter button first, then reloads only the visible page.
     */
    private fun filterDataPerSelection() {
        updateFilterBtn()
        val currFragment = findCurrentFragment()
        Timber.d("selectedFilter:${selectedFilter}")
        currFragment.refreshData()
    }

    /**
     * FragmentStateAdapter tags each page "f" plus its item id, and the default item id equals the
     * position, so position 1 is found as "f1"; the non-null cast throws if that page is not
     * attached yet.
     */
    private fun findCurrentFragment(): NotificationsListFragment {
        val currFragmentPos = binding.viewPager.currentItem
        return supportFragmentManager.findFragmentByTag("f" + currFragmentPos) as NotificationsListFragment
    }

    /**
     * Exactly two pages; each page gets position + 1, so page 0 receives 1 and page 1 receives 2.
     */
    inner class ViewPagerAdapter : FragmentStateAdapter(supportFragmentManager, lifecycle) {
        override fun createFragment(position: Int): Fragment {
            return NotificationsListFragment.newInstance(position + 1)
        }

        override fun getItemCount(): Int {
            return 2
        }
    }

    /**
     * Tints the bar with the company base color and the three icons with the top text color, then
     * sets the filter button for the current filter.
     */
    private fun initializeBottomBar() {
        DrawableCompat.setTint(
            binding.bottomAppBar.background,
            ZCCompanyInfo.getNewSharedCompanyInfo().baseColorInt
        )
        binding.btnDel.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().topTextColorInt)
        binding.btnFilter.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().topTextColorInt)
        binding.btnDownload.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().topTextColorInt)
        updateFilterBtn()
    }

    /**
     * Starts collapsed without focus; tapping anywhere on the bar expands it.
     */
    private fun initializeSearchBars() {
        binding.searchView.isIconified = true
        binding.searchView.clearFocus()
        binding.searchView.setOnQueryTextListener(this)
        binding.searchView.setOnClickListener {
            // to open search view on click any where on search bar
            binding.searchView.isIconified = false
        }
        binding.searchContainer.setBackgroundColor(ZCCompanyInfo.getNewSharedCompanyInfo().baseColorInt)
    }

    /**
     * Opens the dialog on the current filter; a selection stores the new value and reloads the
     * visible page, and any exception is only printed.
     */
    private fun showFilterNotificationDialog() {
        try {
            val dialogFragment = FilterNotificationsDialogFragment()
            val arguments = Bundle()
            arguments.putInt("extra_selected_filter", selectedFilter)
            dialogFragment.arguments = arguments
            dialogFragment.setOnFilterNotificationClickListener(object :
                FilterNotificationClickListener {
                override fun onFilterSelected(filterNotification: Int) {
                    selectedFilter = filterNotification
                    filterDataPerSelection()
                }

            })
            dialogFragment.show(
                supportFragmentManager,
                FilterNotificationsDialogFragment::class.java.name
            )
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * The idle timer is stopped first so it cannot fire during the sync. The dialog is shown under
     * the tag that updateSyncStatus and cancelSync look up. The orientation stays fixed until
     * onAlertDialogOk releases it.
     */
    private fun syncDatabase() {
        mIdleTimeoutTimer.stopTimer()
        val dialog = SyncDialogFragment()
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, "sync_dialog_fragment")
        mSyncHandler = SyncHandler(false, syncViewModel, this)
        // Portrait keeps SCREEN_ORIENTATION_PORTRAIT; any other value, including undefined, locks
        // to landscape.
        requestedOrientation =
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        mSyncHandler.execute(this)
    }

    /**
     * The filter button is drawn inverted while a filter is active, with base color on a white
     * circle, and plain with the top text color when selectedFilter is -1.
     */
    private fun updateFilterBtn() {
        if (selectedFilter == -1) {
            binding.btnFilter.setBackgroundResource(0)
            binding.btnFilter.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().topTextColorInt)
        } else {
            binding.btnFilter.setBackgroundResource(R.drawable.list_background_circle_white)
            binding.btnFilter.setColorFilter(ZCCompanyInfo.getSharedCompanyInfo().baseColorInt)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MncNotificationListBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        Util.setToolBar(this, binding.toolbar.root)
        Util.prepareSupportActionBar(this, getString(R.string.title_noti_center), true);
        Util.prepareViewBackground(this, binding.listBackground)

        initializeSearchBars()
        initializeBottomBar()
        binding.tabLayout.setTabTextColors(
            ContextCompat.getColor(this, R.color.black),
            ZCCompanyInfo.getSharedCompanyInfo().topTextColorInt
        )

        // The adapter must be set before TabLayoutMediator.attach, which fails on a ViewPager2
        // without an adapter.
        binding.viewPager.adapter = ViewPagerAdapter()
        // The selected tab gets a rounded base-color background; the eight radii are x/y pairs for
        // four corners, all 15. The download button is shown only on the tasks page, position 0.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val radius = FloatArray(8)
                    for (i in 0..7) radius[i] = 15f
                    val shape = ShapeDrawable()
                    shape.shape = RoundRectShape(radius, null, null)
                    shape.paint.color = ZCCompanyInfo.getSharedCompanyInfo().baseColorInt
                    tab.view.setBackground(shape)

                    if (tab.position == 0) {
                        binding.btnDownload.visibility = View.VISIBLE
                    } else {
                        binding.btnDownload.visibility = View.GONE
                    }
                }
            }

            // Restores the same rounded shape in white, so only one tab looks highlighted.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val radius = FloatArray(8)
                    for (i in 0..7) radius[i] = 15f
                    val shape = ShapeDrawable()
                    shape.shape = RoundRectShape(radius, null, null)
                    shape.paint.color = ContextCompat.getColor(this@NotificationActivity,R.color.white)
                    tab.view.setBackground(shape)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        // Position 0 is titled as tasks and position 1 as notifications, matching the two pages
        // the adapter creates.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            when (position) {
                0 -> tab.text = getString(R.string.tab_title_tasks)
                1 -> tab.text = getString(R.string.tab_title_noti)
            }
        }.attach()

        // An empty page shows a toast instead of the delete dialog.
        binding.btnDel.setOnClickListener {
            val currFragment = findCurrentFragment()
            if(currFragment.hasNotifications()) {
                currFragment.showDeleteNotificationDialog(false, -1)
            }else{
                Toast.makeText(this, R.string.no_noti_to_delete, Toast.LENGTH_LONG).show()
            }
        }
        binding.btnFilter.setOnClickListener {
            showFilterNotificationDialog()
        }
        binding.btnDownload.setOnClickListener {
            syncDatabase()
        }

        // Registered here and removed in onDestroy, so notifications are still pushed while the
        // activity is stopped but not destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver,
            IntentFilter("event_received_notification")
        )
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
        sActive = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each keystroke stores the query for the receiver and filters the visible page; returning
     * false leaves the SearchView's default handling in place.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        Timber.d("onQueryTextChange()")
        searchQuery = newText
        findCurrentFragment().filterData(searchQuery)
        return false
    }

    /**
     * Submitting adds nothing, because filtering already happens on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onStart() {
        super.onStart()
        sActive = true
    }

    override fun onStop() {
        super.onStop()
        sActive = false
    }

    /**
     * The idle timer is not restarted here; the value 101 makes onAlertDialogOk restart it.
     */
    override fun syncCancelled(messages: ArrayList<SyncMessage>) {
        super.syncCancelled(messages)
        Timber.d("syncCancelled()")

        // restart the idle timer once the alert is confirmed
        mAlertConfirmation = 101
    }

    /**
     * Reloads the visible page so synced data appears; the other page is not refreshed here.
     */
    override fun syncCompleted(successList: ArrayList<String>, errorList: ArrayList<SyncMessage>) {
        super.syncCompleted(successList, errorList)
        Timber.d("syncCompleted()")

        findCurrentFragment().refreshData()
    }

    /**
     * The cast fails if the sync dialog is no longer attached under its tag.
     */
    override fun updateSyncStatus(status: String) {
        val dialog = supportFragmentManager.findFragmentByTag("sync_dialog_fragment")
        (dialog as SyncDialogFragment).setMessage(status)
    }

    /**
     * The nullable cast tolerates a missing dialog; cancel(true) is then sent to the running
     * handler.
     */
    override fun cancelSync() {
        Timber.d("cancelSync()")

        val dialog = supportFragmentManager.findFragmentByTag("sync_dialog_fragment") as SyncDialogFragment?
        dialog?.setMessage(getString(R.string.cancel_sync))
        mSyncHandler.cancel(true)
    }


    /**
     * Always unlocks the orientation set in syncDatabase, but restarts the idle timer only after a
     * cancelled sync.
     */
    override fun onAlertDialogOk() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (mAlertConfirmation == 101) {
            mIdleTimeoutTimer.startTimer()
        }
    }

    /**
     * Returns the activity itself when sync code asks for a context.
     */
    override fun getContext(): Context {
        return this
    }

    override fun onAlertDialogCancel() {
    }


}
