/*
 * Checks UploadImageThread under Robolectric against the test server: a 3000-byte temp image must
 * upload with status 200 and be stored byte for byte under the reported key, and a missing file
 * must fail. Both callbacks write into one shared list, success as status code then key and
 * failure as its one exception, so the list is cleared between uploads.
 */
package com.evroro.kc.customer

import com.alibaba.sdk.android.oss.ClientException
import com.evroro.kc.customer.network.UploadImageThread
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploadImageTest {
    private val heard = ArrayList<Any>()

    /** Runs one upload to its end: true when the latch was released. */
    private fun upload(path: String): Boolean {
        val latch = CountDownLatch(1)
        UploadImageThread(RuntimeEnvironment.getApplication(), "kc-images", path, latch,
                { result, key -> heard.add(result.statusCode); heard.add(key) }, { heard.add(it) }).start()
        return latch.await(20, TimeUnit.SECONDS)
    }

    @Test
    fun anImageReachesTheServerUnderItsKeyAndAMissingFileFails() {
        val server = TestServer.server
        val image = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        assertTrue(upload(image.path))
        assertEquals(200, heard[0])
        assertArrayEquals(image.readBytes(), server.ossObject(heard[1] as String))

        heard.clear()
        assertTrue(upload(File(image.parentFile, "missing.jpg").path))
        // single() also fails if a status or key was recorded beside the exception.
        assertTrue(heard.single() is ClientException)
    }
}
