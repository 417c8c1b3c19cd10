package com.cloud.holdon

import com.cloud.holdon.entity.Result
import com.cloud.holdon.entity.ResultN
import com.cloud.holdon.entity.UserInfo
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 账户接口: 验证码, 注册, 登录, 修改密码. Passwords travel as their MD5 hex.
 */
interface LoginService {
    @FormUrlEncoded
    @POST("user/authCode")
    fun getAuthCode(@Field("phone") phone: String): Observable<ResultN>

    @FormUrlEncoded
    @POST("user/register")
    fun userRegister(@Field("phone") phone: String,
                     @Field("password") password: String,
                     @Field("invitationCode") invitationCode: String,
                     @Field("authCode") authCode: String): Observable<ResultN>

    @FormUrlEncoded
    @POST("user/login")
    fun userLogin(@Field("phone") phone: String, @Field("password") password: String): Observable<Result<UserInfo>>

    @FormUrlEncoded
    @POST("user/changePassword")
    fun changePassword(@Field("phone") phone: String,
                       @Field("currentPassword") currentPassword: String,
                       @Field("newPassword") newPassword: String): Observable<ResultN>
}
