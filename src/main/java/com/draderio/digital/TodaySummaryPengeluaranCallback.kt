/*
 * Sums today's expense entries from a Retrofit response into pengeluaranToday, then calls
 * updateKasKeluarIfReady. It shares the same Ref holders and loaded flags with the cost callback,
 * so either can finish first. Both success and failure set the loaded flag, so a failed request
 * still counts as complete.
 */
package com.draderio.digital

import androidx.compose.runtime.MutableState
import com.draderio.digital.screens.pengeluaran.PengeluaranResponse
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TodaySummaryPengeluaranCallback(
    val pengeluaranToday: Ref.LongRef,
    val pengeluaranLoaded: Ref.BooleanRef,
    val userRole: String,
    val currentUsername: String,
    val biayaLoaded: Ref.BooleanRef,
    val biayaToday: Ref.LongRef,
    val totalKasKeluarToday: MutableState<Long>
) : Callback<PengeluaranResponse> {

    override fun onResponse(
        call: Call<PengeluaranResponse>,
        response: Response<PengeluaranResponse>
    ) {
        // If the status is not "success" or the body is null, pengeluaranToday keeps its previous
        // value.
        if (response.isSuccessful && response.body()?.status == "success") {
            // Owner counts every entry of today; other roles only entries matching their username
            pengeluaranToday.element =
                response.body()?.data?.filter {
                    // The username is matched case-insensitively against id or keterangan, so the
                    // username "budi" matches the keterangan "Bensin Budi".
                    isSameDayDateStr(it.tanggal) &&
                            (userRole == "Owner" || it.id.contains(
                                currentUsername,
                                true
                            ) || it.keterangan.contains(currentUsername, true))
                }?.sumOf { it.jumlah } ?: 0L
        }
        // The flag is set only after the sum is written, so the combine step sees the new value.
        pengeluaranLoaded.element = true
        updateKasKeluarIfReady(
            pengeluaranLoaded,
            biayaLoaded,
            pengeluaranToday,
            biayaToday,
            totalKasKeluarToday
        )
    }

    override fun onFailure(call: Call<PengeluaranResponse>, t: Throwable) {
        // On failure pengeluaranToday is unchanged, and only the loaded flag moves forward.
        pengeluaranLoaded.element = true
        updateKasKeluarIfReady(
            pengeluaranLoaded,
            biayaLoaded,
            pengeluaranToday,
            biayaToday,
            totalKasKeluarToday
        )
    }

}
