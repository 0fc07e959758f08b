package com.gartelix.toolbox.common

import android.os.Bundle

import com.gartelix.modulehome.abc.Dw
import com.gartelix.modulehome.abc.Ge0
import com.gartelix.modulehome.abc.K90
import com.gartelix.modulehome.abc.PrefsHelper
import com.gartelix.modulehome.abc.Nh0
import com.gartelix.modulehome.abc.Si
import com.gartelix.modulehome.abc.b60
import com.gartelix.modulehome.abc.bE
import com.gartelix.modulehome.abc.i1
import com.gartelix.modulehome.abc.nF
import com.gartelix.modulehome.abc.o6
import com.gartelix.modulehome.abc.wd0
import com.gartelix.modulehome.abc.aW
import com.gartelix.modulehome.abc.d50
import com.gartelix.modulehome.abc.qy
import com.gartelix.toolbox.BaseActivity
import com.gartelix.toolbox.api.CommonApiService
import com.google.gson.Gson

import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

class LogOffActivity : BaseActivity() {

    /**
     * Chooses the logoff endpoint in postDeletion. A missing APP_TYPE extra gives 0.
     */
    private var appType: Int? = 0
    class ConfirmDeletionListener(private val activity: LogOffActivity) : aW {
        override fun onConfirmClick(data: Any?) {
            activity.postDeletion()
        }

        /**
         * Cancelling only closes the dialog; no request is sent.
         */
        override fun onCancelClick() {

        }

    }


    /**
     * On success, clears the stored user info and token and marks the user logged out, then closes
     * the screen. On failure it only hides the progress indicator, and the stored login stays.
     */
    class LogOffCallback(private val sharedPreferencesHelper: K90, private val activity: LogOffActivity) : d50<qy<Any>>() {
        override fun onFailed(call: Call<qy<Any>>?, response: Response<qy<Any>>?) {
            super.onFailed(call, response)
            bE.dismiss()
        }

        override fun onSuccess(call: Call<qy<Any>>?, response: Response<qy<Any>>?) {
            bE.dismiss()
            sharedPreferencesHelper.putString(activity, "user_info", "")
            sharedPreferencesHelper.putString(activity, "TOKEN", "")
            sharedPreferencesHelper.putBoolean(activity, "has_login", false)

            activity.finish()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val i = i1.inflate(layoutInflater)
        setContentView(i.root)
        applyWindowInsets(i.root)

        Ge0.setStatusBarPadding(i.logoffTitleBar.root)
        i.logoffTitleBar.tvTitle.text = "账号注销"
        i.logoffTitleBar.ivBack.setOnClickListener { finish() }
        appType = intent.getIntExtra("APP_TYPE", 0)

        i.btnNext.setOnClickListener {
            // The confirmation dialog opens only after the agreement box is ticked.
            if (i.checkboxAgree.isChecked) {
                Si.showDialog(ConfirmDeletionListener(this))
                    .show(supportFragmentManager, "ConfirmDeletion")
            } else {
                Nh0.toast(this, "请先阅读并同意注销协议")
            }
        }

        val v: HashMap<String, String> =
            HashMap<String, String>()
        // The key must match text inside the label passed below to become the clickable link.
        v.put("《注销协议》", "file:///android_asset/files/lf.html")

        wd0
            .setupClickableTextView(
                this,
                i.tvContentLogoffPolicy,
                "我已阅读并同意《注销协议》",
                v
            )

    }

    fun postDeletion() {
        val service =
            b60.getInstance().getService(CommonApiService::class.java) as CommonApiService
        val sharedPreferencesHelper = PrefsHelper.Builder(this)
            .setPrefsName(Dw.PREFS_NAME)
            .build()

        val user = sharedPreferencesHelper.getString(this, "user_info")
        // With no stored user (not logged in) there is nothing to log off.
        val user1 = Gson().fromJson(user, o6::class.java) ?: return
        nF.d("确认注销", "注销账号" + user1.username)

        val token = user1.token

        // With no token, the method returns before the progress indicator is shown, so nothing
        // needs dismissing.
        if (token == null) {
            return
        }
        bE.show(this)
        // Each app type has its own logoff endpoint
        val call: Call<qy<Any>> =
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
