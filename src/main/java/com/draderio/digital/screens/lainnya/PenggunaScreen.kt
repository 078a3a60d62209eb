/*
 * Shows the store's staff list fetched from the server, with a header holding back and add
 * buttons, and a single AlertDialog used both to add and to edit an employee. The list, a loading
 * flag, the dialog flag, the employee being edited and the dialog inputs are Compose state held
 * here. PegawaiItem rows call back in through onEdit, which fills the inputs, and onDelete, which
 * reloads. Each request goes through PegawaiApi with the store name from StorePreferences, and its
 * callbacks write the state, which recomposes the screen. Whether editingPegawai is null decides
 * whether Save adds or updates.
 */
package com.draderio.digital.screens.lainnya

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.GlobalAppConfig
import com.draderio.digital.StorePreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level colors shared in this package; BantuanScreen also draws with PrimaryBlue. This screen
 * picks its own text colors by theme below.
 */
val PrimaryBlue = Color(0xFF3157A5)
val Green = Color(0xFF28704D)
val Red = Color(0xFFB54B4B)
val Purple = Color(0xFF7E57C2)
val TextDark = Color(0xFF202331)
val TextMuted = Color(0xFF737784)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PenggunaScreen(
    onBack: () -> Unit
) {
    val context = LocalContext.current
    
    // Theme Colors
    val currentTheme = GlobalAppConfig.getTheme(context)
    // Theme and language are matched against exact stored strings. Any other value, including an
    // unknown one, falls back to the light theme and Indonesian text.
    val isDark = currentTheme == "Gelap (Dark)"
    val currentLanguage = GlobalAppConfig.getLanguage(context)
    val isEn = currentLanguage == "English"

    // Each line gives the dark value first and the light one second. The light text colors equal
    // TextDark and TextMuted above.
    val backgroundColor = if (isDark) Color(0xFF12141C) else Color(0xFFF7F8FC)
    val cardColor = if (isDark) Color(0xFF1E222D) else Color.White
    val textDark = if (isDark) Color(0xFFF7F8FC) else Color(0xFF202331)
    val textMuted = if (isDark) Color(0xFFB0B4C3) else Color(0xFF737784)

    var pegawaiList by remember { mutableStateOf<List<Pegawai>>(emptyList()) }
    // Starts true, so the first frame shows the spinner until the initial load in the
    // LaunchedEffect below answers.
    var isLoading by remember { mutableStateOf(true) }
    var showDialog by remember { mutableStateOf(false) }
    // Null means the dialog adds a new employee. A value means it edits that employee and supplies
    // its id to the update call.
    var editingPegawai by remember { mutableStateOf<Pegawai?>(null) }
    
    // Dialog Inputs
    var nameInput by remember { mutableStateOf("") }
    var phoneInput by remember { mutableStateOf("") }
    var passwordInput by remember { mutableStateOf("") }
    // Defaults to Kasir for new employees. When editing, it takes the employee's stored role,
    // which may lie outside roles and is then shown unchanged on the role button.
    var roleInput by remember { mutableStateOf("Kasir") }
    var roleDropdownExpanded by remember { mutableStateOf(false) }
    val roles = listOf("Admin", "Kasir", "Staf")

    // Sent with every request below to pick the store on the server.
    val storeName = StorePreferences.getStoreName(context)

    // Raises the spinner, then fetches asynchronously. Only a successful HTTP response whose
    // status is "success" replaces the list, and a missing data field becomes an empty list. An
    // HTTP error or any other status keeps the old list without a message, while a network failure
    // shows a toast. isLoading is cleared in both callbacks, so the spinner ends whichever way the
    // call goes.
    fun loadData() {
        isLoading = true
        PegawaiApi.create().getPegawai(storeName).enqueue(object : Callback<PegawaiResponse> {
            override fun onResponse(call: Call<PegawaiResponse>, response: Response<PegawaiResponse>) {
                if (response.isSuccessful && response.body()?.status == "success") {
                    pegawaiList = response.body()?.data ?: emptyList()
                }
                isLoading = false
            }
            override fun onFailure(call: Call<PegawaiResponse>, t: Throwable) {
                isLoading = false
                Toast.makeText(context, if(isEn) "Failed to load data" else "Gagal memuat data", Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Keyed on Unit, so the list is fetched once when the screen enters composition rather than on
    // each recomposition. Later reloads come from onDelete and from Save.
    LaunchedEffect(Unit) {
        loadData()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .background(cardColor, CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                // A text chevron serves as the back control; the whole 44 dp circle is clickable
                // and calls onBack.
                Text(text = "‹", color = PrimaryBlue, fontSize = 34.sp, textAlign = TextAlign.Center)
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(if(isEn) "Users & Staff" else "Pengguna & Pegawai", color = textDark, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(if(isEn) "Database MySQL - Admin, Cashier, Staff" else "Database MySQL - Admin, Kasir, Staf", color = textMuted, fontSize = 13.sp)
            }
            // Add button: clears editingPegawai, empties name, phone and password, and resets the
            // role to Kasir before opening the dialog, so nothing typed during an earlier edit
            // carries into a new employee.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(PrimaryBlue, CircleShape)
                    .clickable {
                        editingPegawai = null
                        nameInput = ""
                        phoneInput = ""
                        passwordInput = ""
                        roleInput = "Kasir"
                        showDialog = true
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.Add, contentDescription = "Tambah", tint = Color.White)
            }
        }

        // While loading, the LazyColumn leaves composition, so every PegawaiItem and the state it
        // remembers is dropped and built again after the reload.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = PrimaryBlue)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Rows are keyed by employee id, so ids must be unique in the list; Compose
                // rejects duplicate keys in a lazy list. onEdit copies the row's name, phone and
                // role into the dialog and blanks the password; onDelete reloads the whole list.
                items(pegawaiList, key = { it.id }) { pegawai ->
                    PegawaiItem(
                        pegawai = pegawai,
                        cardColor = cardColor,
                        storeName = storeName,
                        context = context,
                        isEn = isEn,
                        textDark = textDark,
                        textMuted = textMuted,
                        onEdit = {
                            editingPegawai = pegawai
                            nameInput = pegawai.name
                            phoneInput = pegawai.phone
                            passwordInput = ""
                            roleInput = pegawai.role
                            showDialog = true
                        },
                        onDelete = { loadData() }
                    )
                }
            }
        }
    }

    // Add / Edit Dialog
    if (showDialog) {
        // Save validates, then adds or updates depending on editingPegawai. Dismissing and Cancel
        // only hide the dialog, and the inputs stay until the add button or an edit overwrites
        // them.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                Button(onClick = {
                    if (nameInput.isNotBlank() && (passwordInput.isNotBlank() || editingPegawai != null)) {
                        // The check above needs a non-blank name, but a non-blank password only
                        // when adding. For example, adding a name with an empty password shows the
                        // required-fields toast, while editing with an empty password is sent
                        // through. The phone is not checked at all.
                        if (editingPegawai == null) {
                            // Add Mode
                            PegawaiApi.create().addPegawai(storeName, nameInput, roleInput, phoneInput, passwordInput)
                                .enqueue(object : Callback<PegawaiResponse> {
                                    override fun onResponse(call: Call<PegawaiResponse>, response: Response<PegawaiResponse>) {
                                        // On success the dialog closes and the list is refetched
                                        // the same way as in loadData, except that a failed
                                        // refetch shows no toast.
                                        if (response.isSuccessful && response.body()?.status == "success") {
                                            Toast.makeText(context, if(isEn) "Staff added" else "Pegawai ditambahkan", Toast.LENGTH_SHORT).show()
                                            showDialog = false
                                            isLoading = true
                                            PegawaiApi.create().getPegawai(storeName).enqueue(object : Callback<PegawaiResponse> {
                                                override fun onResponse(call: Call<PegawaiResponse>, response: Response<PegawaiResponse>) {
                                                    if (response.isSuccessful && response.body()?.status == "success") {
                                                        pegawaiList = response.body()?.data ?: emptyList()
                                                    }
                                                    isLoading = false
                                                }
                                                override fun onFailure(call: Call<PegawaiResponse>, t: Throwable) {
                                                    isLoading = false
                                                }
                                            })
                                        } else {
                                            // When the server refuses the save, the dialog stays
                                            // open with its inputs so they can be corrected and
                                            // saved again. The server's message is preferred over
                                            // the fallback text.
                                            Toast.makeText(context, response.body()?.message ?: if(isEn) "Failed to save" else "Gagal menyimpan", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                    override fun onFailure(call: Call<PegawaiResponse>, t: Throwable) {
                                        // A network failure also leaves the dialog open with its
                                        // inputs.
                                        Toast.makeText(context, if(isEn) "Connection failed" else "Koneksi gagal", Toast.LENGTH_SHORT).show()
                                    }
                                })
                        } else {
                            // Edit Mode
                            PegawaiApi.create().updatePegawai(editingPegawai!!.id, storeName, nameInput, roleInput, phoneInput, passwordInput)
                                .enqueue(object : Callback<PegawaiResponse> {
                                    // The update takes the id from editingPegawai, which this
                                    // branch reaches only when it is non-null, and sends the
                                    // password as typed, which may be empty. The reply is handled
                                    // the same way as for adding.
                                    override fun onResponse(call: Call<PegawaiResponse>, response: Response<PegawaiResponse>) {
                                        if (response.isSuccessful && response.body()?.status == "success") {
                                            Toast.makeText(context, if(isEn) "Staff updated" else "Pegawai diperbarui", Toast.LENGTH_SHORT).show()
                                            showDialog = false
                                            isLoading = true
                                            PegawaiApi.create().getPegawai(storeName).enqueue(object : Callback<PegawaiResponse> {
                                                override fun onResponse(call: Call<PegawaiResponse>, response: Response<PegawaiResponse>) {
                                                    if (response.isSuccessful && response.body()?.status == "success") {
                                                        pegawaiList = response.body()?.data ?: emptyList()
                                                    }
                                                    isLoading = false
                                                }
                                                override fun onFailure(call: Call<PegawaiResponse>, t: Throwable) {
                                                    isLoading = false
                                                }
                                            })
                                        } else {
                                            Toast.makeText(context, response.body()?.message ?: if(isEn) "Failed to save" else "Gagal menyimpan", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                    override fun onFailure(call: Call<PegawaiResponse>, t: Throwable) {
                                        Toast.makeText(context, if(isEn) "Connection failed" else "Koneksi gagal", Toast.LENGTH_SHORT).show()
                                    }
                                })
                        }
                    } else {
                        // Shown whenever the check fails; the text names both fields even when an
                        // edit lacks only the name.
                        Toast.makeText(context, if(isEn) "Name and Password are required" else "Nama dan Password wajib diisi", Toast.LENGTH_SHORT).show()
                    }
                }, colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)) {
                    Text(if(isEn) "Save" else "Simpan")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) {
                    Text(if(isEn) "Cancel" else "Batal", color = textMuted)
                }
            },
            title = {
                Text(
                    if(editingPegawai == null) (if(isEn) "Add Staff" else "Tambah Pegawai") else (if(isEn) "Edit Staff" else "Edit Pegawai"),
                    color = textDark,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // One color set, built each time the dialog content composes and shared by the
                    // three text fields, so they all follow the theme together.
                    val colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textDark,
                        unfocusedTextColor = textDark,
                        focusedContainerColor = if (isDark) Color(0xFF252D3D) else Color(0xFFF8FAFC),
                        unfocusedContainerColor = if (isDark) Color(0xFF252D3D) else Color(0xFFF8FAFC),
                        focusedBorderColor = PrimaryBlue,
                        unfocusedBorderColor = if (isDark) Color(0xFF2A2E3D) else Color(0xFFE2E8F0),
                        focusedLabelColor = PrimaryBlue,
                        unfocusedLabelColor = textMuted
                    )
                    OutlinedTextField(
                        value = nameInput,
                        onValueChange = { nameInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(if(isEn) "Name / Username" else "Nama / Username") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = colors
                    )
                    OutlinedTextField(
                        value = phoneInput,
                        onValueChange = { phoneInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(if(isEn) "Phone Number" else "Nomor Telepon") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = colors
                    )
                    // Masked input. It starts empty for both adding and editing, because the add
                    // button and onEdit both clear it.
                    OutlinedTextField(
                        value = passwordInput,
                        onValueChange = { passwordInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(if(isEn) "Login Password" else "Password Login") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        shape = RoundedCornerShape(12.dp),
                        colors = colors
                    )
                    
                    // The Box anchors the DropdownMenu to the role button so that the menu opens
                    // over it.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        OutlinedButton(
                            onClick = { roleDropdownExpanded = true },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("Role: $roleInput", color = textDark)
                                Text("▼", color = textMuted, fontSize = 12.sp)
                            }
                        }
                        DropdownMenu(
                            expanded = roleDropdownExpanded,
                            onDismissRequest = { roleDropdownExpanded = false }
                        ) {
                            // Only the three entries in roles are offered. Picking one sets
                            // roleInput, which is sent unchanged to the add or update call, and
                            // closes the menu.
                            roles.forEach { r ->
                                DropdownMenuItem(
                                    text = { Text(r) },
                                    onClick = {
                                        roleInput = r
                                        roleDropdownExpanded = false
                                    }
                                )
                            }
                        }
                    }
                }
            },
            containerColor = cardColor,
            titleContentColor = textDark,
            textContentColor = textMuted
        )
    }
}
