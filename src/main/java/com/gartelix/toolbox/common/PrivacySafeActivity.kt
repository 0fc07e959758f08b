package com.gartelix.toolbox.common

import android.content.Intent
import android.os.Bundle

import com.gartelix.modulehome.abc.Ge0
import com.gartelix.modulehome.abc.o1
import com.gartelix.toolbox.BaseActivity

class PrivacySafeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val i = o1.inflate(layoutInflater)
        setContentView(i.root)

        applyWindowInsets(i.root)
        Ge0.setStatusBarPadding(i.privacySafeBar.root)
        i.privacySafeBar.tvTitle.text = "隐私安全"
        i.privacySafeBar.ivBack.setOnClickListener { finish() }
        // No APP_TYPE extra is passed, so LogOffActivity uses type 0 and the logoff endpoint.
        i.rlLogOff.setOnClickListener {
            startActivity(Intent(this, LogOffActivity::class.java))
        }

    }

}
