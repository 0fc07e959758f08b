package com.gartelix.modulehome.abc

import android.os.Handler
import android.os.Looper
import com.gartelix.core.network.interceptor.LoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Hands out the Retrofit proxies of the backend's service interfaces. One Retrofit, built on first
 * use on one OkHttpClient (with LoggingInterceptor) and Gson, on AppConfig.baseUrl; callbacks run
 * on the main thread.
 */
class ServiceLocator private constructor() {

    private val retrofit: Retrofit by lazy {
        val mainHandler = Handler(Looper.getMainLooper())
        Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(LoggingInterceptor()).build())
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build()
    }

    /** The proxy of a service interface: `getService(LeadApiService::class.java) as LeadApiService`. */
    @Suppress("UNCHECKED_CAST")
    fun getService(service: Class<*>): Any = retrofit.create(service as Class<Any>)

    companion object {
        @JvmField
        val instance = ServiceLocator()

        fun getInstance(): ServiceLocator = instance
    }
}
