/*
 * Runs the app from LaunchSplashActivity on a Robolectric device. It ends the splash timer, clicks
 * the positive button of the privacy DialogFragment, then polls the splash's shadow for the next
 * started activity for up to 15 seconds. It builds that intent's component class as a second
 * activity, gives it 40 idle-and-sleep rounds, and shows it. Each show prints the visible texts of
 * a view tree and, once the view has a width, writes a drawing of it to target/screens.
 */
package com.gartelix

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.gartelix.modulehome.ui.LaunchSplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example (scripts/start.sh): Robolectric plays the device. It launches the app from
 * LaunchSplashActivity against the stand-in server at the base URL (app.baseUrl, default
 * 127.0.0.1:8080), agrees to the privacy policy, follows the app to its home screen, and prints
 * what each screen shows, saving a PNG of it in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Walks the tree depth first. A view that is not VISIBLE drops its whole subtree, and only
     * TextViews with non-blank text add an entry, in child order; Buttons and EditTexts count too,
     * since they extend TextView.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun show(name: String, root: View) {
        println("== $name: " + texts(root).joinToString(" | "))
        // A width of zero means the view was never laid out, and createBitmap rejects a zero size,
        // so only the text is printed in that case.
        if (root.width == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(LaunchSplashActivity::class.java).setup().get()
        show("splash", splash.window.decorView)
        endSplashTimer(splash)
        val privacy = splash.supportFragmentManager.findFragmentByTag("PrivacyPolicyActivity") as DialogFragment
        show("privacy", privacy.dialog!!.window!!.decorView)
        (privacy.dialog as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        var next = shadowOf(splash).nextStartedActivity
        val end = System.currentTimeMillis() + 15_000
        // The intent appears on a later main-looper task after the app's answer arrives, so each
        // round idles the looper and sleeps 50 ms of real time. The 15000 ms end stops the loop,
        // and checkNotNull then fails with the base URL in its message.
        while (next == null && System.currentTimeMillis() < end) {
            idle(); Thread.sleep(50); next = shadowOf(splash).nextStartedActivity
        }
        checkNotNull(next) { "no answer from the stand-in server at ${System.getProperty("app.baseUrl") ?: "http://127.0.0.1:8080/"}" }
        @Suppress("UNCHECKED_CAST")
        val home = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        repeat(40) { idle(); Thread.sleep(50) }
        show(next.component!!.shortClassName.substringAfterLast('.'), home.window.decorView)
    }
}
