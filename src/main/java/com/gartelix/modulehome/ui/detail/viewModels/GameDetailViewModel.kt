/*
 * Backs a game detail screen by loading data over Retrofit and publishing it through LiveData
 * fields that the screen observes. fetchGetGameDetail starts two independent requests: one for the
 * game record and one for the hot-game list. If the detail request fails at the transport level, a
 * bundled asset file is used instead. fetchGetAccount reads the gameId from the game record
 * already posted, so it should run only after that record has arrived. fetchGetPersonalData fills
 * the cached real-name fields when they are empty, and fetchGameTips posts a fixed list of
 * notices.
 */
package com.gartelix.modulehome.ui.detail.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartelix.modulehome.LeadApiService
import com.gartelix.modulehome.MyApp
import com.gartelix.modulehome.abc.BaseCallback
import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.modulehome.abc.LoadingDialog
import com.gartelix.modulehome.abc.Logger
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.UserInfo
import com.gartelix.modulehome.datas.AccountRecordItemData
import com.gartelix.modulehome.datas.GameDetailInfoBeanModel
import com.gartelix.modulehome.datas.GameLibraryModel
import com.gartelix.modulehome.ui.detail.GameDetailActivity
import com.gartelix.toolbox.api.BaseCommonGameDataBean
import com.gartelix.toolbox.api.CommonApiService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is kept so parseLocalData can open its assets.
 */
class GameDetailViewModel(private val activity: GameDetailActivity) : ViewModel() {
    /**
     * An unchecked cast: it throws ClassCastException if the app's service is not a
     * LeadApiService.
     */
    private val apiService = MyApp.instance.service as LeadApiService

    fun fetchGameTips() {
        val tips = mutableListOf<String>();
        tips.add("氟金号商品仅统计角色充值总额，暂无角色详细内容介绍，可通过商品截图简单了解");
        tips.add("本商品领取后自动获得账号密码，可登录后自行更改密码及安全绑定");
        tips.add("如有疑问请联系客服咨询")
        // postValue can be called from any thread, and observers receive the list later on the
        // main thread.
        gameDetailTipsData.postValue(tips)
    }

    /**
     * Holds the current game record, and fetchGetAccount reads its value for the gameId. Because
     * values arrive through postValue, this can still be null just after a load starts.
     */
    var gameDetailDataResult = MutableLiveData<BaseCommonGameDataBean?>();
    var gameDetailTipsData = MutableLiveData<List<String>>();
    var otherGamesData = MutableLiveData<List<BaseCommonGameDataBean>>();

    var gameAccountDataResult = MutableLiveData<AccountRecordItemData?>();

    /**
     * Set to true on a failed call and on any retcode other than 200. No code here ever posts
     * false.
     */
    var gameAccountLimit = MutableLiveData<Boolean>();


    fun fetchGetAccount(activity: GameDetailActivity) {
        viewModelScope.launch {
            // The dialog is shown before the request and dismissed in both callback paths, so
            // neither outcome leaves it on screen.
            LoadingDialog.show(activity)

            // The gameId is passed as is and can be null if the game detail has not been delivered
            // yet.
            apiService.fetchGetGameAccount(MyApp.instance.getCacheData("TOKEN"), gameDetailDataResult.value?.gameId)
                .enqueue(object : BaseCallback<ApiResponse<AccountRecordItemData>>() {
                    override fun onFailed(
                        call: Call<ApiResponse<AccountRecordItemData>>?,
                        response: Response<ApiResponse<AccountRecordItemData>>?
                    ) {
                        LoadingDialog.dismiss()
                        gameAccountLimit.postValue(true)
                        super.onFailed(call, response)
                    }

                    override fun onSuccess(
                        call: Call<ApiResponse<AccountRecordItemData>>?,
                        response: Response<ApiResponse<AccountRecordItemData>>?
                    ) {
                        LoadingDialog.dismiss()
                        // onSuccess only means the HTTP call went through; the server's own
                        // retcode must also be 200 before the account is accepted.
                        if (response?.body()?.retcode == 200) {
                            gameAccountDataResult.postValue(response?.body()?.data)
                            // The time of the last accepted account is cached only on retcode 200,
                            // not on failures.
                            MyApp.instance.putCacheLongData("LAST_FETCH_TIME", System.currentTimeMillis())

                        } else {
                            LoadingDialog.dismiss()
                            gameAccountLimit.postValue(true)

                        }
                    }
                })

        }
    }

    fun fetchGetGameDetail(gameId: String) {
        viewModelScope.launch {
            // enqueue returns at once, so both requests run at the same time and may complete in
            // either order.
            apiService.fetchGameDetailInfo(gameId).enqueue(object : Callback<ApiResponse<GameDetailInfoBeanModel>> {
                override fun onResponse(
                    call: Call<ApiResponse<GameDetailInfoBeanModel>>,
                    response: Response<ApiResponse<GameDetailInfoBeanModel>>,
                ) {
                    // A non-2xx response posts nothing and does not fall back; only onFailure
                    // loads the local file.
                    if (response.isSuccessful) {
                        gameDetailDataResult.postValue(response.body()?.data?.game)
                    }
                }

                override fun onFailure(call: Call<ApiResponse<GameDetailInfoBeanModel>>, t: Throwable) {
                    Logger.e("游戏详情", t.message.toString())
                    parseLocalData()
                }
            })



            apiService.fetchFindGame().enqueue(object : Callback<ApiResponse<GameLibraryModel>> {
                override fun onResponse(
                    call: Call<ApiResponse<GameLibraryModel>>,
                    response: Response<ApiResponse<GameLibraryModel>>,
                ) {
                    if (response.isSuccessful) {
                        val hot_game = response.body()?.data
                        Logger.d("", hot_game?.hot_list.toString())
                        // A missing list becomes an empty list, so observers receive an empty list
                        // instead of null.
                        val hot_list_temp: MutableList<BaseCommonGameDataBean>? = hot_game?.hot_list?: mutableListOf();
                        otherGamesData.postValue(hot_list_temp)
                    }
                }

                // Failures are ignored, so otherGamesData keeps whatever it held before.
                override fun onFailure(call: Call<ApiResponse<GameLibraryModel>>, t: Throwable) {
                }
            })
        }
    }

    fun parseLocalData() {
        // The whole asset is read on the calling thread, and a missing file throws.
        val json = activity.assets.open("sample_d.json").bufferedReader().use { it.readText() }
        val listType = object : TypeToken<GameDetailInfoBeanModel>() {}.type
        val gson = Gson()
        // The text is parsed into a JsonObject first and then mapped onto the model type.
        // Malformed JSON throws here.
        val pageData = gson.fromJson(
            gson.fromJson(json, JsonObject::class.java),
            listType,
        ) as GameDetailInfoBeanModel
        gameDetailDataResult.postValue(pageData.game)
    }

    fun fetchGetPersonalData() {
        // The cached real name acts as a guard. If the server returns a null name, an empty string
        // is cached and this request repeats on the next call.
        if (MyApp.instance.getCacheData("Real_name").isEmpty()) {
            //用户未实名，在此调取实名接口
            val apiService = ServiceLocator.instance.getService(CommonApiService::class.java) as CommonApiService
            viewModelScope.launch {
                // The IO context only covers the enqueue call, and enqueue is asynchronous anyway.
                withContext(Dispatchers.IO) {
                    apiService.postUserInfo2(MyApp.instance.getCacheData("TOKEN"))
                        .enqueue(object : BaseCallback<ApiResponse<UserInfo>>() {
                            override fun onFailed(
                                call: Call<ApiResponse<UserInfo>>?,
                                response: Response<ApiResponse<UserInfo>>?,
                            ) {
                                super.onFailed(call, response)
                            }

                            override fun onSuccess(
                                call: Call<ApiResponse<UserInfo>>?,
                                response: Response<ApiResponse<UserInfo>>?,
                            ) {
                                // Any missing name or id number is cached as an empty string.
                                if (response?.body() != null) {
                                    val real_name = response?.body()?.data?.real_name ?: ""
                                    MyApp.instance.putCacheData("Real_name", real_name)
                                    MyApp.instance.putCacheData("id_number", response?.body()?.data?.id_num ?: "")
                                }
                            }
                        })
                }
            }
        }
    }
}
