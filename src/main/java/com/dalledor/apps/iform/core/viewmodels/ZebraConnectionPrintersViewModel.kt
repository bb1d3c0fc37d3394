/*
 * Collects paired Bluetooth devices that match the printer class and publishes them through the
 * printers LiveData. discoverPrinters runs on Dispatchers.Default. It posts a list only when an
 * adapter exists and is enabled, the device supports Bluetooth LE, and, on API 31 and later,
 * connect permission is granted. Otherwise nothing is posted, apart from a toast when no manager
 * exists.
 */
package com.dalledor.apps.iform.core.viewmodels

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalledor.apps.iform.core.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ZebraConnectionPrintersViewModel : ViewModel() {

    val printers  by lazy { MutableLiveData<List<BluetoothDevice>>() }

    fun discoverPrinters(context: Context) {
        viewModelScope.launch(Dispatchers.Default) {
            // getSystemService(Class) exists only from API 23, so older versions look the service
            // up by name and cast it.
            val bleManager = (if(Build.VERSION.SDK_INT < 23)context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            else context.getSystemService(BluetoothManager::class.java))

            if (bleManager == null) {
                // Toasts need a Looper thread
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, context.getString(R.string.bluetooth_not_available), Toast.LENGTH_LONG).show()
                }
            }
            else {
                val bleAdapter = bleManager.adapter
                if (bleAdapter != null && bleAdapter.isEnabled && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    // From API 31, reading bonded devices needs BLUETOOTH_CONNECT; without it the
                    // method ends silently and printers keeps its previous value.
                    if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        val pairedDevices = bleAdapter.bondedDevices
                        val printers = mutableListOf<BluetoothDevice>()
                        pairedDevices.forEach { bondedDevice ->
                            if (bondedDevice.bluetoothClass.deviceClass == 0x0680) { //Bluetooth printers
                                printers.add(bondedDevice)
                            }
                        }
                        // postValue is needed off the main thread; an empty list is still posted
                        // when no paired device matches.
                        this@ZebraConnectionPrintersViewModel.printers.postValue(printers)
                    }
                }
            }
        }
    }
}
