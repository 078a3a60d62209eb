/*
 * Starts a printer connection on click by marking the screen as connecting, then running
 * PrinterScreenConnect on the IO dispatcher within the given scope.
 */
package com.draderio.digital.screens.lainnya

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun PrinterScreenConnectClick(
    coroutineScope: CoroutineScope,
    isConnecting: MutableState<Boolean>,
    device: BluetoothDevice,
    context: Context,
    connectedPrinter: MutableState<String>
) {
    // This is set before launching, so the connecting state shows at once.
    isConnecting.value = true
    coroutineScope.launch(Dispatchers.IO) {
        PrinterScreenConnect(device, context, isConnecting, connectedPrinter)
    }
}
