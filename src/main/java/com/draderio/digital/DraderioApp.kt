package com.draderio.digital

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.draderio.digital.screens.auth.LoginScreen
import com.draderio.digital.screens.biaya.BiayaOperasionalScreen
import com.draderio.digital.screens.lainnya.AbsensiScreen
import com.draderio.digital.screens.lainnya.DataBackupScreen
import com.draderio.digital.screens.lainnya.LainnyaScreen
import com.draderio.digital.screens.lainnya.PengaturanAppScreen
import com.draderio.digital.screens.lainnya.PenggunaScreen
import com.draderio.digital.screens.lainnya.PenjualanDihapusScreen
import com.draderio.digital.screens.lainnya.PrinterScreen
import com.draderio.digital.screens.lainnya.ProfilTokoScreen
import com.draderio.digital.screens.lainnya.UpgradeScreen
import com.draderio.digital.screens.lainnya.PrivacyPolicyScreen

/**
 * The app's start: the login screen until a user is logged in, then LainnyaScreen and the screen
 * that each of its menu keys opens. Every back arrow (and the system back) returns to LainnyaScreen.
 */
@Composable
fun DraderioApp() {
    val context = LocalContext.current
    var loggedIn by remember { mutableStateOf(UserStore.isLoggedIn(context)) }
    var screen by remember { mutableStateOf<String?>(null) }
    // Bumped by the settings screen, so everything drawn after a theme or language change reads it.
    var settingsVersion by remember { mutableIntStateOf(0) }
    val back = { screen = null }
    BackHandler(enabled = screen != null) { back() }

    if (!loggedIn) {
        LoginScreen(onLoggedIn = { screen = null; loggedIn = true })
        return
    }
    key(settingsVersion) {
        when (screen) {
            "Pengguna & Hak Akses" -> PenggunaScreen(onBack = back)
            "Biaya Operasional" -> BiayaOperasionalScreen(onBack = back)
            "Data & Backup" -> DataBackupScreen(onBack = back)
            "Pengaturan Aplikasi" -> PengaturanAppScreen(onBack = back, onThemeChanged = { settingsVersion++ })
            "Kebijakan Privasi" -> PrivacyPolicyScreen(onBack = back)
            "Profil Toko" -> ProfilTokoScreen(onBack = back)
            "Absensi & Staf" -> AbsensiScreen(onBack = back)
            "Perangkat & Printer" -> PrinterScreen(onBack = back)
            "Upgrade Premium" -> UpgradeScreen(onBack = back)
            "Penjualan Dihapus" -> PenjualanDihapusScreen(onBack = back)
            else -> LainnyaScreen(
                onNavigateToProfileToko = { screen = "Profil Toko" },
                onMenuClick = { key ->
                    if (key == "Keluar / Logout") {
                        UserStore.logout(context)
                        loggedIn = false
                    } else if (key in ROUTES) {
                        screen = key
                    }
                }
            )
        }
    }
}

private val ROUTES = setOf(
    "Pengguna & Hak Akses", "Biaya Operasional", "Data & Backup", "Pengaturan Aplikasi", "Kebijakan Privasi",
    "Absensi & Staf", "Perangkat & Printer", "Upgrade Premium", "Penjualan Dihapus"
)
