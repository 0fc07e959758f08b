package com.gartelix.modulehome

import android.os.Looper
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import androidx.fragment.app.DialogFragment
import com.gartelix.StandIn
import com.gartelix.modulehome.ui.LaunchSplashActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() = StandIn.start()

    /** The host's part: drives the splash timer (set with view.animation) to its end. */
    private fun endTimer(activity: LaunchSplashActivity) {
        shadowOf(Looper.getMainLooper()).idle()
        if (activity.isAnimationEnded) return
        val anim = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).animation!!
        val t = Transformation()
        val now = AnimationUtils.currentAnimationTimeMillis()
        anim.getTransformation(now, t)
        anim.getTransformation(now + anim.duration, t)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartShowsThePrivacyDialog() {
        val activity = Robolectric.buildActivity(LaunchSplashActivity::class.java).setup().get()
        endTimer(activity)
        val dialog = activity.supportFragmentManager.findFragmentByTag("PrivacyPolicyActivity") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
    }
}
