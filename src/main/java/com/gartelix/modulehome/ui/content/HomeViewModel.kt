/*
 * Holds the home screen's data: two game lists and an error code as LiveData, plus a fixed banner
 * list. fetchGameListData returns nothing; it enqueues one asynchronous Retrofit request, and the
 * callbacks deliver results only through LiveData. A successful response posts the recommended
 * list to welfareGameList and the hot list to hotGameList. A failure passes the exception message
 * through determineErrorType and posts the result to responseError, so views must observe these
 * fields before or after calling fetch.
 */
package com.gartelix.modulehome.ui.content

import androidx.lifecycle.viewModelScope
import com.gartelix.modulehome.R
import com.gartelix.modulehome.LeadApiService
import androidx.lifecycle.MutableLiveData
import com.gartelix.modulehome.abc.ServiceLocator
import androidx.lifecycle.ViewModel
import com.gartelix.modulehome.abc.Logger
import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.modulehome.datas.BannerData
import com.gartelix.modulehome.datas.GameLibraryModel
import com.gartelix.toolbox.api.BaseCommonGameDataBean
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeViewModel : ViewModel() {
    /**
     * Filled from tj_list of the response, not from a list with a matching name.
     */
    var welfareGameList = MutableLiveData<List<BaseCommonGameDataBean>>()
    var hotGameList = MutableLiveData<List<BaseCommonGameDataBean>>()
    //网络异常
    var responseError= MutableLiveData(-1)
    private val apiService = ServiceLocator.getInstance().getService(LeadApiService::class.java) as LeadApiService

     /**
      * Returns 1 for timeouts ("timeout" or "timed out", as OkHttp words a read timeout either way)
      * and unresolvable hosts, matched as case-sensitive substrings of the message. Everything else,
      * including a null message, gives -1, the same as the initial responseError value.
      */
     fun determineErrorType(error:String?):Int {
        //超时或无法解析主机时返回1，其他情况返回-1
        return when {
            error?.contains("timeout") == true -> 1
            error?.contains("timed out") == true -> 1
            error?.contains("o address associated with hostname") == true -> 1
            else -> -1
        }
    }
    /**
     * Builds a new one-item list of a local drawable on every call, with no network access.
     */
    fun fetchBannerData(): List<BannerData> {
        val list = arrayListOf<BannerData>()
        list.add(BannerData(R.drawable.ic_home_audit2))
        return list
    }
    /**
     * 瀑布流列表
     */
    fun fetchGameListData() {

        // enqueue returns at once, so the coroutine ends right after queuing the request and the
        // callbacks below run later on Retrofit's callback thread; postValue works from any
        // thread.
        viewModelScope.launch {

            //请求数据
            apiService.fetchFindGame().enqueue(object : Callback<ApiResponse<GameLibraryModel>> {
                override fun onResponse(
                    call: Call<ApiResponse<GameLibraryModel>>,
                    response: Response<ApiResponse<GameLibraryModel>>
                ) {
                    Logger.d("游戏列表", response.body().toString())
                    // Non-2xx responses and a null body or data are dropped silently, so neither
                    // the lists nor responseError change in those cases.
                    if (response.isSuccessful) {
                        val data = response.body()?.data
                        data?.let {
                            Logger.d(
                                "游戏列表",
                                "hot_list: ${it.hot_list?.size} tj_list: ${it.tj_list?.size} score_top: ${it.score_top?.size} hot_top: ${it.hot_top?.size}"
                            )
                            // A missing list is posted as empty, so observers always get a
                            // non-null list.
                            welfareGameList.postValue(it.tj_list?: arrayListOf())
                            hotGameList.postValue(it.hot_list?: arrayListOf())
                        }
                    }
                }

                override fun onFailure(call: Call<ApiResponse<GameLibraryModel>>, t: Throwable) {
                    Logger.e("游戏列表", t.message.toString())
                    // For example, a message ending in "No address associated with hostname" posts
                    // 1, while "Connection refused" posts -1; LiveData still notifies observers
                    // even when -1 repeats the initial value.
                    responseError.postValue(determineErrorType(t.message))
                }
            })


        }
    }
}
