/*
 * Loads game categories and the games of one category through Retrofit callbacks, and publishes
 * the results to LiveData for the UI to observe. fetchTagData asks for page 1 with sort id 0 and
 * posts the category list. fetchGameListData picks the page for the current tag from arrayMap,
 * then posts only that tag's games and sets refreshStatus to false. The coroutines only enqueue
 * the calls, and results arrive later in the callbacks, which is why postValue is used.
 */
package com.gartelix.modulehome.ui.content

import android.util.ArrayMap
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartelix.core.network.NetworkResult
import com.gartelix.modulehome.LeadApiService
import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.modulehome.abc.Logger
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.datas.GameCategoryBean
import com.gartelix.modulehome.datas.GameCategoryTypeListBean
import com.gartelix.toolbox.api.BaseCommonGameDataBean

import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GameCenterViewModel : ViewModel() {
    var currentCheckTagId = MutableLiveData<Int>()
    var currentCheckGameSortId = MutableLiveData<Int>()
    var tagData = MutableLiveData<List<GameCategoryBean>>()
    var gameListData = MutableLiveData<List<BaseCommonGameDataBean>>()
    /**
     * Maps tag id to the page number to request; a tag with no entry is fetched as page 1.
     */
    var arrayMap = ArrayMap<Int, Int>()
    var refreshStatus = MutableLiveData<Boolean>()
    private val apiService = ServiceLocator.instance.getService(LeadApiService::class.java) as LeadApiService

    fun fetchTagData() {
        // Filled and posted from the callbacks, so observers get an empty list on failure rather
        // than no update.
        val dataList = mutableListOf<GameCategoryBean>()
        viewModelScope.launch {
            Logger.d("GameMarketCenterActivity", "获取游戏标签数据")
            apiService.fetchGameListData(sortId = 0, pageNo = 1).enqueue(object : Callback<ApiResponse<GameCategoryTypeListBean>> {
                override fun onFailure(call: Call<ApiResponse<GameCategoryTypeListBean>>, t: Throwable) {
                    Log.d("GameMarketCenterActivity", "获取游戏标签数据失败\n ${t.message}")
                    tagData.postValue(dataList)
                }

                override fun onResponse(
                    call: Call<ApiResponse<GameCategoryTypeListBean>>, response: Response<ApiResponse<GameCategoryTypeListBean>>) {
                    if (response.isSuccessful) {
                        dataList.clear()
                        // A null body or data leaves the list empty.
                        val data = response.body()?.data

                        data?.let { dataList.addAll(it.type_list) }
                    }
                    // A non-successful HTTP response also reaches here and posts the empty list.
                    tagData.postValue(dataList)
                }

            })
            NetworkResult.Success(dataList)
        }
    }

    /**
     * Defaults are read from the LiveData at call time, so either id may be null if nothing has
     * been selected yet.
     */
    fun fetchGameListData(
        tagId: Int? = currentCheckTagId.value,
        sortId: Int? = currentCheckGameSortId.value,
        refresh: Boolean? = true) {
        viewModelScope.launch {
            // A refresh starts the tag again at page 1; load-more has already advanced its page.
            if (refresh == true) arrayMap[tagId] = 1
            // Example: refresh for tag 3 sets arrayMap[3] to 1 and requests page 1 with 20 items.
            apiService.fetchGameListData(sortId = sortId, pageNo = arrayMap[tagId] ?: 1, pageSize = 20)
                .enqueue(object : Callback<ApiResponse<GameCategoryTypeListBean>> {
                    override fun onFailure(call: Call<ApiResponse<GameCategoryTypeListBean>>, t: Throwable) {
                        // On failure gameListData keeps its previous list; only the refresh
                        // indicator is cleared.
                        refreshStatus.postValue(false)
                    }

                    // Any response, including an HTTP error, replaces gameListData, with an empty
                    // list when no category id matches tagId.
                    override fun onResponse(
                        call: Call<ApiResponse<GameCategoryTypeListBean>>, response: Response<ApiResponse<GameCategoryTypeListBean>>) {
                        // The page holds every category; only the current tag's games are posted.
                        gameListData.postValue(response.body()?.data?.type_list?.find { it.id == tagId }?.games ?: listOf())
                        refreshStatus.postValue(false)
                    }
                })
        }
    }
}
