package com.draderio.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.SecureRandom
import java.sql.Connection
import java.sql.DriverManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Stand-in for the app's PHP API and its MySQL database, which can't be had here. It serves under
 * /draderio_api/ every path that the app calls, on 127.0.0.1, keeping its data in an in-memory H2
 * database (every value passed as a parameter) and uploaded files in a temporary folder.
 * One-time password codes are "sent" by printing them to standard output.
 *
 * Start: StubServer.start(port) (0 = a free port), or main(args) with the port as first argument.
 */
class StubServer private constructor(private val http: HttpServer) {
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port$ROOT"

    fun stop() = http.stop(0)

    companion object {
        const val ROOT = "/draderio_api/"

        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = StubServer(http)
            val api = Api(server)
            http.createContext(ROOT) { ex -> api.handle(ex) }
            http.executor = Executors.newCachedThreadPool()
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 0)
            println("Stand-in server: ${server.baseUrl}")
        }
    }
}

private class Request(val ex: HttpExchange) {
    val method: String = ex.requestMethod
    val path: String = ex.requestURI.path.removePrefix(StubServer.ROOT)
    val query: Map<String, String> = parseForm(ex.requestURI.rawQuery ?: "")
    val form = mutableMapOf<String, String>()
    val files = mutableMapOf<String, Pair<String, ByteArray>>()

    init {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = ex.requestBody.readBytes()
        when {
            type.startsWith("multipart/form-data") -> parseMultipart(body, type.substringAfter("boundary=").trim('"'))
            body.isNotEmpty() -> form.putAll(parseForm(String(body)))
        }
    }

    fun param(name: String): String? = form[name] ?: query[name]
    fun str(name: String): String = param(name) ?: ""
    fun long(name: String): Long = param(name)?.trim()?.toLongOrNull() ?: 0L

    private fun parseMultipart(body: ByteArray, boundary: String) {
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = part.substring(0, headerEnd)
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            val bytes = content.toByteArray(Charsets.ISO_8859_1)
            if (fileName != null) files[name] = fileName to bytes else form[name] = String(bytes, Charsets.UTF_8)
        }
    }

    companion object {
        fun parseForm(s: String): Map<String, String> = s.split("&").filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore("=")
            val v = if (it.contains("=")) it.substringAfter("=") else ""
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }
}

private class Reply(val code: Int, val type: String, val body: ByteArray, val fileName: String? = null)

private class Api(private val server: StubServer) {
    private val gson: Gson = GsonBuilder().create()
    private val db: Connection = DriverManager.getConnection("jdbc:h2:mem:draderio${System.nanoTime()};MODE=MySQL;DATABASE_TO_LOWER=TRUE")
    private val uploads: File = Files.createTempDirectory("draderio-uploads").toFile()
    private val otps = mutableMapOf<String, String>()
    private val random = SecureRandom()

    // Prices of the subscription plans (rupiah), by the code that the app sends.
    private val planPrices = mapOf("1_bulan" to 49000L, "3_bulan" to 129000L, "12_bulan" to 399000L)

    init {
        db.createStatement().use { st ->
            st.execute("CREATE TABLE users(id INT AUTO_INCREMENT PRIMARY KEY, store_name VARCHAR(200), name VARCHAR(200), role VARCHAR(50), phone VARCHAR(50), password VARCHAR(200), email VARCHAR(200), whatsapp VARCHAR(50), is_vip INT DEFAULT 0)")
            st.execute("CREATE TABLE toko(store_name VARCHAR(200) PRIMARY KEY, nama_toko VARCHAR(200), tagline VARCHAR(500), alamat VARCHAR(500), logo_url VARCHAR(500), receipt_footer VARCHAR(1000))")
            st.execute("CREATE TABLE produk(id BIGINT AUTO_INCREMENT PRIMARY KEY, store_name VARCHAR(200), name VARCHAR(200), category VARCHAR(200), unit VARCHAR(50), sku VARCHAR(100), barcode VARCHAR(100), costPrice BIGINT, sellPrice BIGINT, stock INT, image VARCHAR(500))")
            st.execute("CREATE TABLE transaksi(id BIGINT AUTO_INCREMENT PRIMARY KEY, store_name VARCHAR(200), invoice VARCHAR(100), created_at BIGINT, cashier_name VARCHAR(200), subtotal BIGINT, discount BIGINT, tax BIGINT, total BIGINT, paid_amount BIGINT, kembalian BIGINT, payment_method VARCHAR(100), note VARCHAR(1000), items CLOB, canceled BOOLEAN DEFAULT FALSE)")
            st.execute("CREATE TABLE pendapatan(id VARCHAR(100) PRIMARY KEY, store_name VARCHAR(200), keterangan VARCHAR(500), jumlah BIGINT, tanggal VARCHAR(30))")
            st.execute("CREATE TABLE pengeluaran(id VARCHAR(100) PRIMARY KEY, store_name VARCHAR(200), keterangan VARCHAR(500), kategori VARCHAR(200), jumlah BIGINT, tanggal VARCHAR(30))")
            st.execute("CREATE TABLE biaya(id VARCHAR(100) PRIMARY KEY, store_name VARCHAR(200), nama VARCHAR(500), jumlah BIGINT, tanggal VARCHAR(30), kategori VARCHAR(200), metode_pembayaran VARCHAR(100), gambar CLOB)")
            st.execute("CREATE TABLE absensi(id INT AUTO_INCREMENT PRIMARY KEY, nama_pegawai VARCHAR(200), role VARCHAR(50), tanggal VARCHAR(30), jam_masuk VARCHAR(20), lokasi_masuk VARCHAR(500), foto_masuk CLOB, jam_keluar VARCHAR(20), lokasi_keluar VARCHAR(500), foto_keluar CLOB)")
        }
    }

    // Tables holding a store_name column, in the order a backup writes them.
    private val storeTables = listOf("toko", "users", "produk", "transaksi", "pendapatan", "pengeluaran", "biaya")

    fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(Request(ex)) }
        } catch (e: Exception) {
            e.printStackTrace()
            json(mapOf("status" to "error", "message" to (e.message ?: "error")), 500)
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        reply.fileName?.let { ex.responseHeaders.add("Content-Disposition", "attachment; filename=\"$it\"") }
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun route(r: Request): Reply = when (r.path) {
        "api_register.php" -> register(r)
        "api_login.php" -> login(r)
        "api_forgot_password.php" -> forgotPassword(r)
        "get_toko.php" -> getToko(r)
        "save_toko.php" -> saveToko(r)
        "get_produk.php" -> if (!storeExists(r.str("store_name"))) fail("Toko tidak ditemukan") else ok(rows("SELECT id, name, category, unit, sku, barcode, costPrice AS \"costPrice\", sellPrice AS \"sellPrice\", stock, image FROM produk WHERE store_name=? ORDER BY id", r.str("store_name")))
        "save_produk.php" -> saveProduk(r)
        "delete_produk.php" -> deleted(update("DELETE FROM produk WHERE id=?", r.long("id")))
        "api_pegawai.php" -> pegawai(r)
        "save_transaksi.php" -> saveTransaksi(r)
        "get_transaksi.php" -> getTransaksi(r)
        "cancel_transaksi.php" -> setCanceled(r.long("id"), true)
        "restore_transaksi.php" -> setCanceled(r.long("id"), false)
        "delete_transaksi.php" -> deleted(update("DELETE FROM transaksi WHERE id=?", r.long("id")))
        "api_keuangan.php" -> keuangan(r)
        "api_laporan.php" -> laporan()
        "request_qris.php" -> requestQris(r)
        "api_absensi.php" -> absensi(r)
        "export_excel.php" -> exportCsv(r)
        "export_pdf.php" -> exportPdf(r)
        "api_backup.php" -> backup(r)
        else -> if (r.path.startsWith("uploads/")) upload(r.path.removePrefix("uploads/"))
        else json(mapOf("status" to "error", "message" to "Not found"), 404)
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────────────────────

    private fun json(value: Any, code: Int = 200) = Reply(code, "application/json; charset=utf-8", gson.toJson(value).toByteArray())
    private fun ok(data: Any? = null, message: String? = null) = json(mapOf("status" to "success", "message" to message, "data" to data).filterValues { it != null })
    private fun fail(message: String) = json(mapOf("status" to "error", "message" to message))
    private fun deleted(count: Int) = if (count > 0) ok(message = "Data dihapus") else fail("Data tidak ditemukan")

    private fun rows(sql: String, vararg params: Any?): List<Map<String, Any?>> = db.prepareStatement(sql).use { ps ->
        params.forEachIndexed { i, p -> ps.setObject(i + 1, p) }
        ps.executeQuery().use { rs ->
            val meta = rs.metaData
            val out = mutableListOf<Map<String, Any?>>()
            while (rs.next()) {
                out += (1..meta.columnCount).associate { i ->
                    val v = rs.getObject(i)
                    meta.getColumnLabel(i) to (if (v is java.sql.Clob) v.getSubString(1, v.length().toInt()) else v)
                }
            }
            out
        }
    }

    private fun row(sql: String, vararg params: Any?) = rows(sql, *params).firstOrNull()

    private fun update(sql: String, vararg params: Any?): Int = db.prepareStatement(sql).use { ps ->
        params.forEachIndexed { i, p -> ps.setObject(i + 1, p) }
        ps.executeUpdate()
    }

    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private fun dateOf(millis: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))

    private fun saveUpload(file: Pair<String, ByteArray>?): String? {
        if (file == null || file.second.isEmpty()) return null
        val name = "${System.nanoTime()}-${file.first.replace(Regex("[^A-Za-z0-9._-]"), "_")}"
        File(uploads, name).writeBytes(file.second)
        return "${server.baseUrl}uploads/$name"
    }

    private fun upload(name: String): Reply {
        val f = File(uploads, name)
        if (name.contains("/") || !f.isFile) return json(mapOf("status" to "error", "message" to "Not found"), 404)
        return Reply(200, "image/*", f.readBytes())
    }

    // ── Accounts ────────────────────────────────────────────────────────────────────────────────

    private fun register(r: Request): Reply {
        val store = r.str("store_name").trim()
        if (store.isEmpty() || r.str("name").isBlank() || r.str("password").isEmpty() || r.str("email").isBlank()) {
            return fail("Data pendaftaran belum lengkap")
        }
        if (row("SELECT store_name FROM toko WHERE LOWER(store_name)=LOWER(?)", store) != null) return fail("Nama toko sudah terdaftar")
        if (row("SELECT id FROM users WHERE LOWER(email)=LOWER(?)", r.str("email").trim()) != null) return fail("Email sudah terdaftar")
        update("INSERT INTO toko(store_name, nama_toko, tagline, alamat) VALUES(?,?,?,?)", store, store, "", "")
        update("INSERT INTO users(store_name, name, role, phone, password, email, whatsapp) VALUES(?,?,?,?,?,?,?)",
            store, r.str("name").trim(), "Owner", r.str("whatsapp"), r.str("password"), r.str("email").trim(), r.str("whatsapp"))
        return ok(message = "Pendaftaran berhasil, silakan login")
    }

    private fun login(r: Request): Reply {
        val user = row("SELECT * FROM users WHERE LOWER(store_name)=LOWER(?) AND LOWER(name)=LOWER(?)", r.str("store_name").trim(), r.str("name").trim())
            ?: return fail("Toko atau pengguna tidak ditemukan")
        if (user["password"] != r.str("password")) return fail("Password salah")
        return json(mapOf("status" to "success", "message" to "Login berhasil", "data" to mapOf(
            "name" to user["name"], "role" to user["role"], "is_vip" to user["is_vip"], "is_expired" to false, "remaining_days" to 0
        )))
    }

    private fun forgotPassword(r: Request): Reply {
        val email = r.str("email").trim().lowercase()
        row("SELECT id FROM users WHERE LOWER(email)=?", email) ?: return fail("Email tidak terdaftar")
        return when (r.str("action")) {
            "send_otp" -> {
                val otp = (100000 + random.nextInt(900000)).toString()
                otps[email] = otp
                println("[stand-in server] OTP for $email: $otp")
                ok(message = "Kode OTP telah dikirim ke email Anda")
            }
            "verify_and_reset" -> {
                if (otps[email] == null || otps[email] != r.str("otp").trim()) return fail("Kode OTP salah atau kedaluwarsa")
                if (r.str("new_password").isEmpty()) return fail("Password baru wajib diisi")
                otps.remove(email)
                update("UPDATE users SET password=? WHERE LOWER(email)=?", r.str("new_password"), email)
                ok(message = "Password berhasil diubah")
            }
            else -> fail("Aksi tidak dikenal")
        }
    }

    private fun pegawai(r: Request): Reply {
        val store = r.str("store_name")
        return when (r.method) {
            "GET" -> ok(rows("SELECT id, name, role, COALESCE(phone, '') AS phone FROM users WHERE store_name=? ORDER BY id", store))
            "POST" -> {
                if (r.str("name").isBlank() || r.str("password").isEmpty()) return fail("Nama dan password wajib diisi")
                if (row("SELECT id FROM users WHERE store_name=? AND LOWER(name)=LOWER(?)", store, r.str("name").trim()) != null) return fail("Nama sudah dipakai")
                update("INSERT INTO users(store_name, name, role, phone, password) VALUES(?,?,?,?,?)", store, r.str("name").trim(), r.str("role"), r.str("phone"), r.str("password"))
                ok(message = "Pegawai ditambahkan")
            }
            "PUT" -> {
                val n = update("UPDATE users SET name=?, role=?, phone=?, password=COALESCE(NULLIF(?, ''), password) WHERE id=? AND store_name=? AND role<>'Owner'",
                    r.str("name").trim(), r.str("role"), r.str("phone"), r.str("password"), r.long("id"), store)
                if (n > 0) ok(message = "Pegawai diperbarui") else fail("Pegawai tidak ditemukan")
            }
            "DELETE" -> deleted(update("DELETE FROM users WHERE id=? AND store_name=? AND role<>'Owner'", r.long("id"), store))
            else -> fail("Metode tidak didukung")
        }
    }

    // ── Store profile ───────────────────────────────────────────────────────────────────────────

    private fun getToko(r: Request): Reply {
        val toko = row("SELECT nama_toko, tagline, alamat, logo_url, receipt_footer FROM toko WHERE store_name=?", r.str("store_name"))
            ?: return fail("Toko tidak ditemukan")
        return ok(toko + ("background_url" to null))
    }

    private fun saveToko(r: Request): Reply {
        val store = r.str("store_name")
        val toko = row("SELECT * FROM toko WHERE store_name=?", store) ?: return fail("Toko tidak ditemukan")
        val newName = r.str("nama_toko").trim().ifEmpty { store }
        if (newName != store && row("SELECT store_name FROM toko WHERE store_name=?", newName) != null) return fail("Nama toko sudah dipakai")
        val logo = saveUpload(r.files["logo"]) ?: toko["logo_url"]
        update("UPDATE toko SET nama_toko=?, tagline=?, alamat=?, receipt_footer=?, logo_url=? WHERE store_name=?",
            newName, r.str("tagline"), r.str("alamat"), r.param("receipt_footer") ?: toko["receipt_footer"], logo, store)
        if (newName != store) storeTables.forEach { update("UPDATE $it SET store_name=? WHERE store_name=?", newName, store) }
        return ok(message = "Data toko disimpan")
    }

    // ── Products ────────────────────────────────────────────────────────────────────────────────

    private fun saveProduk(r: Request): Reply {
        val id = r.long("id")
        val image = saveUpload(r.files["image"])
        val values = arrayOf<Any?>(r.str("name"), r.str("category"), r.str("unit"), r.str("sku"), r.str("barcode"), r.long("costPrice"), r.long("sellPrice"), r.long("stock"))
        if (r.str("name").isBlank()) return fail("Nama produk wajib diisi")
        if (id == 0L) {
            update("INSERT INTO produk(name, category, unit, sku, barcode, costPrice, sellPrice, stock, image, store_name) VALUES(?,?,?,?,?,?,?,?,?,?)", *values, image, r.str("store_name"))
        } else if (update("UPDATE produk SET name=?, category=?, unit=?, sku=?, barcode=?, costPrice=?, sellPrice=?, stock=?, image=COALESCE(?, image) WHERE id=?", *values, image, id) == 0) {
            return fail("Produk tidak ditemukan")
        }
        return ok(message = "Produk disimpan")
    }

    // ── Transactions ────────────────────────────────────────────────────────────────────────────

    private data class Item(val productId: Long, val productName: String, val quantity: Int, val price: Long, val lineTotal: Long)

    private fun items(json: String?): List<Item> =
        runCatching { gson.fromJson<List<Item>>(json ?: "[]", object : TypeToken<List<Item>>() {}.type) }.getOrNull() ?: emptyList()

    // Sold quantities leave the stock; a cancel puts them back and a restore takes them again.
    private fun moveStock(itemsJson: String?, sign: Int) = items(itemsJson).forEach {
        update("UPDATE produk SET stock = stock + ? WHERE id=?", sign * it.quantity, it.productId)
    }

    private fun saveTransaksi(r: Request): Reply {
        if (items(r.param("items")).isEmpty()) return fail("Keranjang kosong")
        update("INSERT INTO transaksi(store_name, invoice, created_at, cashier_name, subtotal, discount, tax, total, paid_amount, kembalian, payment_method, note, items) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
            r.str("store_name"), r.str("invoice"), r.long("created_at"), r.str("cashier_name"), r.long("subtotal"), r.long("discount"), r.long("tax"),
            r.long("total"), r.long("paid_amount"), r.long("kembalian"), r.str("payment_method"), r.str("note"), r.str("items"))
        moveStock(r.param("items"), -1)
        return ok(message = "Transaksi disimpan")
    }

    private fun transaksiOf(store: String, start: String?, end: String?, cashier: String?): List<Map<String, Any?>> =
        rows("SELECT * FROM transaksi WHERE store_name=? ORDER BY created_at DESC", store).filter { t ->
            val d = dateOf(t["created_at"] as Long)
            (start.isNullOrBlank() || d >= start) && (end.isNullOrBlank() || d <= end) &&
                (cashier.isNullOrBlank() || t["cashier_name"] == cashier)
        }

    private fun storeExists(store: String) = row("SELECT store_name FROM toko WHERE store_name=?", store) != null

    private fun getTransaksi(r: Request): Reply = if (!storeExists(r.str("store_name"))) fail("Toko tidak ditemukan") else ok(transaksiOf(r.str("store_name"), r.param("start_date"), r.param("end_date"), r.param("cashier_name")).map { t ->
        mapOf(
            "id" to t["id"], "invoice" to t["invoice"], "createdAt" to t["created_at"], "cashierName" to t["cashier_name"],
            "subtotal" to t["subtotal"], "discount" to t["discount"], "tax" to t["tax"], "total" to t["total"],
            "paidAmount" to t["paid_amount"], "change" to t["kembalian"], "paymentMethod" to t["payment_method"],
            "note" to t["note"], "canceled" to t["canceled"], "items" to items(t["items"] as String?)
        )
    })

    private fun setCanceled(id: Long, canceled: Boolean): Reply {
        val t = row("SELECT items, canceled FROM transaksi WHERE id=?", id) ?: return fail("Transaksi tidak ditemukan")
        if (t["canceled"] == canceled) return fail(if (canceled) "Transaksi sudah dibatalkan" else "Transaksi tidak dibatalkan")
        update("UPDATE transaksi SET canceled=? WHERE id=?", canceled, id)
        moveStock(t["items"] as String?, if (canceled) 1 else -1)
        return ok(message = if (canceled) "Transaksi dibatalkan" else "Transaksi dipulihkan")
    }

    // ── Finance ─────────────────────────────────────────────────────────────────────────────────

    private fun keuangan(r: Request): Reply {
        val action = r.query["action"] ?: r.str("action")
        val table = action.substringAfter("_")
        if (table !in setOf("pendapatan", "pengeluaran", "biaya")) return fail("Aksi tidak dikenal")
        val columns = when (table) {
            "pendapatan" -> listOf("keterangan", "jumlah", "tanggal")
            "pengeluaran" -> listOf("keterangan", "kategori", "jumlah", "tanggal")
            else -> listOf("nama", "jumlah", "tanggal", "kategori", "metode_pembayaran", "gambar")
        }
        return when (action.substringBefore("_")) {
            "get" -> ok(rows("SELECT id, ${columns.joinToString()} FROM $table WHERE store_name=? ORDER BY tanggal DESC, id DESC", r.str("store_name")))
            "tambah" -> {
                val id = r.str("id").ifBlank { System.currentTimeMillis().toString() }
                val values = columns.map { if (it == "jumlah") r.long(it) else r.str(it) }
                update("MERGE INTO $table(id, store_name, ${columns.joinToString()}) KEY(id) VALUES(?, ?, ${columns.joinToString { "?" }})", id, r.str("store_name"), *values.toTypedArray())
                ok(message = "Data disimpan")
            }
            "hapus" -> deleted(update("DELETE FROM $table WHERE id=?", r.str("id")))
            else -> fail("Aksi tidak dikenal")
        }
    }

    private fun sum(sql: String) = (row(sql)?.values?.first() as Number?)?.toLong() ?: 0L

    private fun laporan(): Reply {
        val penjualan = sum("SELECT SUM(total) FROM transaksi WHERE canceled=FALSE")
        val kasMasuk = penjualan + sum("SELECT SUM(jumlah) FROM pendapatan")
        val pengeluaran = sum("SELECT SUM(jumlah) FROM pengeluaran")
        val biaya = sum("SELECT SUM(jumlah) FROM biaya")
        return ok(mapOf(
            "total_penjualan" to penjualan, "total_kas_masuk" to kasMasuk, "total_pengeluaran" to pengeluaran,
            "total_biaya_operasional" to biaya, "total_kas_keluar" to pengeluaran + biaya, "laba_bersih" to kasMasuk - pengeluaran - biaya
        ))
    }

    // ── Subscription: a payment request only; nothing here ever marks an account paid ────────

    private fun requestQris(r: Request): Reply {
        val price = planPrices[r.str("paket")] ?: return fail("Paket tidak dikenal")
        if (row("SELECT store_name FROM toko WHERE store_name=?", r.str("store_name")) == null) return fail("Toko tidak ditemukan")
        val code = 1 + random.nextInt(999)
        return json(mapOf("status" to "pending", "harga_dasar" to price, "kode_unik" to code, "total_bayar" to price + code,
            "pesan" to "Transfer tepat Rp ${price + code} melalui QRIS. Pembayaran belum diterima."))
    }

    // ── Attendance ──────────────────────────────────────────────────────────────────────────────

    private fun absensi(r: Request): Reply = when (r.method) {
        "GET" -> if (r.query["mode"] == "all") ok(rows("SELECT * FROM absensi WHERE tanggal=? ORDER BY id", r.str("tanggal")))
        else ok(row("SELECT * FROM absensi WHERE nama_pegawai=? AND tanggal=?", r.str("nama"), r.str("tanggal")))
        "POST" -> {
            val nama = r.str("nama").trim()
            val today = today()
            val now = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
            val rec = row("SELECT * FROM absensi WHERE nama_pegawai=? AND tanggal=?", nama, today)
            when (r.str("action")) {
                "masuk" -> if (rec != null) fail("Anda sudah absen masuk hari ini") else {
                    update("INSERT INTO absensi(nama_pegawai, role, tanggal, jam_masuk, lokasi_masuk, foto_masuk) VALUES(?,?,?,?,?,?)", nama, r.str("role"), today, now, r.str("lokasi"), r.str("foto"))
                    ok(row("SELECT * FROM absensi WHERE nama_pegawai=? AND tanggal=?", nama, today), "Absen masuk tercatat")
                }
                "pulang" -> when {
                    rec == null -> fail("Anda belum absen masuk hari ini")
                    rec["jam_keluar"] != null -> fail("Anda sudah absen pulang hari ini")
                    else -> {
                        update("UPDATE absensi SET jam_keluar=?, lokasi_keluar=?, foto_keluar=? WHERE id=?", now, r.str("lokasi"), r.str("foto"), rec["id"])
                        ok(row("SELECT * FROM absensi WHERE id=?", rec["id"]), "Absen pulang tercatat")
                    }
                }
                else -> fail("Aksi tidak dikenal")
            }
        }
        "DELETE" -> deleted(update("DELETE FROM absensi WHERE id=?", r.long("id")))
        else -> fail("Metode tidak didukung")
    }

    // ── Exports and backup ──────────────────────────────────────────────────────────────────────

    private fun reportLines(r: Request): List<List<String>> =
        listOf(listOf("Invoice", "Tanggal", "Kasir", "Metode", "Total", "Status")) +
            transaksiOf(r.str("store_name"), r.param("start_date"), r.param("end_date"), null).map {
                listOf(it["invoice"].toString(), dateOf(it["created_at"] as Long), it["cashier_name"].toString(),
                    it["payment_method"].toString(), it["total"].toString(), if (it["canceled"] == true) "Dibatalkan" else "Lunas")
            }

    private fun exportCsv(r: Request): Reply {
        val csv = reportLines(r).joinToString("\r\n") { line -> line.joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" } }
        return Reply(200, "text/csv; charset=utf-8", csv.toByteArray(), "laporan_${r.str("start_date")}_${r.str("end_date")}.csv")
    }

    private fun exportPdf(r: Request): Reply {
        val out = ByteArrayOutputStream()
        PDDocument().use { doc ->
            val lines = listOf(listOf("Laporan Penjualan ${r.str("store_name")}"), listOf("${r.str("start_date")} s/d ${r.str("end_date")}"), listOf("")) + reportLines(r)
            lines.chunked(45).forEach { pageLines ->
                val page = PDPage()
                doc.addPage(page)
                PDPageContentStream(doc, page).use { cs ->
                    cs.beginText()
                    cs.setFont(PDType1Font.HELVETICA, 10f)
                    cs.newLineAtOffset(40f, 750f)
                    pageLines.forEach { cs.showText(it.joinToString("   ")); cs.newLineAtOffset(0f, -15f) }
                    cs.endText()
                }
            }
            doc.save(out)
        }
        return Reply(200, "application/pdf", out.toByteArray(), "laporan_${r.str("start_date")}_${r.str("end_date")}.pdf")
    }

    private fun sqlLiteral(v: Any?): String = when (v) {
        null -> "NULL"
        is Number, is Boolean -> v.toString()
        else -> "'" + v.toString().replace("'", "''") + "'"
    }

    private fun backup(r: Request): Reply {
        val store = r.str("store_name")
        return when (r.str("action")) {
            "backup_db" -> {
                val sql = StringBuilder("-- Backup toko $store\n")
                storeTables.forEach { table ->
                    rows("SELECT * FROM $table WHERE store_name=?", store).forEach { row ->
                        sql.append("INSERT INTO $table(${row.keys.joinToString()}) VALUES(${row.values.joinToString { sqlLiteral(it) }});\n")
                    }
                }
                Reply(200, "application/sql; charset=utf-8", sql.toString().toByteArray(), "backup_$store.sql")
            }
            "restore_ui" -> Reply(200, "text/html; charset=utf-8", """
                <html><body><h3>Restore Database: ${store.replace("<", "&lt;")}</h3>
                <form method="post" enctype="multipart/form-data" action="api_backup.php?action=restore&amp;store_name=${java.net.URLEncoder.encode(store, "UTF-8")}">
                <input type="file" name="backup_file" accept=".sql"/> <button type="submit">Restore</button></form></body></html>
            """.trimIndent().toByteArray())
            "restore" -> restore(store, r.files["backup_file"]?.second?.toString(Charsets.UTF_8))
            else -> fail("Aksi tidak dikenal")
        }
    }

    // Takes back a file written by backup_db: the store's rows are replaced by its INSERT lines.
    private fun restore(store: String, sql: String?): Reply {
        val inserts = sql?.lines()?.filter { it.startsWith("INSERT INTO ") } ?: return fail("File backup tidak ada")
        if (inserts.any { it.substringAfter("INSERT INTO ").substringBefore("(") !in storeTables }) return fail("File backup tidak dikenal")
        db.autoCommit = false
        try {
            storeTables.forEach { update("DELETE FROM $it WHERE store_name=?", store) }
            db.createStatement().use { st -> inserts.forEach { st.execute(it.removeSuffix(";")) } }
            db.commit()
        } catch (e: Exception) {
            db.rollback()
            return fail("Restore gagal: ${e.message}")
        } finally {
            db.autoCommit = true
        }
        return ok(message = "Restore berhasil")
    }
}
