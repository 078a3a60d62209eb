/*
 * Sums today's cost entries from a Retrofit response into a shared counter, then hands off to
 * updateKasKeluarIfReady. It shares its Ref holders and loaded flags with the expense callback, so
 * whichever call finishes second sees both flags set. A failed call still marks its flag as
 * loaded.
 */
package com.draderio.digital

import androidx.compose.runtime.MutableState
import com.draderio.digital.screens.biaya.BiayaResponse
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TodaySummaryBiayaCallback(
    val biayaToday: Ref.LongRef,
    val biayaLoaded: Ref.BooleanRef,
    val userRole: String,
    val currentUsername: String,
    val pengeluaranLoaded: Ref.BooleanRef,
    val pengeluaranToday: Ref.LongRef,
    val totalKasKeluarToday: MutableState<Long>
) : Callback<BiayaResponse> {

    override fun onResponse(call: Call<BiayaResponse>, response: Response<BiayaResponse>) {
        // A non-success status or a null body leaves biayaToday at its previous value.
        if (response.isSuccessful && response.body()?.status == "success") {
            // Owner counts every entry of today; other roles only entries matching their username
            biayaToday.element =
                response.body()?.data?.filter {
                    // The username is matched case-insensitively against id or nama, so the
                    // username "ani" matches id "B-ANI-01".
                    isSameDayDateStr(it.tanggal) &&
                            (userRole == "Owner" || it.id.contains(
                                currentUsername,
                                true
                            ) || it.nama.contains(currentUsername, true))
                }?.sumOf { it.jumlah } ?: 0L
        }
        // The flag is set only after the sum is stored, so the combine step reads the updated
        // value.
        biayaLoaded.element = true
        updateKasKeluarIfReady(
            pengeluaranLoaded,
            biayaLoaded,
            pengeluaranToday,
            biayaToday,
            totalKasKeluarToday
        )
    }

    override fun onFailure(call: Call<BiayaResponse>, t: Throwable) {
        // On failure biayaToday is left untouched, but the call still counts as finished.
        biayaLoaded.element = true
        updateKasKeluarIfReady(
            pengeluaranLoaded,
            biayaLoaded,
            pengeluaranToday,
            biayaToday,
            totalKasKeluarToday
        )
    }

}
