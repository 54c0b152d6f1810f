/*
 * Declares the user-account HTTP API as a Retrofit interface: each method maps to one path under
 * the client's base URL, GET calls send ids as query parameters and POST calls serialize a request
 * bean as the body. Every response is wrapped in Result with a per-method payload type. Each
 * returned Observable is cold, so no request is sent until it is subscribed.
 */
package com.evroro.kc.customer.network

import com.evroro.kc.customer.bean.BalanceRechargeReq
import com.evroro.kc.customer.bean.FindPasswordReq
import com.evroro.kc.customer.bean.GetUserHeadPictureAndNickNameByUserIdReturnInfo
import com.evroro.kc.customer.bean.GetUserInfoReturnInfo
import com.evroro.kc.customer.bean.GetUserPocketInfoReturnInfo
import com.evroro.kc.customer.bean.LoginReq
import com.evroro.kc.customer.bean.LoginReturnInfo
import com.evroro.kc.customer.bean.ModifyHeadPictureReq
import com.evroro.kc.customer.bean.ModifyInfoReq
import com.evroro.kc.customer.bean.ModifyPasswordReq
import com.evroro.kc.customer.bean.RegisterReq
import com.evroro.kc.customer.bean.RegisterReturnInfo
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.bean.SendFindPasswordVerificationCodeReq
import com.evroro.kc.customer.bean.SendRegisterVerificationCodeReq
import com.evroro.kc.customer.bean.SetpayPasswordReq
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {
    @POST("user/balanceRecharge")
    fun balanceRecharge(@Body req: BalanceRechargeReq): Observable<Result<String>>

    /**
     * Endpoints typed Result<Any> declare no payload shape, so callers can rely only on the Result
     * envelope, not on its data.
     */
    @POST("user/findPassword")
    fun findPassword(@Body req: FindPasswordReq): Observable<Result<Any>>

    /**
     * type is sent as a raw Int query value with no checks here; the balance comes back as a Long
     * payload.
     */
    @GET("user/getBalance")
    fun getBalance(@Query("userId") userId: String, @Query("type") type: Int): Observable<Result<Long>>

    /**
     * The status arrives as a bare Int code inside Result, uninterpreted by this interface.
     */
    @GET("user/getPayPasswordStatus")
    fun getPayPasswordStatus(@Query("userId") userId: String): Observable<Result<Int>>

    /**
     * Takes two distinct ids, userId and myUserId, both sent as query parameters.
     */
    @GET("user/getUserHeadPictureAndNickNameByUserId")
    fun getUserHeadPictureAndNickNameByUserId(
        @Query("userId") userId: String,
        @Query("myUserId") myUserId: String
    ): Observable<Result<GetUserHeadPictureAndNickNameByUserIdReturnInfo>>

    @GET("user/getUserInfo")
    fun getUserInfo(@Query("userId") userId: String): Observable<Result<GetUserInfoReturnInfo>>

    /**
     * 获取用户钱包信息
     * userId 用户编号
     */
    @GET("user/getUserPocketInfo")
    fun getUserPocketInfo(@Query("userId") userId: String): Observable<Result<GetUserPocketInfoReturnInfo>>

    @POST("user/login")
    fun login(@Body req: LoginReq): Observable<Result<LoginReturnInfo>>

    @POST("user/modifyHeadPicture")
    fun modifyHeadPicture(@Body req: ModifyHeadPictureReq): Observable<Result<String>>

    @POST("user/modifyInfo")
    fun modifyInfo(@Body req: ModifyInfoReq): Observable<Result<Any>>

    @POST("user/modifyPassword")
    fun modifyPassword(@Body req: ModifyPasswordReq): Observable<Result<Any>>

    @POST("user/register")
    fun register(@Body req: RegisterReq): Observable<Result<RegisterReturnInfo>>

    @GET("user/resetToken")
    fun resetToken(@Query("userId") userId: String): Observable<Result<String>>

    @POST("user/sendFindPasswordVerificationCode")
    fun sendFindPasswordVerificationCode(@Body req: SendFindPasswordVerificationCodeReq): Observable<Result<Any>>

    @POST("user/sendRegisterVerificationCode")
    fun sendRegisterVerificationCode(@Body req: SendRegisterVerificationCodeReq): Observable<Result<Any>>

    /**
     * The path keeps the lowercase setpayPassword spelling, matching the request bean name;
     * renaming the Kotlin method leaves the endpoint unchanged, but editing the path string
     * changes the URL called.
     */
    @POST("user/setpayPassword")
    fun setPayPassword(@Body req: SetpayPasswordReq): Observable<Result<Any>>
}
