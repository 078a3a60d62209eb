/*
 * Maps one attendance row from JSON, with each property bound to its snake_case key by
 * @SerializedName.
 */
package com.draderio.digital.screens.lainnya

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and Gson leaves any key absent from the JSON as null, so callers must
 * null-check each value before use.
 */
data class AbsensiRecord(
    @SerializedName("id")           val id:           Int?,
    @SerializedName("nama_pegawai") val namaPegawai:  String?,
    @SerializedName("role")         val role:         String?,
    @SerializedName("tanggal")      val tanggal:      String?,
    @SerializedName("jam_masuk")    val jamMasuk:     String?,
    @SerializedName("lokasi_masuk") val lokasiMasuk:  String?,
    @SerializedName("foto_masuk")   val fotoMasuk:    String?,
    @SerializedName("jam_keluar")   val jamKeluar:    String?,
    @SerializedName("lokasi_keluar")val lokasiKeluar: String?,
    @SerializedName("foto_keluar")  val fotoKeluar:   String?
)
