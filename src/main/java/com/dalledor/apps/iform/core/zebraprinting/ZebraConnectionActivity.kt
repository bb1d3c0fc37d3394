/*
 * Shows a screen that lists the Bluetooth printers found by the view model and lets the user pick
 * one as the default. The adapter starts with an empty list and the stored default address. Each
 * time the view model's printers data emits, the list is replaced and the matching row is checked.
 * Row clicks come back through onPrinterSelected and go straight to the address helper, whose
 * toggling save keeps the stored value in step with the adapter's own checked state.
 */
package com.dalledor.apps.iform.core.zebraprinting

import android.bluetooth.BluetoothDevice
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.databinding.ActivityZebraConnectionBinding
import com.dalledor.apps.iform.core.util.Util
import com.dalledor.apps.iform.core.viewmodels.ZebraConnectionPrintersViewModel

class ZebraConnectionActivity : AppCompatActivity(), ZebraConnectionAdapter.PrinterClickListener {

    private lateinit var binding: ActivityZebraConnectionBinding
    private lateinit var viewModel: ZebraConnectionPrintersViewModel
    private val addressHelper by lazy {
        DefaultPrinterAddressHelper(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZebraConnectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Util.setToolBar(this, binding.toolbar.root)
        Util.prepareSupportActionBar(this, getString(R.string.zebra), true)

        viewModel = ViewModelProviders.of(this).get(ZebraConnectionPrintersViewModel::class.java)

        val devices = mutableListOf<BluetoothDevice>()
        // The default address is read only once, here. Later changes are tracked by the adapter
        // itself.
        val adapter = ZebraConnectionAdapter(devices, this, addressHelper.getDefaultZebraPrinterAddress())
        findViewById<RecyclerView>(R.id.rv_bluetooth_devices).apply {
            layoutManager = LinearLayoutManager(this@ZebraConnectionActivity)
            this.adapter = adapter
        }

        viewModel.printers.observe(this, { printers ->
            adapter.addDevices(printers)
        })

        viewModel.discoverPrinters(this)
    }

    override fun onPrinterSelected(macAddress: String) {
        addressHelper.saveZebraPrinterAddress(macAddress)
    }
}
