/*
 * Shows the profile screen: it inflates its view binding, pads the root and toolbar for the system
 * bars, sets the toolbar title and back button, and opens the real-name or log-off screen from the
 * matching rows.
 */
package com.gartelix.modulehome.ui.userinfo

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.StatusBarHelper
import com.gartelix.modulehome.abc.ActivityMineInfoBinding
import com.gartelix.toolbox.BaseActivity
import com.gartelix.toolbox.RealNameActivity
import com.gartelix.toolbox.common.LogOffActivity

class MineInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMineInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // The lookup has to follow setContentView, since before that call the layout is not
        // attached and the id cannot be found.
        val rootView = findViewById<View>(R.id.main)
        applyWindowInsets(rootView)
        StatusBarHelper.setStatusBarPadding(binding.personalToolbar.root)


        // Back only finishes this activity, returning to whatever screen started it.
        binding.personalToolbar.ivBack.setOnClickListener { finish() }
        binding.personalToolbar.tvTitle.setText("个人资料")
        binding.llRealName.setOnClickListener {
            startActivity(Intent(this, RealNameActivity::class.java))
        }
        binding.llUpdatePhone.setOnClickListener { }
        binding.llUpdatePassword.setOnClickListener { }
        binding.llLogOff.setOnClickListener {
            startActivity(Intent(this, LogOffActivity::class.java))
        }

    }
}
