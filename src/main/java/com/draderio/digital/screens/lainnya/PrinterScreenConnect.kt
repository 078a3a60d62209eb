/*
 * Connects to the Bluetooth device through BluetoothPrinter in the calling coroutine, then passes
 * the Boolean outcome to PrinterScreenConnectResult on the main thread along with the screen's two
 * state holders.
 */
package com.draderio.digital.screens.lainnya

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.compose.runtime.MutableState
import com.draderio.digital.utils.BluetoothPrinter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PrinterScreenConnect(
    device: BluetoothDevice,
    context: Context,
    isConnecting: MutableState<Boolean>,
    connectedPrinter: MutableState<String>
) {
    val success = BluetoothPrinter.connect(device)
    // The result step writes Compose state and shows Toasts, so it is switched to the main
    // dispatcher.
    withContext(Dispatchers.Main) {
        PrinterScreenConnectResult(success, device, context, isConnecting, connectedPrinter)
    }
}
