/*
 * Opens WebActivity with the WEB_URL and IS_ONLY_WEB extras and reaches the JsBridge it registers
 * on its WebView as BOX. The tests call the bridge directly, as page script would. They check what
 * loads, whether the top bar shows, what the bridge answers and stores, and which links leave the
 * WebView. downloadApk serves APK bytes and errors from a MockWebServer and watches
 * DownloadApkDialog fragments through lifecycle callbacks. It follows each download to an install
 * intent, a toast or a cancel.
 */
package com.gartelix.toolbox.h5

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebResourceRequest
import com.gartelix.toolbox.dialogs.DownloadApkDialog
import java.lang.reflect.Proxy
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gartelix.StandIn
import com.gartelix.toolbox.R
import com.gartelix.waitUntil
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    @Before
    fun setUp() = StandIn.start()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the activity and the object Robolectric recorded for the name "BOX", so the bridge
     * can be called without running JavaScript.
     */
    private fun web(url: String, only: Boolean = false): Pair<WebActivity, WebActivity.JsBridge> {
        val i = Intent().putExtra("WEB_URL", url).putExtra("IS_ONLY_WEB", only)
        val a = Robolectric.buildActivity(WebActivity::class.java, i).setup().get()
        return a to shadowOf(a.findViewById<View>(R.id.webView) as android.webkit.WebView)
            .getJavascriptInterface("BOX") as WebActivity.JsBridge
    }

    /** Loads WEB_URL; back finishes; IS_ONLY_WEB hides the bar. */
    @Test
    fun loadsUrlAndBackFinishes() {
        val url = "file:///android_asset/files/agreement.html"
        val (a, _) = web(url)
        assertEquals(url, shadowOf(a.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
        a.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(a.isFinishing)
        val (b, _) = web("http://127.0.0.1:${StandIn.port}/h5?c=ch7", true)
        assertEquals(View.GONE, b.findViewById<View>(R.id.rlTopBar).visibility)
    }

    /** The BOX bridge's answers and actions; other sites than the page's open in the browser. */
    @Test
    fun jsBridge() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // ANDROID_ID is set so the bridge's androidid field has a known value to compare.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "aid9")
        // The c=ch7 in the URL is the value expected back as channelCode.
        val (a, box) = web("http://127.0.0.1:${StandIn.port}/h5?c=ch7", true)
        val info = JsonParser.parseString(box.getAuthInfo()).asJsonObject
        assertEquals("ch7", info["channelCode"].asString)
        assertEquals("1.0.0", info["versionName"].asString)
        assertEquals("aid9", info["androidid"].asString)
        assertEquals("35", info["sdkInt"].asString)
        assertEquals(a.getString(R.string.app_name), info["appname"].asString)
        // The app's own package counts as installed; an unknown name and an empty name do not.
        assertTrue(box.checkInstall(a.packageName))
        assertFalse(box.checkInstall("com.nope.x") || box.checkInstall(""))
        box.onUserLogin("tk1")
        // onUserLogin stores the token as H5_TOKEN in the preferences named after the package.
        assertEquals("tk1", a.getSharedPreferences(a.packageName, 0).getString("H5_TOKEN", null))
        assertEquals("6", box.getFrom())
        box.openApp("com.nope.x")
        assertEquals("app 未安装", ShadowToast.getTextOfLatestToast())
        // startDownload takes JSON with down_a as the URL and main_title, and first shows an alert
        // asking how to download.
        box.startDownload("""{"down_a":"http://h/g.apk","main_title":"G"}""")
        assertEquals("选择下载方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // Each call is idled before the check: show true clears FLAG_FULLSCREEN and show false
        // sets it.
        for (show in listOf(false, true)) {
            box.setStatusBarVisibility(show)
            idle()
            assertEquals(show, a.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0)
        }
        val wv = a.findViewById<android.webkit.WebView>(R.id.webView)
        // The Proxy answers every method call with the parsed Uri, so only its getUrl result is
        // meaningful to the client.
        fun go(url: String) = shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) } as WebResourceRequest)
        // A link on the page's own host stays in the WebView (false); another site is handled
        // outside it, as a started activity carrying that URL.
        assertFalse(go("http://127.0.0.1:${StandIn.port}/h5/next"))
        assertTrue(go("https://example.com/x"))
        assertEquals("https://example.com/x", shadowOf(a).nextStartedActivity.dataString)
    }

    /** Downloads into Download and installs; an invalid URL toasts; close cancels; a failed download toasts and the button closes. */
    @Test
    fun downloadApk() {
        val server = MockWebServer().apply { start() }
        // 20,000 bytes, each its index wrapped to a byte, so the saved file can be compared byte
        // for byte.
        val apk = ByteArray(20_000) { it.toByte() }
        // MockWebServer answers in queue order whatever the path is: two bodies for g.apk and
        // big.apk, then the 404 for gone.apk; "not a url" never reaches it.
        repeat(2) { server.enqueue(MockResponse().setBody(Buffer().write(apk))) }
        server.enqueue(MockResponse().setResponseCode(404).setBody("gone"))
        val (a, box) = web("file:///android_asset/files/agreement.html")
        val texts = mutableListOf<String>()
        var close = false
        // Registered with recursive false, the callbacks see each fragment this manager creates.
        // Each dialog gets a progress listener and, while close is true, has its close button
        // clicked once its view exists.
        a.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, s: Bundle?) {
                DownloadApkDialog.newInstance("x", "x") // another dialog made meanwhile leaves this one as it is
            }
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, s: Bundle?) {
                // The safe call skips fragments without progress_bar; its text changes are
                // collected so "100%" can be found later.
                v.findViewById<TextView>(R.id.progress_bar)?.doAfterTextChanged { texts += it.toString() }
                if (close) v.findViewById<View>(R.id.iv_close).performClick()
            }
        }, false)
        fun dl(url: String): Fragment {
            box.startDownload("""{"down_a":"$url","main_title":"G"}""")
            // -1 is DialogInterface.BUTTON_POSITIVE of the download-choice alert.
            ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick()
            idle()
            // The dialog is found by tag, so it must be shown with the tag "DownloadApkDialog".
            return a.supportFragmentManager.findFragmentByTag("DownloadApkDialog")!!
        }
        dl(server.url("/g.apk").toString())
        val sa = shadowOf(a)
        // Each check moves the paused looper ahead 200 ms so posted progress runs, and stops once
        // the install activity has started.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); sa.peekNextStartedActivity() != null }
        val file = File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "g.apk")
        assertTrue(apk.contentEquals(file.readBytes()))
        assertTrue("100%" in texts)
        val install = sa.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The content URI goes through the modulehome file provider under downloads, for the file
        // saved in the external Download folder.
        assertEquals("content://com.gartelix.modulehome.fileprovider/downloads/g.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        dl("not a url")
        waitUntil { ShadowToast.getTextOfLatestToast() == "无效的下载链接" }
        close = true
        // With close set, the dialog is closed as soon as it appears. After 600 ms the fragment
        // must be removed and no partial big.apk may remain.
        val f = dl(server.url("/big.apk").toString())
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载已取消" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertFalse(f.isAdded || File(file.parent, "big.apk").exists())
        close = false
        val failed = dl(server.url("/gone.apk").toString())
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载失败" }
        // After the 404, progress_bar is left enabled so it can be clicked.
        assertTrue(failed.requireView().findViewById<View>(R.id.progress_bar).isEnabled)
        server.shutdown()
    }
}
