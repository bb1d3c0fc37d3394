/*
 * Renders a sync report as a list with two row kinds: plain text messages and API failure entries.
 * getItemViewType maps each message to code 1 or 2, onCreateViewHolder inflates the matching
 * binding for that code, and onBindViewHolder passes the message to the holder's bindData. API
 * failure rows show or hide their name, id, element, profile id and shared form rows according to
 * the failure subtype. A tap on rlErrorDetails toggles llErrorDetails. Icons and option list
 * labels are loaded from the context once, when the adapter is built.
 */
package com.dalledor.apps.iform.core.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.databinding.ListItemSyncErrorApiFailureBinding
import com.dalledor.apps.iform.core.databinding.ListItemSyncMessageBinding
import com.dalledor.apps.iform.core.syncreport.ApiFailureElementSyncErrorMessage
import com.dalledor.apps.iform.core.syncreport.ApiFailureOptionListSyncErrorMessage
import com.dalledor.apps.iform.core.syncreport.ApiFailurePageSyncErrorMessage
import com.dalledor.apps.iform.core.syncreport.ApiFailureSyncErrorMessage
import com.dalledor.apps.iform.core.syncreport.SimpleSyncMessage
import com.dalledor.apps.iform.core.syncreport.SyncMessage

class SyncErrorReportAdapter(
    private val messages: List<SyncMessage>,
    var context: Context
) : RecyclerView.Adapter<SyncErrorReportAdapter.SyncMessageViewHolder>() {

    /**
     * These icons are loaded once per adapter and shared by every row. The tap toggle shows expand
     * while the details are hidden and collapse while they are shown.
     */
    private val expand = ResourcesCompat.getDrawable(
        context.resources,
        R.drawable.ic_baseline_expand_more_24,
        null
    )
    private val collapse = ResourcesCompat.getDrawable(
        context.resources,
        R.drawable.ic_baseline_expand_less_24,
        null
    )

    /**
     * Used only for option list failures, where they replace the name and id labels; the holder
     * restores the default labels on each bind.
     */
    private val optionListNameText: String = context.getString(R.string.option_list_name)
    private val optionListIdText: CharSequence = context.getText(R.string.option_list_id)

    /**
     * Every ApiFailureSyncErrorMessage subtype also yields 2, since is matches subclasses. Any
     * other message type throws here, so the list may hold only these two families.
     */
    override fun getItemViewType(position: Int): Int {
        return when (messages[position]) {
            is ApiFailureSyncErrorMessage -> 2
            is SimpleSyncMessage -> 1
            else -> throw IllegalStateException("Invalid message type")
        }
    }

    override fun onBindViewHolder(holder: SyncMessageViewHolder, position: Int) {
        val error = messages[position]
        holder.bindData(error)
    }

    /**
     * The codes must match those from getItemViewType; any other code throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        1 ->
            SimpleSyncMessageViewHolder(
                ListItemSyncMessageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        2 ->
            ApiFailureSyncMessageViewHolder(
                ListItemSyncErrorApiFailureBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        else ->
            throw IllegalArgumentException("Invalid viewType: $viewType")
    }

    override fun getItemCount(): Int = messages.size

    abstract inner class SyncMessageViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        abstract fun bindData(error: SyncMessage)
    }

    inner class ApiFailureSyncMessageViewHolder(
        private val binding: ListItemSyncErrorApiFailureBinding
    ) : SyncMessageViewHolder(binding.root) {
        /**
         * Captured at holder creation, while the views still hold the layout's own label text, so
         * bindData can put them back after an option list row has overwritten them.
         */
        private val nameLabel = binding.tvSyncErrorNameText.text
        private val idLabel = binding.tvSyncErrorIdText.text

        /**
         * Each bind installs a new click listener that replaces the old one, so the toggle always
         * acts on this row's views.
         */
        private fun setDetails(error: ApiFailureSyncErrorMessage) {
            binding.apply {
                tvSyncErrorEndpointUrl.text = error.url
                tvSyncErrorResponse.text = error.response
                tvErrorTitle.text = error.title

                rlErrorDetails.setOnClickListener {
                    if (llErrorDetails.visibility == View.VISIBLE) {
                        ivErrorDetailsExpand.setImageDrawable(expand)
                        llErrorDetails.visibility = View.GONE
                    } else {
                        llErrorDetails.visibility = View.VISIBLE
                        ivErrorDetailsExpand.setImageDrawable(collapse)
                    }
                }
            }
        }

        override fun bindData(error: SyncMessage) {
            // A recycled row may still hold another message's hidden rows and labels.
            binding.apply {
                tvSyncErrorNameText.text = nameLabel
                tvSyncErrorIdText.text = idLabel
                listOf(rlNameDetails, rlIdDetails, rlElementDetails, rlProfileIdDetails, rlSharedFormDetails)
                    .forEach { it.visibility = View.VISIBLE }
            }
            // Branch order matters. The page, element and option list types are subtypes of
            // ApiFailureSyncErrorMessage, as setDetails accepts them, so the last branch must come
            // after them or it would catch every failure.
            when (error) {
                is ApiFailurePageSyncErrorMessage -> {
                    binding.apply {
                        tvSyncErrorName.text = error.pageName
                        tvSyncErrorId.text = error.pageId.toString()

                        // The profile id is written only when positive. For zero or a negative id
                        // the profile id row is hidden.
                        if (error.profileId > 0)
                            tvSyncErrorProfileId.text = error.profileId.toString()
                        else
                            rlProfileIdDetails.visibility = View.GONE

                        rlElementDetails.visibility = View.GONE
                    }
                    setDetails(error)
                }

                is ApiFailureElementSyncErrorMessage -> {
                    binding.apply {
                        tvSyncErrorName.text = error.pageName
                        tvSyncErrorId.text = error.pageId.toString()

                        if (error.profileId > 0)
                            tvSyncErrorProfileId.text = error.profileId.toString()
                        else
                            rlProfileIdDetails.visibility = View.GONE

                        tvSyncErrorElement.text = error.elementName
                    }

                    setDetails(error)
                }

                is ApiFailureOptionListSyncErrorMessage -> {
                    binding.apply {
                        tvSyncErrorNameText.text = optionListNameText
                        tvSyncErrorIdText.text = optionListIdText

                        tvSyncErrorName.text = error.optionListName
                        tvSyncErrorId.text = error.optionListId.toString()

                        rlElementDetails.visibility = View.GONE
                        rlProfileIdDetails.visibility = View.GONE
                        rlSharedFormDetails.visibility = View.GONE
                    }
                    setDetails(error)
                }

                is ApiFailureSyncErrorMessage -> {
                    binding.apply {
                        rlNameDetails.visibility = View.GONE
                        rlIdDetails.visibility = View.GONE
                        rlElementDetails.visibility = View.GONE
                        rlProfileIdDetails.visibility = View.GONE
                        rlSharedFormDetails.visibility = View.GONE
                    }
                    setDetails(error)
                }
            }
        }
    }

    /**
     * The holder's root view is the message text view itself. The cast holds because only a
     * SimpleSyncMessage gets view type 1.
     */
    inner class SimpleSyncMessageViewHolder(
        val binding: ListItemSyncMessageBinding
    ) : SyncMessageViewHolder(binding.tvAfterSyncMessage) {
        override fun bindData(error: SyncMessage) {
            binding.tvAfterSyncMessage.text = (error as SimpleSyncMessage).message
        }
    }

    companion object
}
