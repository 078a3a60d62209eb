package com.draderio.digital.screens.lainnya

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the sync status card: the security title and a tappable sync row
// with its icon, status texts and a "Sync" label.
@Composable
private fun ColumnScope.SyncStatusContent(
        tSecurity: String,
        accentBlue: Color,
        context: Context,
        textPrimary: Color,
        tSyncStatus: String,
        tSyncOnline: String,
        onSyncClick: (Context) -> Unit
) {
    Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
                tSecurity,
                color = accentBlue,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
        )
        // The whole row is one tap target. Clickable comes before padding, so the 6dp vertical
        // padding is inside the tap area and ripple. The context argument is only passed on to
        // onSyncClick.
        Row(
                modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSyncClick(context) }
                        .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
        ) {
            // SpaceBetween on the outer row keeps this group at the start and pushes the "Sync"
            // label to the far end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon has a null contentDescription, so screen readers skip it; the status
                // texts beside it describe the row.
                Icon(
                        Icons.Outlined.Sync,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = textPrimary
                )
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(tSyncStatus, color = textPrimary, fontSize = 14.sp)
                    Text(tSyncOnline, color = Color(0xFF188653), fontSize = 11.sp)
                }
            }
            Text(
                    "Sync",
                    color = accentBlue,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
            )
        }
    }
}
