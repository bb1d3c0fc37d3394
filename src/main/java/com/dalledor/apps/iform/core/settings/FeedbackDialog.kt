/*
 * Shows a feedback form as an AlertDialog, sends the typed message through
 * FeedbackDialogViewModel, then replaces the form with a progress bar and finally a thanks or
 * error message. onCreateDialog builds the view, asks the view model for the user's email and
 * subscribes to its two LiveData streams. onResume runs once the dialog's buttons exist and wires
 * the submit button and the watcher that enables it. Each post result comes back wrapped in an
 * Event, and the observer switches the UI to thanks on success or to an error on failure.
 */
package com.dalledor.apps.iform.core.settings

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.dalledor.apps.apisdk.ApiResponse
import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.repositories.RepositoriesObject
import com.dalledor.apps.iform.core.repositories.SharedPreferenceRepository.SharedPreferenceRepository

class FeedbackDialog : DialogFragment() {

    private lateinit var viewModel: FeedbackDialogViewModel
    /**
     * Set only in the submit click handler before postFeedback is called.
     */
    private lateinit var feedbackText: String
    /**
     * Kept in a field so onResume can remove the watcher it added before, instead of stacking
     * another listener on the same field each time the fragment resumes.
     */
    private var textWatcher: TextWatcher? = null

    /**
     * Error path: hides the progress bar and reuses the thanks TextView to show the error text. It
     * relabels the negative button so it reads as dismiss, since the submit button is already
     * hidden.
     */
    private fun showError() {
        val d = dialog as AlertDialog
        d.findViewById<ProgressBar>(R.id.pb_send_feedback)?.visibility = View.GONE
        d.findViewById<TextView>(R.id.tv_feedback_thanks)?.visibility = View.VISIBLE
        d.getButton(DialogInterface.BUTTON_NEGATIVE).text = getText(R.string.dismiss)
        d.findViewById<TextView>(R.id.tv_feedback_thanks)?.text = getText(R.string.feedback_error)

        // Keep the typed feedback so the user can paste it elsewhere
        (ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java) as ClipboardManager).apply {
            setPrimaryClip(ClipData.newPlainText("feedback", d.findViewById<TextInputEditText>(R.id.et_feedback_text)?.text.toString()))
        }
    }

    /**
     * Success path: the same steps as showError, except that the thanks TextView keeps its layout
     * text and nothing goes to the clipboard.
     */
    private fun showThanks() {
        val d = dialog as AlertDialog
        d.findViewById<ProgressBar>(R.id.pb_send_feedback)?.visibility = View.GONE
        d.findViewById<TextView>(R.id.tv_feedback_thanks)?.visibility = View.VISIBLE
        d.getButton(DialogInterface.BUTTON_NEGATIVE).text = getText(R.string.dismiss)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Scoped to this fragment through a factory over RepositoriesObject, so the same instance
        // holds the LiveData that both observers below read.
        viewModel = ViewModelProviders.of(
            this, FeedbackDialogViewModelFactory(
                RepositoriesObject
            )
        ).get(FeedbackDialogViewModel::class.java)


        val pref: SharedPreferenceRepository = RepositoriesObject.getSharedPreferenceRepository(
            Constants.PREFERENCE_FILE_DEFAULT
        )
        // A missing username becomes "" and is still passed on, so the email field is filled with
        // whatever the lookup returns for "".
        val username: String = pref.getString("username") ?: ""
        viewModel.loadUserEmail(username)

        val inflater = LayoutInflater.from(context)
        // Inflated without a parent because the AlertDialog supplies the container through setView
        // below.
        val view: View = inflater.inflate(R.layout.fragment_feedback, null)
        val newFeedbackEmail = view.findViewById<TextInputEditText>(R.id.et_feedback_email)

        // The email arrives asynchronously and only pre-fills the field. The submit handler reads
        // the field's current text, so the user's edits win.
        viewModel.feedbackEmailLiveData.observe(this, Observer {
            newFeedbackEmail.setText(it)
        })

        viewModel.feedbackPostStatus.observe(this, Observer { it ->
            val apiResponse: ApiResponse<String>? = it.getContentIfNotHandled()

            // A null content falls into the else branch and leaves the UI unchanged.
            when (apiResponse) {
                is ApiResponse.Success -> {
                    showThanks()
                }
                is ApiResponse.Failure, is ApiResponse.ApiError -> {
                    showError()
                }
                else -> {}
            }
        })
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setView(view)
            .setTitle(getString(R.string.send_us_feedback))
            .setPositiveButton(R.string.submit_button, null)
            .setNegativeButton(R.string.cancel_button, null)

        return builder.create()
    }

    override fun onResume() {
        super.onResume()

        // Runs here and not in onCreateDialog because the title view and the buttons only exist
        // once the dialog has been shown.
        val textView = dialog!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        textView?.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        val d = dialog as (AlertDialog)
        val nm = d.findViewById<TextInputEditText>(R.id.et_feedback_text)
        // Starts from the field's current text, so an empty field begins disabled and text that is
        // already present enables submit at once.
        d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = nm?.text?.isNotEmpty() == true
        nm?.removeTextChangedListener(textWatcher)
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text counts, so a single space enables submit.
                if (s?.isNotEmpty() == true) {
                    d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                } else {
                    d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                }
            }

        }
        nm?.addTextChangedListener(textWatcher)
        // Builds the payload from the form and the stored preferences. Missing preferences become
        // "", and the view model adds profileID before posting.
        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            d.findViewById<LinearLayout>(R.id.ll_feedback)?.visibility = View.GONE
            d.findViewById<ProgressBar>(R.id.pb_send_feedback)?.visibility = View.VISIBLE
            // Hiding the submit button stops a second post while the first is still in flight.
            it.visibility = View.GONE
            val et = d.findViewById<TextInputEditText>(R.id.et_feedback_email)
            feedbackText = nm?.text.toString()
            // Load from settings repository
            val pref: SharedPreferenceRepository =
                RepositoriesObject.getSharedPreferenceRepository(Constants.PREFERENCE_FILE_DEFAULT)
            val username: String = pref.getString("username") ?: ""
            val serverName: String = pref.getString("serverName") ?: ""

            val feedback = JsonObject().apply {
                addProperty("email", et?.text.toString())
                addProperty("message", feedbackText)
                addProperty("username", username)
                addProperty("serviceID", "Android")
                addProperty("serverName", serverName)
            }
            // The result comes back through the feedbackPostStatus observer registered in
            // onCreateDialog.
            viewModel.postFeedback(feedback)
        }
    }
}
