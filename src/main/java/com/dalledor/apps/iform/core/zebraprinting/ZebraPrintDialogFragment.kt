/*
 * Shows a dialog where the user picks a discovered Bluetooth printer and then prints one record on
 * it. onCreateDialog reads the record id from the arguments and builds the view model on
 * SQL-backed repositories. It also feeds discovered devices into the list adapter and starts
 * discovery. The adapter reports the tapped printer's MAC address through onPrinterSelected. The
 * Print button, wired in onStart, builds a ZebraPrinter for that address and passes it to the view
 * model, with this fragment acting as both error callback and finish callback. An error shows a
 * separate alert and closes this dialog, and a finished print closes it too.
 */
package com.dalledor.apps.iform.core.zebraprinting

import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment
import com.dalledor.apps.iform.core.interfaces.PrintFinishedCallback
import com.dalledor.apps.iform.core.interfaces.Printer
import com.dalledor.apps.iform.core.repositories.SqlDataFieldDao
import com.dalledor.apps.iform.core.repositories.SqlDataFieldRepository
import com.dalledor.apps.iform.core.repositories.SqlElementDao
import com.dalledor.apps.iform.core.repositories.SqlElementRepository
import com.dalledor.apps.iform.core.repositories.SqlPageDao
import com.dalledor.apps.iform.core.repositories.SqlPageRepository
import com.dalledor.apps.iform.core.repositories.SqlRecordDao
import com.dalledor.apps.iform.core.repositories.SqlRecordRepository
import com.dalledor.apps.iform.core.repositories.elementattributes.SqlElementAttributeDao
import com.dalledor.apps.iform.core.viewmodels.ZebraPrintDialogViewModel
import com.dalledor.apps.iform.core.viewmodels.ZebraPrintDialogViewModelFactory

class ZebraPrintDialogFragment : DialogFragment(),
    ZebraConnectionAdapter.PrinterClickListener, ZebraPrintErrorCallback, PrintFinishedCallback {

    companion object {
        const val EXTRA_RECORD_ID = "record_id"
    }

    /**
     * Stays 0 when no arguments are given.
     */
    private var recordId = 0L
    /**
     * Empty until the user taps a printer in the list. It is read only when Print is pressed.
     */
    private var macAddress = ""
    private lateinit var viewModel: ZebraPrintDialogViewModel
    /**
     * A new instance is created on every Print click.
     */
    private var printer: Printer<ZebraPrintSpecs>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        arguments?.let {
            // record id that is going to be printed
            recordId = it.getLong(EXTRA_RECORD_ID)
        }

        val dialogLayout =
            LayoutInflater.from(context).inflate(R.layout.fragment_zebra_print_dialog, null)

        // One element DAO instance is shared by the element repository and the data field DAO.
        val elementDao = SqlElementDao(
            SqlElementAttributeDao()
        )
        // Scoping the view model to this fragment keeps it across configuration changes. The
        // factory supplies the repositories it needs.
        viewModel = ViewModelProviders.of(
            this, ZebraPrintDialogViewModelFactory(
                SqlRecordRepository(SqlRecordDao()),
                SqlElementRepository(elementDao),
                SqlPageRepository(
                    SqlPageDao()
                ),
                SqlDataFieldRepository(
                    SqlDataFieldDao(
                        elementDao
                    )
                )
            )
        ).get(
            ZebraPrintDialogViewModel::class.java
        )

        // The adapter starts empty, and devices are appended as discovery reports them.
        val adapter = ZebraConnectionAdapter(arrayListOf(), this, "")
        dialogLayout.findViewById<RecyclerView>(R.id.rv_bluetooth_devices).apply {
            layoutManager =
                LinearLayoutManager(context)
            this.adapter = adapter
        }

        viewModel.printers.observe(this, Observer { devices: List<BluetoothDevice>? ->
            adapter.addDevices(devices!!)
        })
        // Results come back through the printers LiveData observed above.
        viewModel.discoverPrinters(requireContext())

        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.zebra_choose_printer)
            // The listener is null here because AlertDialog's built-in click handling would
            // dismiss the dialog. The real listener is attached in onStart so the dialog stays
            // open while printing.
            setPositiveButton(R.string.print, null)
            setNegativeButton(R.string.cancel_button) { _, _ -> dismiss() }
            setView(dialogLayout)
        }

        return dialogBuilder.create()
    }

    override fun onPrinterSelected(macAddress: String) {
        this.macAddress = macAddress
    }

    /**
     * By onStart the dialog has been shown, so getButton returns the real button.
     */
    override fun onStart() {
        super.onStart()

        (dialog as AlertDialog).let { alertDialog ->
            val bluetoothRV = alertDialog.findViewById<RecyclerView>(R.id.rv_bluetooth_devices)
            val progressBar = alertDialog.findViewById<ProgressBar>(R.id.pg_printing)
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
                setOnClickListener {
                    // Disabling the button stops a second print job from being started while one
                    // is running.
                    isEnabled = false
                    alertDialog.setTitle(R.string.printing)
                    bluetoothRV?.visibility = View.GONE
                    progressBar?.visibility = View.VISIBLE
                    // start printing
                    printer = ZebraPrinter(macAddress)
                    viewModel.print(printer!!, recordId, this@ZebraPrintDialogFragment, this@ZebraPrintDialogFragment)
                }
            }
        }
    }

    override fun onError(error: ZebraPrintError) {
        // This local copy lets the null check smart-cast, since the property itself cannot be
        // smart-cast.
        val dialog = dialog
        // The alert is shown only while this dialog is still on screen.
        if (dialog != null && dialog.isShowing) {
            // Only MissingZpl and ConnectionError get a message text. Every other error kind maps
            // to an empty string.
            val errorMessage = when(error) {
                is ZebraPrintError.MissingZpl -> {
                    getString(R.string.zebra_missing_zpl_file)
                }
                is ZebraPrintError.ConnectionError -> {
                    getString(R.string.zebra_cannot_connect)
                }
                else -> {
                    ""
                }
            }

            val alertDialog = AlertDialogFragment().apply {
                arguments = Bundle(2).apply {
                    putString(
                        "alert_fragment_message_key",
                        errorMessage
                    )
                    putBoolean("show_cancel_button_key", false)
                }
            }

            // The alert is hosted by the activity's fragment manager, so it outlives this dialog
            // when the dialog is dismissed below.
            alertDialog.show(
                requireActivity().supportFragmentManager,
                "alert_dialog_fragment"
            )

            dismiss()
        }
    }

    /**
     * The view model calls this when printing completes, which closes the dialog.
     */
    override fun printFinished() = dismiss()
}
