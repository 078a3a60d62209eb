package com.draderio.digital

interface ApiService {
    @retrofit2.http.GET("get_toko.php")
    fun getToko(
        @retrofit2.http.Query("store_name") storeName: String? = null
    ): retrofit2.Call<StoreResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_login.php")
    fun login(
        @retrofit2.http.Field("store_name") storeName: String,
        @retrofit2.http.Field("name") name: String,
        @retrofit2.http.Field("password") password: String
    ): retrofit2.Call<LoginResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_register.php")
    fun register(
        @retrofit2.http.Field("store_name") storeName: String,
        @retrofit2.http.Field("email") email: String,
        @retrofit2.http.Field("whatsapp") whatsapp: String,
        @retrofit2.http.Field("name") name: String,
        @retrofit2.http.Field("password") password: String
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_forgot_password.php")
    fun forgotPassword(
        @retrofit2.http.Field("email") email: String,
        @retrofit2.http.Field("action") action: String = "send_otp"
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_forgot_password.php")
    fun verifyAndResetPassword(
        @retrofit2.http.Field("email") email: String,
        @retrofit2.http.Field("otp") otp: String,
        @retrofit2.http.Field("new_password") newPassword: String,
        @retrofit2.http.Field("action") action: String = "verify_and_reset"
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.Multipart
    @retrofit2.http.POST("save_toko.php")
    fun saveTokoWithLogo(
        @retrofit2.http.Part("store_name") storeName: okhttp3.RequestBody,
        @retrofit2.http.Part("nama_toko") namaToko: okhttp3.RequestBody,
        @retrofit2.http.Part("tagline") tagline: okhttp3.RequestBody,
        @retrofit2.http.Part("alamat") alamat: okhttp3.RequestBody,
        @retrofit2.http.Part("receipt_footer") receiptFooter: okhttp3.RequestBody,
        @retrofit2.http.Part logo: okhttp3.MultipartBody.Part?
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.GET("get_produk.php")
    fun getProduk(
        @retrofit2.http.Query("store_name") storeName: String? = null
    ): retrofit2.Call<ProductResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("delete_produk.php")
    fun deleteProduk(
        @retrofit2.http.Field("id") id: Long
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.Multipart
    @retrofit2.http.POST("save_produk.php")
    fun saveProdukWithImage(
        @retrofit2.http.Part("store_name") storeName: okhttp3.RequestBody,
        @retrofit2.http.Part("id") id: okhttp3.RequestBody,
        @retrofit2.http.Part("name") name: okhttp3.RequestBody,
        @retrofit2.http.Part("category") category: okhttp3.RequestBody,
        @retrofit2.http.Part("unit") unit: okhttp3.RequestBody,
        @retrofit2.http.Part("sku") sku: okhttp3.RequestBody,
        @retrofit2.http.Part("barcode") barcode: okhttp3.RequestBody,
        @retrofit2.http.Part("costPrice") costPrice: okhttp3.RequestBody,
        @retrofit2.http.Part("sellPrice") sellPrice: okhttp3.RequestBody,
        @retrofit2.http.Part("stock") stock: okhttp3.RequestBody,
        @retrofit2.http.Part image: okhttp3.MultipartBody.Part?
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.GET("api_pegawai.php")
    fun getPegawai(
        @retrofit2.http.Query("store_name") storeName: String
    ): retrofit2.Call<PegawaiResponse>
    
    @retrofit2.http.GET("get_transaksi.php")
    fun getTransaksi(
        @retrofit2.http.Query("store_name") storeName: String? = null,
        @retrofit2.http.Query("start_date") startDate: String? = null,
        @retrofit2.http.Query("end_date") endDate: String? = null,
        @retrofit2.http.Query("cashier_name") cashierName: String? = null
    ): retrofit2.Call<com.draderio.digital.screens.transaksi.TransactionResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("delete_transaksi.php")
    fun deleteTransaksi(
        @retrofit2.http.Field("id") id: Long
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("cancel_transaksi.php")
    fun cancelTransaksi(
        @retrofit2.http.Field("id") id: Long
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("restore_transaksi.php")
    fun restoreTransaksi(
        @retrofit2.http.Field("id") id: Long
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("save_transaksi.php")
    fun saveTransaksi(
        @retrofit2.http.Field("store_name") storeName: String,
        @retrofit2.http.Field("invoice") invoice: String,
        @retrofit2.http.Field("created_at") createdAt: Long,
        @retrofit2.http.Field("cashier_name") cashierName: String,
        @retrofit2.http.Field("subtotal") subtotal: Long,
        @retrofit2.http.Field("discount") discount: Long,
        @retrofit2.http.Field("tax") tax: Long,
        @retrofit2.http.Field("total") total: Long,
        @retrofit2.http.Field("paid_amount") paidAmount: Long,
        @retrofit2.http.Field("kembalian") kembalian: Long,
        @retrofit2.http.Field("payment_method") paymentMethod: String,
        @retrofit2.http.Field("note") note: String,
        @retrofit2.http.Field("items") itemsJson: String
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.GET("api_keuangan.php")
    fun getPendapatan(
        @retrofit2.http.Query("action") action: String = "get_pendapatan",
        @retrofit2.http.Query("store_name") storeName: String? = null
    ): retrofit2.Call<PendapatanResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_keuangan.php?action=tambah_pendapatan")
    fun savePendapatan(
        @retrofit2.http.Field("store_name") storeName: String,
        @retrofit2.http.Field("id") id: String,
        @retrofit2.http.Field("keterangan") keterangan: String,
        @retrofit2.http.Field("jumlah") jumlah: Long,
        @retrofit2.http.Field("tanggal") tanggal: String
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_keuangan.php?action=hapus_pendapatan")
    fun deletePendapatan(
        @retrofit2.http.Field("id") id: String
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.GET("api_keuangan.php")
    fun getPengeluaran(
        @retrofit2.http.Query("action") action: String = "get_pengeluaran",
        @retrofit2.http.Query("store_name") storeName: String? = null
    ): retrofit2.Call<com.draderio.digital.screens.pengeluaran.PengeluaranResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_keuangan.php?action=tambah_pengeluaran")
    fun savePengeluaran(
        @retrofit2.http.Field("store_name") storeName: String,
        @retrofit2.http.Field("id") id: String,
        @retrofit2.http.Field("keterangan") keterangan: String,
        @retrofit2.http.Field("kategori") kategori: String,
        @retrofit2.http.Field("jumlah") jumlah: Long,
        @retrofit2.http.Field("tanggal") tanggal: String
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_keuangan.php?action=hapus_pengeluaran")
    fun deletePengeluaran(
        @retrofit2.http.Field("id") id: String
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.GET("api_keuangan.php")
    fun getBiaya(
        @retrofit2.http.Query("action") action: String = "get_biaya",
        @retrofit2.http.Query("store_name") storeName: String? = null
    ): retrofit2.Call<com.draderio.digital.screens.biaya.BiayaResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_keuangan.php?action=tambah_biaya")
    fun saveBiaya(
        @retrofit2.http.Field("store_name") storeName: String,
        @retrofit2.http.Field("id") id: String,
        @retrofit2.http.Field("nama") nama: String,
        @retrofit2.http.Field("jumlah") jumlah: Long,
        @retrofit2.http.Field("tanggal") tanggal: String,
        @retrofit2.http.Field("kategori") kategori: String,
        @retrofit2.http.Field("metode_pembayaran") metodePembayaran: String,
        @retrofit2.http.Field("gambar") gambar: String
    ): retrofit2.Call<com.draderio.digital.screens.biaya.BiayaResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api_keuangan.php?action=hapus_biaya")
    fun deleteBiaya(
        @retrofit2.http.Field("id") id: String
    ): retrofit2.Call<SaveResponse>

    @retrofit2.http.GET("api_laporan.php")
    fun getLaporanKeuangan(
    ): retrofit2.Call<LaporanResponse>

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("request_qris.php")
    fun requestQris(
        @retrofit2.http.Field("store_name") storeName: String,
        @retrofit2.http.Field("paket") paket: String
    ): retrofit2.Call<QrisResponse>

    companion object {
        private val okHttpClient: okhttp3.OkHttpClient by lazy {
            okhttp3.OkHttpClient.Builder()
                .connectTimeout(5, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                .callTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }

        private val retrofit: retrofit2.Retrofit by lazy {
            val gson = com.google.gson.GsonBuilder()
                .setLenient()
                .create()
            retrofit2.Retrofit.Builder()
                .baseUrl(ApiConfig.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .build()
        }

        private val service: ApiService by lazy {
            retrofit.create(ApiService::class.java)
        }

        fun create(): ApiService {
            return service
        }
    }
}
