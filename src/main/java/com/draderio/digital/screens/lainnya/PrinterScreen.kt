/*
 * Shows the phone's paired Bluetooth devices, connects to one on tap and shows the connected
 * printer's name. On API 31 (S) and later it asks for BLUETOOTH_CONNECT at first composition, and
 * earlier versions count as granted. The device list is read from the adapter on every
 * recomposition, but only when permission is granted and Bluetooth is on. A tap passes the
 * coroutine scope, the connecting flag, the device and the connected-name state to
 * PrinterScreenConnectClick. The status line starts from BluetoothPrinter.connectedName, so a
 * printer connected earlier shows as soon as the screen opens.
 */
package com.draderio.digital.screens.lainnya

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draderio.digital.utils.BluetoothPrinter

/**
 * Bluetooth printer: the paired devices; a tap connects to one and its name shows.
 */
@SuppressLint("MissingPermission")
@Composable
fun PrinterScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val p = Palette(context)
    val scope = rememberCoroutineScope()
    // Passed as a MutableState to PrinterScreenConnectClick; while it is true the spinner shows
    // and the cards ignore taps.
    val isConnecting = remember { mutableStateOf(false) }
    // An empty string means no printer, because the status line below tests isNotEmpty rather than
    // null.
    val connectedPrinter = remember { mutableStateOf(BluetoothPrinter.connectedName ?: "") }
    // Null when the system has no Bluetooth service or adapter; the when below then shows the
    // Bluetooth-off text.
    val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
    // Null while the permission request is pending.
    var permissionGranted by remember { mutableStateOf<Boolean?>(null) }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { permissionGranted = it }
    LaunchedEffect(Unit) {
        // BLUETOOTH_CONNECT exists only from API 31, so older versions skip the request and set
        // granted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) permission.launch(Manifest.permission.BLUETOOTH_CONNECT) else permissionGranted = true
    }
    // runCatching turns a SecurityException, or any other throw from bondedDevices, into an empty
    // list, which shows as no paired devices.
    val devices = if (permissionGranted == true && adapter?.isEnabled == true) runCatching { adapter.bondedDevices.toList() }.getOrDefault(emptyList()) else emptyList()

    Column(Modifier.fillMaxSize().background(p.bg)) {
        ScreenHeader(p.t("Perangkat & Printer", "Devices & Printer"), p.t("Printer thermal Bluetooth", "Bluetooth thermal printer"), p, onBack)
        val status = when {
            connectedPrinter.value.isNotEmpty() -> p.t("Terhubung: ", "Connected: ") + connectedPrinter.value
            else -> p.t("Belum ada printer terhubung", "No printer connected")
        }
        Text(status, color = PrimaryBlue, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp))
        if (isConnecting.value) CircularProgressIndicator(Modifier.padding(20.dp), color = PrimaryBlue)
        // The order matters: Bluetooth being off is checked before permission, so with Bluetooth
        // off the permission state is never shown.
        when {
            adapter == null || !adapter.isEnabled -> Text(p.t("Bluetooth tidak aktif", "Bluetooth is off"), color = p.muted, modifier = Modifier.padding(20.dp))
            permissionGranted == null -> Text(p.t("Menunggu izin Bluetooth...", "Waiting for Bluetooth permission..."), color = p.muted, modifier = Modifier.padding(20.dp))
            permissionGranted == false -> Text(p.t("Izin Bluetooth diperlukan untuk melihat printer", "Bluetooth permission is needed to see printers"), color = Red, modifier = Modifier.padding(20.dp))
            devices.isEmpty() -> Text(p.t("Belum ada perangkat yang dipasangkan", "No paired devices"), color = p.muted, modifier = Modifier.padding(20.dp))
            else -> LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(devices) { device ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable(enabled = !isConnecting.value) {
                            // The card's clickable is disabled while isConnecting is true, so no
                            // second connect starts until the flag is cleared.
                            PrinterScreenConnectClick(scope, isConnecting, device, context, connectedPrinter)
                        },
                        // PrinterScreenDeviceItem draws dark text, so its card stays light in both themes.
                        shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) { PrinterScreenDeviceItem(device) }
                }
            }
        }
    }
}
