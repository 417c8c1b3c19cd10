package com.cloud.holdon

import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.entity.SecondMoney
import com.cloud.holdon.entity.WithdrawItem
import com.cloud.holdon.entity.WorkInfo
import io.reactivex.Flowable
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 挂机接口: 单价, 工作信息, 开始/结束工作, 结算佣金, 提现记录.
 */
interface WorkService {
    @GET("work/secondMoney")
    fun getSecondMoney(): Observable<Result<SecondMoney>>

    @GET("work/info")
    fun getWorkInfoOnStart(@Query("phone") phone: String): Observable<Result<WorkInfo>>

    @FormUrlEncoded
    @POST("work/state")
    fun updateWorkState(@Field("state") state: Int, @Field("phone") phone: String): Observable<ResultN>

    @FormUrlEncoded
    @POST("work/start")
    fun startWork(@Field("phone") phone: String): Observable<ResultN>

    @FormUrlEncoded
    @POST("work/update")
    fun updateWorkInfo(@Field("phone") phone: String, @Field("money") money: Int): Flowable<Result<Int>>

    @FormUrlEncoded
    @POST("work/end")
    fun endWork(@Field("phone") phone: String): Flowable<ResultN>

    @GET("money/withdrawList")
    fun getWithdrawList(@Query("phone") phone: String): Observable<Result<List<WithdrawItem>>>
}
