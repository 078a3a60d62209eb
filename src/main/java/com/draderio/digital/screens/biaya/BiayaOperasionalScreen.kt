/*
 * Shows a store's operational expense records and lets the user add, edit and delete them, backed
 * by the ApiService getBiaya/saveBiaya calls and StorePreferences.deleteBiaya. The screen keeps
 * all of its state in remembered Compose variables: the loaded list, loading and saving flags, and
 * one set of input fields shared by the add and edit dialog. Loading starts once when the screen
 * enters composition and runs again after every successful save or delete. Tapping a card or the
 * add button fills the inputs and opens the dialog. Saving validates the fields, sends them as one
 * call and closes the dialog only on a success status.
 */
package com.draderio.digital.screens.biaya

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.ApiService
import com.draderio.digital.GlobalAppConfig
import com.draderio.digital.StorePreferences
import java.io.ByteArrayOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shared internal colours, used here for headers, amounts and delete icons and visible to other
 * code in the module.
 */
internal val PrimaryBlue = Color(0xFF3157A5)
internal val TextRed = Color(0xFFB54B4B)
internal val TextGreen = Color(0xFF28704D)
/**
 * An alias of TextGreen, so both names always hold the same colour.
 */
internal val GreenIcon = TextGreen

/**
 * Groups digits with the Indonesian locale's separator, so 1500000 becomes "1.500.000"; the same
 * text is parsed back by stripping dots and commas before saving.
 */
internal fun rupiah(value: Long): String =
    NumberFormat.getNumberInstance(Locale.Builder().setLanguage("id").setRegion("ID").build()).format(value)

/**
 * Extension form of rupiah that formats the receiver in the same way.
 */
internal fun Long.toMoneyStr(): String = rupiah(this)

/**
 * Returns null, rather than throwing, when the text is not valid Base64 (the exception is caught)
 * or when BitmapFactory cannot decode the bytes into an image.
 */
internal fun String.base64ToBitmap(): Bitmap? = try {
    val bytes = Base64.decode(this, Base64.DEFAULT)
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
} catch (e: Exception) { null }

// Receipt thumbnail of a list row; nothing shows when the text does not decode to an image.
@Composable
internal fun GetListImage(b64: String) {
    // The decode is remembered per string, so it runs again only when b64 changes; a null result
    // returns early and draws nothing.
    val bitmap = remember(b64) { b64.base64ToBitmap() } ?: return
    Image(bitmap = bitmap.asImageBitmap(), contentDescription = "Nota", modifier = Modifier.fillMaxWidth().height(120.dp))
}

/**
 * Uses the same yyyy-MM-dd shape that the date picker writes back, so a new entry and a picked
 * date have one format.
 */
private fun todayDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

/**
 * Root composable of the expense screen; onBack is called only when the round back button in the
 * header is tapped.
 */
@Composable
fun BiayaOperasionalScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The theme and language are matched against exact stored strings, and any other value falls
    // back to the light theme and Indonesian text.
    val isDark = GlobalAppConfig.getTheme(context) == "Gelap (Dark)"
    val isEn = GlobalAppConfig.getLanguage(context) == "English"
    val bg = if (isDark) Color(0xFF12141C) else Color(0xFFF7F8FC)
    val card = if (isDark) Color(0xFF1E222D) else Color.White
    val textDark = if (isDark) Color(0xFFF7F8FC) else Color(0xFF202331)
    val muted = if (isDark) Color(0xFFB0B4C3) else Color(0xFF737784)
    val border = if (isDark) Color(0xFF2A2E3D) else Color(0xFFE2E8F0)

    // Replaced as a whole by loadData on a success response, never changed item by item.
    var listBiaya by remember { mutableStateOf(listOf<BiayaModel>()) }
    var isLoading by remember { mutableStateOf(true) }
    var isSaving by remember { mutableStateOf(false) }

    // Popup CRUD Biaya
    var showDialog by remember { mutableStateOf(false) }
    // Null means the dialog is adding a new entry; a non-null value selects the edit title and is
    // sent as the entry id on save.
    var editingBiayaId by remember { mutableStateOf<String?>(null) }

    // Holds the grouped display text, for example "15.000", not a number; the confirm handler
    // turns it back into a Long.
    var inputJumlah by remember { mutableStateOf("") }
    var inputNama by remember { mutableStateOf("") }
    var inputKategori by remember { mutableStateOf("Operasional") }
    var inputTanggal by remember { mutableStateOf(todayDate()) }
    var inputMetode by remember { mutableStateOf("Tunai") }

    // An empty string means no receipt image; whatever this holds is sent unchanged with the save
    // call.
    var inputGambarBase64 by remember { mutableStateOf("") }
    var metodeExpanded by remember { mutableStateOf(false) }
    val metodeList = listOf("Tunai", "Transfer Bank", "QRIS", "E-Wallet", "Kartu Kredit/Debit")

    // Kept apart from the Base64 text so the dialog can show the picked or stored image without
    // decoding on every recomposition.
    var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // Rendered only inside the dialog, below the form fields; null hides the error line.
    var message by remember { mutableStateOf<String?>(null) }

    // Created again on each recomposition with the current time, so the date picker always opens
    // on today, not on inputTanggal.
    val calendar = Calendar.getInstance()

    // ===== Image Picker Launcher =====
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // Any exception while opening or decoding the picked content ends up in the catch
            // below, which sets an error message.
            try {
                val inputStream = context.contentResolver.openInputStream(uri)
                // decodeStream returns null for content that is not an image, and that case falls
                // through without a message or a change to the current image.
                val originalBitmap = BitmapFactory.decodeStream(inputStream)
                inputStream?.close()

                if (originalBitmap != null) {
                    // Caps the longer side at 800 px and keeps the aspect ratio; a smaller picture
                    // is enlarged to the same size.
                    val maxDimension = 800
                    val width = originalBitmap.width
                    val height = originalBitmap.height
                    val ratio = width.toFloat() / height.toFloat()
                    val finalWidth: Int
                    val finalHeight: Int
                    // Landscape 4000x3000 gives a ratio of about 1.333 and becomes 800x600;
                    // portrait 3000x4000 gives 0.75 and becomes 600x800; a square picture takes
                    // the else branch and becomes 800x800.
                    if (width > height) {
                        finalWidth = maxDimension
                        finalHeight = (maxDimension / ratio).toInt()
                    } else {
                        finalHeight = maxDimension
                        finalWidth = (maxDimension * ratio).toInt()
                    }
                    val scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, finalWidth, finalHeight, true)

                    val outputStream = ByteArrayOutputStream()
                    // JPEG at quality 70 is what sets the final byte count that the size check
                    // tests.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
                    val imageBytes = outputStream.toByteArray()

                    // The 2 MiB limit (2097152 bytes) applies to the compressed JPEG, not to the
                    // picked file, and a rejected image keeps the previous preview and Base64.
                    if (imageBytes.size > 2 * 1024 * 1024) {
                        message = if (isEn) "Image size too large." else "Ukuran gambar terlalu besar."
                    } else {
                        previewBitmap = scaledBitmap
                        // NO_WRAP leaves no line breaks in the text; the DEFAULT flag used when
                        // decoding still accepts it.
                        inputGambarBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP)
                        message = null
                    }
                }
            } catch (e: Exception) {
                // On failure the previous preview and Base64 are kept and only the message
                // changes.
                message = if (isEn) "Failed to process image." else "Gagal memproses gambar."
            }
        }
    }

    // Retrofit calls these callbacks on the Android main thread, so they can write Compose state
    // directly. A response that is not successful, or whose status is not "success", leaves the
    // old list in place without any message, while a network failure shows a toast.
    fun loadData() {
        isLoading = true
        val sName = StorePreferences.getStoreName(context)
        ApiService.create().getBiaya(storeName = sName).enqueue(object: Callback<BiayaResponse> {
            override fun onResponse(call: Call<BiayaResponse>, response: Response<BiayaResponse>) {
                if (response.isSuccessful && response.body()?.status == "success") {
                    listBiaya = response.body()?.data ?: listOf()
                }
                isLoading = false
            }
            override fun onFailure(call: Call<BiayaResponse>, t: Throwable) {
                isLoading = false
                Toast.makeText(context, if (isEn) "Connection failed." else "Koneksi gagal.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Keyed on Unit, so the first load runs once when the screen enters composition and not on
    // later recompositions.
    LaunchedEffect(Unit) { loadData() }

    // DatePickerDialog months start at zero, hence m + 1: month index 0 is written as "01" and the
    // result is a zero-padded yyyy-MM-dd string.
    fun showCustomDatePicker() {
        DatePickerDialog(context, { _, y, m, d ->
            inputTanggal = "%04d-%02d-%02d".format(y, m + 1, d)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    // Header row with back button, title and add button, then a list that fills the rest of the
    // screen.
    Column(modifier = Modifier.fillMaxSize().background(bg), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(44.dp).background(card, CircleShape).clickable { onBack() }, contentAlignment = Alignment.Center) {
                Text("‹", color = PrimaryBlue, fontSize = 34.sp, textAlign = TextAlign.Center)
            }
            Spacer(modifier = Modifier.size(12.dp))
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(if (isEn) "Operational Cost" else "Biaya Operasional", color = textDark, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(if (isEn) "Manage daily expenses" else "Kelola kas keluar harian", color = muted, fontSize = 13.sp)
            }
            // Resets every input to its default and clears editingBiayaId, so the dialog opens in
            // add mode with nothing left over from an earlier edit.
            Button(
                onClick = {
                    editingBiayaId = null
                    inputJumlah = ""; inputNama = ""; inputKategori = "Operasional"; inputTanggal = todayDate(); inputMetode = "Tunai"; inputGambarBase64 = ""; previewBitmap = null
                    message = null
                    showDialog = true
                },
                shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue), contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)
            ) { Text(text = if (isEn) "+ Add" else "+ Tambah", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        }

        // The title row is always item zero; below it comes exactly one of spinner, empty card or
        // expense cards.
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                Text(if (isEn) "Expense List" else "Daftar Biaya", color = textDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(6.dp))
            }

            // The spinner has priority, so an empty list is reported only after the load has
            // finished.
            if (isLoading) {
                item {
                    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = PrimaryBlue)
                    }
                }
            } else if (listBiaya.isEmpty()) {
                item {
                    Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = card)) {
                        Column(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(if (isEn) "No expense records found" else "Belum ada catatan biaya", color = textDark, fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.height(5.dp))
                            Text(if (isEn) "Tap + Add button above." else "Tekan tombol + Tambah di atas.", color = muted, fontSize = 13.sp)
                        }
                    }
                }
            } else {
                // Each card opens the dialog in edit mode with that record's values copied into
                // the shared inputs.
                items(listBiaya) { biaya ->
                    val resolvedId = biaya.id ?: ""
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable {
                            editingBiayaId = resolvedId
                            // The amount is shown with grouping, for example 250000 becomes
                            // "250.000", which the save handler strips back to digits.
                            inputJumlah = rupiah(biaya.jumlah)
                            inputNama = biaya.nama ?: ""
                            inputKategori = biaya.kategori ?: ""
                            inputTanggal = biaya.tanggal ?: ""
                            // Null fields become empty strings, except the payment method, which
                            // falls back to "Tunai" so the dropdown shows a known choice.
                            inputMetode = biaya.metodePembayaran ?: "Tunai"

                            val saved64 = biaya.gambar ?: ""
                            inputGambarBase64 = saved64
                            // Stored strings of 50 characters or fewer are treated as no image,
                            // and the same test decides the list thumbnail.
                            if (saved64.isNotEmpty() && saved64.length > 50) {
                                try {
                                    val bytes = Base64.decode(saved64, Base64.DEFAULT)
                                    previewBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                                } catch (e: Exception) { previewBitmap = null }
                            } else {
                                previewBitmap = null
                            }
                            message = null
                            showDialog = true
                        }, shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = card)
                    ) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                                    Text(text = biaya.nama ?: "-", color = textDark, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                                    Text(text = if (isEn) "Category: ${biaya.kategori ?: "-"}" else "Kategori: ${biaya.kategori ?: "-"}", color = muted, fontSize = 12.sp)
                                }

                                // The first ten characters are split on dashes, so "YYYY-MM-DD..."
                                // is shown as "DD/MM". A shorter string or one with a different
                                // shape is shown unchanged.
                                val d = biaya.tanggal ?: "-"
                                Text(
                                    text = if (d.length >= 10) {
                                        val p = d.substring(0, 10).split("-")
                                        if (p.size == 3) "${p[2]}/${p[1]}" else d
                                    } else d,
                                    color = muted, fontSize = 11.sp, fontWeight = FontWeight.Normal
                                )

                                Column(modifier = Modifier.padding(start = 8.dp), horizontalAlignment = Alignment.End) {
                                    Text("Rp ${rupiah(biaya.jumlah)}", color = TextRed, fontWeight = FontWeight.Bold, fontSize = 15.sp, maxLines = 1)
                                }
                            }

                            // Uses the same length test as the edit handler, so a card shows a
                            // thumbnail exactly when editing would show a preview.
                            val b64str = biaya.gambar ?: ""
                            if (b64str.isNotEmpty() && b64str.length > 50) {

                                GetListImage(b64 = b64str)
                            }

                            HorizontalDivider(thickness = 1.dp)

                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                                // Spaces are removed and the role is uppercased, so "admin" or
                                // "Super Visor" also match.
                                val role = GlobalAppConfig.getUserRole(context).replace(" ", "").uppercase().trim()
                                // Only these three normalized roles get the delete button; editing
                                // through a tap on the card is not limited by role.
                                val canManage = role == "ADMIN" || role == "MANAGER" || role == "SUPERVISOR"

                                if (canManage) {
                                    // Deletion runs at once with no confirmation; on success the
                                    // list is reloaded, and on error the message from
                                    // StorePreferences is stored.
                                    IconButton(onClick = { resolvedId?.let { id ->
                                        StorePreferences.deleteBiaya(context, id, onSuccess = {
                                            isLoading = true
                                            loadData()
                                            message = if(isEn) "Deleted successfully" else "Berhasil dihapus"
                                        }, onError = { customErrorMsg ->
                                            message = customErrorMsg
                                        })
                                    }}) {
                                        Icon(Icons.Outlined.Delete, contentDescription = null, tint = TextRed, modifier = Modifier.size(20.dp))
                                    }
                                    Spacer(modifier = Modifier.size(4.dp))
                                }
                                // This icon and label are only a hint, because the tap is handled
                                // by the clickable card around them.
                                Icon(Icons.Outlined.Edit, contentDescription = null, tint = PrimaryBlue, modifier = Modifier.size(18.dp))
                                Spacer(modifier = Modifier.size(4.dp))
                                Text(if (isEn) "Edit Detail" else "Edit Detail", color = PrimaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                            }
                        }
                    }
                }
            }
        }
    }

    // One dialog serves both add and edit; editingBiayaId decides its title and the id it saves
    // under.
    if (showDialog) {
        // Computed once per dialog composition and shared by the three text fields so they follow
        // the dark or light palette.
        val fieldColors = OutlinedTextFieldDefaults.colors(focusedTextColor = textDark, unfocusedTextColor = textDark, focusedContainerColor = if (isDark) Color(0xFF252D3D) else Color(0xFFF8FAFC), unfocusedContainerColor = if (isDark) Color(0xFF252D3D) else Color(0xFFF8FAFC), focusedBorderColor = PrimaryBlue, unfocusedBorderColor = border, focusedLabelColor = PrimaryBlue, unfocusedLabelColor = muted)

        // While isSaving is true, the dialog cannot be dismissed by an outside tap, the cancel
        // button or the confirm button. On confirm, dots, commas and any other non-digits are
        // stripped from the amount, so "1.500.000" becomes 1500000, and text that cannot be parsed
        // becomes 0. The description is checked first and the amount second, so only one error is
        // shown at a time.
        AlertDialog(
            onDismissRequest = { if (!isSaving) showDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        val rawClean = inputJumlah.replace(".", "").replace(",", "").filter { it.isDigit() }
                        val nominal = rawClean.toLongOrNull() ?: 0L
                        if (inputNama.isBlank()) {
                            message = if (isEn) "Expense description cannot be empty." else "Keterangan pengeluaran tidak boleh kosong."
                        } else if (nominal <= 0L) {
                            message = if (isEn) "Invalid nominal amount." else "Jumlah nominal tidak valid."
                        } else {
                            // Set before the request starts so the fields and buttons are disabled
                            // until one of the callbacks clears it.
                            isSaving = true
                            val storeName = StorePreferences.getStoreName(context)
                            // An edit keeps the record's id; a new entry uses the current epoch
                            // milliseconds as text for its id.
                            val entryId = editingBiayaId ?: System.currentTimeMillis().toString()
                            // Arguments are passed by position, so their order here must match the
                            // parameter order of saveBiaya.
                            ApiService.create().saveBiaya(storeName, entryId, inputNama, nominal, inputTanggal, inputKategori, inputMetode, inputGambarBase64).enqueue(object : Callback<BiayaResponse> {
                                override fun onResponse(call: Call<BiayaResponse>, response: Response<BiayaResponse>) {
                                    isSaving = false
                                    // On success the dialog closes and the list is reloaded from
                                    // the server, not updated locally.
                                    if (response.isSuccessful && response.body()?.status == "success") {
                                        showDialog = false
                                        loadData()
                                    } else {
                                        // On failure the dialog stays open with the entered
                                        // values, so the user can try again.
                                        message = if (isEn) "Failed to save expense." else "Gagal menyimpan biaya."
                                    }
                                }
                                override fun onFailure(call: Call<BiayaResponse>, t: Throwable) {
                                    isSaving = false
                                    message = if (isEn) "Connection failed." else "Koneksi gagal."
                                }
                            })
                        }
                    },
                    enabled = !isSaving, shape = RoundedCornerShape(12.dp)
                ) {
                    // The spinner replaces the label while the request is running.
                    if (isSaving) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White) else Text(if (isEn) "Save" else "Simpan")
                }
            },
            dismissButton = { TextButton(onClick = { if (!isSaving) showDialog = false }, enabled = !isSaving) { Text(if (isEn) "Cancel" else "Batal", color = muted) } },
            title = { Text(text = if (editingBiayaId == null) { if (isEn) "Add Operational Cost" else "Tambah Biaya Operasional" } else { if (isEn) "Edit Operational Cost" else "Edit Biaya Operasional" }, color = textDark, fontWeight = FontWeight.Bold) },
            text = {
                Column(modifier = Modifier.fillMaxWidth().heightIn(max = 450.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                    // Each keystroke keeps only digits and formats them again, so typing 15000
                    // shows "15.000". More digits than a Long holds makes toLongOrNull return
                    // null, and the field then shows "0".
                    OutlinedTextField(value = inputJumlah, onValueChange = { raw -> val cl = raw.filter { it.isDigit() }; inputJumlah = if (cl.isNotBlank()) rupiah(cl.toLongOrNull() ?: 0L) else ""; message=null }, modifier = Modifier.fillMaxWidth(), enabled = !isSaving, label = { Text(if (isEn) "Nominal Amount (Rp)" else "Jumlah Nominal (Rp)") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, shape = RoundedCornerShape(12.dp), colors = fieldColors)
                    // Editing any field clears the current error message.
                    OutlinedTextField(value = inputNama, onValueChange = { inputNama = it; message=null }, modifier = Modifier.fillMaxWidth(), enabled = !isSaving, label = { Text(if (isEn) "Description / Expense Name" else "Keterangan / Nama Pengeluaran") }, singleLine = true, shape = RoundedCornerShape(12.dp), colors = fieldColors)
                    // The category is free text; Operasional is only the default for a new entry.
                    OutlinedTextField(value = inputKategori, onValueChange = { inputKategori = it; message=null }, modifier = Modifier.fillMaxWidth(), enabled = !isSaving, label = { Text(if (isEn) "Category" else "Kategori") }, singleLine = true, shape = RoundedCornerShape(12.dp), colors = fieldColors)
                    // Opens the platform date picker, which writes its choice into inputTanggal.
                    OutlinedButton(onClick = { showCustomDatePicker() }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), contentPadding = PaddingValues(12.dp)) {
                        Icon(Icons.Outlined.DateRange, contentDescription = null, modifier = Modifier.size(16.dp), tint = PrimaryBlue)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text((if (isEn) "Date: " else "Tanggal: ") + inputTanggal, color = textDark, fontSize = 13.sp)
                    }

                    // The Box anchors the dropdown under the method button.
                    Box(modifier = Modifier.fillMaxWidth()) {
                        OutlinedButton(onClick = { metodeExpanded = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), contentPadding = PaddingValues(14.dp)) {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Text((if (isEn) "Method: " else "Metode: ") + inputMetode, color = textDark, fontSize = 13.sp)
                                Icon(if (metodeExpanded) Icons.Outlined.KeyboardArrowUp else Icons.Outlined.KeyboardArrowDown, contentDescription = null, tint = muted)
                            }
                        }
                        DropdownMenu(expanded = metodeExpanded, onDismissRequest = { metodeExpanded = false }, modifier = Modifier.fillMaxWidth(0.8f)) {
                            // Selecting a method stores its label as it is written in metodeList
                            // and closes the menu.
                            metodeList.forEach { metode -> DropdownMenuItem(text = { Text(metode, fontSize = 13.sp) }, onClick = { inputMetode = metode; metodeExpanded = false }) }
                        }
                    }

                    // Receipt image section: a picker button and, once an image is set, a preview.
                    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                        Text(if (isEn) "Image / Receipt (Max 2MB):" else "Gambar / Nota (Maksimal 2MB):", color = muted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                        Spacer(modifier = Modifier.height(4.dp))
                        OutlinedButton(onClick = { imagePickerLauncher.launch("image/*") }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                            Icon(Icons.Outlined.Image, contentDescription = null, modifier = Modifier.size(16.dp), tint = PrimaryBlue)
                            Spacer(modifier = Modifier.width(8.dp))
                            // The button label changes once an image is set, whether it was picked
                            // now or loaded from the record.
                            Text(if (previewBitmap != null) { if (isEn) "Change Receipt Image" else "Ganti Gambar Nota" } else { if (isEn) "Select Receipt Image" else "Pilih Gambar Nota" }, fontSize = 12.sp)
                        }

                        if (previewBitmap != null) {
                            Spacer(modifier = Modifier.height(6.dp))
                            Box(modifier = Modifier.fillMaxWidth().height(140.dp).background(Color(0xFFE5E7EB), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                                // The non-null assertion reads the state that the condition above
                                // has just checked.
                                Image(bitmap = previewBitmap!!.asImageBitmap(), contentDescription = "Preview Nota", modifier = Modifier.fillMaxSize())
                            }
                        }
                    }

                    // Validation, image and save errors all appear in this single line below the
                    // form.
                    if (message != null) Text(message ?: "", color = TextRed, fontSize = 12.sp)
                }
            },
            containerColor = card, titleContentColor = textDark, textContentColor = muted
        )
    }
}
