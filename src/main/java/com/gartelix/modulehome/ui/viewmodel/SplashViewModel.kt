/*
 * Drives the splash flow. The privacy dialog either records consent and starts the config fetch,
 * or it leads to a refuse dialog that can finish the activity or reopen the policy. fetchData
 * queries the switch-config endpoint on the IO dispatcher and posts a target name to jumpToHome
 * for observers. Success, error code and exception paths all post a name, falling back to
 * "BoxModuleHomeActivity".
 */
package com.gartelix.modulehome.ui.viewmodel

import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.gartelix.core.network.NetworkResult
import com.gartelix.modulehome.LeadApiService
import com.gartelix.modulehome.MyApp
import com.gartelix.modulehome.abc.PrivacyRefuseDialog
import androidx.lifecycle.MutableLiveData
import com.gartelix.modulehome.abc.OnDialogClickListener
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.LoadingDialog
import androidx.lifecycle.ViewModel
import com.gartelix.modulehome.abc.PrivacyPolicyDialog
import com.gartelix.modulehome.abc.DeviceUtils
import com.gartelix.modulehome.abc.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {
    private val _networkResult = MutableLiveData<NetworkResult<Any>>()
    val networkResult: LiveData<NetworkResult<Any>> get() = _networkResult
    /**
     * Each path through fetchData posts to this, so an observer gets one value per completed call.
     */
    var jumpToHome = MutableLiveData<String>()
    /**
     * Resolved once at construction, and the cast throws if the locator returns another type.
     */
    private val apiService: LeadApiService =
        ServiceLocator.getInstance().getService(LeadApiService::class.java) as LeadApiService


    fun fetchData(activity: AppCompatActivity) {
        viewModelScope.launch {
            val channelName = ""
            fetchPolicy()
            try {
                // execute() blocks, so it runs on Dispatchers.IO, and the code after it resumes on
                // viewModelScope's main dispatcher.
                val response = withContext(Dispatchers.IO) {
                    apiService.fetchSwitchConfig(
                        uuid = DeviceUtils.getAndroidId(activity),
                        version = "1.0.0",
                        channelName = channelName
                    ).execute()
                }
                // Reached only when a response arrives, including error codes; a thrown exception
                // dismisses in the catch below.
                LoadingDialog.dismiss()
                if (response.isSuccessful) {
                    val bodyData = response.body()?.data
                    if (bodyData != null && bodyData.isNotEmpty()) {
                        // A map whose keys are all blank is treated like an empty one, so {" ":
                        // "x"} falls back to the default name.
                        val hasNonEmptyKey = bodyData.keys.any { it.isNotBlank() }
                        if (hasNonEmptyKey) {
                            // Even when a usable key exists, a missing or null value under this
                            // key still yields the default.
                            jumpToHome.postValue(bodyData["bZZe6q"] ?: "BoxModuleHomeActivity")
                        } else {
                            jumpToHome.postValue("BoxModuleHomeActivity") // 默认名称
                        }
                    } else {
                        jumpToHome.postValue("BoxModuleHomeActivity") // 默认名称
                    }

                    // 成功处理
                    Logger.d( "---api---", "${response.body()}")
                } else{
                    // 错误处理
                    Logger.e( "apiError", "${response.errorBody()}")
                    jumpToHome.postValue("BoxModuleHomeActivity") // 默认名称
                }
            } catch (e: Exception) {
                // 异常处理
                Logger.e( "apiError", "${e.message}")
                LoadingDialog.dismiss()
                jumpToHome.postValue("BoxModuleHomeActivity") // 默认名称
            }
        }
    }


    fun showPrivacyPolicyDialog(activity: AppCompatActivity) {
        // The callback holds both the activity and this model so that confirming can call
        // fetchData.
        PrivacyPolicyDialog.start(activity, PrivacyCallback(activity, this))
            .show(activity.supportFragmentManager, "PrivacyPolicyActivity")
    }


    private class PrivacyCallback(
        private val activity: AppCompatActivity,
        private val  model: SplashViewModel
    ) : OnDialogClickListener {
        override fun onCancelClick() {
            model.showRefuseConfirmPrivacyDialog(activity)
        }

        /**
         * Consent is stored before fetching, and ?. skips the save when the helper is null while
         * the fetch still runs.
         */
        override fun onConfirmClick(o: Any?) {
            MyApp.getInstance().sharedPreferencesHelper?.putBoolean(
                activity,
                "show_privacy_policy",
                true
            )
            model.fetchData(activity)
        }
    }


    fun showRefuseConfirmPrivacyDialog(activity: AppCompatActivity){
        PrivacyRefuseDialog.show(activity,  object : OnDialogClickListener {
            override fun onCancelClick() {
                // Refusing a second time closes the activity, which ends the splash flow.
                activity.finish()
            }

            override fun onConfirmClick(o: Any?) {
                // 点击了查看协议
                Log.d("Tag", "click 查看协议")
                // Reopens the policy dialog with a fresh callback, so the consent and refuse cycle
                // can repeat any number of times.
                showPrivacyPolicyDialog(activity)
            }
        })

    }


    fun fetchPolicy(){

    }
}
