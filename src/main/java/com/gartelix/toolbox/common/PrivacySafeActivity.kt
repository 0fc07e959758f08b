/*
 * Shows the privacy and security screen with a back button in its title bar. Tapping the log-off
 * row opens LogOffActivity with no extras, so that screen uses the default app type 0.
 */
package com.gartelix.toolbox.common

import android.content.Intent
import android.os.Bundle

import com.gartelix.modulehome.abc.StatusBarHelper
import com.gartelix.modulehome.abc.ActivityPrivacySafeBinding
import com.gartelix.toolbox.BaseActivity

class PrivacySafeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val i = ActivityPrivacySafeBinding.inflate(layoutInflater)
        setContentView(i.root)

        applyWindowInsets(i.root)
        StatusBarHelper.setStatusBarPadding(i.privacySafeBar.root)
        i.privacySafeBar.tvTitle.text = "隐私安全"
        i.privacySafeBar.ivBack.setOnClickListener { finish() }
        i.rlLogOff.setOnClickListener {
            startActivity(Intent(this, LogOffActivity::class.java))
        }

    }

}
