/*
 * Shows a list of sync errors, one row per SyncError, with the endpoint URL and the response
 * message each preceded by a localized label. updateErrors swaps in a new list and triggers a full
 * rebind. onBindViewHolder hands the error at each position to its holder, which writes both text
 * views.
 */
package com.dalledor.apps.iform.core.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.server.SyncError

class FormInfoApiErrorsAdapter : RecyclerView.Adapter<FormInfoApiErrorsAdapter.ApiErrorsViewHolder>() {

    var errors: List<SyncError> = emptyList()
    /**
     * Stores the given list itself and redraws every row; an empty list leaves the view with no
     * rows.
     */
    fun updateErrors(errors: List<SyncError>) {
        this.errors = errors
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ApiErrorsViewHolder, position: Int) {
        val error = errors[position]
        holder.bindData(error)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApiErrorsViewHolder =
        ApiErrorsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_sync_error, parent, false
            ),
        )

    override fun getItemCount(): Int = errors.size

    inner class ApiErrorsViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val url: TextView = view.findViewById(R.id.tv_endpoint_url)
        val response: TextView = view.findViewById(R.id.tv_response)
        private val resources: Resources = view.context.resources

        fun bindData(error: SyncError) {
            // Each line fills a two-argument format string with the label text and the error's
            // value.
            url.text = resources.getString(
                R.string.concat_two_strings_with_space,
                resources.getString(R.string.endpoint_url),
                error.url
            )

            response.text = resources.getString(
                R.string.concat_two_strings_with_space,
                resources.getString(R.string.response),
                error.message
            )
        }
    }
}
