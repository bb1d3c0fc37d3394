/*
 * Shows a non-cancelable dialog that lists the sync errors passed in its arguments and lets the
 * user email them to support. newInstance packs the errors, username, server name and profile id
 * into a Bundle, and onCreateDialog unpacks them into fields and the list adapter. The positive
 * button, wired in onResume, creates a cache file and asks the activity-scoped SyncReportViewModel
 * to write the report. When that view model emits the finished file, the dialog passes it to
 * SyncViewModel for emailing and dismisses itself.
 */
package com.dalledor.apps.iform.core.syncreport

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.adapters.SyncErrorReportAdapter
import com.dalledor.apps.iform.core.server.SyncViewModel
import com.evnevia.iform.apps.commonresources.FlowObserver
import kotlinx.coroutines.flow.onEach
import java.io.File
import java.time.LocalDateTime

class SyncReportDialog : DialogFragment() {
    private var profileId: Long = 0L
    private lateinit var username: String
    internal lateinit var serverName: String
    private val errors = mutableListOf<SyncMessage>()

    private lateinit var viewModel: SyncReportViewModel
    private lateinit var recyclerView: RecyclerView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context).inflate(R.layout.dialog_sync_report, null)
        recyclerView = inflater.findViewById(R.id.rv_sync_dialog)
        // Scoped to the activity, so the instance and its event channel outlive this dialog
        // fragment.
        viewModel = ViewModelProvider(requireActivity())[SyncReportViewModel::class.java]
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())

        requireArguments().let {
            serverName = it.getString("extra_server_name", "")
            username = it.getString("extra_username", "")
            profileId = it.getLong("extra_profile_id")
            // The !! throws if the list is absent, so the dialog must be built through
            // newInstance.
            errors.addAll(it.getParcelableArrayList<SyncMessage>("extra_sync_errors")!!)

            val syncErrorReportAdapter = SyncErrorReportAdapter(errors, requireContext())
            recyclerView.adapter = syncErrorReportAdapter
        }

        // The positive listener stays null here because AlertDialog closes itself after a
        // builder-set listener runs; onResume replaces it so the dialog stays open until the file
        // is written.
        builder.setView(inflater)
            .setTitle(getString(R.string.report))
            .setPositiveButton(R.string.email_support, null)
            .setNegativeButton(R.string.dismiss, null)

        val syncViewModel = ViewModelProvider(requireActivity())[SyncViewModel::class.java]
        // Each file the view model emits is emailed under this dialog's server name, then the
        // dialog closes.
        FlowObserver(this, viewModel.eventsFlow.onEach {
            syncViewModel.emailSyncLogToSupport(serverName, it)
            dismiss()
        }) {}

        return builder.create()
    }

    override fun onResume() {
        super.onResume()

        // The buttons exist only once the dialog is shown, which is why this wiring happens in
        // onResume rather than in onCreateDialog.
        val dialog = requireDialog() as AlertDialog
        val positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            val currentDirPath = requireContext().cacheDir
            val fileName =
                "${username}-${serverName}-${LocalDateTime.now()}-synclog.txt"

            val file = File(currentDirPath, fileName)
            if (!file.exists()) {
                file.createNewFile()
            }

            viewModel.writeErrorsToFile(file, errors, username, serverName, profileId)
        }
    }

    companion object {
        fun newInstance(
            errors: ArrayList<SyncMessage>,
            username: String,
            serverName: String,
            profileId: Long,
        ): SyncReportDialog {
            val args = Bundle()
            args.putParcelableArrayList("extra_sync_errors", errors)
            args.putString("extra_server_name", serverName)
            args.putString("extra_username", username)
            args.putLong("extra_profile_id", profileId)

            val fragment = SyncReportDialog()
            fragment.arguments = args
            // Back presses and outside taps do not close the dialog, so it closes only through its
            // buttons or after the email event.
            fragment.isCancelable = false
            return fragment
        }
    }
}
