package com.evroro.kc.customer.network

import android.content.Context
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.evroro.kc.customer.util.BASE_URL
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit for the server at BASE_URL (the kc.server setting), and the services built from
 * it.
 */
object ServiceManager {
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    val userService: UserService = retrofit.create(UserService::class.java)
    val kcUserService: KcUserService = retrofit.create(KcUserService::class.java)
    val kcCustomerUserService: KcCustomerUserService = retrofit.create(KcCustomerUserService::class.java)
    val kcCustomerOrderService: KcCustomerOrderService = retrofit.create(KcCustomerOrderService::class.java)
}

// 图片存储的访问密钥 (placeholders; the storage server at BASE_URL decides what it accepts)
private const val OSS_ACCESS_KEY_ID = "accessKeyId"
private const val OSS_ACCESS_KEY_SECRET = "accessKeySecret"

/**
 * A new OSS client for the image storage at BASE_URL. Its calls block, so use it off the main
 * thread, as UploadImageThread does.
 */
fun getOss(context: Context): OSSClient {
    return OSSClient(context.applicationContext, BASE_URL.trimEnd('/'),
            OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY_ID, OSS_ACCESS_KEY_SECRET))
}
