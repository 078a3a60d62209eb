/*
 * Draws one Bluetooth device row with a circular icon badge, then a column holding the device name
 * and hardware address; as a ColumnScope extension, it can only be called inside a Column.
 */
package com.draderio.digital.screens.lainnya

import android.bluetooth.BluetoothDevice
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bluetooth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.PrinterScreenDeviceItem(device: BluetoothDevice) {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This is a 40dp circle with a light fill; clip comes before background so the fill takes
        // the circular shape.
        Box(
            Modifier.size(40.dp).clip(CircleShape).background(Color(0xFFF7F8FC)),
            contentAlignment = Alignment.Center
        ) {
            // A null content description marks the icon as decorative for accessibility services.
            Icon(Icons.Outlined.Bluetooth, null, tint = Color(0xFF737784))
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) from the Row's scope lets the text column take the width left after the badge
        // and spacer.
        Column(Modifier.weight(1f)) {
            // A null name falls back to the same fixed label used by the connect result handler.
            Text(device.name ?: "Unknown Device", color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(device.address, color = Color(0xFF737784), fontSize = 12.sp)
        }
    }
}
