/*
 * Robolectric tests that reach each library piece the app holds, as its callers do. They cover the
 * HTTP client and header builder against a local server, KeyValueStore over a prewritten database
 * file, the settings reset dialog, the text field end icons and both console loggers. Shared
 * helpers idle the main looper, walk view trees and reset the DAppDb singleton.
 */
package app.http

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.activity.ConsentHandler
import app.activity.Headers
import app.activity.Request
import app.game.KeyValueStore
import app.screens.SettingsFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sun.net.httpserver.HttpServer
import com.sweerney.journeet.R
import com.sweerney.journeet.ddata.DAppDb
import config.LogLevel
import errors.LogError
import errors.SdkException
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import textfield.ClearTextDelegate
import textfield.PasswordToggleDelegate
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

/** The library pieces the app holds, each reached as its caller in the app reaches it. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    /**
     * A getter, so each use fetches the current test's application.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth first: each view, then its children's subtrees in child order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Closes and clears the singleton so the next KeyValueStore.init opens the file anew.
     */
    private fun resetDb() {
        DAppDb.instance?.close()
        DAppDb.instance = null
    }

    // Left open: the settings screen's LiveData may still be reading it on Room's thread.
    @After
    fun tearDown() { DAppDb.instance = null }

    @Test
    fun httpChainSendsRequestAndReadsAnswer() {
        // Port 0 lets the system pick a free loopback port, and the second 0 asks for the default
        // backlog.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Echoes the method, the X-Id header and the body. It replies 404 for /missing and 201
        // otherwise, and adds an X-Reply header.
        server.createContext("/") { ex ->
            val sent = String(ex.requestBody.readBytes(), Charsets.UTF_8)
            val out = "${ex.requestMethod} ${ex.requestHeaders.getFirst("X-Id")} $sent".toByteArray()
            ex.responseHeaders.add("X-Reply", "ok")
            ex.sendResponseHeaders(if (ex.requestURI.path == "/missing") 404 else 201, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            // ConsentHandler(0) serves as the header builder here.
            val headers = ConsentHandler(0).apply { addHeader("X-Id", "7") }.build()
            val ok = HttpClient().execute(Request("$base/check", "POST", headers, "{\"a\":1}"))
            assertEquals(201, ok.code)
            assertEquals("POST 7 {\"a\":1}", ok.body)
            // The reply header is looked up in lower case, so lookup ignores case.
            assertEquals("ok", ok.headers.getValue("x-reply"))
            // An error code's body comes from the error stream.
            val missing = HttpClient().execute(Request("$base/missing", "GET", headers, null))
            assertEquals(404, missing.code)
            // GET sends no body, so the echo ends in a space.
            assertEquals("GET 7 ", missing.body)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun failedConnectIsRouteFailureRetriedOnceAndCallIsReleased() {
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // connects are refused.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val request = Request("http://127.0.0.1:$port/", "GET", Headers(arrayOf()), null)
        // The refused connect surfaces as RouteFailure, which carries the ConnectException.
        val failure = assertThrows(RouteFailure::class.java) { HttpClient().execute(request) }
        assertTrue(failure.connectException is ConnectException)

        val call = HttpCall(HttpClient(retryOnConnectionFailure = false), request)
        assertThrows(RouteFailure::class.java) { call.execute() }
        val retried = HttpCall(HttpClient(), request)
        assertThrows(RouteFailure::class.java) { retried.execute() }
        // One connect attempt without retry, two with it; each failed attempt is tracked.
        assertEquals(1, call.exchangeFinder!!.failureCount)
        assertEquals(2, retried.exchangeFinder!!.failureCount)
        // A finished call is released: running it again fails before any connect.
        val again = assertThrows(IllegalStateException::class.java) { call.execute() }
        assertEquals("released", again.message)
        // After the rejected rerun, the call's finder reports no failures.
        assertEquals(0, call.exchangeFinder!!.failureCount)
    }

    @Test
    fun headersBuildRemoveLookupAndHideSecrets() {
        val builder = ConsentHandler(0)
        // Padding spaces are trimmed from the value.
        builder.addHeader("Authorization", " Bearer x ")
        builder.addHeader("Accept", "a")
        // The same name in another case is kept as a separate entry.
        builder.addHeader("accept", "b")
        builder.addHeader("X-Keep", "k")
        val headers = builder.build()
        // Lookup ignores case and returns the last entry for a name.
        assertEquals("b", headers.getValue("ACCEPT"))
        assertEquals("Bearer x", headers.getValue("authorization"))
        assertNull(headers.getValue("Missing"))
        // toString keeps insertion order with one name: value line per entry, and masks the
        // Authorization value.
        assertEquals("Authorization: \u2588\u2588\nAccept: a\naccept: b\nX-Keep: k\n", headers.toString())

        // newBuilder copies the headers, and removeHeader drops every entry whose name matches in
        // any case.
        val edited = headers.newBuilder().apply { removeHeader("ACCEPT") }.build()
        assertEquals(listOf("Authorization" to "Bearer x", "X-Keep" to "k"), edited.toList())
        // The original headers still hold all four entries.
        assertEquals(4, headers.size())
    }

    /** Writes app_database.db as an older install or a prepackaged file would leave it, without Room's master table. */
    private fun writeDb(valueColumn: String) {
        val file = ctx.getDatabasePath("app_database.db")
        file.parentFile!!.mkdirs()
        // A plain SQLite file at version 1, written without Room.
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // valueColumn decides whether the table matches the entity: TEXT NOT NULL does, TEXT
            // does not.
            execSQL("CREATE TABLE `table_name` (`key` TEXT NOT NULL, `value` $valueColumn, PRIMARY KEY(`key`))")
            execSQL("CREATE INDEX `index_table_name_key` ON `table_name` (`key`)")
            execSQL("INSERT INTO `table_name` VALUES ('points', '7')")
            version = 1
            close()
        }
    }

    @Test
    fun databaseOpenValidatesTheTable() {
        resetDb()
        writeDb("TEXT NOT NULL")
        KeyValueStore.init(ctx)
        // The value stored as the text '7' reads back as the Int 7.
        assertEquals(7, KeyValueStore.getInt("points"))

        resetDb()
        // The old file is deleted first, because the CREATE TABLE in writeDb would fail on an
        // existing table.
        ctx.deleteDatabase("app_database.db")
        writeDb("TEXT")
        KeyValueStore.init(ctx)
        // init succeeds, and the schema check fails with IllegalStateException on the first read.
        val e = assertThrows(IllegalStateException::class.java) { KeyValueStore.getInt("points") }
        // The message names the table with its entity class and shows the expected and found
        // schemas.
        assertTrue(e.message, e.message!!.contains("table_name(com.sweerney.journeet.ddata.DbEntity)"))
        assertTrue(e.message, e.message!!.contains("Expected:") && e.message!!.contains("Found:"))
    }

    @Test
    fun settingsResetDialogShowsAndItsButtonsRun() {
        resetDb()
        KeyValueStore.init(ctx)
        // The value comes before the key, and both writes run in the background.
        KeyValueStore.putAsync(7, "points")
        KeyValueStore.putAsync(7, "levels_available_key")
        // Any MediaPlayer source reports a 600000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600000, 0) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its button exists for findViewById.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SettingsFragment()).commitNow()
        // Opens the reset dialog, checks its title, message and both buttons, clicks the named
        // button, and expects the dialog to close.
        fun openAndClick(button: String) {
            activity.findViewById<View>(R.id.buttonResetProgress)!!.performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog()!!
            assertTrue(dialog.isShowing)
            val shown = views(dialog.window!!.decorView).filterIsInstance<TextView>()
            val texts = shown.map { it.text.toString() }
            assertTrue(texts.toString(), texts.containsAll(
                listOf("Warning", "Are you sure you want to reset all the progress?", "Yes", "No")))
            shown.first { it.text.toString() == button }.performClick()
            idle()
            assertFalse(dialog.isShowing)
        }
        // Bounded wait for the store's background writes.
        fun becomes(key: String, n: Int) = (1..50).any { KeyValueStore.getInt(key) == n || run { Thread.sleep(20); false } }
        // Waits for the later write before the dialog is opened.
        assertTrue(becomes("levels_available_key", 7))
        openAndClick("No")
        // No leaves the progress untouched.
        assertEquals(7, KeyValueStore.getInt("points"))
        openAndClick("Yes")
        // Yes resets both values to 0 in the background, hence the waits.
        assertTrue(becomes("points", 0) && becomes("levels_available_key", 0))
    }

    @Test
    fun textFieldEndIconsClearTextAndTogglePasswordKeepingCursor() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Each call builds a fresh TextInputLayout with its edit text and makes it the activity's
        // whole content.
        fun field(): Pair<TextInputLayout, TextInputEditText> {
            val layout = TextInputLayout(activity)
            val edit = TextInputEditText(layout.context)
            layout.addView(edit)
            activity.setContentView(layout)
            return layout to edit
        }
        // The end icon is found by Material's own view id.
        fun endIcon(layout: TextInputLayout) = layout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon)!!
        fun clickEndIcon(layout: TextInputLayout) = endIcon(layout).performClick()

        val (clearLayout, clearEdit) = field()
        // The delegate's end icon clears the field on click.
        ClearTextDelegate(clearLayout)
        clearEdit.setText("abc")
        clickEndIcon(clearLayout)
        assertEquals("", clearEdit.text.toString())

        val (pwLayout, pwEdit) = field()
        PasswordToggleDelegate(pwLayout)
        pwEdit.setText("secret")
        pwEdit.transformationMethod = PasswordTransformationMethod.getInstance()
        pwEdit.setSelection(3)
        clickEndIcon(pwLayout)
        // The first click unmasks the text, keeps the cursor at 3 and activates the icon.
        assertNull(pwEdit.transformationMethod)
        assertEquals(3, pwEdit.selectionEnd)
        assertTrue(endIcon(pwLayout).isActivated)
        clickEndIcon(pwLayout)
        // The second click masks the text again, with the cursor still at 3 and the icon inactive.
        assertTrue(pwEdit.transformationMethod is PasswordTransformationMethod)
        assertEquals(3, pwEdit.selectionEnd)
        assertFalse(endIcon(pwLayout).isActivated)
    }

    @Test
    fun loggersWriteAtTheirLevels() {
        val lines = mutableListOf<String>()
        // At WARNING, debug is dropped and warn and log both print as warnings. error appends " |
        // cause: " followed by the throwable.
        val kit: Logger = logging.ConsoleLogger(LogLevel.WARNING) { lines += it }
        kit.debug("d0")
        kit.warn("w1")
        kit.log("w2")
        kit.error("e3", IllegalStateException("boom"))
        // At ERROR, warning is dropped, and a LogError prints its SdkException as the cause.
        val kitErrors: Logger = logging.ConsoleLogger(LogLevel.ERROR) { lines += it }
        kitErrors.warning("w4")
        kitErrors.logError(LogError(SdkException("e5", null)))
        assertEquals(4, lines.size)
        assertEquals(listOf("[PRIVACYKIT][WARNING] w1", "[PRIVACYKIT][WARNING] w2"), lines.take(2))
        assertTrue(lines[2], lines[2].startsWith("[PRIVACYKIT][ERROR] e3 | cause: java.lang.IllegalStateException: boom"))
        assertTrue(lines[3], lines[3].startsWith("[PRIVACYKIT][ERROR] e5 | cause: errors.SdkException: e5"))

        val out = ByteArrayOutputStream()
        // This logger prints to System.out, so its output is captured and System.out is restored
        // in finally.
        val old = System.out
        System.setOut(PrintStream(out, true))
        try {
            val ui: Logger = app.logging.ConsoleLogger(LogLevel.WARNING)
            ui.debug("d0")
            ui.warning("w1")
            ui.error("e2")
            // ERROR drops warnings, DEBUG lets debug through and NONE prints nothing.
            app.logging.ConsoleLogger(LogLevel.ERROR).warn("w3")
            app.logging.ConsoleLogger(LogLevel.DEBUG).debug("d4")
            app.logging.ConsoleLogger(LogLevel.NONE).error("e5")
        } finally {
            System.setOut(old)
        }
        assertEquals(
            listOf("[USERCENTRICS_UI][WARNING] w1", "[USERCENTRICS_UI][ERROR] e2", "[USERCENTRICS_UI][DEBUG] d4"),
            out.toString().lines().filter { it.isNotEmpty() })
    }
}
