package com.cloud.holdon

import com.cloud.holdon.entity.IdentificationBean
import com.cloud.holdon.entity.InviteFriendsEntity
import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.entity.TransactionOutBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 提现, 微信绑定, 认证付款码, 邀请链接.
 */
interface TransactionService {
    @GET("money/canTakeOut")
    fun getCanTakeOutMoney(@Query("phone") phone: String): Observable<Result<TransactionOutBean>>

    @FormUrlEncoded
    @POST("money/takeOut")
    fun transactionTakeOut(@Field("phone") phone: String, @Field("amount") amount: Int): Observable<ResultN>

    @GET("wechat/bindCode")
    fun getBindWechatQrCode(@Query("phone") phone: String): Observable<Result<String>>

    @FormUrlEncoded
    @POST("attestation/toPay")
    fun topay(@Field("phone") phone: String, @Field("amount") amount: String): Observable<Result<IdentificationBean>>

    @GET("invite/url")
    fun getInviteFriendsUrl(@Query("phone") phone: String): Observable<Result<InviteFriendsEntity>>
}
