/*
 * Binds discovered Bluetooth devices to single-choice rows and keeps at most one row checked.
 * Three fields record the checked device, its position and its row view. addDevices seeds them
 * from the default address, bindView checks the matching row, and a click either clears the
 * selection or moves it. Every click is reported to the listener before the local state changes.
 */
package com.dalledor.apps.iform.core.zebraprinting

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

class ZebraConnectionAdapter(
    private val devices: MutableList<BluetoothDevice>,
    private val listener: PrinterClickListener,
    private var defaultDeviceAddress: String
) : RecyclerView.Adapter<ZebraConnectionAdapter.ZebraViewHolder>() {

    private var lastCheckedPos = -1
    private var lastCheckedDevice: BluetoothDevice? = null
    private var lastCheckedTextView: CheckedTextView? = null

    fun addDevices(printers: List<BluetoothDevice>) {
        devices.apply {
            clear()
            addAll(printers)
        }
        val defaultPrinter = devices.firstOrNull { device ->
            device.address == defaultDeviceAddress
        }

        lastCheckedDevice = defaultPrinter
        // indexOf(null) gives -1 when no device matches the default address. If the stored address
        // belongs to the third device, the position is 2.
        lastCheckedPos = devices.indexOf(lastCheckedDevice)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ZebraViewHolder, position: Int) {
        holder.bindView(devices[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZebraViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_single_choice, parent, false)
        return ZebraViewHolder(view)
    }

    override fun getItemCount(): Int = devices.size

    inner class ZebraViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val checkedTextView: CheckedTextView = view.findViewById(android.R.id.text1)

        fun bindView(device: BluetoothDevice) {
            checkedTextView.text = device.name
            // Rows are recycled, so the check mark is cleared first and then set only for the
            // device that equals lastCheckedDevice.
            checkedTextView.isChecked = false

            if (device == lastCheckedDevice) {
                lastCheckedTextView = checkedTextView
                checkedTextView.isChecked = true
            }

            checkedTextView.setOnClickListener {
                listener.onPrinterSelected(device.address)
                // Clicking the row that is already checked deselects it and resets all selection
                // state. This matches the helper clearing an address that is saved twice.
                if (lastCheckedPos == adapterPosition) {
                    lastCheckedTextView = null
                    lastCheckedDevice = null
                    checkedTextView.isChecked = false
                    notifyItemChanged(lastCheckedPos)
                    defaultDeviceAddress = ""
                    lastCheckedPos = -1
                    return@setOnClickListener
                }

                // Unchecks the previous row's view directly and asks for its old position to be
                // rebound before the new row takes the selection.
                lastCheckedTextView?.let { checkedTextView ->
                    checkedTextView.isChecked = false
                }
                lastCheckedDevice = device
                notifyItemChanged(lastCheckedPos)
                defaultDeviceAddress = device.address
                checkedTextView.isChecked = true
                lastCheckedTextView = checkedTextView
                lastCheckedPos = adapterPosition
            }

        }
    }

    interface PrinterClickListener {
        fun onPrinterSelected(macAddress: String)
    }
}
