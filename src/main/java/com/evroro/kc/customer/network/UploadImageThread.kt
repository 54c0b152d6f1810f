/*
 * Uploads one local image file to an OSS bucket on its own thread under a random object key and
 * reports the outcome through one of two callbacks, which run on this worker thread. The shared
 * latch is counted down once per run whatever happens, so a thread awaiting it is not left blocked
 * by a failed upload.
 */
package com.evroro.kc.customer.network

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.util.UUID
import java.util.concurrent.CountDownLatch

class UploadImageThread(
    private val context: Context,
    private val bucketName: String,
    private val localImagePath: String,
    private val latch: CountDownLatch,
    private val onUploadFinishListener: (PutObjectResult, objectKey: String) -> Unit,
    private val onUploadFailListener: (Exception) -> Unit
) : Thread() {


    override fun run() {
        // A fresh UUID keeps concurrent uploads from overwriting each other, and the same key is
        // handed to the success callback.
        val objectKey = UUID.randomUUID().toString()
        val putObj =
            PutObjectRequest(bucketName, objectKey, localImagePath)
        // Only OSS client and service exceptions reach the failure callback; any other exception
        // escapes run, though finally still releases the latch.
        try {
            getOss(context).apply {
                val result = putObject(putObj)
                onUploadFinishListener.invoke(result, objectKey)
            }
        } catch (e: ClientException) {
            e.printStackTrace()
            onUploadFailListener.invoke(e)
        } catch (e: ServiceException) {
            e.printStackTrace()
            onUploadFailListener.invoke(e)
        }finally {
            latch.countDown()
        }
    }
}
