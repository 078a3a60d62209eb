/*
 * Signs a user in through ApiService with the typed store, user name and password. In register
 * mode the same card also asks for e-mail and WhatsApp and registers a store instead. submit()
 * checks the fields, sets loading (which locks every field and the button) and queues one Retrofit
 * call. Its callback clears loading and either shows a message on the card or, after a good login,
 * saves the user and store name and calls onLoggedIn. The password reset runs in
 * ForgotPasswordDialog, whose open flag, step, loading and error holders live here and are passed
 * in, so this screen can reopen it at step one and the request callbacks share the same states.
 */
package com.draderio.digital.screens.auth

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.ApiService
import com.draderio.digital.screens.lainnya.Palette
import com.draderio.digital.LoginResponse
import com.draderio.digital.SaveResponse
import com.draderio.digital.StorePreferences
import com.draderio.digital.UserStore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fixed colours, used the same in light and dark themes; every other colour comes from the
 * palette.
 */
private val PrimaryBlue = Color(0xFF3157A5)
private val TextRed = Color(0xFFB54B4B)

/**
 * Log in (store, name, password), register a store on the same card, and reset a forgotten
 * password in a dialog (OTP to the e-mail, then OTP and new password).
 */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    val context = LocalContext.current
    val p = Palette(context)
    val isDark = p.isDark
    val isEn = p.isEn
    val bg = p.bg
    val card = p.card
    val textDark = p.textDark
    val muted = p.muted
    // Built on each composition and also handed to the reset dialog, so both draw their fields
    // alike. Only the unfocused border changes with the dark theme.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = textDark, unfocusedTextColor = textDark,
        focusedBorderColor = PrimaryBlue, unfocusedBorderColor = if (isDark) Color(0xFF2A2E3D) else Color(0xFFE2E8F0),
        focusedLabelColor = PrimaryBlue, unfocusedLabelColor = muted
    )

    // False is the sign-in form. True adds the e-mail and WhatsApp fields and sends submit() down
    // the register path.
    var isRegister by remember { mutableStateOf(false) }
    var storeName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var whatsapp by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    // Holds the one error or server message shown on the card, and null hides it. Any edit, or a
    // switch between sign-in and register, clears it.
    var message by remember { mutableStateOf<String?>(null) }

    // Kept as MutableState holders rather than delegated variables, so the same objects can be
    // passed to the dialog and its callbacks, which change them outside this function.
    val showForgot = remember { mutableStateOf(false) }
    val forgotStep = remember { mutableIntStateOf(1) }
    val forgotLoading = remember { mutableStateOf(false) }
    val forgotError = remember { mutableStateOf("") }

    // Every field goes through this helper. An edit both stores the text and clears message, and
    // all fields lock while loading. password = true masks the text and uses the password keyboard
    // in place of the keyboard argument.
    @Composable
    fun field(value: String, label: String, onChange: (String) -> Unit, password: Boolean = false, keyboard: KeyboardType = KeyboardType.Text) {
        OutlinedTextField(
            value = value, onValueChange = { onChange(it); message = null }, label = { Text(label) },
            singleLine = true, enabled = !loading, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = fieldColors,
            visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboard)
        )
    }

    // Validation runs before loading is set, so a missing field shows a message and no request is
    // sent. The store name, e-mail, WhatsApp and user name are trimmed and checked with isBlank,
    // while the password is sent exactly as typed and refused only when empty.
    fun submit() {
        val api = ApiService.create()
        val store = storeName.trim()
        if (isRegister) {
            if (store.isEmpty() || email.isBlank() || whatsapp.isBlank() || name.isBlank() || password.isEmpty()) {
                message = if (isEn) "All fields are required." else "Semua kolom wajib diisi."
                return
            }
            loading = true
            // Retrofit delivers enqueue callbacks on the Android main thread, so the callbacks
            // write Compose state directly.
            api.register(store, email.trim(), whatsapp.trim(), name.trim(), password).enqueue(object : Callback<SaveResponse> {
                override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
                    loading = false
                    val body = response.body()
                    // The server's message is shown whether the registration succeeded or not. The
                    // local fallback is used only when the body is missing, as on an HTTP error.
                    message = body?.message ?: if (isEn) "Registration failed." else "Pendaftaran gagal."
                    // A successful registration flips the card back to sign-in with the store,
                    // name and password still filled in, ready to submit.
                    if (response.isSuccessful && body?.status == "success") isRegister = false
                }
                override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
                    loading = false
                    message = (if (isEn) "Connection failed: " else "Koneksi gagal: ") + t.message
                }
            })
        } else {
            if (store.isEmpty() || name.isBlank() || password.isEmpty()) {
                message = if (isEn) "Store name, name and password are required." else "Nama toko, nama dan password wajib diisi."
                return
            }
            loading = true
            api.login(store, name.trim(), password).enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    loading = false
                    val body = response.body()
                    val user = body?.data
                    // All three must hold: an HTTP success, a status of success, and a user in
                    // data. Anything else is reported as a failure, using the server's message
                    // when there is one.
                    if (response.isSuccessful && body?.status == "success" && user != null) {
                        // The user and the trimmed store name are written before onLoggedIn(),
                        // which switches the app away from this screen.
                        UserStore.login(context, user.name, user.role)
                        StorePreferences.setStoreName(context, store)
                        Toast.makeText(context, body.message, Toast.LENGTH_SHORT).show()
                        onLoggedIn()
                    } else {
                        message = body?.message ?: if (isEn) "Login failed." else "Login gagal."
                    }
                }
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    loading = false
                    message = (if (isEn) "Connection failed: " else "Koneksi gagal: ") + t.message
                }
            })
        }
    }

    // verticalScroll lets the whole form be reached when it is taller than the screen, as in
    // register mode with the keyboard open.
    Column(
        modifier = Modifier.fillMaxSize().background(bg).verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(24.dp))
        Text("Draderio", color = PrimaryBlue, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
        Text(
            if (isRegister) (if (isEn) "Register your store" else "Daftarkan toko Anda") else (if (isEn) "Sign in to your store" else "Masuk ke toko Anda"),
            color = muted, fontSize = 13.sp
        )
        Spacer(Modifier.height(20.dp))
        Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = card)) {
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                field(storeName, if (isEn) "Store Name" else "Nama Toko", { storeName = it })
                if (isRegister) {
                    field(email, "Email", { email = it }, keyboard = KeyboardType.Email)
                    field(whatsapp, "WhatsApp", { whatsapp = it }, keyboard = KeyboardType.Phone)
                }
                field(name, if (isEn) "User Name" else "Nama Pengguna", { name = it })
                field(password, "Password", { password = it }, password = true)
                message?.let { Text(it, color = TextRed, fontSize = 12.sp) }
                Button(
                    onClick = { submit() }, enabled = !loading, modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
                ) {
                    // While a request runs, the spinner takes the label's place and the button is
                    // disabled.
                    if (loading) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White)
                    else Text(if (isRegister) (if (isEn) "Register" else "Daftar") else (if (isEn) "Sign In" else "Masuk"))
                }
                // Switching mode keeps every typed value; only the message is cleared.
                TextButton(onClick = { isRegister = !isRegister; message = null }, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        if (isRegister) (if (isEn) "Have an account? Sign in" else "Sudah punya akun? Masuk")
                        else (if (isEn) "No account yet? Register" else "Belum punya akun? Daftar"),
                        color = PrimaryBlue
                    )
                }
                // The reset link is offered in sign-in mode only.
                if (!isRegister) {
                    // Each opening starts at the e-mail step with no error, whatever state the
                    // previous attempt left behind.
                    TextButton(onClick = { forgotStep.intValue = 1; forgotError.value = ""; showForgot.value = true }, modifier = Modifier.fillMaxWidth()) {
                        Text(if (isEn) "Forgot password?" else "Lupa password?", color = muted)
                    }
                }
            }
        }
    }

    // When showForgot turns false, the dialog leaves the composition and its remembered e-mail,
    // OTP and new password are dropped, so the next opening starts with empty fields.
    if (showForgot.value) ForgotPasswordDialog(isEn, card, textDark, fieldColors, showForgot, forgotStep, forgotLoading, forgotError)
}

/**
 * forgotStep drives two steps. At 1 the dialog asks for an e-mail and requests an OTP. At any
 * other value it asks for the OTP and a new password and requests the reset, sending again the
 * e-mail typed at step 1, which stays in this dialog's state.
 */
@Composable
private fun ForgotPasswordDialog(
    isEn: Boolean,
    card: Color,
    textDark: Color,
    fieldColors: TextFieldColors,
    showForgot: MutableState<Boolean>,
    forgotStep: MutableState<Int>,
    forgotLoading: MutableState<Boolean>,
    forgotError: MutableState<String>
) {
    val context = LocalContext.current
    var email by remember { mutableStateOf("") }
    var otp by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }

    // Tapping outside or pressing back is ignored while a request runs, but the Cancel button
    // closes the dialog in any state.
    AlertDialog(
        onDismissRequest = { if (!forgotLoading.value) showForgot.value = false },
        containerColor = card,
        title = { Text(if (isEn) "Reset Password" else "Atur Ulang Password", color = textDark, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (forgotStep.value == 1) {
                    OutlinedTextField(email, { email = it; forgotError.value = "" }, label = { Text("Email") }, singleLine = true, colors = fieldColors)
                } else {
                    OutlinedTextField(otp, { otp = it; forgotError.value = "" }, label = { Text(if (isEn) "OTP Code" else "Kode OTP") }, singleLine = true, colors = fieldColors)
                    OutlinedTextField(
                        newPassword, { newPassword = it; forgotError.value = "" }, label = { Text(if (isEn) "New Password" else "Password Baru") },
                        singleLine = true, colors = fieldColors, visualTransformation = PasswordVisualTransformation()
                    )
                }
                if (forgotError.value.isNotEmpty()) Text(forgotError.value, color = TextRed, fontSize = 12.sp)
            }
        },
        confirmButton = {
            Button(
                enabled = !forgotLoading.value, colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
                onClick = {
                    val api = ApiService.create()
                    if (forgotStep.value == 1) {
                        // return@Button leaves only the click handler, so the dialog stays open
                        // with the error shown under the fields.
                        if (email.isBlank()) { forgotError.value = if (isEn) "Email is required." else "Email wajib diisi."; return@Button }
                        forgotLoading.value = true
                        // SendOtpCallback is handed the loading, step and error holders that this
                        // dialog shares with LoginScreen.
                        api.forgotPassword(email.trim()).enqueue(SendOtpCallback(context, forgotLoading, forgotStep, forgotError))
                    } else {
                        // The new password, like the login password, is sent untrimmed, while the
                        // e-mail and OTP are trimmed.
                        if (otp.isBlank() || newPassword.isEmpty()) { forgotError.value = if (isEn) "OTP and new password are required." else "Kode OTP dan password baru wajib diisi."; return@Button }
                        forgotLoading.value = true
                        // This callback gets showForgot in place of forgotStep; setting that
                        // holder to false is what closes this dialog.
                        api.verifyAndResetPassword(email.trim(), otp.trim(), newPassword).enqueue(ResetPasswordCallback(context, forgotLoading, showForgot, forgotError))
                    }
                }
            ) {
                Text(if (forgotStep.value == 1) (if (isEn) "Send OTP" else "Kirim OTP") else (if (isEn) "Reset Password" else "Ubah Password"))
            }
        },
        dismissButton = { TextButton(onClick = { showForgot.value = false }) { Text(if (isEn) "Cancel" else "Batal", color = textDark) } }
    )
}
