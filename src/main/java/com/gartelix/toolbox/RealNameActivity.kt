/*
 * Real-name verification screen: the user enters a name and an ID card number, and confirm runs
 * validateInput and then submitRealNameAuth. submitRealNameAuth reads the saved token, shows a
 * loading dialog and sends the name, ID card, token and a device UUID through CommonApiService
 * asynchronously. A retcode of 200 saves the trimmed name in preferences and closes the screen;
 * other results show a toast. When the launching intent already carries a name or an ID card,
 * those fields are filled in and locked, and a present name also hides the confirm button.
 */
package com.gartelix.toolbox

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.abc.StatusBarHelper
import com.gartelix.modulehome.abc.PrefsHelper
import com.gartelix.modulehome.abc.ToastUtils
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.LoadingDialog
import com.gartelix.modulehome.abc.BaseCallback
import com.gartelix.modulehome.abc.DeviceUtils
import com.gartelix.modulehome.abc.Logger
import com.gartelix.modulehome.abc.ActivityRealNameBinding
import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.toolbox.api.CommonApiService
import retrofit2.Call
import retrofit2.Response

class RealNameActivity : BaseActivity() {
    /**
     * This is lateinit and is assigned first in onCreate, before any listener that reads it can
     * fire.
     */
    private lateinit var binding: ActivityRealNameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRealNameBinding.inflate(this.layoutInflater)
        this.setContentView(binding.root)
        applyWindowInsets(binding.root)
        StatusBarHelper.setStatusBarPadding(binding.llToolbar.root)

        binding.llToolbar.tvTitle.text = "实名认证"
        binding.btnConfirm.setOnClickListener {
            if (validateInput(binding)){
                // The raw name text is sent here; the trim in validateInput only serves the empty
                // check, so surrounding spaces reach the server.
                submitRealNameAuth(binding.etRealName.text.toString(), binding.etIdCard.text.toString())
            }
        }
        binding.llToolbar.ivBack.setOnClickListener {
            this.finish()
        }
        val stringExtra = getIntent().getStringExtra("Real_name")
        val stringExtra1 = getIntent().getStringExtra("USER_ID_CARD")
        // TextUtils.isEmpty is true for both null and "", so a missing extra leaves the field
        // editable.
        if (!TextUtils.isEmpty(stringExtra)) {
            binding.etRealName.setText(stringExtra)
            binding.btnConfirm.visibility = View.GONE
            binding.etRealName.isEnabled = false
        }
        if (!TextUtils.isEmpty(stringExtra1)) {
            binding.etIdCard.setText(stringExtra1)
            binding.etIdCard.isEnabled = false
        }
    }

    /**
     * Only emptiness is checked, name first and then ID card; the first empty field gets an error
     * and focus, and the method stops there. The name is trimmed, so "  " counts as empty; the ID
     * card is not trimmed, so "  " passes.
     */
    private fun validateInput(binding: ActivityRealNameBinding): Boolean {
        val realName = binding.etRealName.text.toString().trim()
        val idCard = binding.etIdCard.text.toString()
        if (realName.isEmpty()) {
            binding.etRealName.error = "请输入真实姓名"
            binding.etRealName.requestFocus()
            return false
        }
        if (idCard.isEmpty()) {
            binding.etIdCard.error = "请输入身份证号"
            binding.etIdCard.requestFocus()
            return false
        }
        return true
    }

    private fun submitRealNameAuth(realName: String, idCard: String) {
        val sharedPreferencesHelper = PrefsHelper.Builder(this).setPrefsName(AppConfig.PREFS_NAME).build()
        // The token comes from the preferences file named AppConfig.PREFS_NAME, which is the same
        // file the success path writes the name into.
        val token = sharedPreferencesHelper.getString(this, "TOKEN")
        Logger.d("实名", AppConfig.PREFS_NAME)
        LoadingDialog.show(this)
        val service = ServiceLocator.getInstance().getService(CommonApiService::class.java) as CommonApiService
        val uuid = DeviceUtils.getUUID(this, AppConfig.oaid)
        // enqueue returns at once; the result arrives later in the callbacks below.
        service.submitRealNameAuth(realName, idCard, token, uuid).enqueue(object : BaseCallback<ApiResponse<Any>>() {
            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                super.onFailure(call, t)
                Logger.e("实名异常",
                    t.message ?: return
                )
            }

            override fun onSuccess(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
                LoadingDialog.dismiss()
                // When a body is present, its retcode is used. With no body, both branches read a
                // null body, so retcode is null and the else branch runs.
                val retcode = if (response?.body() != null) response?.body()?.retcode else response?.body()?.code
                if (retcode == 200) {
                    // The trimmed name is stored here, unlike the untrimmed one sent to the
                    // server.
                    sharedPreferencesHelper.putString(this@RealNameActivity, "Real_name", binding.etRealName.text.toString().trim())
                    this@RealNameActivity.finish()
                } else {
                    ToastUtils.toast(this@RealNameActivity, response?.body()?.msg)
                }
            }

            override fun onFailed(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
                super.onFailed(call, response)
                // response?.message() is the response's HTTP status message, or null when no
                // response is passed.
                ToastUtils.toast(this@RealNameActivity, response?.message())
                LoadingDialog.dismiss()
            }
        })
    }
}
