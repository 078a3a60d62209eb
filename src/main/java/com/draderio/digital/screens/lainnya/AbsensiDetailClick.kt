/*
 * Click handler that, when invoked, stores its fixed record as the selected detail record in
 * shared state.
 */
package com.draderio.digital.screens.lainnya

import androidx.compose.runtime.MutableState

internal class AbsensiDetailClick(
    private val item: AbsensiRecord,
    private val selectedDetailRecord: MutableState<AbsensiRecord?>
) : () -> Unit {
    override fun invoke() {
        selectedDetailRecord.value = item
    }
}
