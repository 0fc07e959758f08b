/*
 * Checks networking and storage through the app. It covers UserApiViewModel requests to StandIn,
 * RealNameActivity's handling of failures, MyApp cache writes as seen by PrefsHelper and by a
 * preference listener, and LoggingInterceptor's redaction. Each test restarts StandIn first. The
 * failure test stops it, then binds a MockWebServer to the same port, so the activity's client
 * meets a 500 answer there.
 */
package com.gartelix.modulehome.abc

import com.gartelix.phone
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.widget.EditText
import com.gartelix.StandIn
import com.gartelix.core.network.interceptor.LoggingInterceptor
import com.gartelix.modulehome.MyApp
import com.gartelix.modulehome.R
import com.gartelix.toolbox.RealNameActivity
import com.gartelix.toolbox.api.UserApiViewModel
import com.gartelix.waitUntil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    @Before
    fun setUp() = StandIn.start()

    /** A register through ServiceLocator reaches the stand-in and its envelope's data is read. */
    @Test
    fun requestReadsEnvelope() {
        val a = Robolectric.buildActivity(RealNameActivity::class.java).setup().get()
        val phone = phone()
        val vm = UserApiViewModel()
        // The register call uses StandIn.smsCode(phone), so the send-code request for the same
        // phone must succeed first.
        vm.submitSendCode(a, phone, 0)
        waitUntil { vm.sendCodeResult.value == true }
        vm.submitRegister(a, phone, "pw123456", StandIn.smsCode(phone))
        waitUntil { vm.registerLiveData.value != null }
        // The username is read from the envelope's data object, so a match shows that the envelope
        // was unwrapped.
        assertEquals(phone, vm.registerLiveData.value!!.info.username)
    }

    /** A non-2xx answer and a transport error reach RealNameActivity's onFailed. */
    @Test
    fun failuresReachOnFailed() {
        val a = Robolectric.buildActivity(RealNameActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.etRealName).setText("张三")
        a.findViewById<EditText>(R.id.etIdCard).setText("110101199001011234")
        fun submit() {
            a.findViewById<android.view.View>(R.id.btnConfirm).performClick()
            // The loading dialog must show on the click and close once the request fails; its
            // closing is how submit knows the failure path ran.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        }
        // With StandIn stopped, the port is closed and the first submit meets a transport error.
        StandIn.stop()
        submit()
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(500))
        server.start(InetAddress.getByName("127.0.0.1"), StandIn.port)
        submit()
        // MockWebServer words a 5xx code's status line as "Server Error", and this toast must
        // carry that message.
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast())
        server.shutdown()
    }

    /** putCacheData is what PrefsHelper reads; has_login changes reach a listener. */
    @Test
    fun cacheAndLoginListener() {
        val app = MyApp.getInstance()
        val prefs = PrefsHelper.Builder(app).setPrefsName(AppConfig.PREFS_NAME).build()
        val heard = mutableListOf<Boolean>()
        // Only has_login changes are recorded, in order. SharedPreferences keeps listeners weakly,
        // so the local val holds this one for the length of the test.
        val l = SharedPreferences.OnSharedPreferenceChangeListener { p, k -> if (k == "has_login") heard += p.getBoolean(k, false) }
        prefs.getPreferences(app).registerOnSharedPreferenceChangeListener(l)
        app.putCacheData("TOKEN", "t9")
        app.putCacheData("has_login", true)
        assertEquals("t9", prefs.getString(app, "TOKEN"))
        assertTrue(prefs.getBoolean(app, "has_login"))
        // cleanUserInfo must leave TOKEN reading as the empty string and has_login reading false;
        // the false becomes the listener's second entry.
        app.cleanUserInfo()
        assertEquals("", prefs.getString(app, "TOKEN"))
        assertEquals(listOf(true, false), heard)
    }

    /** In a debuggable app the client logs redacted request and response; NONE logs nothing. */
    @Test
    fun loggingRedacts() {
        // The flag is set on MyApp's ApplicationInfo before any call, since logging depends on the
        // app being debuggable.
        MyApp.getInstance().applicationInfo.apply { flags = flags or ApplicationInfo.FLAG_DEBUGGABLE }
        val server = MockWebServer().apply { start() }
        val answer = """{"token":"sv7x","n":1}"""
        // Two answers are queued, one per call, and each carries a Set-Cookie header so that
        // response headers are checked too.
        repeat(2) { server.enqueue(MockResponse().setBody(answer).addHeader("Set-Cookie", "sc7x")) }
        val log = LoggingInterceptor()
        val client = OkHttpClient.Builder().addInterceptor(log).build()
        fun call() = client.newCall(Request.Builder().url(server.url("/p?k=qs7x"))
            .header("Authorization", "Bearer au7x").header("Cookie", "ck7x").header("X-Token", "tk7x")
            .post("""{"password":"pw7x","token":"bt7x","name":"n5"}""".toRequestBody("application/json".toMediaType()))
            .build()).execute().body!!.string()
        assertEquals(answer, call())
        val text = ShadowLog.getLogsForTag("NETWORK").joinToString { it.msg }
        // Each expected string is one rule. The query is replaced, the Authorization, Cookie,
        // X-Token and Set-Cookie headers are masked, the password and token JSON fields are
        // masked, and a plain field such as name stays.
        listOf("Method: POST", "/p?...[query_redacted]", "Authorization: ******", "Cookie: ******",
            "X-Token: ******", "\"password\": ******", "\"token\": ******", "n5", "Set-Cookie: ******")
            .forEach { assertTrue(it, it in text) }
        // No secret value from the request or the response may appear anywhere in the NETWORK log.
        listOf("qs7x", "au7x", "ck7x", "tk7x", "pw7x", "bt7x", "sv7x", "sc7x").forEach { assertFalse(it, it in text) }
        // The log is cleared so that the next check sees only what the NONE level writes.
        ShadowLog.clear()
        log.level = LoggingInterceptor.Level.NONE
        assertEquals(answer, call())
        assertTrue(ShadowLog.getLogsForTag("NETWORK").isEmpty())
        server.shutdown()
    }
}
