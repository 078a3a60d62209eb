/*
 * Decides what fills the app's window from three pieces of remembered state: loggedIn, screen and
 * tab. While loggedIn is false only the login screen is composed. Once it turns true, the main
 * screen shows the tab picked in the bottom bar, unless screen holds a menu key, in which case
 * that key's page replaces the whole main screen. A page goes back by setting screen to null,
 * which brings back the same tab because tab is kept apart from that choice. Logging out resets
 * the tab to Kasir and flips loggedIn, which returns to the login screen.
 */
package com.draderio.digital

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.draderio.digital.screens.auth.LoginScreen
import com.draderio.digital.screens.biaya.BiayaOperasionalScreen
import com.draderio.digital.screens.histori.HistoriScreen
import com.draderio.digital.screens.lainnya.AbsensiScreen
import com.draderio.digital.screens.lainnya.BantuanScreen
import com.draderio.digital.screens.lainnya.DataBackupScreen
import com.draderio.digital.screens.lainnya.LainnyaScreen
import com.draderio.digital.screens.lainnya.Palette
import com.draderio.digital.screens.lainnya.PengaturanAppScreen
import com.draderio.digital.screens.lainnya.PenggunaScreen
import com.draderio.digital.screens.lainnya.PenjualanDihapusScreen
import com.draderio.digital.screens.lainnya.PrinterScreen
import com.draderio.digital.screens.lainnya.PrimaryBlue
import com.draderio.digital.screens.lainnya.PrivacyPolicyScreen
import com.draderio.digital.screens.lainnya.ProfilTokoScreen
import com.draderio.digital.screens.lainnya.UpgradeScreen
import com.draderio.digital.screens.ordertersimpan.OrderTersimpanScreen
import com.draderio.digital.screens.penjualan.KasirScreen
import com.draderio.digital.screens.produk.ProdukScreen

/**
 * The app's start: the login screen until a user is logged in, then the main screen with its Kasir,
 * Produk, Histori and Lainnya tabs, and the screen that each Lainnya menu key opens. Every back
 * arrow (and the system back) returns to the tab it came from.
 */
@Composable
fun DraderioApp() {
    val context = LocalContext.current
    // Seeded from the saved login only when first composed; after that only the login callback and
    // logout change it.
    var loggedIn by remember { mutableStateOf(UserStore.isLoggedIn(context)) }
    // Null shows the main screen with its bottom bar. Any other value is a key matched in the when
    // below, and a key with no branch there also falls through to the main screen.
    var screen by remember { mutableStateOf<String?>(null) }
    // The main screen's tab: 0 Kasir, 1 Produk, 2 Histori, 3 Lainnya.
    var tab by remember { mutableIntStateOf(0) }
    // Bumped by the settings screen, so everything drawn after a theme or language change reads it.
    var settingsVersion by remember { mutableIntStateOf(0) }
    // Shared by every page's back arrow and by the system back handler, so both leave through the
    // same path.
    val back = { screen = null }
    // Active only while a page is open; on the main screen the system back is left to the
    // platform's default handling.
    BackHandler(enabled = screen != null) { back() }

    // The phone's copy of the store profile follows the server's once a user is logged in.
    LaunchedEffect(loggedIn) { if (loggedIn) StorePreferences.fetchStoreFromApi(context) { _, _, _ -> } }

    if (!loggedIn) {
        // screen is cleared before loggedIn turns true, so the first thing shown after a login is
        // the main screen and not a page.
        LoginScreen(onLoggedIn = { screen = null; loggedIn = true })
        return
    }
    // A new settingsVersion makes Compose discard everything composed inside this block and build
    // it again, including each page's remembered state, so colours and texts are read afresh.
    // screen and tab are remembered outside the block and survive the change.
    key(settingsVersion) {
        // Each key opens its page full screen, without the bottom bar. Order Tersimpan returns to
        // the tabs both on back and on continue.
        when (screen) {
            "Pengguna & Hak Akses" -> PenggunaScreen(onBack = back)
            "Biaya Operasional" -> BiayaOperasionalScreen(onBack = back)
            "Data & Backup" -> DataBackupScreen(onBack = back)
            "Pengaturan Aplikasi" -> PengaturanAppScreen(onBack = back, onThemeChanged = { settingsVersion++ })
            "Kebijakan Privasi" -> PrivacyPolicyScreen(onBack = back)
            "Panduan Aplikasi" -> BantuanScreen(onBack = back)
            "Profil Toko" -> ProfilTokoScreen(onBack = back)
            "Absensi & Staf" -> AbsensiScreen(onBack = back)
            "Perangkat & Printer" -> PrinterScreen(onBack = back)
            "Upgrade Premium" -> UpgradeScreen(onBack = back)
            "Penjualan Dihapus" -> PenjualanDihapusScreen(onBack = back)
            "Order Tersimpan" -> OrderTersimpanScreen(onBack = back, onContinue = back)
            else -> Column(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f)) {
                    // These numbers follow the order of the bottom-bar list below, whose index is
                    // what gets written into tab.
                    when (tab) {
                        // Kasir reaches the saved orders through its own callback, because that
                        // key is not in ROUTES.
                        0 -> KasirScreen(onOpenOrders = { screen = "Order Tersimpan" })
                        1 -> ProdukScreen()
                        2 -> HistoriScreen()
                        else -> LainnyaScreen(
                            onNavigateToProfileToko = { screen = "Profil Toko" },
                            onMenuClick = { key ->
                                if (key == "Keluar / Logout") {
                                    UserStore.logout(context)
                                    // Resetting the tab means the next login lands on Kasir rather
                                    // than on Lainnya.
                                    tab = 0
                                    loggedIn = false
                                } else if (key in ROUTES) {
                                    // Only keys listed in ROUTES open a page, and any other menu
                                    // key is ignored here.
                                    screen = key
                                }
                            }
                        )
                    }
                }
                // Built again on each recomposition, so the bar follows the current theme and
                // language.
                val palette = Palette(context)
                val itemColors = NavigationBarItemDefaults.colors(
                    selectedIconColor = PrimaryBlue, selectedTextColor = PrimaryBlue, indicatorColor = palette.bg,
                    unselectedIconColor = palette.muted, unselectedTextColor = palette.muted
                )
                NavigationBar(containerColor = palette.card) {
                    // Each entry holds the icon, the Indonesian label and the English label;
                    // palette.t picks the wording, and the index i is the tab number.
                    listOf(
                        Triple(Icons.Outlined.ShoppingCart, "Kasir", "Cashier"),
                        Triple(Icons.Outlined.Inventory2, "Produk", "Products"),
                        Triple(Icons.Outlined.History, "Histori", "History"),
                        Triple(Icons.Outlined.Menu, "Lainnya", "More")
                    ).forEachIndexed { i, (icon, id, en) ->
                        NavigationBarItem(
                            selected = tab == i, onClick = { tab = i }, colors = itemColors,
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(palette.t(id, en), color = if (tab == i) PrimaryBlue else palette.muted) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * These are the menu keys that Lainnya may open. Profil Toko and Order Tersimpan have branches
 * above, but they are reached through their own callbacks and not through this set.
 */
private val ROUTES = setOf(
    "Pengguna & Hak Akses", "Biaya Operasional", "Data & Backup", "Pengaturan Aplikasi", "Kebijakan Privasi",
    "Absensi & Staf", "Perangkat & Printer", "Upgrade Premium", "Penjualan Dihapus", "Panduan Aplikasi"
)
