/*
 * Finishes a connection attempt on the main thread by clearing the connecting flag; on success it
 * records the device name and shows a toast, and on failure it only shows a toast.
 */
package com.draderio.digital.screens.lainnya

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun PrinterScreenConnectResult(
    success: Boolean,
    device: BluetoothDevice,
    context: Context,
    isConnecting: MutableState<Boolean>,
    connectedPrinter: MutableState<String>
) {
    isConnecting.value = false
    if (success) {
        // getName can return null, so a fixed label stands in for it.
        connectedPrinter.value = device.name ?: "Unknown Device"
        Toast.makeText(context, "Terhubung!", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Gagal menghubungkan", Toast.LENGTH_SHORT).show()
    }
}
