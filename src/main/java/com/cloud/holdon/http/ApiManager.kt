/*
 * Builds one shared Retrofit instance when the object is first accessed and hands out service
 * proxies from it. The init block sets up an OkHttp client with logging, connection-failure retry
 * and fixed timeouts, and a Gson converter with a fixed date pattern. It also adds an RxJava2 call
 * adapter, so service methods can return Observables. Presenters reach the network only through
 * createReq.
 */
package com.cloud.holdon.http

import com.cloud.holdon.BASE_URL
import com.cloud.holdon.BuildConfig
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiManager {
    val mRetrofit: Retrofit

    init {
        val logging = HttpLoggingInterceptor()
        // Full request and response bodies are logged only in debug builds; release builds log
        // nothing.
        logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        val httpClient = OkHttpClient.Builder()
        httpClient.retryOnConnectionFailure(true)
        httpClient.addInterceptor(logging)
        // Connect, read and write are each capped at 5 seconds, so a slow server surfaces as an
        // error in the presenters' onError.
        httpClient.connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
        val builder = Retrofit.Builder()
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .setExclusionStrategies(
                object : ExclusionStrategy {
                    override fun shouldSkipField(f: FieldAttributes): Boolean {
                        return false
                    }

                    override fun shouldSkipClass(clazz: Class<*>): Boolean {
                        return false
                    }
                }
            )
            .create()
        builder.baseUrl(BASE_URL)
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        builder.client(httpClient.build())
        mRetrofit = builder.build()
    }

    fun <T> createReq(reqServer: Class<T>): T {
        // Each call builds a fresh proxy for the interface, but every proxy shares the single
        // OkHttp client built above.
        return mRetrofit.create(reqServer)
    }
}
