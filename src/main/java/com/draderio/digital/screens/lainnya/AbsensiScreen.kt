/*
 * Shows and records staff attendance through AbsensiApi, with a different view by role: Owner and
 * Admin get the list for a chosen date, and everyone else gets their own record for today.
 * loadData fills the isLoading, allRecords and record holders from the server. It runs at first
 * composition and again whenever filterDate changes. A check-in or check-out first asks for camera
 * and location permission, then takes a camera preview photo, and the photo's callback sends the
 * action, name, role, last known location and the JPEG as Base64. The upload and delete callbacks
 * are handed the same holders and arguments that loadData takes.
 */
package com.draderio.digital.screens.lainnya

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.draderio.digital.UserStore
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Stands for no attendance yet: with jamMasuk and jamKeluar both null, the own-record card offers
 * Check In.
 */
private val emptyRecord = AbsensiRecord(null, null, null, null, null, null, null, null, null, null)

/**
 * Owner and Admin get every record of filterDate; other roles get their own record of todayStr
 * (an empty record when they have none yet).
 */
internal fun loadData(
    currentRole: String?,
    currentName: String?,
    todayStr: String?,
    isLoading: MutableState<Boolean>,
    filterDate: MutableState<String>,
    allRecords: MutableState<List<AbsensiRecord>>,
    record: MutableState<AbsensiRecord>
) {
    // Set before the request, so the screen shows the spinner until one of the callbacks clears
    // it.
    isLoading.value = true
    val api = AbsensiApi.create()
    // Uses the same role test as isManager in AbsensiScreen, and a null role falls to the
    // own-record branch. The manager branch reads filterDate and ignores todayStr and currentName.
    if (currentRole == "Owner" || currentRole == "Admin") {
        api.getAllAbsensi(filterDate.value).enqueue(object : Callback<AbsensiListResponse> {
            override fun onResponse(call: Call<AbsensiListResponse>, response: Response<AbsensiListResponse>) {
                // Only a success status replaces the list. A failed answer or a network error
                // leaves the previous list in place.
                if (response.isSuccessful && response.body()?.status == "success") {
                    allRecords.value = response.body()?.data ?: emptyList()
                }
                isLoading.value = false
            }
            override fun onFailure(call: Call<AbsensiListResponse>, t: Throwable) { isLoading.value = false }
        })
    } else {
        // A missing name or date is sent as an empty string.
        api.getAbsensi(currentName ?: "", todayStr ?: "").enqueue(object : Callback<AbsensiResponse> {
            override fun onResponse(call: Call<AbsensiResponse>, response: Response<AbsensiResponse>) {
                // A successful reply with no data resets the card to emptyRecord, while an HTTP
                // error keeps the last record.
                if (response.isSuccessful) record.value = response.body()?.data ?: emptyRecord
                isLoading.value = false
            }
            override fun onFailure(call: Call<AbsensiResponse>, t: Throwable) { isLoading.value = false }
        })
    }
}

/**
 * Formats today's date unless another date is given. The date picker parses filterDate with this
 * same pattern.
 */
private fun dateStr(date: Date = Date()) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)

/**
 * runCatching turns a null or malformed Base64 string into null, and decodeByteArray returns null
 * when the bytes are not an image, so callers get only a bitmap that can be drawn.
 */
private fun b64Bitmap(b64: String?): Bitmap? = runCatching {
    val bytes = Base64.decode(b64, Base64.DEFAULT)
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}.getOrNull()

// The phone's last known position as "lat,lng", or a note that there is none.
@SuppressLint("MissingPermission")
private fun lastLocation(context: Context): String {
    // Either fine or coarse permission is enough; this manual check is what the SuppressLint above
    // covers.
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // GPS is asked first, then the network provider, and the first non-null last-known position is
    // used. No provider is queried without permission.
    val loc = if (granted) listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstNotNullOfOrNull { lm.getLastKnownLocation(it) } else null
    // Without a position, the note goes to the server in place of the coordinates.
    return if (loc != null) "${loc.latitude},${loc.longitude}" else "Lokasi tidak tersedia"
}

/**
 * Attendance. Owner and Admin see every record of the date they pick and open a record's detail
 * (with its delete); other roles see their own record of today and check in or out with a camera
 * photo and their location.
 */
@Composable
fun AbsensiScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val p = Palette(context)
    val role = UserStore.getRole(context)
    val name = UserStore.getUsername(context)
    // Recomputed on each composition. It is the day of a non-manager's record and filterDate's
    // starting value.
    val todayStr = dateStr()
    val isManager = role == "Owner" || role == "Admin"
    val isLoading = remember { mutableStateOf(true) }
    val filterDate = remember { mutableStateOf(todayStr) }
    val allRecords = remember { mutableStateOf(listOf<AbsensiRecord>()) }
    val record = remember { mutableStateOf(emptyRecord) }
    val selectedDetailRecord = remember { mutableStateOf<AbsensiRecord?>(null) }
    // Carries the chosen action across the permission and camera results, since neither result
    // callback is told which button was pressed.
    val pendingAction = remember { mutableStateOf("masuk") }

    // Keyed on the date string, so picking another date reloads. For other roles the date never
    // changes, so the load runs once.
    LaunchedEffect(filterDate.value) { loadData(role, name, todayStr, isLoading, filterDate, allRecords, record) }

    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { photo ->
        if (photo == null) return@rememberLauncherForActivityResult
        // A canceled camera returns null above and sends nothing. The preview bitmap is compressed
        // to JPEG at quality 70 and encoded with NO_WRAP, giving one Base64 line with no breaks.
        val out = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 70, out)
        val foto = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        // Read at result time from the holder that absen() filled before the permission request.
        val action = pendingAction.value
        isLoading.value = true
        // The location is read when the photo comes back, not when the button was pressed.
        AbsensiApi.create().submitAbsen(action, name, role, lastLocation(context), foto)
            .enqueue(AbsensiCameraCallback(context, action, role, name, todayStr, isLoading, filterDate, allRecords, record))
    }
    // Only the camera grant matters here. If location is refused, the photo is still taken and
    // lastLocation sends its note instead.
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result[Manifest.permission.CAMERA] == true) camera.launch(null)
    }
    // Stores the action first, then asks for permissions; the camera launch and the upload follow
    // from the results.
    fun absen(action: String) {
        pendingAction.value = action
        permissions.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION))
    }

    Column(Modifier.fillMaxSize().background(p.bg)) {
        ScreenHeader(p.t("Absensi & Staf", "Staff Attendance"), p.t("Kehadiran kasir, admin, dan staf", "Attendance of cashiers, admins, and staff"), p, onBack)
        if (isManager) {
            // The picker opens on the date shown, parsed from filterDate. Calendar months count
            // from 0, so the callback adds 1: month index 2 is written as 03, and %02d pads day 5
            // to 05.
            OutlinedButton(
                onClick = {
                    val c = Calendar.getInstance().apply { time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(filterDate.value) ?: Date() }
                    DatePickerDialog(context, { _, y, m, d -> filterDate.value = "%04d-%02d-%02d".format(y, m + 1, d) },
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
            ) { Text(p.t("Tanggal: ", "Date: ") + filterDate.value, color = PrimaryBlue) }
        }
        // While isLoading is set, the spinner takes the place of both views.
        if (isLoading.value) {
            CircularProgressIndicator(Modifier.padding(32.dp), color = PrimaryBlue)
        } else if (isManager) {
            // The empty note is drawn above the list, not instead of it.
            if (allRecords.value.isEmpty()) Text(p.t("Belum ada absensi pada tanggal ini", "No attendance on this date"), color = p.muted, modifier = Modifier.padding(20.dp))
            LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(allRecords.value) { item ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = AbsensiDetailClick(item, selectedDetailRecord)),
                        // absensiCardContent draws dark text, so its card stays light in both themes.
                        shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
                        content = absensiCardContent(item)
                    )
                }
            }
        } else {
            val rec = record.value
            Card(Modifier.fillMaxWidth().padding(20.dp), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = p.card)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("$name · $todayStr", color = p.textDark, fontWeight = FontWeight.Bold)
                    // Belum marks a time that is still missing.
                    Text("Masuk: ${rec.jamMasuk ?: "Belum"} | Pulang: ${rec.jamKeluar ?: "Belum"}", color = PrimaryBlue, fontSize = 13.sp)
                    // The card offers Check In until jamMasuk is set, then Check Out until
                    // jamKeluar is set, then only the note.
                    when {
                        rec.jamMasuk == null -> Button(onClick = { absen("masuk") }, colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)) { Text(p.t("Absen Masuk", "Check In")) }
                        rec.jamKeluar == null -> Button(onClick = { absen("pulang") }, colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)) { Text(p.t("Absen Pulang", "Check Out")) }
                        else -> Text(p.t("Absensi hari ini sudah lengkap", "Today's attendance is complete"), color = p.muted)
                    }
                }
            }
        }
    }

    // Shown while selectedDetailRecord holds a record; each row's click handler is built with that
    // holder.
    selectedDetailRecord.value?.let { item ->
        AlertDialog(
            onDismissRequest = { selectedDetailRecord.value = null },
            containerColor = p.card,
            title = { Text(item.namaPegawai ?: "", color = p.textDark, fontWeight = FontWeight.Bold) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Role: ${item.role} · ${item.tanggal}", color = p.muted)
                    Text("Masuk: ${item.jamMasuk ?: "Belum"} (${item.lokasiMasuk ?: "-"})", color = p.textDark)
                    // Each photo is decoded again on every recomposition of the dialog. A missing
                    // or unreadable photo is simply left out.
                    b64Bitmap(item.fotoMasuk)?.let { Image(it.asImageBitmap(), "Foto masuk", Modifier.fillMaxWidth().height(140.dp)) }
                    Text("Pulang: ${item.jamKeluar ?: "Belum"} (${item.lokasiKeluar ?: "-"})", color = p.textDark)
                    b64Bitmap(item.fotoKeluar)?.let { Image(it.asImageBitmap(), "Foto pulang", Modifier.fillMaxWidth().height(140.dp)) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    AbsensiApi.create().deleteAbsensi(item.id ?: 0)
                        .enqueue(AbsensiDeleteCallback(context, selectedDetailRecord, role, name, todayStr, isLoading, filterDate, allRecords, record))
                }) { Text(p.t("Hapus Absen", "Delete"), color = Red) }
            },
            dismissButton = { TextButton(onClick = { selectedDetailRecord.value = null }) { Text(p.t("Tutup", "Close"), color = p.textDark) } }
        )
    }
}
