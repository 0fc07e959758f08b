/*
 * Loads the signed-in user from a string cache and fetches their real-name details. getCacheData
 * parses the cached "user_info" JSON, stores its token under "TOKEN" and posts the model to
 * loginUserInfoLiveData. fetchGetPersonalData sends that "TOKEN" value, so it needs getCacheData
 * to have run first. It requests only while "Real_name" is empty, then keeps the name and ID
 * number in fields and in the cache.
 */
package com.gartelix.modulehome.ui.content

import androidx.lifecycle.viewModelScope
import com.gartelix.modulehome.MyApp
import androidx.lifecycle.MutableLiveData
import com.gartelix.modulehome.abc.ServiceLocator
import androidx.lifecycle.ViewModel
import com.gartelix.modulehome.abc.BaseCallback
import com.gartelix.modulehome.abc.UserInfo
import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.modulehome.datas.UserInfoDataModel
import com.gartelix.toolbox.api.CommonApiService
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response

class MineViewModel : ViewModel() {
    /**
     * Set only by a successful fetchGetPersonalData response. These are plain fields, not
     * LiveData, so nothing is notified when they change.
     */
    var id_num: String? = null//身份证号码
    var real_name: String? = null//姓名
    var loginUserInfoLiveData = MutableLiveData<UserInfoDataModel>()
    private val apiService = ServiceLocator.getInstance().getService(CommonApiService::class.java) as CommonApiService
    /**
     * 获取缓存
     */
    fun getCacheData() {
        val primitive = MyApp.getInstance().getCacheData("user_info")

        // 缓存为空字符串时不解析用户信息
        if (primitive != null && primitive.toString().isEmpty()) {
            return
        }
        // A null cache value is not stopped by the check above. Any exception from parsing or from
        // reading the token is swallowed here, which leaves the LiveData and the "TOKEN" cache
        // unchanged.
        try {
            val model = Gson().fromJson(primitive, UserInfoDataModel::class.java)
            // The token is cached before posting, because fetchGetPersonalData reads it from
            // "TOKEN".
            MyApp.getInstance().putCacheData("TOKEN", model.token)
            loginUserInfoLiveData.postValue(model)
        } catch (_: Exception) {

        }
    }
    fun fetchGetPersonalData() {
        // Written by onSuccess below. If the response has no real_name, this stays empty, so every
        // later call requests again.
        val userInfoCache = MyApp.getInstance().getCacheData("Real_name")
        //先判断缓存中有没有该数据 如果有就不需要在请求接口要数据了
        if (userInfoCache.isEmpty()) {
            viewModelScope.launch {
                // Only the enqueue call runs on the IO dispatcher. The request itself is
                // asynchronous either way.
                withContext(Dispatchers.IO) {
                    apiService.postUserInfo2(MyApp.getInstance().getCacheData("TOKEN")).enqueue(object :
                        BaseCallback<ApiResponse<UserInfo>>() {
                        override fun onSuccess(
                            call: Call<ApiResponse<UserInfo>>?,
                            response: Response<ApiResponse<UserInfo>>?
                        ) {
                            // A null body stores nothing, and the fields keep their earlier
                            // values.
                            if (response?.body() != null) {
                                real_name = response?.body()?.data?.real_name
                                id_num = response?.body()?.data?.id_num
                                real_name?.let {
                                    MyApp.getInstance().putCacheData("Real_name", it)
                                }
                                // The ID number goes under "id_number", but only "Real_name"
                                // decides whether a request is made.
                                id_num?.let {
                                    MyApp.getInstance().putCacheData("id_number", it)
                                }
                            }
                        }

                        override fun onFailed(
                            call: Call<ApiResponse<UserInfo>>?,
                            response: Response<ApiResponse<UserInfo>>?
                        ) {
                            // Failure only delegates to BaseCallback, and the fields and cache are
                            // left untouched.
                            super.onFailed(call, response)
                        }

                    })
                }
            }
        }
    }
}
