/*
 * Describes the HTTP calls the app makes to PHP scripts under ApiConfig.BASE_URL and builds the
 * one client that serves them. Reads go out as GET with query parameters, plain writes as
 * form-encoded POSTs, and writes that carry an image as multipart POSTs. Several finance calls
 * share one script and are told apart by an action value, either as a query parameter or fixed in
 * the path. The companion builds the OkHttp client, then Retrofit, then the service, each lazily
 * and once, and create() hands back that shared service. Every method returns a Call that the
 * caller must still execute or enqueue.
 */
package com.draderio.digital

import com.draderio.digital.screens.biaya.BiayaResponse
import com.draderio.digital.screens.pengeluaran.PengeluaranResponse
import com.draderio.digital.screens.transaksi.TransactionResponse
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
    /**
     * Retrofit leaves a null query value out of the URL, so calling this without a store name
     * sends no store_name filter at all.
     */
    @GET("get_toko.php")
    fun getToko(
        @Query("store_name") storeName: String? = null
    ): Call<StoreResponse>

    @FormUrlEncoded
    @POST("api_login.php")
    fun login(
        @Field("store_name") storeName: String,
        @Field("name") name: String,
        @Field("password") password: String
    ): Call<LoginResponse>

    @FormUrlEncoded
    @POST("api_register.php")
    fun register(
        @Field("store_name") storeName: String,
        @Field("email") email: String,
        @Field("whatsapp") whatsapp: String,
        @Field("name") name: String,
        @Field("password") password: String
    ): Call<SaveResponse>

    /**
     * Shares its script with verifyAndResetPassword; only the defaulted action field tells the
     * server which step is meant, so callers should not pass another action value.
     */
    @FormUrlEncoded
    @POST("api_forgot_password.php")
    fun forgotPassword(
        @Field("email") email: String,
        @Field("action") action: String = "send_otp"
    ): Call<SaveResponse>

    @FormUrlEncoded
    @POST("api_forgot_password.php")
    fun verifyAndResetPassword(
        @Field("email") email: String,
        @Field("otp") otp: String,
        @Field("new_password") newPassword: String,
        @Field("action") action: String = "verify_and_reset"
    ): Call<SaveResponse>

    /**
     * The caller must wrap each text part as a RequestBody; Retrofit skips a null logo part, so
     * the form is then sent without a file.
     */
    @Multipart
    @POST("save_toko.php")
    fun saveTokoWithLogo(
        @Part("store_name") storeName: RequestBody,
        @Part("nama_toko") namaToko: RequestBody,
        @Part("tagline") tagline: RequestBody,
        @Part("alamat") alamat: RequestBody,
        @Part("receipt_footer") receiptFooter: RequestBody,
        @Part logo: MultipartBody.Part?
    ): Call<SaveResponse>

    @GET("get_produk.php")
    fun getProduk(
        @Query("store_name") storeName: String? = null
    ): Call<ProductResponse>

    @FormUrlEncoded
    @POST("delete_produk.php")
    fun deleteProduk(
        @Field("id") id: Long
    ): Call<SaveResponse>

    /**
     * Numbers such as id, prices and stock travel as text parts here, so the caller converts them
     * to RequestBody strings before the call.
     */
    @Multipart
    @POST("save_produk.php")
    fun saveProdukWithImage(
        @Part("store_name") storeName: RequestBody,
        @Part("id") id: RequestBody,
        @Part("name") name: RequestBody,
        @Part("category") category: RequestBody,
        @Part("unit") unit: RequestBody,
        @Part("sku") sku: RequestBody,
        @Part("barcode") barcode: RequestBody,
        @Part("costPrice") costPrice: RequestBody,
        @Part("sellPrice") sellPrice: RequestBody,
        @Part("stock") stock: RequestBody,
        @Part image: MultipartBody.Part?
    ): Call<SaveResponse>

    @GET("api_pegawai.php")
    fun getPegawai(
        @Query("store_name") storeName: String
    ): Call<PegawaiResponse>
    
    /**
     * Every filter is optional; any left null is dropped from the query string, so with no
     * arguments the request carries no filters.
     */
    @GET("get_transaksi.php")
    fun getTransaksi(
        @Query("store_name") storeName: String? = null,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null,
        @Query("cashier_name") cashierName: String? = null
    ): Call<TransactionResponse>

    @FormUrlEncoded
    @POST("delete_transaksi.php")
    fun deleteTransaksi(
        @Field("id") id: Long
    ): Call<SaveResponse>

    @FormUrlEncoded
    @POST("cancel_transaksi.php")
    fun cancelTransaksi(
        @Field("id") id: Long
    ): Call<SaveResponse>

    @FormUrlEncoded
    @POST("restore_transaksi.php")
    fun restoreTransaksi(
        @Field("id") id: Long
    ): Call<SaveResponse>

    /**
     * Line items are not sent as separate fields but as one JSON text in items, and money amounts
     * and the timestamp go as whole Long numbers.
     */
    @FormUrlEncoded
    @POST("save_transaksi.php")
    fun saveTransaksi(
        @Field("store_name") storeName: String,
        @Field("invoice") invoice: String,
        @Field("created_at") createdAt: Long,
        @Field("cashier_name") cashierName: String,
        @Field("subtotal") subtotal: Long,
        @Field("discount") discount: Long,
        @Field("tax") tax: Long,
        @Field("total") total: Long,
        @Field("paid_amount") paidAmount: Long,
        @Field("kembalian") kembalian: Long,
        @Field("payment_method") paymentMethod: String,
        @Field("note") note: String,
        @Field("items") itemsJson: String
    ): Call<SaveResponse>

    /**
     * The action query parameter picks the branch of the shared api_keuangan.php script; its
     * default selects get_pendapatan.
     */
    @GET("api_keuangan.php")
    fun getPendapatan(
        @Query("action") action: String = "get_pendapatan",
        @Query("store_name") storeName: String? = null
    ): Call<PendapatanResponse>

    /**
     * Here the action is fixed in the relative URL's query string while the record itself goes in
     * the form body; Retrofit sends both.
     */
    @FormUrlEncoded
    @POST("api_keuangan.php?action=tambah_pendapatan")
    fun savePendapatan(
        @Field("store_name") storeName: String,
        @Field("id") id: String,
        @Field("keterangan") keterangan: String,
        @Field("jumlah") jumlah: Long,
        @Field("tanggal") tanggal: String
    ): Call<SaveResponse>

    @FormUrlEncoded
    @POST("api_keuangan.php?action=hapus_pendapatan")
    fun deletePendapatan(
        @Field("id") id: String
    ): Call<SaveResponse>

    @GET("api_keuangan.php")
    fun getPengeluaran(
        @Query("action") action: String = "get_pengeluaran",
        @Query("store_name") storeName: String? = null
    ): Call<PengeluaranResponse>

    @FormUrlEncoded
    @POST("api_keuangan.php?action=tambah_pengeluaran")
    fun savePengeluaran(
        @Field("store_name") storeName: String,
        @Field("id") id: String,
        @Field("keterangan") keterangan: String,
        @Field("kategori") kategori: String,
        @Field("jumlah") jumlah: Long,
        @Field("tanggal") tanggal: String
    ): Call<SaveResponse>

    @FormUrlEncoded
    @POST("api_keuangan.php?action=hapus_pengeluaran")
    fun deletePengeluaran(
        @Field("id") id: String
    ): Call<SaveResponse>

    @GET("api_keuangan.php")
    fun getBiaya(
        @Query("action") action: String = "get_biaya",
        @Query("store_name") storeName: String? = null
    ): Call<BiayaResponse>

    /**
     * Unlike the other save calls, the reply is parsed as BiayaResponse, and gambar is an ordinary
     * form string rather than a file part.
     */
    @FormUrlEncoded
    @POST("api_keuangan.php?action=tambah_biaya")
    fun saveBiaya(
        @Field("store_name") storeName: String,
        @Field("id") id: String,
        @Field("nama") nama: String,
        @Field("jumlah") jumlah: Long,
        @Field("tanggal") tanggal: String,
        @Field("kategori") kategori: String,
        @Field("metode_pembayaran") metodePembayaran: String,
        @Field("gambar") gambar: String
    ): Call<BiayaResponse>

    @FormUrlEncoded
    @POST("api_keuangan.php?action=hapus_biaya")
    fun deleteBiaya(
        @Field("id") id: String
    ): Call<SaveResponse>

    /**
     * Sends no store name or other parameter, so the request is the same from every caller.
     */
    @GET("api_laporan.php")
    fun getLaporanKeuangan(
    ): Call<LaporanResponse>

    @FormUrlEncoded
    @POST("request_qris.php")
    fun requestQris(
        @Field("store_name") storeName: String,
        @Field("paket") paket: String
    ): Call<QrisResponse>

    companion object {
        // Connecting gives up after 5 s and each read or write after 10 s, while callTimeout caps
        // the whole call, retries included, at 15 s.
        private val okHttpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .callTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }

        // Lenient Gson tolerates some malformed JSON from the server. Retrofit rejects a base URL
        // that does not end in a slash, so an override through ApiConfig must keep the trailing
        // slash.
        private val retrofit: Retrofit by lazy {
            val gson = GsonBuilder()
                .setLenient()
                .create()
            Retrofit.Builder()
                .baseUrl(ApiConfig.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }

        // Kotlin's lazy is synchronized by default, so concurrent first callers still get a single
        // service instance.
        private val service: ApiService by lazy {
            retrofit.create(ApiService::class.java)
        }

        fun create(): ApiService {
            return service
        }
    }
}
