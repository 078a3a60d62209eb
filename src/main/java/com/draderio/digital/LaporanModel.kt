/*
 * Holds the report totals as Long amounts, which Gson fills from the snake_case JSON keys named in
 * each annotation.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

data class LaporanModel(
    @SerializedName("total_penjualan") val totalPenjualan: Long,
    @SerializedName("total_kas_masuk") val totalKasMasuk: Long,
    @SerializedName("total_pengeluaran") val totalPengeluaran: Long,
    @SerializedName("total_biaya_operasional") val totalBiayaOperasional: Long,
    @SerializedName("total_kas_keluar") val totalKasKeluar: Long,
    @SerializedName("laba_bersih") val labaBersih: Long
)
