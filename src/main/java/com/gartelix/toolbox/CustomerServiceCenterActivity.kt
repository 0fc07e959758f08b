/*
 * Customer service screen showing a QQ number and a QQ group number, each with a copy button.
 * onCreate inflates the layout and pads the toolbar through StatusBarHelper. It attaches the
 * companion's onApplyInsets to the view with id main, which pads left, right and bottom for the
 * system bars but keeps top padding at 0. Each copy button puts its row's displayed number on the
 * clipboard as plain text and confirms with a toast.
 */
package com.gartelix.toolbox

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.gartelix.modulehome.abc.StatusBarHelper
import com.gartelix.modulehome.abc.ActivityCustomerServiceCenterBinding

open class CustomerServiceCenterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.enableEdgeToEdge()
        val binding = ActivityCustomerServiceCenterBinding.inflate(this.layoutInflater)
        this.setContentView(binding.root)
        StatusBarHelper.setStatusBarPadding(binding.customerServiceCenterToolbar.root)
        // This is a function reference to the companion member and needs a view with id main in
        // the inflated layout.
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById<View>(R.id.main), ::onApplyInsets)
        binding.customerServiceCenterToolbar.ivBack.setOnClickListener { this.finish() }
        binding.customerServiceCenterToolbar.tvTitle.text = "客服中心"
        binding.customerServiceQq.tvQqNumber.text = "1234567890"
        binding.customerServiceQq.btnCopy.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // It copies the TextView's current text rather than a literal, so changing the
            // displayed number also changes what is copied.
            val clip = ClipData.newPlainText("QQ Group Number", binding.customerServiceQq.tvQqNumber.text)
            clipboard.setPrimaryClip(clip)
            // Show a toast to inform the user that the QQ number has been copied
            Toast.makeText(this,"QQ号已复制",Toast.LENGTH_SHORT).show()
        }
        binding.customerServiceQqGroup.tvServiceLabel.text = "QQ群"
        binding.customerServiceQqGroup.tvQqNumber.text = "123456789"
        binding.customerServiceQqGroup.btnCopy.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("QQ Group Number", binding.customerServiceQqGroup.tvQqNumber.text)
            clipboard.setPrimaryClip(clip)
            // Show a toast to inform the user that the QQ number has been copied
            Toast.makeText(this,"QQ群号已复制",Toast.LENGTH_SHORT).show()
        }
    }

    companion object{
        @JvmStatic
        fun onApplyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            return applySystemBarPadding(v, insets)
        }
        /**
         * The status bar space is left to the toolbar, which StatusBarHelper pads in onCreate. For
         * example, insets of left 0, top 72, right 0 and bottom 48 give padding of (0, 0, 0, 48).
         */
        private fun applySystemBarPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // 获取系统栏（状态栏、导航栏）的 Insets
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // 仅对左、右、底部留白，顶部内边距置为 0
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)

            // 返回原始的 WindowInsetsCompat
            return insets
        }
    }
}
