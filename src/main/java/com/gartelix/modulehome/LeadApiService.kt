/*
 * Declares the Retrofit endpoints for the home module. Each method returns an unstarted Call
 * wrapping ApiResponse, so nothing is sent until the caller executes or enqueues it. Form-encoded
 * POSTs send their @Field parameters as form pairs. When these methods are called from Kotlin,
 * default values fill in the optional parameters.
 */
package com.gartelix.modulehome

import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.modulehome.datas.AccountRecordItemData
import com.gartelix.modulehome.datas.GameCategoryBean
import com.gartelix.modulehome.datas.GameCategoryTypeListBean
import com.gartelix.modulehome.datas.GameDetailInfoBeanModel
import com.gartelix.modulehome.datas.GameLibraryModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface LeadApiService {

    @FormUrlEncoded
    @POST("gzMIXcqoYp9z")
    fun fetchSwitchConfig(
        @Field(value = "s") id: String? = "gzMIXcqoYp9z",
        @Field(value = "uuid") uuid: String? =  "1111-2222-3333-4444-5555",
        @Field(value = "version") version: String,
        @Field(value = "channel_title") channelName: String? ="default"
    ): Call<ApiResponse<HashMap<String,String>>>

    @POST("fKMB47tZRu81")
    fun fetchFindGame(
    ):Call<ApiResponse<GameLibraryModel>>

    @FormUrlEncoded
    @POST("60rL5vJwhnh5")
    fun fetchGameListData(
        @Field(value = "type")  sortId: Int? = 0,
        @Field(value = "page")  pageNo: Int,
        @Field(value = "limit")  pageSize: Int? = 20
    ):Call<ApiResponse<GameCategoryTypeListBean>>

    @FormUrlEncoded
    @POST("Tkz59ziQZl54")
    fun fetchGameDetailInfo(
        @Field(value = "id")   gameId: String
    ):Call<ApiResponse<GameDetailInfoBeanModel>>

    @GET("game/tag")
    fun fetchGameTagData( ):Call<ApiResponse<List<GameCategoryBean>>>

    /**
     * The default is read from the cache on every call. If that yields null, "token" is left out.
     * "page" counts from 1.
     */
    @FormUrlEncoded
    @POST("X9YYbeAF1wWi")
    fun fetchGetGameAccountRecord(
        @Field (value = "token")  token: String? = MyApp.getInstance().getCacheData("TOKEN"),
        @Field(value = "page")  pageNo: Int = 1
    ):Call<ApiResponse<List<AccountRecordItemData>>>

    @FormUrlEncoded
    @POST("K4lke0ygj2KZ")
    fun fetchGetGameAccount(
        @Field (value = "token")  token: String,
        @Field (value = "id")  gameId: String?
    ):Call<ApiResponse<AccountRecordItemData>>
}
