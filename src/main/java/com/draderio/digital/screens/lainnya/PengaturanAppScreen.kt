/*
 * Builds the app settings screen in Compose: theme and language choice, the transaction sound
 * switch and tone, the receipt footer editor and a sync status row. PengaturanAppScreen reads the
 * stored values once into remembered MutableState holders and passes those holders to the card and
 * dialog composables. When the user picks something, those composables write both the state and
 * the persistent store, so the screen recomposes at once and the choice survives a restart. The
 * footer is fetched from the server when the screen opens and sent back by saveFooter, and the
 * Retrofit callbacks update the same state holders. playTone and playTransactionSound turn a
 * stored tone name into a ToneGenerator pattern, using the name's position in soundOptions.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Root composable of the settings screen. onBack is called only from the round back button in the
 * header. onThemeChanged defaults to a no-op and is called after a theme or a language is picked,
 * so the caller can react to the new setting.
 */
@Composable
fun PengaturanAppScreen(
    onBack: () -> Unit,
    onThemeChanged: () -> Unit = {}
) {
    // The composition's Context is used for every store read and write, for the toasts, and inside
    // the network callbacks.
    val context = LocalContext.current
    val userRole = UserStore.getRole(context)
    // The role is compared without regard to case, so "owner" or "ADMIN" also counts. Any other
    // value leaves the footer field disabled and hides its save button.
    val isAdminOrOwner = userRole.equals("Owner", ignoreCase = true) || userRole.equals("Admin", ignoreCase = true)

    // remember has no keys, so each initial value is read from storage only when the screen enters
    // composition. Later recompositions keep the in-memory value, and the pickers update it
    // directly.
    val selectedTheme   = remember { mutableStateOf(GlobalAppConfig.getTheme(context)) }
    val selectedLang    = remember { mutableStateOf(GlobalAppConfig.getLanguage(context)) }
    val soundNotification = remember { mutableStateOf(AppSettingsStore.isSoundEnabled(context)) }
    val selectedSound   = remember { mutableStateOf(AppSettingsStore.getSelectedSound(context)) }
    val receiptFooterText = remember { mutableStateOf(AppSettingsStore.getReceiptFooter(context)) }
    // True while a footer save request is outstanding. It disables the save button and swaps its
    // label for a spinner.
    val isSavingFooter = remember { mutableStateOf(false) }
    // Null means no status line is shown. A save callback sets a message, and any edit to the
    // footer resets it to null.
    val footerSaveStatusMessage = remember { mutableStateOf<String?>(null) }

    // Each flag controls whether one AlertDialog below is shown. The cards set a flag to true, and
    // the dialogs' close, dismiss and pick actions set it back to false.
    val showThemeDialog  = remember { mutableStateOf(false) }
    val showLangDialog   = remember { mutableStateOf(false) }
    val showSoundDialog  = remember { mutableStateOf(false) }

    // Load existing receipt footer from server on start
    LaunchedEffect(Unit) {
        // The stored store name is the key that getToko looks up on the server.
        val currentStoreName = StorePreferences.getStoreName(context)
        val api = ApiService.create()
        // ReceiptFooterResponseCallback writes a non-empty server footer into the field and the
        // local cache; on failure the values read from AppSettingsStore at start stay in place.
        api.getToko(currentStoreName).enqueue(ReceiptFooterResponseCallback(context, receiptFooterText))
    }

    // The theme is dark only on an exact match with the "Gelap (Dark)" label that ThemeOptions
    // stores. Any other stored text, for example "Terang (Light)", gives the light palette.
    val isDark        = selectedTheme.value == "Gelap (Dark)"
    val bgScreenColor = if (isDark) Color(0xFF12141C) else Color(0xFFF7F8FC)
    val cardBgColor   = if (isDark) Color(0xFF1E222D) else Color.White
    val textPrimary   = if (isDark) Color(0xFFF7F8FC) else Color(0xFF202331)
    val textMuted     = if (isDark) Color(0xFFB0B4C3) else Color(0xFF737784)
    // The accent color is the same in both themes.
    val accentBlue    = Color(0xFF4A7DFF)
    // English is used only when the stored value is exactly "English", as written by
    // languageOptions. Any other value gives the Indonesian texts.
    val isEn          = selectedLang.value == "English"

    // Bilingual
    val tTitle         = if (isEn) "App Settings"              else "Pengaturan Aplikasi"
    // All labels are picked again on every recomposition, so changing selectedLang relabels the
    // whole screen straight away.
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
    val tSyncOnline    = if (isEn) "Online - Local Server Connected" else "Online - Server Lokal Terhubung"
    val tClose         = if (isEn) "Close"                     else "Tutup"

    // The outer column holds a fixed header and a scrolling body below it, so the back button
    // stays visible while the cards scroll.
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
            // A 44 dp round back button. Tapping it calls onBack and changes no state.
            Box(
                Modifier
                    .size(44.dp)
                    .background(cardBgColor, CircleShape)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                // A single chevron glyph drawn as text acts as the back icon.
                Text(
                    "‹",
                    color = accentBlue,
                    fontSize = 34.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the title block all the width left after the button and the spacer.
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

        // verticalScroll comes before padding in the chain, so the padding belongs to the scrolled
        // content and moves with it.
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
                // The dialog flags are passed as MutableState so a tap inside the card can open a
                // dialog that lives outside the scrolling column.
                themeCardContent(tDisplayLang, accentBlue, isDark, showThemeDialog, textMuted, textPrimary, tTheme, selectedTheme, showLangDialog, tLang, selectedLang)
            }

            // ── SECTION 2: Notifikasi & Suara ───────────────────────────────
            Card(
                colors = CardDefaults.cardColors(containerColor = cardBgColor),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // Receives the state holders and the Context, so the switch can persist its value
                // and the tone row can open the sound dialog.
                soundCardContent(tSoundNotif, accentBlue, isDark, context, textPrimary, tSuccessSound, tSoundDesc, textMuted, soundNotification, showSoundDialog, tSoundChoice, selectedSound, isEn)
            }

            // ── SECTION 3: Pesan Penutup Struk (Admin/Owner Only) ─────────────
            Card(
                colors = CardDefaults.cardColors(containerColor = cardBgColor),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // isAdminOrOwner decides whether the footer can be edited and whether the save
                // button appears.
                ReceiptSettingsContent(tReceipt, tReceiptDesc, isEn, isAdminOrOwner, isDark, textPrimary, textMuted, accentBlue, footerSaveStatusMessage, receiptFooterText, isSavingFooter, context)
            }

            // ── SECTION 4: Keamanan & Sinkronisasi ──────────────────────────
            Card(
                colors = CardDefaults.cardColors(containerColor = cardBgColor),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // showSyncToast is passed as the click handler, so tapping the row shows a toast.
                // The status line shows the fixed tSyncOnline text.
                SyncStatusContent(tSecurity, accentBlue, context, textPrimary, tSyncStatus, tSyncOnline, ::showSyncToast)
            }

            // Leaves space below the last card at the end of the scroll.
            Spacer(Modifier.height(20.dp))
        }
    }

    // ── Theme Picker Dialog ──────────────────────────────────────────────────
    if (showThemeDialog.value) {
        // The dialogs sit outside the main column and appear only while their flag is true.
        // Closing, dismissing or picking an option clears the flag and removes the dialog.
        AlertDialog(
            onDismissRequest = { closeThemeDialog(showThemeDialog) },
            confirmButton = { CloseThemeButton(tClose, showThemeDialog, textPrimary) },
            title = { ThemeTitle(isEn, textPrimary) },
            text = {
                ThemeOptions(isEn, context, selectedTheme, showThemeDialog, onThemeChanged, accentBlue)
            },
            containerColor = cardBgColor
        )
    }

    // ── Language Picker Dialog ───────────────────────────────────────────────
    if (showLangDialog.value) {
        // Language picker. Picking a language also calls onThemeChanged, the same hook the theme
        // picker uses.
        AlertDialog(
            onDismissRequest = { closeLangDialog(showLangDialog) },
            confirmButton = { closeLangDialogButton(showLangDialog, tClose, textPrimary) },
            title = { LanguageTitle(textPrimary) },
            text = {
                languageOptions(context, onThemeChanged, selectedLang, showLangDialog, accentBlue)
            },
            containerColor = cardBgColor
        )
    }

    // ── Sound Tone Picker Dialog ─────────────────────────────────────────────
    if (showSoundDialog.value) {
        // Tone picker. It passes the top-level soundOptions, so each row's index lines up with the
        // patterns in playTone.
        AlertDialog(
            onDismissRequest = { hideSoundDialog(showSoundDialog) },
            confirmButton = { CloseSoundDialogButton(showSoundDialog, tClose, textPrimary) },
            title = { soundDialogTitle(isEn, textPrimary) },
            text = {
                SoundTestSection(isEn, textMuted, soundOptions, context, selectedSound, showSoundDialog, accentBlue, textPrimary)
            },
            containerColor = cardBgColor
        )
    }
}

// Small helpers that read and write the screen's Compose state values for theme, language, sound,
// receipt footer and the visibility of the related dialogs.
private fun selectedThemeOf(selectedTheme: MutableState<String>): String = selectedTheme.value
private fun setSelectedTheme(selectedTheme: MutableState<String>, value: String) { selectedTheme.value = value }
private fun selectedLangOf(selectedLang: MutableState<String>): String = selectedLang.value
private fun setSelectedLang(selectedLang: MutableState<String>, value: String) { selectedLang.value = value }
private fun setSoundNotification(soundNotification: MutableState<Boolean>, value: Boolean) { soundNotification.value = value }
private fun soundNotificationOf(soundNotification: MutableState<Boolean>): Boolean = soundNotification.value
private fun selectedSoundOf(selectedSound: MutableState<String>): String = selectedSound.value
private fun setSelectedSound(selectedSound: MutableState<String>, value: String) { selectedSound.value = value }
private fun receiptFooterTextOf(receiptFooterText: MutableState<String>): String = receiptFooterText.value
internal fun setReceiptFooterText(receiptFooterText: MutableState<String>, value: String) { receiptFooterText.value = value }
private fun isSavingFooterOf(isSavingFooter: MutableState<Boolean>): Boolean = isSavingFooter.value
internal fun setIsSavingFooter(isSavingFooter: MutableState<Boolean>, value: Boolean) { isSavingFooter.value = value }
private fun footerSaveStatusMessageOf(footerSaveStatusMessage: MutableState<String>): String = footerSaveStatusMessage.value
internal fun setFooterSaveStatusMessage(footerSaveStatusMessage: MutableState<String>, value: String) { footerSaveStatusMessage.value = value }
private fun showThemeDialogOf(showThemeDialog: MutableState<Boolean>): Boolean = showThemeDialog.value
/**
 * Has an empty body.
 */
internal fun emptyCallback() {}
private fun setShowThemeDialog(showThemeDialog: MutableState<Boolean>, value: Boolean) { showThemeDialog.value = value }
private fun showLangDialogOf(showLangDialog: MutableState<Boolean>): Boolean = showLangDialog.value
private fun setShowLangDialog(showLangDialog: MutableState<Boolean>, value: Boolean) { showLangDialog.value = value }
private fun showSoundDialogOf(showSoundDialog: MutableState<Boolean>): Boolean = showSoundDialog.value
private fun setShowSoundDialog(showSoundDialog: MutableState<Boolean>, value: Boolean) { showSoundDialog.value = value }

// Theme and language rows; a tap opens the matching dialog.
@Composable
private fun ColumnScope.themeCardContent(
    tDisplayLang: String,
    accentColor: Color,
    isDark: Boolean,
    showThemeDialog: MutableState<Boolean>,
    textMuted: Color,
    textPrimary: Color,
    tTheme: String,
    selectedTheme: MutableState<String>,
    showLangDialog: MutableState<Boolean>,
    tLang: String,
    selectedLang: MutableState<String>
) {
        // Section: Tampilan
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The section header uses the accent color, as the other cards' headers do.
            Text(tDisplayLang, color = accentColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)

            // Theme row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showThemeDialog.value = true }
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The left group of the row: the icon and the label. SpaceBetween pushes the
                // current value to the right edge.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Palette, null, Modifier.size(20.dp), tint = textPrimary)
                    Spacer(Modifier.width(12.dp))
                    Text(tTheme, color = textPrimary, fontSize = 14.sp)
                }
                // Shows the stored label. With SpaceBetween it sits at the row's right edge.
                Text(
                    selectedTheme.value,
                    color = textMuted, fontSize = 13.sp, fontWeight = FontWeight.Medium
                )
            }

            // The divider color follows the dark or light palette, as in the sound card.
            Divider(color = if (isDark) Color(0xFF2A2E3D) else Color(0xFFF0F2F5))

            // Language row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showLangDialog.value = true }
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Same layout as the theme row, with the language icon and label.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Language, null, Modifier.size(20.dp), tint = textPrimary)
                    Spacer(Modifier.width(12.dp))
                    Text(tLang, color = textPrimary, fontSize = 14.sp)
                }
                // Shows the stored language label exactly as written by languageOptions.
                Text(
                    selectedLang.value,
                    color = textMuted, fontSize = 13.sp, fontWeight = FontWeight.Medium
                )
            }
        }
}

/**
 * Updates the Compose state first, so the switch moves at once, then persists the flag that
 * playTransactionSound checks. The toast text is always Indonesian, whatever the screen language.
 */
fun onSoundNotificationChanged(
    soundNotificationState: MutableState<Boolean>,
    context: Context,
    value: Boolean
) {
    setSoundNotification(soundNotificationState, value)
    AppSettingsStore.setSoundEnabled(context, value)
    Toast.makeText(
        context,
        if (value) "Suara transaksi diaktifkan" else "Suara transaksi dimatikan",
        Toast.LENGTH_SHORT
    ).show()
}

/**
 * Only raises the flag. The dialog itself is drawn by PengaturanAppScreen.
 */
fun onSoundRowClick(showSoundDialogState: MutableState<Boolean>) {
    setShowSoundDialog(showSoundDialogState, true)
}

@Composable
fun RowScope.changeToneLabel(isEn: Boolean) {
    // The short label at the right end of the tone row.
    Text(if (isEn) "Change Tone" else "Ubah Suara", fontSize = 11.sp)
}

/**
 * Receipt footer card: a title, a note, the footer text field, and for admins and owners a save
 * row with the last status message. It reads and writes the three footer state holders owned by
 * PengaturanAppScreen.
 */
@Composable
fun ColumnScope.ReceiptSettingsContent(
    tReceipt: String,
    tReceiptDesc: String,
    isEn: Boolean,
    isAdminOrOwner: Boolean,
    isDark: Boolean,
    textPrimary: Color,
    textMuted: Color,
    accentBlue: Color,
    footerSaveStatusMessageState: MutableState<String?>,
    receiptFooterTextState: MutableState<String>,
    isSavingFooterState: MutableState<Boolean>,
    context: Context
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The section header in the accent color.
        Text(
            tReceipt,
            color = accentBlue,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        // A short muted note under the header, about saving the footer on the server.
        Text(
            tReceiptDesc,
            color = textMuted,
            fontSize = 11.sp
        )

        // Footer text input — editable only by admin/owner
        OutlinedTextField(
            value = receiptFooterTextState.value,
            onValueChange = { newText -> onFooterTextChange(isAdminOrOwner, receiptFooterTextState, footerSaveStatusMessageState, newText) },
            enabled = isAdminOrOwner,
            modifier = Modifier.fillMaxWidth(),
            label = { footerTitle(isAdminOrOwner, isEn) },
            maxLines = 3,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = textPrimary,
                unfocusedTextColor = textPrimary,
                disabledTextColor = textMuted,
                focusedContainerColor = if (isDark) Color(0xFF252D3D) else Color(0xFFF8FAFC),
                unfocusedContainerColor = if (isDark) Color(0xFF252D3D) else Color(0xFFF8FAFC),
                focusedLabelColor = accentBlue,
                unfocusedLabelColor = textMuted,
                disabledLabelColor = textMuted
            )
        )

        // Save button — visible only to admin/owner
        if (isAdminOrOwner) {
            // The status message sits on the left and the save button on the right. SpaceBetween
            // keeps the button at the right edge in both cases.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The message is read on each recomposition, so it appears as soon as a save
                // callback sets it.
                val msg = footerSaveStatusMessageState.value
                if (msg != null) {
                    // The message text decides the color: one color if it contains "Berhasil",
                    // another for any other text.
                    Text(
                        msg,
                        color = if (msg.contains("Berhasil")) Color(0xFF188653) else Color(0xFFB54B4B),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                } else {
                    // A 1 dp placeholder fills the left slot when there is no message, so the
                    // button stays right-aligned.
                    Spacer(Modifier.width(1.dp))
                }
                // The button is disabled while isSavingFooter is true, so a second save cannot
                // start until the callback clears the flag.
                Button(
                    onClick = { saveFooter(context, isSavingFooterState, receiptFooterTextState, isEn, footerSaveStatusMessageState) },
                    enabled = !isSavingFooterState.value,
                    colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                    shape = RoundedCornerShape(10.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    // Shows a spinner while a save is running and the save label otherwise.
                    saveFooterLabel(isEn, isSavingFooterState)
                }
            }
        }
    }
}

// Transaction sound switch and the row that opens the tone dialog.
@Composable
private fun ColumnScope.soundCardContent(
    tSoundNotif: String,
    accentBlue: Color,
    isDark: Boolean,
    context: Context,
    textPrimary: Color,
    tSuccessSound: String,
    tSoundDesc: String,
    textMuted: Color,
    soundNotification: MutableState<Boolean>,
    showSoundDialog: MutableState<Boolean>,
    tSoundChoice: String,
    selectedSound: MutableState<String>,
    isEn: Boolean
) {
    // The header, then the switch row, a divider and the tone row, spaced 12 dp apart.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The section header in the accent color, like the other cards.
        Text(tSoundNotif, color = accentBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title and description take the free width and wrap there, so the
            // switch stays at full size.
            Column(modifier = Modifier.weight(1f)) {
                Text(tSuccessSound, color = textPrimary, fontSize = 14.sp)
                Text(tSoundDesc, color = textMuted, fontSize = 11.sp)
            }
            // The switch shows the state holder, and each toggle goes through
            // onSoundNotificationChanged, which also persists the value.
            Switch(
                checked = soundNotification.value,
                onCheckedChange = { onSoundNotificationChanged(soundNotification, context, it) },
                colors = SwitchDefaults.colors(checkedTrackColor = accentBlue)
            )
        }
        // The divider color follows the dark or light palette.
        Divider(color = if (isDark) Color(0xFF2A2E3D) else Color(0xFFF0F2F5))
        // Tapping anywhere on the row opens the tone dialog.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onSoundRowClick(showSoundDialog) }.padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(tSoundChoice, color = textPrimary, fontSize = 14.sp)
                // Shows the stored tone name under the row title.
                Text(selectedSound.value, color = textMuted, fontSize = 11.sp)
            }
            // A static label. The click handler is on the whole row.
            changeToneLabel(isEn)
        }
    }
}

// Only admins/owners may edit the footer; editing clears the last save status.
private fun onFooterTextChange(
    isAdmin: Boolean,
    footer: MutableState<String>,
    footerStatus: MutableState<String?>,
    value: String
) {
    // Repeats the field's enabled check, so a non-admin edit is dropped even if onValueChange is
    // called.
    if (!isAdmin) return
    footer.value = value
    footerStatus.value = null
}

@Composable
private fun footerTitle(isAdmin: Boolean, isEn: Boolean) {
    // The restricted label is always in Indonesian. The editable label follows isEn.
    Text(
        if (isAdmin) (if (isEn) "Receipt Footer Message" else "Pesan Penutup Struk")
        else "Akses Dibatasi (Khusus Admin/Owner)"
    )
}

// Stores the footer locally, then sends the store profile together with the footer to the server.
private fun saveFooter(
    ctx: Context,
    isSavingFooter: MutableState<Boolean>,
    footerText: MutableState<String>,
    isEn: Boolean,
    footerStatus: MutableState<String?>
) {
    // The flag is set before anything else, so the button disables and shows its spinner right
    // away. SaveFooterResponseCallback clears it.
    isSavingFooter.value = true
    // The footer is written to the local store before the request, so it stays there even when the
    // server call fails.
    AppSettingsStore.setReceiptFooter(ctx, footerText.value)
    // Each form value is wrapped as a text/plain request body taken from StorePreferences, and
    // only the footer comes from the edited field.
    val toko = StorePreferences.getStoreName(ctx).toRequestBody("text/plain".toMediaType())
    val slogan = StorePreferences.getStoreName(ctx).toRequestBody("text/plain".toMediaType())
    val tagline = StorePreferences.getTagline(ctx).toRequestBody("text/plain".toMediaType())
    val alamat = StorePreferences.getAddress(ctx).toRequestBody("text/plain".toMediaType())
    val footer = footerText.value.toRequestBody("text/plain".toMediaType())
    // The parts are passed by position, so their order must match saveTokoWithLogo. Null sends no
    // logo. The request is queued and this function returns at once. SaveFooterResponseCallback gets
    // the saving flag and the status.
    ApiService.create().saveTokoWithLogo(
        toko,
        slogan,
        tagline,
        alamat,
        footer,
        null
    ).enqueue(SaveFooterResponseCallback(isEn, ctx, isSavingFooter, footerStatus))
}

/**
 * The content of the save button: a small white spinner while saving, the label otherwise.
 */
@Composable
private fun RowScope.saveFooterLabel(
    isEn: Boolean,
    isSavingFooter: MutableState<Boolean>
) {
    // isSavingFooter is read here, so the label switches when saveFooter sets the flag or the
    // callback clears it.
    if (isSavingFooter.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White
        )
    } else {
        Text(
            if (isEn) "Save Footer" else "Simpan Pesan",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

// Content of the sync status card: the security title and a tappable sync row
// with its icon, status texts and a "Sync" label.
@Composable
private fun ColumnScope.SyncStatusContent(
        tSecurity: String,
        accentBlue: Color,
        context: Context,
        textPrimary: Color,
        tSyncStatus: String,
        tSyncOnline: String,
        onSyncClick: (Context) -> Unit
) {
    // The security header above one tappable sync row.
    Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The section header in the accent color, like the other cards.
        Text(
                tSecurity,
                color = accentBlue,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
        )
        // The row calls onSyncClick with the screen's Context. PengaturanAppScreen passes
        // showSyncToast.
        Row(
                modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSyncClick(context) }
                        .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
        ) {
            // The left group of the row: the sync icon, then the title and status lines.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                        Icons.Outlined.Sync,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = textPrimary
                )
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(tSyncStatus, color = textPrimary, fontSize = 14.sp)
                    // The status line is the label passed in and is not read from any connection
                    // state.
                    Text(tSyncOnline, color = Color(0xFF188653), fontSize = 11.sp)
                }
            }
            // The "Sync" label is the same in both languages.
            Text(
                    "Sync",
                    color = accentBlue,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
            )
        }
    }
}

// Body of the language dialog: one full-width button per language
@Composable
private fun languageOptions(
    context: Context,
    onThemeChanged: () -> Unit,
    selectedLang: MutableState<String>,
    showLangDialog: MutableState<Boolean>,
    accentBlue: Color
) {
    // The full language names are stored as they are, and PengaturanAppScreen compares the stored
    // value with "English".
    Column {
        // Picking a language stores it, closes the dialog, calls onThemeChanged, and shows an
        // Indonesian toast naming the choice.
        listOf("Bahasa Indonesia", "English").forEach { lang ->
            TextButton(
                onClick = {
                    selectedLang.value = lang
                    GlobalAppConfig.setLanguage(context, lang)
                    showLangDialog.value = false
                    onThemeChanged()
                    Toast.makeText(context, "Bahasa diubah ke $lang", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // Each option is labelled with the same string that gets stored.
                Text(lang, color = accentBlue, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

// Confirm button of the language dialog; it only closes the dialog
@Composable
private fun closeLangDialogButton(showLangDialog: MutableState<Boolean>, tClose: String, textPrimary: Color) {
    // Closing changes no setting.
    TextButton(onClick = { showLangDialog.value = false }) {
        Text(tClose, color = textPrimary, fontWeight = FontWeight.Bold)
    }
}

/**
 * Called when the tone dialog is dismissed by tapping outside it or pressing back.
 */
private fun hideSoundDialog(showSoundDialog: MutableState<Boolean>) {
    showSoundDialog.value = false
}

// Title of the transaction tone dialog
@Composable
private fun soundDialogTitle(isEn: Boolean, textPrimary: Color) {
    // The dialog title follows isEn.
    Text(
        if (isEn) "Select Transaction Tone" else "Pilih Nada Suara Transaksi",
        color = textPrimary,
        fontWeight = FontWeight.Bold
    )
}

/**
 * The order matters: playTone plays by index, and the store keeps the name. If an entry is
 * renamed, a name stored earlier is no longer found, indexOf returns -1, and playTransactionSound
 * plays index 0.
 */
internal val soundOptions = listOf(
    "Notifikasi Apple (Ping)",
    "Suara Cash Register (Chime)",
    "Koin Bergelinding",
    "Bell Klasik",
    "Pop Modern"
)

// Plays the tone at this position of soundOptions: the settings' tone test and the cashier's
// transaction sound.
internal fun playTone(idx: Int) {
    // Creating the ToneGenerator or starting a tone can throw, and the catch below keeps that from
    // reaching the click handler or the payment flow.
    try {
        // A new generator is made on each call, on the music stream at volume 100.
        val tg = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
        // Indexes 0 to 3 each have their own pattern. Index 4 and any other value take the else
        // branch.
        when (idx) {
            // Index 0 is a single 100 ms beep.
            0 -> {
                tg.startTone(ToneGenerator.TONE_PROP_BEEP, 100)
            }

            // Index 1 plays two tones in a row.
            1 -> {
                tg.startTone(ToneGenerator.TONE_DTMF_3, 120)
                // Thread.sleep blocks the calling thread between tones. When playTone runs from a
                // click handler, the thread waits for the whole pattern.
                Thread.sleep(90)
                tg.startTone(ToneGenerator.TONE_DTMF_5, 180)
            }

            // Index 2 plays four short DTMF tones in a row.
            2 -> {
                tg.startTone(ToneGenerator.TONE_DTMF_1, 60)
                Thread.sleep(50)
                tg.startTone(ToneGenerator.TONE_DTMF_2, 60)
                // The three sleeps here add up to 150 ms of blocking before the last tone starts.
                Thread.sleep(50)
                tg.startTone(ToneGenerator.TONE_DTMF_3, 60)
                Thread.sleep(50)
                tg.startTone(ToneGenerator.TONE_DTMF_4, 90)
            }

            // Index 3 is a single 450 ms ringtone.
            3 -> {
                tg.startTone(ToneGenerator.TONE_SUP_RINGTONE, 450)
            }

            else -> {
                // The else branch plays two tones with a 120 ms pause between them.
                tg.startTone(ToneGenerator.TONE_PROP_ACK, 120)
                Thread.sleep(120)
                tg.startTone(ToneGenerator.TONE_PROP_PROMPT, 150)
            }
        }
    } catch (e: Exception) {
        // Tone playback is best effort; failures are ignored.
    }
}

// After a successful payment: the chosen tone, when the transaction sound is on.
fun playTransactionSound(context: Context) {
    // Nothing plays when the sound switch is off.
    if (AppSettingsStore.isSoundEnabled(context)) {
        // The stored name is mapped back to an index. Example: "Bell Klasik" gives 3 and the
        // ringtone. A name not in the list gives -1, which coerceAtLeast raises to 0, the single
        // beep.
        playTone(soundOptions.indexOf(AppSettingsStore.getSelectedSound(context)).coerceAtLeast(0))
    }
}

@Composable
private fun SoundTestSection(
    isEn: Boolean,
    textMuted: Color,
    soundOptions: List<String>,
    context: Context,
    selectedSound: MutableState<String>,
    showSoundDialog: MutableState<Boolean>,
    accentBlue: Color,
    textPrimary: Color
) {
    // The hint line, then one row per tone, spaced 4 dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // The hint text follows isEn.
        Text(
            text = if (isEn) "Click to test distinct tones:" else "Klik untuk tes bunyi suara berbeda:",
            color = textMuted,
            fontSize = 12.sp
        )
        // Adds room between the hint and the first tone row.
        Spacer(Modifier.height(4.dp))
        // The index from forEachIndexed is what playTone gets, so the row order here decides which
        // pattern each name plays.
        soundOptions.forEachIndexed { idx, snd ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The selection is stored and persisted before playback, so a tone
                        // failure still keeps the choice.
                        selectedSound.value = snd
                        // The stored name is what playTransactionSound later looks up in
                        // soundOptions.
                        AppSettingsStore.setSelectedSound(context, snd)
                        playTone(idx)
                        // The toast is always the Indonesian test message with the tone name.
                        Toast.makeText(context, "Tes: $snd", Toast.LENGTH_SHORT).show()
                        // The dialog closes after the tone starts, so picking a tone also ends the
                        // dialog.
                        showSoundDialog.value = false
                    },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The active tone is drawn bold in the accent color, found by comparing its name
                // with selectedSound.
                Text(
                    snd,
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = if (selectedSound.value == snd) accentBlue else textPrimary,
                    fontSize = 14.sp,
                    fontWeight = if (selectedSound.value == snd) FontWeight.Bold else FontWeight.Normal
                )
                // Only the row whose name equals the current selection gets the "✓ Active" marker.
                if (selectedSound.value == snd) {
                    Text("✓ Active", color = accentBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun CloseSoundDialogButton(
    showSoundDialog: MutableState<Boolean>,
    tClose: String,
    textPrimary: Color
) {
    // Closing changes no setting.
    TextButton(onClick = { showSoundDialog.value = false }) {
        Text(tClose, color = textPrimary, fontWeight = FontWeight.Bold)
    }
}

/**
 * The toast text is always the same Indonesian message, and nothing else happens.
 */
fun showSyncToast(context: Context) {
    Toast.makeText(context, "Data tersinkronisasi dengan server lokal", Toast.LENGTH_SHORT).show()
}

/**
 * Called when the theme dialog is dismissed by tapping outside it or pressing back.
 */
fun closeThemeDialog(showThemeDialog: MutableState<Boolean>) {
    showThemeDialog.value = false
}

/**
 * The dialog title follows isEn.
 */
@Composable
fun ThemeTitle(
    isEn: Boolean,
    textPrimary: Color
) {
    Text(if (isEn) "Select App Theme" else "Pilih Tema Aplikasi", color = textPrimary, fontWeight = FontWeight.Bold)
}

/**
 * Body of the theme dialog: one full-width button per theme.
 */
@Composable
fun ThemeOptions(
    isEn: Boolean,
    context: Context,
    selectedTheme: MutableState<String>,
    showThemeDialog: MutableState<Boolean>,
    onThemeChanged: () -> Unit,
    accentBlue: Color
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // These labels are stored as they are. The isDark check in PengaturanAppScreen matches
        // "Gelap (Dark)" exactly, so both must stay in step.
        val themes = listOf("Terang (Light)", "Gelap (Dark)")
        // Picking a theme stores it, closes the dialog and calls onThemeChanged. The toast follows
        // isEn.
        themes.forEach { theme ->
            TextButton(
                onClick = {
                    selectedTheme.value = theme
                    GlobalAppConfig.setTheme(context, theme)
                    showThemeDialog.value = false
                    onThemeChanged()

                    val toastMsg = if (isEn) "Theme set to $theme" else "Tema diatur ke $theme"
                    Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // Each option is labelled with the same string that gets stored.
                Text(theme, color = accentBlue, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

@Composable
fun CloseThemeButton(
    tClose: String,
    showThemeDialog: MutableState<Boolean>,
    textPrimary: Color
) {
    // Closing changes no setting.
    TextButton(onClick = { showThemeDialog.value = false }) {
        Text(tClose, color = textPrimary, fontWeight = FontWeight.Bold)
    }
}

/**
 * Called when the language dialog is dismissed by tapping outside it or pressing back.
 */
fun closeLangDialog(showLangDialog: MutableState<Boolean>) {
    showLangDialog.value = false
}

@Composable
fun LanguageTitle(
    textPrimary: Color
) {
    // The title shows both languages together, so it does not depend on the current language.
    Text("Pilih Bahasa / Select Language", color = textPrimary, fontWeight = FontWeight.Bold)
}
