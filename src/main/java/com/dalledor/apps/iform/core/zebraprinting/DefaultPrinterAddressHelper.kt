/*
 * Keeps one default printer MAC address in a private preferences file. Reading returns the stored
 * value, or an empty string when none is stored, and saving also works as a toggle.
 */
package com.dalledor.apps.iform.core.zebraprinting

import android.app.Application
import android.content.Context.MODE_PRIVATE

import androidx.core.content.edit

import com.dalledor.apps.iform.core.Constants

class DefaultPrinterAddressHelper(private val application: Application) {

    fun getDefaultZebraPrinterAddress(): String {
        val sharedPreferences = application.getSharedPreferences(Constants.PREFERENCE_FILE_DEFAULT_PRINTERS, MODE_PRIVATE)

        return sharedPreferences.getString("zebra_dynamic_print_mac_address", "") ?: ""
    }

    fun saveZebraPrinterAddress(macAddress: String) {
        val currentDefaultPrinterUuid = getDefaultZebraPrinterAddress()
        application.getSharedPreferences(Constants.PREFERENCE_FILE_DEFAULT_PRINTERS, MODE_PRIVATE)
            .edit {
                // Saving the address that is already stored clears it to an empty string, so a
                // second save of the same address deselects that printer.
                if (currentDefaultPrinterUuid == macAddress) {
                    // The user deselected/unchecked the currently selected printer.
                    putString("zebra_dynamic_print_mac_address", "")
                    return@edit
                }

                putString("zebra_dynamic_print_mac_address", macAddress)
            }
    }
}
