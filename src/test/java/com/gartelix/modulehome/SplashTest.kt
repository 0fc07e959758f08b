/*
 * Tests LaunchSplashActivity's start flow with StandIn restarted before each test. It covers the
 * privacy DialogFragment tagged PrivacyPolicyActivity, its refusal dialog, the consent flag in the
 * AppConfig.PREFS_NAME preferences, and which activity the splash starts afterwards. The helpers
 * build a set-up activity with its timer ended, look the current policy fragment up by tag, and
 * click an AlertDialog button. After a click they drain the main looper, so the work the click
 * posted runs before the next assertion.
 */
package com.gartelix.modulehome

import com.gartelix.endSplashTimer
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.gartelix.StandIn
import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.ui.BoxModuleHomeActivity
import com.gartelix.modulehome.ui.LaunchSplashActivity
import com.gartelix.toolbox.h5.WebActivity
import com.gartelix.waitUntil
import android.net.ConnectivityManager
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() = StandIn.start()

    /**
     * endSplashTimer is needed for the splash to move on: in
     * configWaitsForTimerAndFailuresOpenHome, the early activity does not finish until it is
     * called.
     */
    private fun start() = Robolectric.buildActivity(LaunchSplashActivity::class.java).setup().get().also { endSplashTimer(it) }

    /**
     * The fragment is looked up anew on each call, because the refusal path reopens the policy as
     * a new instance, and a kept reference would be the old one.
     */
    private fun policy(a: LaunchSplashActivity) =
        a.supportFragmentManager.findFragmentByTag("PrivacyPolicyActivity") as DialogFragment

    private fun click(d: AlertDialog, which: Int) {
        d.getButton(which).performClick()
        // Idling runs the tasks the click posted, such as showing the next dialog or finishing the
        // activity, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartShowsThePrivacyDialog() {
        val activity = Robolectric.buildActivity(LaunchSplashActivity::class.java).setup().get()
        endSplashTimer(activity)
        val dialog = activity.supportFragmentManager.findFragmentByTag("PrivacyPolicyActivity") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
    }

    /** Disagree shows the refusal dialog, whose "查看协议" reopens the policy and "退出应用" finishes. */
    @Test
    fun refusalReopensPolicyOrExits() {
        val a = start()
        val first = policy(a)
        click(first.dialog as AlertDialog, BUTTON_NEGATIVE)
        // getLatestAlertDialog returns the most recently shown AlertDialog, which is the refusal
        // dialog the negative click opened.
        click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE)
        // assertNotSame proves the policy was reopened as a new fragment, not the first one shown
        // again.
        assertNotSame(first, policy(a))
        assertTrue(policy(a).dialog!!.isShowing)
        click(policy(a).dialog as AlertDialog, BUTTON_NEGATIVE)
        click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE)
        assertTrue(a.isFinishing)
    }

    /** Agree stores consent and opens home (empty config); a later start skips the dialog and opens the config's URL. */
    @Test
    fun agreeOpensHomeAndLaterStartOpensWeb() {
        val a = start()
        click(policy(a).dialog as AlertDialog, BUTTON_POSITIVE)
        waitUntil { a.isFinishing }
        // No switch config file exists yet, so the empty config sends the splash to
        // BoxModuleHomeActivity.
        assertEquals(BoxModuleHomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.getSharedPreferences(AppConfig.PREFS_NAME, 0).getBoolean("show_privacy_policy", false))
        // This file sets the config the next start receives; the finally block deletes it so later
        // tests see the empty config again.
        StandIn.switchConfig.writeText("""{"bZZe6q": "https://example.com/p"}""")
        try {
            val b = start()
            // Consent was stored by the first start, so the second start never adds the policy
            // fragment.
            assertNull(b.supportFragmentManager.findFragmentByTag("PrivacyPolicyActivity"))
            waitUntil { b.isFinishing }
            val i = shadowOf(b).nextStartedActivity
            assertEquals(WebActivity::class.java.name, i.component!!.className)
            assertTrue(i.getBooleanExtra("IS_ONLY_WEB", false))
            assertEquals("https://example.com/p", i.getStringExtra("WEB_URL"))
        } finally {
            StandIn.switchConfig.delete()
        }
    }

    /** After consent: a config answer waits for the timer; a failed request, an error status or no network opens home. */
    @Test
    fun configWaitsForTimerAndFailuresOpenHome() {
        // commit writes synchronously, so the activity created on the next line already sees
        // consent and skips the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS_NAME, 0).edit()
            .putBoolean("show_privacy_policy", true).commit()
        val early = Robolectric.buildActivity(LaunchSplashActivity::class.java).create().start().resume().get()
        // The timer is the animation on the content view's first child. getTransformation at the
        // current animation time starts its clock without ending it. The 50 rounds of 20 ms that
        // follow, about one second, must not finish the activity, even if the config answer has
        // come.
        val timer = early.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).animation!!
        timer.getTransformation(AnimationUtils.currentAnimationTimeMillis(), Transformation())
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertFalse(early.isFinishing)
        endSplashTimer(early)
        fun opensHome(a: LaunchSplashActivity = start()) {
            waitUntil { a.isFinishing }
            assertEquals(BoxModuleHomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            // nextStartedActivity removes the intent it returns, so a null second call shows the
            // splash started exactly one activity.
            assertNull(shadowOf(a).nextStartedActivity)
        }
        opensHome(early)
        // With StandIn stopped, the config request fails at the transport level.
        StandIn.stop()
        opensHome()
        // Inside answering, the reply is a 500, which covers an error status.
        StandIn.answering(MockResponse().setResponseCode(500)) { opensHome() }
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Clearing the active network info makes the device report no connection, the last failure
        // case.
        shadowOf(cm).setActiveNetworkInfo(null)
        opensHome()
    }
}
