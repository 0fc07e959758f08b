package com.gartelix.modulehome.ui.viewmodel

import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.gartelix.core.network.B
import com.gartelix.modulehome.LeadApiService
import com.gartelix.modulehome.MyApp
import com.gartelix.modulehome.abc.I40
import com.gartelix.modulehome.abc.NP
import com.gartelix.modulehome.abc.aW
import com.gartelix.modulehome.abc.b60
import com.gartelix.modulehome.abc.bE
import com.gartelix.modulehome.abc.cm0
import com.gartelix.modulehome.abc.i10
import com.gartelix.modulehome.abc.kj
import com.gartelix.modulehome.abc.nF

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the splash flow: consent dialogs, then a config request whose result picks the next
 * screen through jumpToHome.
 */
class SplashViewModel : cm0() {
    private val _networkResult = NP<B<Any>>()
    val networkResult: LiveData<B<Any>> get() = _networkResult
    /**
     * Holds the name of the screen to open next.
     */
    var jumpToHome = NP<String>()
    private val apiService: LeadApiService =
        b60.getInstance().getService(LeadApiService::class.java) as LeadApiService


    fun fetchData(activity: AppCompatActivity) {
        viewModelScope.launch {
            val channelName = ""
            // Runs on the main dispatcher, before the request starts.
            fetchPolicy()
            try {
                // execute() blocks, so the call is moved to the IO dispatcher.
                val response = withContext(Dispatchers.IO) {
                    apiService.fetchSwitchConfig(
                        uuid = kj.getAndroidId(activity),
                        version = "1.0.0",
                        channelName = channelName
                    ).execute()
                }
                // Reached only when a response arrives, including error codes; a thrown exception
                // dismisses in the catch below.
                bE.dismiss()
                if (response.isSuccessful) {
                    val bodyData = response.body()?.data
                    if (bodyData != null && bodyData.isNotEmpty()) {
                        // A map whose keys are all blank counts as empty and falls back to the
                        // default screen.
                        val hasNonEmptyKey = bodyData.keys.any { it.isNotBlank() }
                        if (hasNonEmptyKey) {
                            jumpToHome.postValue(bodyData["bZZe6q"] ?: "BoxModuleHomeActivity")
                        } else {
                            jumpToHome.postValue("BoxModuleHomeActivity") // 默认名称
                        }
                    } else {
                        jumpToHome.postValue("BoxModuleHomeActivity") // 默认名称
                    }

                    // 成功处理
                    nF.d( "---api---", "${response.body()}")
                } else{
                    // 错误处理
                    nF.e( "apiError", "${response.errorBody()}")
                    jumpToHome.postValue("BoxModuleHomeActivity") // 默认名称
                }
            } catch (e: Exception) {
                // 异常处理
                nF.e( "apiError", "${e.message}")
                bE.dismiss()
                jumpToHome.postValue("BoxModuleHomeActivity") // 默认名称
            }
        }
    }


    fun showPrivacyPolicyDialog(activity: AppCompatActivity) {
        i10.start(activity, PrivacyCallback(activity, this))
            .show(activity.supportFragmentManager, "PrivacyPolicyActivity")
    }


    /**
     * Confirm stores show_privacy_policy as true, then starts the fetch; cancel opens the refusal
     * dialog.
     */
    private class PrivacyCallback(
        private val activity: AppCompatActivity,
        private val  model: SplashViewModel
    ) : aW {
        override fun onCancelClick() {
            model.showRefuseConfirmPrivacyDialog(activity)
        }

        override fun onConfirmClick(o: Any?) {
            MyApp.getInstance().sharedPreferencesHelper?.putBoolean(
                activity,
                "show_privacy_policy",
                true
            )
            model.fetchData(activity)
        }
    }


    /**
     * Cancel closes the activity; confirm reopens the privacy dialog, so the user loops until
     * accepting or leaving.
     */
    fun showRefuseConfirmPrivacyDialog(activity: AppCompatActivity){
        I40.show(activity,  object : aW {
            override fun onCancelClick() {
                activity.finish()
            }

            override fun onConfirmClick(o: Any?) {
                // 点击了查看协议
                Log.d("Tag", "click 查看协议")
                showPrivacyPolicyDialog(activity)
            }
        })

    }


    fun fetchPolicy(){

    }
}
