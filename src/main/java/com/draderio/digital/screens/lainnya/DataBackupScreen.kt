/*
 * Renders a screen with four actions, each of which hands a backend URL to the system through an
 * ACTION_VIEW intent, so an outside app such as a browser fetches the file the server produces.
 * The two report rows go through triggerExportDialog, which stores the chosen PHP script name and
 * opens a date range dialog. Confirming that dialog formats the range and calls executeExport to
 * build the final URL. The two database rows skip the dialog and call openBackup directly with an
 * action value. All four paths refuse to run when the stored store name is blank, and every text
 * picks English or Indonesian from the global language setting.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.TableChart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.ExperimentalMaterial3Api
import com.draderio.digital.ApiConfig
import com.draderio.digital.GlobalAppConfig
import com.draderio.digital.StorePreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DataBackupScreen(onBack: () -> Unit) {
    // The context is used to read preferences and, later, to launch intents and show toasts from
    // click handlers.
    val context = LocalContext.current

    // URL dasar backend server PHP
    val baseServerUrl = ApiConfig.BASE_URL
    // Trimmed so a name made only of spaces counts as blank; that drives both the red header
    // warning and the guards in triggerExportDialog and openBackup.
    val activeStoreName = StorePreferences.getStoreName(context).trim()

    // --- MENGAMBIL STATUS KONFIGURASI GLOBAL ---
    val theme = GlobalAppConfig.getTheme(context)
    // Theme and language are read once per composition by exact string match, so any other stored
    // value falls back to the light colors and Indonesian text.
    val isDarkTheme = theme == "Gelap (Dark)"
    
    val language = GlobalAppConfig.getLanguage(context)
    val isEnglish = language == "English"

    // --- WARNA ADAPTIF ---
    val bgColor = if (isDarkTheme) Color(0xFF12141C) else Color(0xFFF7F8FC)
    val cardBg = if (isDarkTheme) Color(0xFF1E222D) else Color.White
    val textDark = if (isDarkTheme) Color(0xFFF7F8FC) else Color(0xFF202331)
    val textMuted = if (isDarkTheme) Color(0xFFB0B4C3) else Color(0xFF737784)
    val dividerColor = if (isDarkTheme) Color(0xFF2A2E3D) else Color(0xFFEDEFF3)

    // --- STATE DIALOG RENTANG TANGGAL ---
    var showDateRangePicker by remember { mutableStateOf(false) }
    // Holds the script file name set by the last report row tapped; it stays empty until then and
    // is read only when the dialog confirms.
    var selectedExportType by remember { mutableStateOf("") }
    // Remembered for the whole screen rather than the dialog, so a range picked earlier is still
    // selected when the dialog opens again.
    val dateRangePickerState = rememberDateRangePickerState()

    Column(modifier = Modifier.fillMaxSize().background(bgColor)) {
        // Header
        Surface(modifier = Modifier.fillMaxWidth(), color = cardBg, shadowElevation = 1.dp) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The whole 42dp tinted box is the click target, and it only calls onBack
                    // without changing any state here.
                    Box(modifier = Modifier.size(42.dp).clip(RoundedCornerShape(12.dp)).background(PrimaryBlue.copy(alpha = 0.08f)).clickable { onBack() }, contentAlignment = Alignment.Center) {
                        Text("‹", color = PrimaryBlue, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(text = if (isEnglish) "Data Export & Backup" else "Ekspor & Cadangan Data", color = textDark, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                        Spacer(Modifier.height(3.dp))
                        // When no store is set, this line turns red with a prompt, warning that
                        // every action below will be refused.
                        Text(
                            text = if (activeStoreName.isBlank()) {
                                if (isEnglish) "Store not selected" else "Toko belum dipilih"
                            } else {
                                "${if (isEnglish) "Active store: " else "Toko aktif: "}$activeStoreName"
                            },
                            color = if (activeStoreName.isBlank()) Color(0xFFC62828) else PrimaryBlue,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }

        Column(modifier = Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {

            // SEKSI MANAJEMEN EKSPOR
            SectionTitle(text = if (isEnglish) "SALES & FINANCIAL REPORTS" else "LAPORAN PENJUALAN & KEUANGAN", color = textMuted)
            // Each row passes setters as lambdas so triggerExportDialog can change this screen's
            // state without holding the state objects; the last argument names the server script.
            BackupCard(cardColor = cardBg) {
                // 1. EKSPOR EXCEL (CSV)
                BackupMenuRow(
                    icon = Icons.Outlined.TableChart,
                    title = if (isEnglish) "Export Excel (CSV)" else "Ekspor Excel (CSV)",
                    subtitle = if (isEnglish) "Download transaction records by date range" else "Unduh rekap transaksi berdasarkan rentang tanggal",
                    iconColor = Color(0xFF28704D),
                    textDark = textDark,
                    textMuted = textMuted,
                    onClick = { triggerExportDialog(activeStoreName, context, isEnglish, { selectedExportType = it }, { showDateRangePicker = it }, "export_excel.php") }
                )
                HorizontalDivider(color = dividerColor)
                // 2. EKSPOR PDF
                BackupMenuRow(
                    icon = Icons.Outlined.Description,
                    title = if (isEnglish) "Export PDF" else "Ekspor PDF",
                    subtitle = if (isEnglish) "Print official PDF report by date range" else "Cetak laporan resmi PDF sesuai rentang tanggal",
                    iconColor = Color(0xFFB54B4B),
                    textDark = textDark,
                    textMuted = textMuted,
                    onClick = { triggerExportDialog(activeStoreName, context, isEnglish, { selectedExportType = it }, { showDateRangePicker = it }, "export_pdf.php") }
                )
            }

            // SEKSI DATABASE BACKUP
            SectionTitle(text = if (isEnglish) "SERVER DATABASE MANAGEMENT" else "PENGELOLAAN DATABASE SERVER", color = textMuted)
            // These rows open the backup endpoint straight away with no date range, and only the
            // action value differs between them: backup_db or restore_ui.
            BackupCard(cardColor = cardBg) {
                // 3. BACKUP DATABASE
                BackupMenuRow(
                    icon = Icons.Outlined.CloudDownload,
                    title = if (isEnglish) "Backup Store Database" else "Cadangkan Database Toko",
                    subtitle = if (isEnglish) "Download server backup archive file (.sql)" else "Unduh arsip file cadangan server (.sql)",
                    iconColor = PrimaryBlue,
                    textDark = textDark,
                    textMuted = textMuted,
                    onClick = { openBackup(activeStoreName, context, isEnglish, baseServerUrl, "backup_db") }
                )
                HorizontalDivider(color = dividerColor)
                // 4. RESTORE DATABASE
                BackupMenuRow(
                    icon = Icons.Outlined.CloudUpload,
                    title = if (isEnglish) "Restore Database" else "Pulihkan Database",
                    subtitle = if (isEnglish) "Restore server database from backup file" else "Pulihkan database server dari file cadangan",
                    iconColor = Color(0xFFF57C00),
                    textDark = textDark,
                    textMuted = textMuted,
                    onClick = { openBackup(activeStoreName, context, isEnglish, baseServerUrl, "restore_ui") }
                )
            }
        }
    }

    // --- DIALOG PEMILIHAN RENTANG TANGGAL (DateRangePicker) ---
    if (showDateRangePicker) {
        // Drawn outside the main column and only while showDateRangePicker is true; tapping
        // outside or pressing Cancel hides it and keeps the selection.
        DatePickerDialog(
            onDismissRequest = { showDateRangePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val startMillis = dateRangePickerState.selectedStartDateMillis
                        val endMillis = dateRangePickerState.selectedEndDateMillis ?: startMillis
                        if (startMillis != null && endMillis != null) {
                            // By this point a missing end has already been replaced by the start,
                            // so choosing a single day exports a range from that day to the same
                            // day.
                            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            // The picker reports each day as midnight UTC, so formatting in UTC
                            // keeps the chosen calendar day; with the device set to UTC-5, the
                            // same millis would print as the previous day.
                            sdf.timeZone = TimeZone.getTimeZone("UTC")
                            // Both values come out as a four-digit year, month and day joined by
                            // hyphens, the form placed in the query.
                            val dateRangeStr = sdf.format(Date(startMillis))
                            val endDateStr = sdf.format(Date(endMillis))
                            // The export type is passed as a lambda that reads selectedExportType
                            // when executeExport runs, which gives the script of the row that
                            // opened this dialog.
                            executeExport(baseServerUrl, activeStoreName, { selectedExportType }, context, isEnglish, dateRangeStr, endDateStr)
                            // The dialog closes only after the URL has been handed off; with no
                            // start day it stays open, and the toast below asks for a range.
                            showDateRangePicker = false
                        } else {
                            Toast.makeText(context, if (isEnglish) "Please select date range first" else "Silakan pilih rentang tanggal terlebih dahulu", Toast.LENGTH_SHORT).show()
                        }
                    }
                ) {
                    Text(if (isEnglish) "Export" else "Ekspor", fontWeight = FontWeight.Bold, color = PrimaryBlue)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDateRangePicker = false }) {
                    Text(if (isEnglish) "Cancel" else "Batal", color = textMuted)
                }
            }
        ) {
            // The mode toggle is hidden, so dates can only be picked from the calendar and not
            // typed.
            DateRangePicker(
                state = dateRangePickerState,
                title = {
                    Text(
                        if (isEnglish) "Select Export Date Range" else "Pilih Rentang Tanggal Ekspor",
                        modifier = Modifier.padding(16.dp),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                headline = {
                    val textStr = when {
                        // Shows the full range once both ends are chosen, the start day alone
                        // while a selection is in progress, and a prompt otherwise, using the same
                        // UTC rule as the confirm button.
                        dateRangePickerState.selectedStartDateMillis != null && dateRangePickerState.selectedEndDateMillis != null -> {
                            val sdf = SimpleDateFormat("dd MMM yyyy", Locale("id", "ID"))
                            sdf.timeZone = TimeZone.getTimeZone("UTC")
                            "${sdf.format(Date(dateRangePickerState.selectedStartDateMillis!!))} - ${sdf.format(Date(dateRangePickerState.selectedEndDateMillis!!))}"
                        }
                        dateRangePickerState.selectedStartDateMillis != null -> {
                            val sdf = SimpleDateFormat("dd MMM yyyy", Locale("id", "ID"))
                            sdf.timeZone = TimeZone.getTimeZone("UTC")
                            sdf.format(Date(dateRangePickerState.selectedStartDateMillis!!))
                        }
                        else -> if (isEnglish) "Select dates" else "Pilih tanggal"
                    }
                    Text(textStr, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), fontSize = 14.sp)
                },
                showModeToggle = false
            )
        }
    }
}

// =======================================================
// FUNGSI-FUNGSI BANTUAN (HELPERS)
// =======================================================
private fun openUrl(context: Context, isEnglish: Boolean, url: String) {
    // Any failure to parse the URL or start the intent, for example when no installed app can
    // handle it, is caught and reported with a long toast instead of crashing.
    try {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        context.startActivity(intent)
    } catch (_: Exception) {
        Toast.makeText(context, if (isEnglish) "Cannot open file link." else "Tidak dapat membuka tautan file.", Toast.LENGTH_LONG).show()
    }
}

/**
 * Only prepares the dialog: it stores fileName through setTog and shows the dialog through setVis,
 * while the actual request happens later in executeExport.
 */
private fun triggerExportDialog(store: String, context: Context, isEnglish: Boolean, setTog: (String) -> Unit, setVis: (Boolean) -> Unit, fileName: String) {
    // A blank store stops the call here, so the dialog never opens and neither setter is called.
    if (store.isBlank()) {
        Toast.makeText(context, if (isEnglish) "Active store not found. Export canceled." else "Toko aktif belum ditemukan. Ekspor dibatalkan.", Toast.LENGTH_LONG).show()
        return
    }
    setTog(fileName)
    setVis(true)
}

/**
 * Does not check the store name again; it relies on triggerExportDialog having refused a blank one
 * before the dialog could open.
 */
private fun executeExport(baseUrl: String, store: String, getTog: () -> String, context: Context, isEnglish: Boolean, start: String, end: String) {
    // baseUrl is joined to the script name with no separator, so it must already end in a slash.
    // Each query value is percent-encoded, so a store named "Toko A&B" becomes Toko%20A%26B and
    // its ampersand cannot split the query.
    val url = "${baseUrl}${getTog()}?store_name=${Uri.encode(store)}&start_date=${Uri.encode(start)}&end_date=${Uri.encode(end)}"
    openUrl(context, isEnglish, url)
}

/**
 * Uses the same blank-store guard as the export path, then opens the URL directly, with no
 * confirmation step for either backup or restore.
 */
private fun openBackup(store: String, context: Context, isEnglish: Boolean, baseUrl: String, action: String) {
    if (store.isBlank()) {
        Toast.makeText(context, if (isEnglish) "Active store not found." else "Toko aktif belum ditemukan.", Toast.LENGTH_LONG).show()
        return
    }
    // For the store "Toko A&B" and the action backup_db, the text after the base URL becomes
    // api_backup.php?action=backup_db&store_name=Toko%20A%26B.
    val url = "${baseUrl}api_backup.php?action=${Uri.encode(action)}&store_name=${Uri.encode(store)}"
    openUrl(context, isEnglish, url)
}

/**
 * Small bold label placed above each card; callers pass text that is already uppercase along with
 * the muted color.
 */
@Composable
private fun SectionTitle(text: String, color: Color) {
    Text(text = text, color = color, fontWeight = FontWeight.Bold, fontSize = 12.sp, letterSpacing = 0.7.sp)
}

/**
 * Wraps rows in a full-width rounded card; the content runs in ColumnScope so rows and dividers
 * stack vertically.
 */
@Composable
private fun BackupCard(
    cardColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(content = content)
    }
}

/**
 * One tappable action row made of a tinted icon tile followed by a title and subtitle.
 */
@Composable
private fun BackupMenuRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    iconColor: Color,
    textDark: Color,
    textMuted: Color,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the tap target covers the full row including its 17dp
    // padding.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(17.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(46.dp).clip(RoundedCornerShape(12.dp)).background(iconColor.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            // The icon has no content description, so screen readers rely on the title text beside
            // it.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = iconColor)
        }
        Spacer(Modifier.width(15.dp))
        // The weight lets the text column take the width left after the 46dp tile and 15dp spacer,
        // so long subtitles wrap instead of widening the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = textDark, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Spacer(Modifier.height(3.dp))
            Text(subtitle, color = textMuted, fontSize = 12.sp)
        }
    }
}
