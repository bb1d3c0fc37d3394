/*
 * Shows one tab's list of notifications of a single type, loaded from ZCNotificationCenter using
 * the hosting NotificationActivity's selected filter and search query. onViewCreated reads the
 * "position" argument into currentType and builds the adapter and swipe helper; onResume then
 * calls refreshData to load the list, and pushData inserts live items at the top. The inner
 * SwipeToDismissAdapter keeps the full list in messageListOrg and the visible, possibly filtered
 * list in messageList; its NotificationFilter swaps the visible list and calls updateUI to toggle
 * the empty view. Swipes and the delete dialog go through showDeleteNotificationDialog, which
 * either deletes by status or removes one row.
 */
package com.dalledor.apps.iform.core.mnc

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import com.dalledor.apps.iform.core.data.ZCNotificationCenter
import com.dalledor.apps.iform.core.databinding.MncListItemTaskBinding
import com.dalledor.apps.iform.core.databinding.MncTaskFragmentBinding
import java.util.Locale
import timber.log.Timber

class NotificationsListFragment : Fragment() {

    private lateinit var binding: MncTaskFragmentBinding
    /**
     * Type of notification this tab shows, read from the "position" argument and 0 until then; 1
     * gives task rows and the tasks empty text, 2 or 3 give date-only rows, and other values leave
     * the row date text unset.
     */
    private var currentType: Int = 0
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Assigned in setUpRecyclerview during onViewCreated; pushData and refreshData check
     * isInitialized first, while filterData and hasNotifications read it directly and so must only
     * run after the view is created.
     */
    lateinit var swipeToDismissAdapter: SwipeToDismissAdapter
    /**
     * After refreshData this is the same ArrayList instance the adapter holds as both messageList
     * and messageListOrg, which is why inserting here also changes the adapter's rows.
     */
    private var messageList: ArrayList<ZCNotificationCenter.ZCNotification> = ArrayList()

    companion object {


        // The pager position is stored under "position" and read back in onViewCreated as the
        // notification type, so the position value doubles as the type.
        fun newInstance(position: Int): Fragment {
            val frag = NotificationsListFragment()
            val args = Bundle()
            args.putInt("position", position)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Filtering runs asynchronously; an empty query republishes messageListOrg, and updateUI runs
     * again once the results are published.
     */
    fun filterData(searchQuery: String = "") {
        swipeToDismissAdapter.filter?.filter(searchQuery) {
            updateUI()
        }
    }

    private fun setUpRecyclerview() {
        binding.rvTaskList.layoutManager = LinearLayoutManager(context)
        swipeToDismissAdapter = SwipeToDismissAdapter()
        binding.rvTaskList.adapter = swipeToDismissAdapter
        val callback = object : SwipeToDeleteCallback(requireContext()) {

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // This index is into the adapter's visible list, the same list onItemDismiss
                // removes from if the user confirms.
                val position = viewHolder.absoluteAdapterPosition
                // The row stays swiped out until the dialog deletes it or onCancelDelete rebinds
                // it.
                showDeleteNotificationDialog(true, position)
            }
        }
        mItemTouchHelper = ItemTouchHelper(callback).apply {
            attachToRecyclerView(binding.rvTaskList)
        }
    }

    private fun updateUI() {
        // itemCount is the visible list size, so a search with no matches also shows the empty
        // text.
        if (swipeToDismissAdapter.itemCount == 0) {
            binding.emptyView.visibility = View.VISIBLE
            // The tab name fills the format string and the whole text is lowercased with
            // Locale.ROOT, so the casing does not follow the device locale.
            binding.emptyView.text = String.format(
                getString(R.string.empty_notifications),
                getString(if (currentType == 1) R.string.tab_title_tasks else R.string.tab_title_noti)
            ).lowercase(Locale.ROOT)
        } else {
            binding.emptyView.visibility = View.GONE
        }
    }

    fun deleteSelectedNotification(status: Int) {
        // Deletes in the store every notification of this tab's type with the given status, then
        // reloads the list from the store.
        ZCNotificationCenter.deleteNotificationByStatus(
            status,
            currentType
        )
        refreshData()
    }

    fun deleteSingleNotification(position: Int) {
        val mAdapter = binding.rvTaskList.adapter as SwipeToDismissAdapter
        Timber.d("Removing Item @$position")
        // Removes the row from the visible list and deletes it from the database before notifying
        // the RecyclerView.
        mAdapter.onItemDismiss(position)

        updateUI()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MncTaskFragmentBinding.inflate(inflater)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the argument currentType stays 0, which matches none of the row layouts in
        // SwipeViewHolder.
        if (arguments != null && requireArguments().containsKey("position")) {
            currentType = requireArguments().getInt("position")
        }
        Timber.d( "Current screen: $currentType")
        // Runs after onCreateView has set binding, and before onResume, so the refreshData call in
        // onResume finds the adapter ready.
        setUpRecyclerview()
    }

    fun pushData(notification: ZCNotificationCenter.ZCNotification) {
        Timber.d( "Push Temp obj to main list")
        // Notifications of other types are ignored here, so each tab keeps only its own type.
        if (currentType == notification.type) {
            notification.mRecordID = notification.recordIDFromData
            // A positive record id taken from the payload sets the record status to 1.
            if (notification.mRecordID > 0) {
                notification.mRecordStatus = 1
            }
            // Because this list is shared with the adapter, adding at 0 makes
            // notifyItemInserted(0) match the adapter's contents.
            messageList.add(0, notification)
            // Adapter may not be set up yet
            if (::swipeToDismissAdapter.isInitialized) {
                // The host must be a NotificationActivity, otherwise this cast throws.
                val searchQuery = (activity as NotificationActivity).searchQuery
                if (searchQuery.isNotEmpty()) {
                    // With an active search the filter is rerun over messageListOrg, which already
                    // holds the new item, instead of inserting at row 0.
                    filterData(searchQuery)
                } else {
                    swipeToDismissAdapter.notifyItemInserted(0)
                    binding.rvTaskList.smoothScrollToPosition(0)
                    updateUI()
                }
            }
        }
    }

    fun refreshData() {
        val currentType = currentType
        val selectedFilter = (activity as NotificationActivity).selectedFilter
        Timber.d("currentType: $currentType\tselectedFilter: $selectedFilter\tsearchQuery: ${(activity as NotificationActivity).searchQuery}")

        // Before onViewCreated this does nothing; the later onResume call performs the load.
        if (::swipeToDismissAdapter.isInitialized) {

            messageList = ZCNotificationCenter.load(
                currentType,
                (activity as NotificationActivity).selectedFilter
            )
            Timber.d("loaded: ${messageList.size}")

            // setData stores this same list in both adapter fields and applies the current search
            // query.
            swipeToDismissAdapter.setData(messageList, (activity as NotificationActivity).searchQuery)
            Timber.d( "set on UI: ${messageList.size}")

            updateUI()
        }
    }

    fun showDeleteNotificationDialog(isSingle: Boolean, position: Int) {
        try {
            val dialog = DeleteNotificationsDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("extra_deleting_single", isSingle)
            dialog.setArguments(bundle)
            // Dialog codes map as 200 to status 0, 300 to status 1, 400 to status -1 and 500 to
            // the swiped row; any other code does nothing.
            dialog.setOnDeleteNotificationClickListener(
                object : DeleteNotificationClickListener {
                    override fun onDeleteNotification(type: Int) {
                        when (type) {
                            200 -> deleteSelectedNotification(0)

                            300 -> deleteSelectedNotification(1)

                            400 -> deleteSelectedNotification(-1)

                            500 -> deleteSingleNotification(position)
                        }
                    }

                    override fun onCancelDelete() {
                        // reset swiped card
                            Timber.d("onCancelDelete() $position" )
                        val mAdapter = binding.rvTaskList.adapter as SwipeToDismissAdapter
                        // Rebinding the row at this position draws it back in place after the
                        // swipe.
                        mAdapter.notifyItemChanged(position)
                    }
                })
            // Showing through childFragmentManager ties the dialog to this fragment; any throwable
            // while building or showing it is caught and printed.
            dialog.show(childFragmentManager, "delete_record_dialog_fragment")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun hasNotifications(): Boolean {
        return swipeToDismissAdapter.itemCount > 0
    }

    inner class SwipeToDismissAdapter
        :
        RecyclerView.Adapter<SwipeToDismissAdapter.SwipeViewHolder>(), ItemTouchHelperAdapter,
        Filterable {

        // Created on first getFilter call and reused afterwards.
        private var fNotifications: Filter? = null
        private var messageList: ArrayList<ZCNotificationCenter.ZCNotification> = ArrayList()
        // Full unfiltered rows that every filter pass searches; messageList holds only the rows
        // shown.
        private var messageListOrg: ArrayList<ZCNotificationCenter.ZCNotification> = ArrayList()

        override fun getFilter(): Filter? {
            if (fNotifications == null) fNotifications = NotificationFilter()
            return fNotifications
        }

        // Returning false rejects every drag move, so rows cannot be reordered.
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            return false
        }

        override fun onItemDismiss(position: Int): ZCNotificationCenter.ZCNotification {
            val obj = messageList.removeAt(position)
            obj.deleteFromDatabase()
            notifyItemRemoved(position)
            return obj
        }

        fun setData(list: ArrayList<ZCNotificationCenter.ZCNotification>, searchQuery: String = "") {
            messageList = list
            messageListOrg = list
            // With a query the filter's own publishResults notifies and updates the empty view, so
            // the completion callback is empty.
            if (searchQuery.isNotEmpty()) {
                filter?.filter(searchQuery) {
                }
            } else notifyDataSetChanged()
        }

        inner class NotificationFilter : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()
                // An empty constraint republishes the full list instance itself rather than a
                // copy.
                if (constraint.isEmpty()) {
                    results.values = messageListOrg
                    results.count = messageListOrg.size
                } else { // We perform filtering operation
                    Timber.d( "--------- START -------------")
                    val nMessageList = ArrayList<ZCNotificationCenter.ZCNotification>()
                    for (i in messageListOrg.indices) {
                        // If the fragment has no context while this runs, no item is added, so the
                        // result is empty.
                        context?.apply {  if (messageListOrg[i].isObjContainsSearchQuery(this,constraint.toString())) {
                            nMessageList.add(messageListOrg[i])
                        }}
                    }
                    results.values = nMessageList
                    results.count = nMessageList.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                Timber.d( "--------- END ------------")
                // performFiltering sets values to an ArrayList in both branches, so this cast
                // holds for results it produced.
                messageList = results.values as ArrayList<ZCNotificationCenter.ZCNotification>
                notifyDataSetChanged()
                updateUI()
            }
        }

        override fun onBindViewHolder(holder: SwipeViewHolder, position: Int) {

            // Declared var so the click handler can switch to the object returned by
            // processTempStorage.
            var clickedObj = messageList[position]
            holder.setData(clickedObj)

            holder.itemView.setOnClickListener {
                // For a primary key of zero or less, a non-null result from processTempStorage
                // replaces the object, and its key is the one passed to the detail screen.
                if (clickedObj.mPrimaryKey <= 0) {
                    val dbObjEquiv = ZCNotificationCenter.processTempStorage(clickedObj)
                    if (dbObjEquiv != null) {
                        clickedObj = dbObjEquiv
                        Timber.d("Temp Storage Obj updated with DB Obj")
                    }
                }
                val intent = Intent(context, NotificationDetailActivity::class.java)
                intent.putExtra("mPrimaryKey", clickedObj.mPrimaryKey)
                startActivity(intent)
                // The read status changes after the activity starts; the row is not rebound here,
                // so its dimmed look appears on the next bind.
                if (!clickedObj.isRead) {
                    clickedObj.updateReadStatus(true)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwipeViewHolder {

            return SwipeViewHolder(
                MncListItemTaskBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return messageList.size
        }

        inner class SwipeViewHolder(
            private val binding: MncListItemTaskBinding
        ) :
            RecyclerView.ViewHolder(binding.root) {
            fun setData(data: ZCNotificationCenter.ZCNotification) {
                binding.msgTitle.text = data.formatMsgPerType(itemView.context)
                // Read rows hide the icon and fade to 0.7 alpha; unread rows tint the icon with
                // the company base color via MULTIPLY and show it at full alpha.
                if (data.isRead) {
                    binding.msgIc.visibility = View.INVISIBLE
                    itemView.alpha = 0.7f
                } else {
                    binding.msgIc.setColorFilter(
                        ZCCompanyInfo.getSharedCompanyInfo().baseColorInt,
                        PorterDuff.Mode.MULTIPLY
                    )
                    binding.msgIc.visibility = View.VISIBLE
                    itemView.alpha = 1f
                }

                when (currentType) {
                    1 -> {
                        val stringBuilder = SpannableStringBuilder()
                        // For example, with mRecordID 0 the text is just the task date; with a
                        // positive id the formatted id and status come first, then the date.
                        if (data.mRecordID > 0) {
                            stringBuilder.append(data.formatRecordIdWithStatus(itemView.context))
                        }
                        binding.msgDate.text =
                            stringBuilder.append(data.taskFormattedDate(itemView.context))
                    }


                    2, 3 -> {
                        binding.msgDate.text = data.notificationFormattedDate(itemView.context)
                    }
                }
            }
        }
    }
}
