/*
 * Declares the Retrofit endpoints the app calls. Every request is a form-encoded POST that returns
 * a Call wrapping ApiResponse, with LoginData, UserInfo or Any as the payload. Nothing is sent
 * until the caller enqueues or executes that Call. Several operations (register, user info, login,
 * logoff) come as separate methods that send the same field names to different paths, so the
 * caller picks the path by picking the method. The server sees the names in @Field, not the Kotlin
 * parameter names.
 */
package com.gartelix.toolbox.api

import com.gartelix.modulehome.abc.LoginData
import com.gartelix.modulehome.abc.UserInfo
import com.gartelix.modulehome.abc.ApiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CommonApiService {
    /**
     * The keyword field carries a phone number here. Password and code default to null, and
     * Retrofit leaves null fields out of the form, so a caller can send either one or both.
     */
    @FormUrlEncoded
    @POST("lUpK0cOnoe35")
    open fun postLogin(@Field("keyword") phone: String, @Field("password") password: String? = null, @Field("code") code: String? = null): Call<ApiResponse<LoginData>>

    /**
     * The code field is nullable but has no default, so callers must pass it, even if only as
     * null.
     */
    @FormUrlEncoded
    @POST("user/register")
    open fun postRegister(@Field("keyword") userName: String, @Field("password") password: String, @Field("code") code: String?): Call<ApiResponse<LoginData>>

    @FormUrlEncoded
    @POST("CW0Yeh9yYWmj")
    open fun postRegister2(@Field("keyword") userName: String, @Field("password") password: String, @Field("code") code: String?): Call<ApiResponse<LoginData>>


    @FormUrlEncoded
    @POST("iyC8lJrsSpMZ")
    open fun postUserInfo(@Field("token") token: String): Call<ApiResponse<UserInfo>>

    @FormUrlEncoded
    @POST("LflUbBIl97tk")
    open fun postUserInfo73(@Field("token") token: String): Call<ApiResponse<UserInfo>>


    @FormUrlEncoded
    @POST("20KpZttxKdk4")
    open fun submitRealNameAuth(
        @Field("rn") realName: String,
        @Field("ic") idCard: String,
        @Field("token") token: String?,
        @Field("uuid") uuid: String
    ): Call<ApiResponse<Any>>


    /**
     * Only the token is required. The other five fields default to null and are dropped from the
     * form when null, so one method can send any subset of them.
     */
    @FormUrlEncoded
    @POST("On4Zfm5qLUIH")
    open fun updatePhonePassword(
        @Field("token") token: String,
        @Field("sms_code") sms_code: String? = null,
        @Field("original_sms_code") original_sms_code: String? = null,
        @Field("new_sms_code") new_sms_code: String? = null,
        @Field("new_password") new_password: String? = null,
        @Field("new_mobile") new_mobile: String? = null

    ): Call<ApiResponse<Any>>


    /**
     * Here and in logoff2 and logoff, keyword and password default to an empty string rather than
     * null. They are therefore sent as empty fields instead of being left out.
     */
    @FormUrlEncoded
    @POST("Nd5VlG1hhqzQ")
    open fun logoff73(@Field("token") token: String, @Field("keyword") keyword: String? = "", @Field("password") password: String? = ""): Call<ApiResponse<Any>>

    /**
     * The type field defaults to 0 and is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("sRW2d7tHE9Jf")
    open fun fetchGetPhoneCode(@Field("phone") phone: String,@Field("type") type: Int? = 0): Call<ApiResponse<Any>>



    /**
     * The keyword field carries an email here, and unlike in postLogin the password is required.
     */
    @FormUrlEncoded
    @POST("h6KKQkAu9CR4")
    fun postLogin2(@Field("keyword") email: String, @Field("password") password: String, @Field("code") code: String? = null): Call<ApiResponse<LoginData>>

    @FormUrlEncoded
    @POST("pMsZnvG5s0Wm")
    fun logoff2(@Field("token") token: String, @Field("keyword") keyword: String? = "", @Field("password") password: String? = ""): Call<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("b6mo8dEe1UIR")
    fun logoff(@Field("token") token: String, @Field("keyword") keyword: String? = "", @Field("password") password: String? = ""): Call<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("vyKEhKgyljOT")
    fun postUserInfo2(@Field("token") token: String): Call<ApiResponse<UserInfo>>

}
