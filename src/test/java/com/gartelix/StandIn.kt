package com.gartelix

import android.os.Looper
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.UserInfo
import com.gartelix.modulehome.ui.LaunchSplashActivity
import com.gartelix.toolbox.api.CommonApiService
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Test support: the stand-in server (stubs/game_server.py) on a free port of this machine, the
 * app's base URL pointed at it, and a wait that plays the main looper while the network answers.
 */
object StandIn {
    private var process: Process? = null
    private val lines = LinkedBlockingQueue<String>()
    var port = 0
    /** The server's switch-config setting: write {"bZZe6q": url} here to send the app to a web page. */
    val switchConfig: File = File.createTempFile("switch", ".json").apply { delete(); deleteOnExit() }

    /** Starts the server once (again on the same port after [stop]); call before any ViewModel exists. */
    fun start() {
        if (process?.isAlive == true) return
        val p = ProcessBuilder("python3", "stubs/game_server.py", "--port", port.toString(),
            "--switch-config", switchConfig.path).redirectErrorStream(true).start()
        val reader = p.inputStream.bufferedReader()
        val first = reader.readLine() ?: error("stand-in server did not start")
        port = first.substringAfterLast(':').trim().toInt()
        Thread { reader.lineSequence().forEach { lines.add(it) } }.apply { isDaemon = true }.start()
        process = p
        System.setProperty("app.baseUrl", "http://127.0.0.1:$port/")
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
    }

    fun stop() {
        process?.apply { destroy(); waitFor() }
        process = null
    }

    /** The 6-digit code the server printed for phone. */
    fun smsCode(phone: String): String {
        while (true) {
            val line = lines.poll(10, TimeUnit.SECONDS) ?: error("no code sent to $phone")
            if (line.startsWith("code $phone ")) return line.split(" ")[2]
        }
    }

    /** Runs block while a MockWebServer on the server's port gives every request this answer. */
    fun <T> answering(answer: MockResponse, block: () -> T): T {
        stop()
        val mock = MockWebServer()
        mock.dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = answer }
        mock.start(InetAddress.getByName("127.0.0.1"), port)
        try { return block() } finally { mock.shutdown() }
    }

    /** Runs block while the server's port holds a socket that accepts and never answers. */
    fun <T> silent(block: () -> T): T {
        stop()
        ServerSocket().use { socket ->
            socket.reuseAddress = true
            socket.bind(java.net.InetSocketAddress("127.0.0.1", port))
            return block()
        }
    }
}

fun phone() = "1${(3..9).random()}" + "%09d".format((0..999_999_999).random())

/** A user registered on the stand-in with a fresh phone number. */
fun newUser(pw: String = "pw1234"): UserInfo {
    val api = ServiceLocator.getInstance().getService(CommonApiService::class.java) as CommonApiService
    val p = phone()
    api.fetchGetPhoneCode(p).execute()
    return api.postRegister(p, pw, StandIn.smsCode(p)).execute().body()!!.data!!.info
}

/** The host's part: plays the splash timer (a view animation) to its end where no frame drew it. */
fun endSplashTimer(activity: LaunchSplashActivity) {
    shadowOf(Looper.getMainLooper()).idle()
    if (activity.isAnimationEnded) return
    val anim = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).animation!!
    val t = Transformation()
    val now = AnimationUtils.currentAnimationTimeMillis()
    anim.getTransformation(now, t)
    anim.getTransformation(now + anim.duration, t)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Plays the main looper until condition holds (network callbacks arrive there), or fails. */
fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met in $seconds s")
}
