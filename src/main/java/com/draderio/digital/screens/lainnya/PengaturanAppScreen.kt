package com.draderio.digital.screens.lainnya

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.ApiService
import com.draderio.digital.GlobalAppConfig
import com.draderio.digital.StorePreferences
import com.draderio.digital.UserStore

@Composable
fun PengaturanAppScreen(
    onBack: () -> Unit,
    onThemeChanged: () -> Unit = {}
) {
    val context = LocalContext.current
    val userRole = UserStore.getRole(context)
    // Role matching ignores case, so "owner" or "ADMIN" also unlock the receipt footer editing.
    val isAdminOrOwner = userRole.equals("Owner", ignoreCase = true) || userRole.equals("Admin", ignoreCase = true)

    // Each setting is read from storage only once per composition entry. Changes made elsewhere
    // while this screen stays composed are not picked up until it is re-entered.
    val selectedTheme   = remember { mutableStateOf(GlobalAppConfig.getTheme(context)) }
    val selectedLang    = remember { mutableStateOf(GlobalAppConfig.getLanguage(context)) }
    val soundNotification = remember { mutableStateOf(AppSettingsStore.isSoundEnabled(context)) }
    val selectedSound   = remember { mutableStateOf(AppSettingsStore.getSelectedSound(context)) }
    val receiptFooterText = remember { mutableStateOf(AppSettingsStore.getReceiptFooter(context)) }
    val isSavingFooter = remember { mutableStateOf(false) }
    val footerSaveStatusMessage = remember { mutableStateOf<String?>(null) }

    val showThemeDialog  = remember { mutableStateOf(false) }
    val showLangDialog   = remember { mutableStateOf(false) }
    val showSoundDialog  = remember { mutableStateOf(false) }

    // Load existing receipt footer from server on start
    LaunchedEffect(Unit) {
        // The store name is the only key sent to fetch the store record, so the footer shown
        // belongs to whatever store is saved locally.
        val currentStoreName = StorePreferences.getStoreName(context)
        val api = ApiService.create()
        // Retrofit delivers this callback on the Android main thread, so writing Compose state
        // here is allowed. The call runs once per entry into composition and is not tied to the
        // effect's coroutine.
        api.getToko(currentStoreName).enqueue(object : retrofit2.Callback<GetTokoResponse> {
            override fun onResponse(call: retrofit2.Call<GetTokoResponse>, response: retrofit2.Response<GetTokoResponse>) {
                // A 2xx status alone is not enough: the body's success flag must also be true
                // before any data is used.
                if (response.isSuccessful && response.body()?.success == true) {
                    val footer = response.body()?.data?.storeSettings?.receiptFooter
                    // A null or empty server footer never overwrites the local one, so a blank
                    // server value keeps the previously cached text. A non-empty one both replaces
                    // what is shown and updates the local cache.
                    if (!footer.isNullOrEmpty()) {
                        receiptFooterText.value = footer
                        AppSettingsStore.setReceiptFooter(context, footer)
                    }
                }
            }
            // On network failure the values read from AppSettingsStore at start stay in place.
            override fun onFailure(call: retrofit2.Call<GetTokoResponse>, t: Throwable) {
                // Silent fail, fallback to local values
            }
        })
    }

    // Dark mode depends on an exact match with this label. Any other stored theme value, including
    // an unknown one, renders the light palette.
    val isDark        = selectedTheme.value == "Gelap (Dark)"
    val bgScreenColor = if (isDark) Color(0xFF12141C) else Color(0xFFF7F8FC)
    val cardBgColor   = if (isDark) Color(0xFF1E222D) else Color.White
    val textPrimary   = if (isDark) Color(0xFFF7F8FC) else Color(0xFF202331)
    val textMuted     = if (isDark) Color(0xFFB0B4C3) else Color(0xFF737784)
    val accentBlue    = Color(0xFF4A7DFF)
    // Same rule for language: only the exact value "English" switches the labels, and everything
    // else falls back to Indonesian.
    val isEn          = selectedLang.value == "English"

    // Bilingual
    val tTitle         = if (isEn) "App Settings"              else "Pengaturan Aplikasi"
    val tSubtitle      = if (isEn) "Customization & Global System" else "Kustomisasi & Preferensi Sistem"
    val tDisplayLang   = if (isEn) "Display & Language"        else "Tampilan & Bahasa"
    val tTheme         = if (isEn) "App Theme"                 else "Tema Aplikasi"
    val tLang          = if (isEn) "Language"                  else "Bahasa"
    val tSoundNotif    = if (isEn) "Notifications & Sound"     else "Notifikasi & Suara"
    val tSuccessSound  = if (isEn) "Successful Transaction Sound" else "Suara Transaksi Berhasil"
    val tSoundDesc     = if (isEn) "Notification tone on payment success" else "Bunyi notifikasi saat pembayaran lunas"
    val tSoundChoice   = if (isEn) "Sound Tone Choice"         else "Pilihan Nada Suara"
    val tReceipt       = if (isEn) "Receipt Footer Note (Admin/Owner Only)" else "Pesan Penutup Struk (Khusus Admin/Owner)"
    val tReceiptDesc   = if (isEn) "Stored in database server. Click save button after editing." else "Tersimpan di database server. Klik tombol simpan setelah mengubah."
    val tSecurity      = if (isEn) "Security & Sync"           else "Keamanan & Sinkronisasi"
    val tSyncStatus    = if (isEn) "Data Sync Status"          else "Status Sinkronisasi Data"
    // This status text is a fixed label. Nothing on this screen checks a connection to produce it.
    val tSyncOnline    = if (isEn) "Online - Local Server Connected" else "Online - Server Lokal Terhubung"
    val tClose         = if (isEn) "Close"                     else "Tutup"

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgScreenColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ── Header ───────────────────────────────────────────────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                Modifier
                    .size(44.dp)
                    .background(cardBgColor, CircleShape)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "‹",
                    color = accentBlue,
                    fontSize = 34.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.width(12.dp))
            // The weight makes the title column take the remaining row width after the 44dp back
            // button and spacer, so long titles wrap instead of overflowing.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    tTitle,
                    color = textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    tSubtitle,
                    color = textMuted,
                    fontSize = 12.sp
                )
            }
        }

        // The padding comes after verticalScroll, so it scrolls together with the cards instead of
        // staying fixed at the viewport edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {

            // ── SECTION 1: Tampilan & Bahasa ────────────────────────────────
            Card(
                colors = CardDefaults.cardColors(containerColor = cardBgColor),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // The MutableState holders are passed, not their values, so the card can open
                // dialogs and the dialogs can write the new selection back into this screen's
                // state.
                themeCardContent(tDisplayLang, accentBlue, isDark, showThemeDialog, textMuted, textPrimary, tTheme, selectedTheme, showLangDialog, tLang, selectedLang)
            }

            // ── SECTION 2: Notifikasi & Suara ───────────────────────────────
            Card(
                colors = CardDefaults.cardColors(containerColor = cardBgColor),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                soundCardContent(tSoundNotif, accentBlue, isDark, context, textPrimary, tSuccessSound, tSoundDesc, textMuted, soundNotification, showSoundDialog, tSoundChoice, selectedSound, isEn)
            }

            // ── SECTION 3: Pesan Penutup Struk (Admin/Owner Only) ─────────────
            Card(
                colors = CardDefaults.cardColors(containerColor = cardBgColor),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                receiptCardContent(tReceipt, accentBlue, tReceiptDesc, textMuted, isDark, textPrimary, isAdminOrOwner, receiptFooterText, footerSaveStatusMessage, isEn, context, isSavingFooter)
            }

            // ── SECTION 4: Keamanan & Sinkronisasi ──────────────────────────
            Card(
                colors = CardDefaults.cardColors(containerColor = cardBgColor),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                securityCardContent(tSecurity, accentBlue, context, textPrimary, tSyncStatus, tSyncOnline)
            }

            // This gives the last card breathing room at the end of the scroll.
            Spacer(Modifier.height(20.dp))
        }
    }

    // ── Theme Picker Dialog ──────────────────────────────────────────────────
    if (showThemeDialog.value) {
        AlertDialog(
            onDismissRequest = { themeDialogDismiss(showThemeDialog) },
            confirmButton = { themeDialogConfirmButton(showThemeDialog, tClose, textPrimary) },
            title = { themeDialogTitle(isEn, textPrimary) },
            text = {
                themeDialogOptions(context, onThemeChanged, isEn, selectedTheme, showThemeDialog, accentBlue)
            },
            containerColor = cardBgColor
        )
    }

    // ── Language Picker Dialog ───────────────────────────────────────────────
    if (showLangDialog.value) {
        AlertDialog(
            onDismissRequest = { langDialogDismiss(showLangDialog) },
            confirmButton = { langDialogConfirmButton(showLangDialog, tClose, textPrimary) },
            title = { langDialogTitle(textPrimary) },
            text = {
                langDialogOptions(context, onThemeChanged, selectedLang, showLangDialog, accentBlue)
            },
            containerColor = cardBgColor
        )
    }

    // ── Sound Tone Picker Dialog ─────────────────────────────────────────────
    if (showSoundDialog.value) {
        // These labels are the stored sound choices and are not translated by isEn. Renaming one
        // would stop it matching a value saved under the old name.
        val soundOptions = listOf(
            "Notifikasi Apple (Ping)",
            "Suara Cash Register (Chime)",
            "Koin Bergelinding",
            "Bell Klasik",
            "Pop Modern"
        )

        AlertDialog(
            onDismissRequest = { soundDialogDismiss(showSoundDialog) },
            confirmButton = { soundDialogConfirmButton(showSoundDialog, tClose, textPrimary) },
            title = { soundDialogTitle(isEn, textPrimary) },
            text = {
                soundDialogOptions(isEn, textMuted, soundOptions, context, selectedSound, showSoundDialog, accentBlue, textPrimary)
            },
            containerColor = cardBgColor
        )
    }
}
