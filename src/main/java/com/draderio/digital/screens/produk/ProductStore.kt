/*
 * Fetches the product list for the store named in StorePreferences through ApiService and keeps it
 * in one process-wide list. It also sends product saves, with an optional image as a multipart
 * part, and deletes. load makes at most three requests with growing delays posted to the main
 * looper. It replaces the list only on a "success" reply and calls onComplete exactly once on
 * every path. Save and delete report their result through onComplete(Boolean) and a Toast, and
 * they leave the in-memory list unchanged.
 */
package com.draderio.digital.screens.produk

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.draderio.digital.ApiService
import com.draderio.digital.Product
import com.draderio.digital.ProductResponse
import com.draderio.digital.SaveResponse
import com.draderio.digital.StorePreferences
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream

object ProductStore {
    private val _products = mutableListOf<Product>()
    /**
     * Exposes the backing list itself, so a held reference sees the contents replaced by later
     * successful loads.
     */
    val products: List<Product>
        get() = _products

    fun load(context: Context, onComplete: () -> Unit = {}) {
        val currentStore = StorePreferences.getStoreName(context)
        // With no store name, no request is made, the list stays as it is, and onComplete runs at
        // once.
        if (currentStore.isBlank()) {
            onComplete()
            return
        }

        loadAttempt(currentStore, onComplete, context, attemptNumber = 1)
    }

    /**
     * attemptNumber starts at 1. A failed attempt below 3 schedules the next after 600 ms times
     * its number, which is 600 ms after the first and 1200 ms after the second. A third failure
     * ends with a Toast. The context is held across these delays.
     */
    private fun loadAttempt(currentStore: String, onComplete: () -> Unit, context: Context, attemptNumber: Int) {
        val apiService = ApiService.create()
        apiService.getProduk(currentStore).enqueue(object : Callback<ProductResponse> {
            override fun onResponse(call: Call<ProductResponse>, response: Response<ProductResponse>) {
                // A 2xx reply whose body status is not "success" counts as a failure and is
                // retried like a network error.
                if (response.isSuccessful && response.body()?.status == "success") {
                    // The list is cleared before the data null check, so a success reply without
                    // data empties it.
                    _products.clear()
                    response.body()?.data?.let { _products.addAll(it) }
                    onComplete()
                } else {
                    // Jika respons gagal atau status bukan "success", coba ulang
                    if (attemptNumber < 3) {
                        // Ulangi muat data produk dengan jeda 600ms x nomor percobaan
                        Handler(Looper.getMainLooper()).postDelayed({
                            loadAttempt(currentStore, onComplete, context, attemptNumber + 1)
                        }, 600L * attemptNumber)
                    } else {
                        // Setelah 3x percobaan tetap gagal, barulah tampilkan error ke kasir
                        Toast.makeText(context, "Gagal memuat data produk. Periksa koneksi internet.", Toast.LENGTH_SHORT).show()
                        // On the last failed reply the previous list is kept, and onComplete still
                        // runs.
                        onComplete()
                    }
                }
            }

            override fun onFailure(call: Call<ProductResponse>, t: Throwable) {
                // Jika koneksi gagal, ulangi secara otomatis
                if (attemptNumber < 3) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        loadAttempt(currentStore, onComplete, context, attemptNumber + 1)
                    }, 600L * attemptNumber)
                } else {
                    // Setelah 3x gagal, data produk terakhir (products) tetap dipakai
                    Toast.makeText(context, "Gagal terhubung ke server. Data produk terakhir tetap digunakan.", Toast.LENGTH_SHORT).show()
                    onComplete()
                }
            }
        })
    }

    fun saveToApi(context: Context, product: Product, imageUriStr: String?, onComplete: (Boolean) -> Unit) {
        val currentStore = StorePreferences.getStoreName(context)
        
        // Every field goes as a text/plain part. Numbers are sent as their toString form.
        val storeNameBody = currentStore.toRequestBody("text/plain".toMediaTypeOrNull())
        val idBody = product.id.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val nameBody = product.name.toRequestBody("text/plain".toMediaTypeOrNull())
        val catBody = product.category.toRequestBody("text/plain".toMediaTypeOrNull())
        val unitBody = product.unit.toRequestBody("text/plain".toMediaTypeOrNull())
        val skuBody = product.sku.toRequestBody("text/plain".toMediaTypeOrNull())
        val barBody = product.barcode.toRequestBody("text/plain".toMediaTypeOrNull())
        val costBody = product.costPrice.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val sellBody = product.sellPrice.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val stockBody = product.stock.toString().toRequestBody("text/plain".toMediaTypeOrNull())

        // imagePart stays null when no URI is given or when copying throws, and the request is
        // then sent without an image.
        var imagePart: MultipartBody.Part? = null
        if (!imageUriStr.isNullOrBlank()) {
            val uri = Uri.parse(imageUriStr)
            try {
                val inputStream = context.contentResolver.openInputStream(uri)
                // The content URI is copied into a cache file named with the current time, so it
                // can be sent through File.asRequestBody.
                val file = File(context.cacheDir, "prod_img_${System.currentTimeMillis()}.jpg")
                // If openInputStream returns null, copyTo is skipped and the empty file is still
                // attached.
                inputStream.use { input -> FileOutputStream(file).use { out -> input?.copyTo(out) } }

                val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                imagePart = MultipartBody.Part.createFormData("image", file.name, requestFile)
            } catch (e: Exception) { }
        }

        ApiService.create().saveProdukWithImage(
            storeNameBody, idBody, nameBody, catBody, unitBody, skuBody, barBody, costBody, sellBody, stockBody, imagePart
        ).enqueue(object : Callback<SaveResponse> {
            override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
                // Success needs both a 2xx code and body status "success". Anything else reports
                // false.
                if (response.isSuccessful && response.body()?.status == "success") {
                    Toast.makeText(context, "Produk berhasil disimpan!", Toast.LENGTH_SHORT).show()
                    onComplete(true)
                } else {
                    Toast.makeText(context, "Gagal menyimpan produk", Toast.LENGTH_SHORT).show()
                    onComplete(false)
                }
            }

            override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
                Toast.makeText(context, "Koneksi Error: ${t.message}", Toast.LENGTH_SHORT).show()
                onComplete(false)
            }
        })
    }

    fun deleteFromApi(context: Context, productId: Long, onComplete: (Boolean) -> Unit) {
        // The product is deleted by id alone, and no store name is sent.
        ApiService.create().deleteProduk(productId).enqueue(object : Callback<SaveResponse> {
            override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
                if (response.isSuccessful && response.body()?.status == "success") {
                    Toast.makeText(context, "Produk berhasil dihapus!", Toast.LENGTH_SHORT).show()
                    onComplete(true)
                } else {
                    Toast.makeText(context, "Gagal menghapus produk", Toast.LENGTH_SHORT).show()
                    onComplete(false)
                }
            }

            // A null t.message appears as the text "null" in the Toast.
            override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
                Toast.makeText(context, "Koneksi Error: ${t.message}", Toast.LENGTH_SHORT).show()
                onComplete(false)
            }
        })
    }
}
