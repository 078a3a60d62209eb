/*
 * Retrofit interface for the single endpoint api_pegawai.php, where the HTTP method picks the
 * action. GET lists staff, POST adds, PUT updates and DELETE removes. Each call is scoped by
 * store_name and answered with a PegawaiResponse. create builds the client against
 * ApiConfig.BASE_URL with Gson conversion, and callers then enqueue or execute the returned Call.
 */
package com.draderio.digital.screens.lainnya

import com.draderio.digital.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface PegawaiApi {
    @GET("api_pegawai.php")
    fun getPegawai(@Query("store_name") storeName: String): Call<PegawaiResponse>

    /**
     * Fields are sent as a url-encoded form body.
     */
    @FormUrlEncoded
    @POST("api_pegawai.php")
    fun addPegawai(
        @Field("store_name") storeName: String,
        @Field("name") name: String,
        @Field("role") role: String,
        @Field("phone") phone: String,
        @Field("password") password: String
    ): Call<PegawaiResponse>

    /**
     * id picks the row to change, and every other field is sent again in full.
     */
    @FormUrlEncoded
    @PUT("api_pegawai.php")
    fun updatePegawai(
        @Field("id") id: Int,
        @Field("store_name") storeName: String,
        @Field("name") name: String,
        @Field("role") role: String,
        @Field("phone") phone: String,
        @Field("password") password: String
    ): Call<PegawaiResponse>

    /**
     * Both parameters go in the query string, since this DELETE sends no form body.
     */
    @DELETE("api_pegawai.php")
    fun deletePegawai(@Query("id") id: Int, @Query("store_name") storeName: String): Call<PegawaiResponse>

    companion object {
        // Each call builds a new Retrofit and OkHttpClient, so reusing one returned instance keeps
        // a single connection pool.
        fun create(): PegawaiApi {
            val retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.BASE_URL)
                .client(OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            return retrofit.create(PegawaiApi::class.java)
        }
    }
}
