package com.draderio.digital

import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * True when a yyyy-MM-dd date (a time may follow it) is today on this phone.
 */
fun isSameDayDateStr(dateStr: String?): Boolean =
    dateStr?.take(10) == SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

/**
 * Sets today's cash-out total once both the pengeluaran and the biaya halves have answered.
 */
fun updateKasKeluarIfReady(
    pengeluaranLoaded: Ref.BooleanRef,
    biayaLoaded: Ref.BooleanRef,
    pengeluaranToday: Ref.LongRef,
    biayaToday: Ref.LongRef,
    totalKasKeluarToday: MutableState<Long>
) {
    if (pengeluaranLoaded.element && biayaLoaded.element) {
        totalKasKeluarToday.value = pengeluaranToday.element + biayaToday.element
    }
}
