package com.gartelix.toolbox.api

import android.app.Activity
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.gartelix.modulehome.abc.Nh0
import com.gartelix.modulehome.abc.NP
import com.gartelix.modulehome.abc.O40
import com.gartelix.modulehome.abc.b60
import com.gartelix.modulehome.abc.bE
import com.gartelix.modulehome.abc.cm0
import com.gartelix.modulehome.abc.d50
import com.gartelix.modulehome.abc.nF
import com.gartelix.modulehome.abc.qy
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Results reach observers through registerLiveData and sendCodeResult rather than as return
 * values.
 */
class UserApiViewModel : cm0() {

    var registerLiveData : NP<O40> = NP<O40>()
    var sendCodeResult : NP<Boolean> = NP<Boolean>()

    private val apiService : CommonApiService =
        b60.getInstance().getService(CommonApiService::class.java) as CommonApiService

    private val TAG = "API-USER"

    fun submitSendCode(mContext: Context, phone: String, i: Int) {

        // The bE dialog is dismissed in both onFailure and onResponse, so every outcome closes it.
        bE.show(mContext)
        val call = apiService.fetchGetPhoneCode(phone, i)
        call.enqueue(object : Callback<qy<Any>> {
            override fun onFailure(call: Call<qy<Any>>, t: Throwable) {
                sendCodeResult.postValue(false)
                bE.dismiss()
            }

            override fun onResponse(call: Call<qy<Any>>, response: Response<qy<Any>>) {
                // isSuccessful reflects only an HTTP 2xx status, so a 2xx reply whose body reports
                // an error still posts true.
                sendCodeResult.postValue(response.isSuccessful)
                bE.dismiss()
            }
        })
    }

    fun submitRegister(
        mContext: Context, keyword: String, password: String, code: String, integer: Int? = 0
    ) {
        viewModelScope.launch {
            nF.i(TAG, "提交注册")
            // 检查context是否有效
            if (mContext is Activity) {
                if (mContext.isFinishing || mContext.isDestroyed) {
                    nF.e(TAG, "Activity is not in a valid state to show dialog")
                    return@launch
                }
            }

            bE.show(mContext)

            val callback = object : d50<qy<O40>>() {

                override fun onFailed(call: Call<qy<O40>>?, response: Response<qy<O40>>?) {
                    super.onFailed(call, response)
                    //提示用户
                    bE.dismiss()
                    // response may be null here, so the toast can receive a null message.
                    Nh0.toast(response?.message())
                }

                override fun onSuccess(call: Call<qy<O40>>?, response: Response<qy<O40>>?) {
                    bE.dismiss()
                    registerLiveData.value = (response?.body()?.data)
                }
            }

            // 0, the default, uses user/register and 2 uses postRegister2; any other value,
            // including null, sends nothing.
            if (integer == 0) {
                apiService.postRegister(keyword, password, code).enqueue(callback)
            } else if (integer == 2) {
                apiService.postRegister2(keyword, password, code)
                    .enqueue(callback)
            }
        }
    }


}
