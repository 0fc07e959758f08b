/*
 * Shows a splash screen for a fixed time and then routes the user to a web page, the module home,
 * or a privacy-policy dialog. An AlphaAnimation from 1 to 1 on the root view serves only as a
 * timer. When it starts, a SplashViewModel fetch may begin. When it ends, the stored privacy flag
 * and the fetch outcome choose the next screen. The fields isAnimationEnded and requestStatus link
 * the timer callbacks to the jumpToHome observer, so that a fetch result is acted on only once the
 * timer has finished.
 */
package com.gartelix.modulehome.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.gartelix.modulehome.MyApp
import com.gartelix.modulehome.abc.LaunchSplashBinding
import com.gartelix.modulehome.abc.NetworkUtil
import com.gartelix.modulehome.ui.viewmodel.SplashViewModel
import com.gartelix.toolbox.BaseActivity
import com.gartelix.toolbox.h5.WebActivity

class LaunchSplashActivity: BaseActivity() {
    /**
     * Set only in onAnimationEnd. The jumpToHome observer ignores values while this is false, and
     * onAnimationEnd then reads the stored value instead.
     */
    var isAnimationEnded = false
    /**
     * Starts true and is cleared in onAnimationStart when no fetch is made, which tells
     * onAnimationEnd to go straight home.
     */
    private var requestStatus = true
    private lateinit var splashViewModel : SplashViewModel

    /**
     * A non-blank target other than the literal "BoxModuleHomeActivity" is opened in WebActivity
     * as WEB_URL with IS_ONLY_WEB set. A blank target or that literal opens BoxModuleHomeActivity,
     * so "" or "  " also goes home.
     */
    private fun applyJump(target: String) {
        if (target.isNotBlank() && target != "BoxModuleHomeActivity") {
            startActivity(
                Intent(
                    this,
                    WebActivity::class.java
                ).putExtra("IS_ONLY_WEB", true).putExtra("WEB_URL", target)
            )
        } else {
            startActivity(
                Intent(
                    this,
                    BoxModuleHomeActivity::class.java
                )
            )
        }
        // Finishing after either start removes the splash from the back stack, so Back does not
        // return to it.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 必须在 super.onCreate 之前调用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen()
            splashScreen.setOnExitAnimationListener { }
        }
        super.onCreate(savedInstanceState)
        val binding = LaunchSplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyWindowInsets(binding.root, 0)
        splashViewModel = SplashViewModel()
        val sharedPreferencesHelper = MyApp.getInstance().getSharedPreferencesHelper()
        // Null when the helper is null. Null matches neither == true nor == false, so the timer
        // runs for 1500 ms, no fetch starts, and onAnimationEnd takes the !requestStatus branch to
        // home.
        val hasShow = sharedPreferencesHelper?.getBoolean(this,"show_privacy_policy",false)
        // 1. 设置固定时长 (3秒 或 1.5秒)
        // 创建一个始终保持 alpha=1 的动画作为计时器
        val anim = AlphaAnimation(1f, 1f).apply {
            // 3000 ms only when the flag is stored as true; 1500 ms for false or null.
            duration = if (hasShow==true) 3000 else 1500
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // A fetch starts only when the network is up and the privacy flag is true.
                    // Every other case marks that no result will come.
                    if (NetworkUtil.isNetworkAvailable(this@LaunchSplashActivity) && hasShow==true) {
                        splashViewModel.fetchData(this@LaunchSplashActivity)
                    }else{
                        requestStatus =false
                    }
                }

                override fun onAnimationEnd(animation: Animation?) {
                    isAnimationEnded = true
                    // No jump happens here; the next screen is left to the privacy dialog.
                    if (hasShow==false){
                        splashViewModel.showPrivacyPolicyDialog(this@LaunchSplashActivity)
                    }else if (!requestStatus){
                        // No fetch was made (offline, or no stored flag), so nothing will arrive.
                        applyJump("BoxModuleHomeActivity")
                    }else{
                        // If the fetch has already delivered a value, jump now. If it has not, the
                        // observer below does the jump when the value arrives, because
                        // isAnimationEnded is already true.
                        if (NetworkUtil.isNetworkAvailable(this@LaunchSplashActivity)) {
                            splashViewModel.jumpToHome?.value?.let { applyJump(it) }
                        }
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
        // 2. 绑定到根布局
        // 这样 View 就会“播放”这个透明度动画，时间到时触发 onAnimationEnd
        binding.root.animation = anim
        // A value that arrives before the timer ends waits for onAnimationEnd above.
        splashViewModel.jumpToHome?.observe(this) {
            // Fires on each jumpToHome value; before the timer ends it does nothing.
            if (isAnimationEnded) applyJump(it)
        }
    }
}
