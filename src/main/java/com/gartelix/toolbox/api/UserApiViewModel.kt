/*
 * Sends verification-code and registration requests through CommonApiService and reports each
 * result through a MutableLiveData that the UI observes. Each request first shows LoadingDialog on
 * the given context, then enqueues the call, and the callback dismisses the dialog. The
 * sendCodeResult flag reflects only the HTTP outcome. registerLiveData receives the LoginData from
 * the response body.
 */
package com.gartelix.toolbox.api

import android.app.Activity
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.gartelix.modulehome.abc.ToastUtils
import androidx.lifecycle.MutableLiveData
import com.gartelix.modulehome.abc.LoginData
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.LoadingDialog
import androidx.lifecycle.ViewModel
import com.gartelix.modulehome.abc.BaseCallback
import com.gartelix.modulehome.abc.Logger
import com.gartelix.modulehome.abc.ApiResponse
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserApiViewModel : ViewModel() {

    var registerLiveData : MutableLiveData<LoginData> = MutableLiveData<LoginData>()
    /**
     * This is set with postValue, so the Retrofit callback may update it from any thread.
     */
    var sendCodeResult : MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * The service is resolved once, when the ViewModel is built. The cast throws at construction
     * if getService returns something other than a CommonApiService.
     */
    private val apiService : CommonApiService =
        ServiceLocator.getInstance().getService(CommonApiService::class.java) as CommonApiService

    private val TAG = "API-USER"

    /**
     * The value i is forwarded unchanged as the type field of fetchGetPhoneCode.
     */
    fun submitSendCode(mContext: Context, phone: String, i: Int) {

        // The loading dialog is dismissed in both onFailure and onResponse, so every outcome closes it.
        LoadingDialog.show(mContext)
        val call = apiService.fetchGetPhoneCode(phone, i)
        call.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                sendCodeResult.postValue(false)
                LoadingDialog.dismiss()
            }

            override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                // isSuccessful checks only for a 2xx HTTP status, so a 200 response whose
                // ApiResponse reports an error still posts true.
                sendCodeResult.postValue(response.isSuccessful)
                LoadingDialog.dismiss()
            }
        })
    }

    /**
     * integer selects the endpoint: 0, the default, uses postRegister and 2 uses postRegister2.
     */
    fun submitRegister(
        mContext: Context, keyword: String, password: String, code: String, integer: Int? = 0
    ) {
        viewModelScope.launch {
            Logger.i(TAG, "提交注册")
            // 检查context是否有效
            if (mContext is Activity) {
                if (mContext.isFinishing || mContext.isDestroyed) {
                    Logger.e(TAG, "Activity is not in a valid state to show dialog")
                    return@launch
                }
            }

            LoadingDialog.show(mContext)

            val callback = object : BaseCallback<ApiResponse<LoginData>>() {

                override fun onFailed(call: Call<ApiResponse<LoginData>>?, response: Response<ApiResponse<LoginData>>?) {
                    super.onFailed(call, response)
                    //提示用户
                    LoadingDialog.dismiss()
                    // The response may be null, in which case the toast receives a null message.
                    ToastUtils.toast(response?.message())
                }

                override fun onSuccess(call: Call<ApiResponse<LoginData>>?, response: Response<ApiResponse<LoginData>>?) {
                    LoadingDialog.dismiss()
                    // This is null when the body or its data is missing, and observers receive
                    // that null.
                    registerLiveData.value = (response?.body()?.data)
                }
            }

            if (integer == 0) {
                apiService.postRegister(keyword, password, code).enqueue(callback)
            } else if (integer == 2) {
                apiService.postRegister2(keyword, password, code)
                    .enqueue(callback)
            }
        }
    }


}
