/*
 * Edits the store profile (name, tagline, address and logo), first filled from StorePreferences
 * and then refreshed from the server. A reload counter drives fetchStoreFromApi, whose callback
 * overwrites the fields. A second effect decodes the logo bitmap off the main thread from either
 * the picked file or the stored logo URL whenever either one changes. Saving passes the trimmed
 * name, the other fields and any picked logo to saveStoreToApi. On success the pick is cleared and
 * the counter bumped, so the fields and the logo come back from the server.
 */
package com.draderio.digital.screens.lainnya

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.draderio.digital.StorePreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Store profile: name, tagline, address and logo from the server, edited and saved back with
 * StorePreferences.saveStoreToApi.
 */
@Composable
fun ProfilTokoScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val p = Palette(context)
    // These start from the locally stored values, so the form is filled before the server answers.
    var name by remember { mutableStateOf(StorePreferences.getStoreName(context)) }
    var tagline by remember { mutableStateOf(StorePreferences.getTagline(context)) }
    var address by remember { mutableStateOf(StorePreferences.getAddress(context)) }
    // Address of the stored logo; it stays unchanged when the server returns none.
    var logoUrl by remember { mutableStateOf(StorePreferences.getLogoUri(context)) }
    // An image chosen but not yet saved; it takes priority over logoUrl for the preview and is
    // what gets passed to saveStoreToApi.
    var pickedLogo by remember { mutableStateOf<Uri?>(null) }
    var logo by remember { mutableStateOf<Bitmap?>(null) }
    var saving by remember { mutableStateOf(false) }
    // Bumped only after a successful save; each change fetches the profile again.
    var reload by remember { mutableStateOf(0) }

    LaunchedEffect(reload) {
        // Runs on first composition and after each save, and the answer overwrites any edits typed
        // before it arrives.
        StorePreferences.fetchStoreFromApi(context) { n, t, a, url ->
            name = n; tagline = t; address = a
            // A null URL keeps the current one, so an answer without a logo does not clear an
            // address already known.
            if (url != null) logoUrl = url
        }
    }
    // The picked file, else the stored logo's address on the server.
    LaunchedEffect(pickedLogo, logoUrl) {
        // Copied to a local val because a delegated state property cannot be smart-cast to
        // non-null inside the lambda.
        val source = pickedLogo
        // Opening the stream and decoding both run on Dispatchers.IO, because fetching logoUrl
        // over the network is not allowed on the main thread.
        logo = withContext(Dispatchers.IO) {
            // Any throw (bad URI, malformed or unreachable URL) gives null, and decodeStream
            // returns null for data it cannot decode, so the box then shows the no-logo text.
            runCatching {
                (if (source != null) context.contentResolver.openInputStream(source) else logoUrl?.let { URL(it).openStream() })
                    ?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
        }
    }
    // A cancelled pick returns null and keeps the current choice.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) pickedLogo = uri }

    Column(Modifier.fillMaxSize().background(p.bg)) {
        ScreenHeader(p.t("Profil Toko", "Store Profile"), p.t("Nama toko, logo, alamat, dan info usaha", "Store name, logo, address, and business info"), p, onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(Modifier.size(96.dp).background(p.card, RoundedCornerShape(18.dp)), contentAlignment = Alignment.Center) {
                // A local copy, so the delegated state can be smart-cast to non-null.
                val bmp = logo
                if (bmp != null) Image(bmp.asImageBitmap(), contentDescription = "Logo", modifier = Modifier.fillMaxSize())
                else Text(p.t("Belum ada logo", "No logo yet"), color = p.muted)
            }
            OutlinedButton(onClick = { picker.launch("image/*") }) { Text(p.t("Pilih Logo", "Choose Logo"), color = PrimaryBlue) }
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(p.t("Nama Toko", "Store Name")) }, singleLine = true, colors = p.fieldColors())
            OutlinedTextField(tagline, { tagline = it }, Modifier.fillMaxWidth(), label = { Text("Tagline") }, singleLine = true, colors = p.fieldColors())
            // The address field has no singleLine, so it can hold several lines.
            OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(), label = { Text(p.t("Alamat", "Address")) }, colors = p.fieldColors())
            Button(
                onClick = {
                    saving = true
                    StorePreferences.saveStoreToApi(context, name.trim(), tagline, address, pickedLogo) { ok ->
                        saving = false
                        // Clearing pickedLogo makes the preview fall back to logoUrl, which the
                        // reload then refreshes. On failure the edits and the picked logo stay, so
                        // the save can be tried again.
                        if (ok) { pickedLogo = null; reload++ }
                    }
                },
                enabled = !saving && name.isNotBlank(), modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
            ) { Text(p.t("Simpan Profil", "Save Profile")) }
        }
    }
}
