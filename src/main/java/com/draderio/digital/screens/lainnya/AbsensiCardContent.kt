/*
 * Builds the content of an attendance summary card: one row with a weighted text column and a
 * trailing "Detail >" label. The column shows the name, the role and the clock-in and clock-out
 * times. The function returns a ColumnScope lambda instead of drawing, so the caller chooses the
 * container that hosts it.
 */
package com.draderio.digital.screens.lainnya

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- Kartu Ringkasan Presensi ---

internal fun absensiCardContent(
    item: AbsensiRecord
): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width left over after the trailing label, so
        // the label keeps its place next to long names.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null name shows as empty text.
            Text(
                text = item.namaPegawai ?: "",
                color = TextDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // The role is interpolated as it is, with no fallback value.
            Text(
                text = "Role: ${item.role}",
                color = TextMuted,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            // A missing time shows "Belum". For example, jamMasuk "08:00" with a null jamKeluar
            // gives "Masuk: 08:00 | Pulang: Belum".
            val sMasuk: String = item.jamMasuk ?: "Belum"
            val sPulang: String = item.jamKeluar ?: "Belum"
            Text(
                text = "Masuk: $sMasuk | Pulang: $sPulang",
                color = PrimaryBlue,
                fontSize = 12.sp
            )
        }
        Text(
            text = "Detail >",
            color = PrimaryBlue,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
