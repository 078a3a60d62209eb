/*
 * Declares Retrofit calls for attendance data, all on the single api_absensi.php path and told
 * apart only by HTTP method and parameters. The POST sends form-encoded fields, while the GET and
 * DELETE calls put their arguments in the query string. The companion's create builds the HTTP
 * client and Retrofit instance that turn this interface into a working implementation. Each method
 * returns a Call that does nothing until it is executed or enqueued.
 */
package com.draderio.digital.screens.lainnya

import com.draderio.digital.ApiConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AbsensiApi {

    // ── POST: Absen ──────────────────────────────────────────────────────────
    @FormUrlEncoded
    @POST("api_absensi.php")
    fun submitAbsen(
        @Field("action")    action:    String,
        @Field("nama")      nama:      String,
        @Field("role")      role:      String,
        @Field("lokasi")    lokasi:    String,
        @Field("foto")      foto:      String
    ): Call<AbsensiResponse>

    // ── GET: Cek status absensi satu pegawai ────────────────────────────────
    @GET("api_absensi.php")
    fun getAbsensi(
        @Query("nama")    nama:    String,
        @Query("tanggal") tanggal: String
    ): Call<AbsensiResponse>

    // ── GET: List semua absensi tanggal tertentu ────────────────────────────
    @GET("api_absensi.php")
    fun getAllAbsensi(
        @Query("tanggal") tanggal: String,
        @Query("mode")    mode:    String = "all"
    ): Call<AbsensiListResponse>

    // ── DELETE: Hapus record ────────────────────────────────────────────────
    @DELETE("api_absensi.php")
    fun deleteAbsensi(
        @Query("id") id: Int
    ): Call<AbsensiResponse>

    /**
     * Each create call builds a new OkHttpClient and Retrofit, so instances do not share
     * connections; holding one instance avoids rebuilding them.
     */
    companion object {

        // Connect, read and write each allow 30 seconds, so a slow photo upload fails only after
        // one of these limits passes.
        fun create(): AbsensiApi {

            // Timeout 30 detik
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()

            // Gson maps the JSON bodies onto the response classes, and the base URL path must end
            // with a slash or Retrofit's baseUrl throws.
            return Retrofit.Builder()
                .baseUrl(ApiConfig.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AbsensiApi::class.java)
        }
    }
}
