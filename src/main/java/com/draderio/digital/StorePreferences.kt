/*
 * Keeps one store's profile (name, tagline, address, logo and background URIs) in a private
 * preferences file and syncs it with the server through Retrofit calls made with the stored name
 * as the username. Logo and background keys are suffixed with the current store name, so whatever
 * changes that name also changes which images are read. Fetching overwrites the local tagline,
 * address and receipt footer with the server's values. Saving sends text fields, the footer and an
 * optional logo as multipart, and copies values into preferences only after the server reports
 * success.
 */
package com.draderio.digital

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.widget.Toast
import androidx.core.content.edit
import com.draderio.digital.screens.lainnya.AppSettingsStore
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream

object StorePreferences {
    private const val PREF_NAME = "draderio_store"
    private const val KEY_STORE_NAME = "store_name"
    private const val KEY_TAGLINE = "Tagline"
    private const val KEY_ADDRESS = "address"
    private const val KEY_LOGO_URI = "logo_uri"
    /**
     * The logo and background keys get "_" plus the current store name appended, e.g. the default
     * name gives "logo_uri_Toko Saya", so each store name has its own pair of image entries.
     */
    private const val KEY_BACKGROUND_URI = "background_uri"

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Falls back to "Toko Saya" when nothing is stored; every API call in this object also uses
     * this value as the username.
     */
    fun getStoreName(context: Context): String =
        preferences(context).getString(KEY_STORE_NAME, "Toko Saya") ?: "Toko Saya"

    fun setStoreName(context: Context, value: String) {
        preferences(context).edit { putString(KEY_STORE_NAME, value) }
    }

    fun getTagline(context: Context): String =
        preferences(context).getString(KEY_TAGLINE, "Tagline") ?: "Tagline"

    fun setTagline(context: Context, value: String) {
        preferences(context).edit { putString(KEY_TAGLINE, value) }
    }

    fun getAddress(context: Context): String =
        preferences(context).getString(KEY_ADDRESS, "") ?: ""

    fun setAddress(context: Context, value: String) {
        preferences(context).edit { putString(KEY_ADDRESS, value) }
    }

    fun getLogoUri(context: Context): String? {
        // Reading the name first means a renamed store finds no logo until one is saved under the
        // new name.
        val store = getStoreName(context)
        return preferences(context).getString("${KEY_LOGO_URI}_$store", null)
    }

    fun setLogoUri(context: Context, value: String) {
        val store = getStoreName(context)
        preferences(context).edit { putString("${KEY_LOGO_URI}_$store", value) }
    }

    fun getBackgroundUri(context: Context): String? {
        val store = getStoreName(context)
        return preferences(context).getString("${KEY_BACKGROUND_URI}_$store", null)
    }

    fun setBackgroundUri(context: Context, value: String) {
        val store = getStoreName(context)
        preferences(context).edit { putString("${KEY_BACKGROUND_URI}_$store", value) }
    }

    /**
     * Removes only the entry for the current store name; entries stored under other names stay.
     */
    fun clearBackground(context: Context) {
        val store = getStoreName(context)
        preferences(context).edit {
            remove("${KEY_BACKGROUND_URI}_$store")
        }
    }

    /**
     * onResult runs only for a successful response with non-null data; errors and network
     * failures never call it. The phone's copy of tagline, address and footer follows the
     * server's, so later saves send them back unchanged.
     */
    fun fetchStoreFromApi(context: Context, onResult: (String, String, String, String?) -> Unit) {
        val username = getStoreName(context)
        val apiService = ApiService.create()
        val call = apiService.getToko(username)

        call.enqueue(object : Callback<StoreResponse> {
            override fun onResponse(call: Call<StoreResponse>, response: Response<StoreResponse>) {
                if (response.isSuccessful) {
                    val storeData = response.body()?.data
                    if (storeData != null) {
                        // Preferences are written before onResult runs, so code inside the
                        // callback already reads the server values; a null tagline or address is
                        // stored as an empty string.
                        setTagline(context, storeData.tagline ?: "")
                        setAddress(context, storeData.alamat ?: "")
                        // A null or blank server footer leaves the locally kept footer as it was.
                        storeData.receipt_footer?.takeIf { it.isNotBlank() }?.let { AppSettingsStore.setReceiptFooter(context, it) }
                        onResult(
                            storeData.nama_toko, 
                            storeData.tagline ?: "", 
                            storeData.alamat ?: "",
                            storeData.logo_url // Kembalikan URL logonya!
                        )
                    }
                }
            }

            override fun onFailure(call: Call<StoreResponse>, t: Throwable) {
                // Biarkan diam jika gagal
            }
        })
    }

    /**
     * Same request and success-only behaviour as the four-argument version; the logo URL is
     * dropped.
     */
    fun fetchStoreFromApi(context: Context, onResult: (String, String, String) -> Unit) {
        fetchStoreFromApi(context) { name, tagline, address, _ ->
            onResult(name, tagline, address)
        }
    }

    fun deleteBiaya(context: Context, id: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        ApiService.create().deleteBiaya(id).enqueue(object : Callback<SaveResponse> {
            override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
                // Success needs both an HTTP 2xx and body status "success"; a 2xx with any other
                // status goes to onError with the server message or the fallback text.
                if (response.isSuccessful && response.body()?.status == "success") onSuccess()
                else onError(response.body()?.message ?: "Gagal menghapus biaya")
            }

            override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
                onError("Koneksi Gagal: ${t.message}")
            }
        })
    }

    // Fungsi kirim data toko ke server (termasuk logo)
    fun saveStoreToApi(context: Context, name: String, tagline: String, address: String, logoUri: Uri?, onComplete: (Boolean) -> Unit) {
        // The stored name, not the new name, is sent as username, so the server finds the store by
        // its current name even while it is being renamed.
        val username = getStoreName(context)
        
        // 1. Bungkus data teks
        val bodyUsername = username.toRequestBody("text/plain".toMediaTypeOrNull())
        val bodyNamaToko = name.toRequestBody("text/plain".toMediaTypeOrNull())
        val bodyTagline = tagline.toRequestBody("text/plain".toMediaTypeOrNull())
        val bodyAlamat = address.toRequestBody("text/plain".toMediaTypeOrNull())
        // The footer is the one Pengaturan Aplikasi keeps for this store.
        val currentFooter = AppSettingsStore.getReceiptFooter(context)
        // The footer goes out as kept locally, so a save never changes it on the server.
        val bodyFooter = currentFooter.toRequestBody("text/plain".toMediaTypeOrNull())

        // 2. Bungkus File Logo (Jika ada)
        var logoPart: MultipartBody.Part? = null
        if (logoUri != null) {
            // Any failure while opening or copying the image is swallowed, logoPart stays null,
            // and the save still goes ahead without a logo.
            try {
                val inputStream = context.contentResolver.openFileDescriptor(logoUri, "r", null)?.let { 
                    ParcelFileDescriptor.AutoCloseInputStream(it) 
                }
                if (inputStream != null) {
                    // The file name depends only on username, so repeated uploads for one store
                    // overwrite the same cache file.
                    val file = File(context.cacheDir, "uploaded_logo_${username}.png")
                    inputStream.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
                    
                    val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                    logoPart = MultipartBody.Part.createFormData("logo", file.name, requestFile)
                }
            } catch (e: Exception) {}
        }

        // 3. Tembak ke API
        val apiService = ApiService.create()
        val call = apiService.saveTokoWithLogo(bodyUsername, bodyNamaToko, bodyTagline, bodyAlamat, bodyFooter, logoPart)

        call.enqueue(object : Callback<SaveResponse> {
            override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
                if (response.isSuccessful && response.body()?.status == "success") {
                    
                    // 4. Sinkronkan juga di HP lokal
                    setStoreName(context, name)
                    setTagline(context, tagline)
                    setAddress(context, address)
                    // setStoreName has already run, so the logo is stored under the new name's
                    // key: renaming "Toko Saya" to "Toko B" writes "logo_uri_Toko B", and the
                    // background saved under "Toko Saya" is no longer read.
                    if (logoUri != null && logoPart != null) {
                        setLogoUri(context, logoUri.toString())
                    }

                    Toast.makeText(context, "Berhasil simpan toko & logo ke Server!", Toast.LENGTH_SHORT).show()
                    onComplete(true) // Laporkan sukses
                } else {
                    Toast.makeText(context, "Gagal menyimpan ke Server", Toast.LENGTH_SHORT).show()
                    onComplete(false) // Laporkan gagal
                }
            }

            // Together with the two branches above, onComplete is called exactly once for each
            // save.
            override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
                Toast.makeText(context, "Koneksi Gagal: ${t.message}", Toast.LENGTH_SHORT).show()
                onComplete(false) // Laporkan gagal
            }
        })
    }
}
