package com.cloud.holdon

import com.cloud.holdon.entity.CarouselBean
import com.cloud.holdon.entity.HomeInfo
import com.cloud.holdon.entity.MineGeneralizeBean
import com.cloud.holdon.entity.MineInfo
import com.cloud.holdon.entity.PayCodeModel
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.entity.UpdateInfo
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 首页与我的: 收益, 轮播, 版本, 认证, 推广素材.
 */
interface HomeService {
    @GET("home/info")
    fun getHomeInfo(@Query("phone") phone: String): Observable<Result<HomeInfo>>

    @GET("home/carousel")
    fun getCarousel(): Observable<Result<List<CarouselBean>>>

    @GET("home/version")
    fun checkVersion(@Query("versionCode") versionCode: Int): Observable<Result<UpdateInfo>>

    @GET("wechat/isBind")
    fun getUserBindWeChat(@Query("phone") phone: String): Observable<Result<Int>>

    @GET("attestation/payCode")
    fun getPayCode(@Query("phone") phone: String): Observable<Result<PayCodeModel>>

    @FormUrlEncoded
    @POST("attestation/notice")
    fun getNotice(@Field("phone") phone: String): Observable<Result<String>>

    @GET("mine/info")
    fun getMineInfo(@Query("phone") phone: String): Observable<Result<MineInfo>>

    @GET("mine/materials")
    fun getMineGeneralize(@Query("type") type: Int): Observable<Result<List<MineGeneralizeBean>>>

    @FormUrlEncoded
    @POST("money/apply")
    fun applyMoneyOut(@Field("phone") phone: String): Observable<ResultN>
}
