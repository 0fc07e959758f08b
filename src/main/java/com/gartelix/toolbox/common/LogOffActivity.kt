/*
 * Runs account deletion: the user must tick the agreement checkbox before a confirmation dialog
 * appears, and confirming calls postDeletion. postDeletion reads the stored user JSON, picks the
 * logoff endpoint that matches the APP_TYPE intent extra, shows a loading dialog and enqueues the
 * request. LogOffCallback dismisses that dialog on either outcome and, only on success, clears the
 * stored login data and closes the screen.
 */
package com.gartelix.toolbox.common

import android.os.Bundle

import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.abc.StatusBarHelper
import com.gartelix.modulehome.abc.PrefsHelper
import com.gartelix.modulehome.abc.ToastUtils
import com.gartelix.modulehome.abc.LogOffConfirmDialog
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.LoadingDialog
import com.gartelix.modulehome.abc.ActivityLogOffBinding
import com.gartelix.modulehome.abc.Logger
import com.gartelix.modulehome.abc.UserInfo
import com.gartelix.modulehome.abc.ClickableTextUtils
import com.gartelix.modulehome.abc.OnDialogClickListener
import com.gartelix.modulehome.abc.BaseCallback
import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.toolbox.BaseActivity
import com.gartelix.toolbox.api.CommonApiService
import com.google.gson.Gson

import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

class LogOffActivity : BaseActivity() {

    private var appType: Int? = 0
    /**
     * Connects the confirmation dialog to postDeletion; cancelling takes no action here.
     */
    class ConfirmDeletionListener(private val activity: LogOffActivity) : OnDialogClickListener {
        override fun onConfirmClick(data: Any?) {
            activity.postDeletion()
        }

        override fun onCancelClick() {

        }

    }


    /**
     * Writes through the same prefs helper that postDeletion read from, so the keys it clears are
     * the ones that call used.
     */
    class LogOffCallback(private val sharedPreferencesHelper: PrefsHelper, private val activity: LogOffActivity) : BaseCallback<ApiResponse<Any>>() {
        /**
         * A failed request keeps the stored user and token, so the user stays logged in and can
         * try again.
         */
        override fun onFailed(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
            super.onFailed(call, response)
            LoadingDialog.dismiss()
        }

        override fun onSuccess(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
            LoadingDialog.dismiss()
            // Blanking the user JSON and the token and setting has_login to false removes the
            // stored login before the screen closes.
            sharedPreferencesHelper.putString(activity, "user_info", "")
            sharedPreferencesHelper.putString(activity, "TOKEN", "")
            sharedPreferencesHelper.putBoolean(activity, "has_login", false)

            activity.finish()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val i = ActivityLogOffBinding.inflate(layoutInflater)
        setContentView(i.root)
        applyWindowInsets(i.root)

        StatusBarHelper.setStatusBarPadding(i.logoffTitleBar.root)
        i.logoffTitleBar.tvTitle.text = "账号注销"
        i.logoffTitleBar.ivBack.setOnClickListener { finish() }
        // A missing extra gives 0, which is what the launch from PrivacySafeActivity produces,
        // since it passes no APP_TYPE.
        appType = intent.getIntExtra("APP_TYPE", 0)

        i.btnNext.setOnClickListener {
            if (i.checkboxAgree.isChecked) {
                LogOffConfirmDialog.showDialog(ConfirmDeletionListener(this))
                    .show(supportFragmentManager, "ConfirmDeletion")
            } else {
                ToastUtils.toast(this, "请先阅读并同意注销协议")
            }
        }

        // Maps the link text, which must appear word for word in the sentence below, to a bundled
        // HTML page.
        val v: HashMap<String, String> =
            HashMap<String, String>()
        v.put("《注销协议》", "file:///android_asset/files/lf.html")

        ClickableTextUtils
            .setupClickableTextView(
                this,
                i.tvContentLogoffPolicy,
                "我已阅读并同意《注销协议》",
                v
            )

    }

    fun postDeletion() {
        val service =
            ServiceLocator.getInstance().getService(CommonApiService::class.java) as CommonApiService
        val sharedPreferencesHelper = PrefsHelper.Builder(this)
            .setPrefsName(AppConfig.PREFS_NAME)
            .build()

        val user = sharedPreferencesHelper.getString(this, "user_info")
        // With no stored user (not logged in) there is nothing to log off.
        val user1 = Gson().fromJson(user, UserInfo::class.java) ?: return
        Logger.d("确认注销", "注销账号" + user1.username)

        val token = user1.token

        // This return happens before LoadingDialog.show, so no dialog is left open.
        if (token == null) {
            return
        }
        LoadingDialog.show(this)
        // Each app type has its own logoff endpoint
        val call: Call<ApiResponse<Any>> =
            when (appType) {
                0 -> service.logoff(token, user1.username, user1.password)
                1 -> service.logoff2(token, user1.username, user1.password)
                else -> {
                    service.logoff73(token, user1.username, user1.password)
                }
            }
        call.enqueue(
            LogOffCallback(sharedPreferencesHelper, this)
        )
    }

}
