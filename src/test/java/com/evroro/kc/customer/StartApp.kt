package com.evroro.kc.customer

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.evroro.kc.customer.util.BASE_URL
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

/**
 * The README's start command: Robolectric plays the host. It starts the server stand-in at the app's
 * setting, then the app's launcher screen, and follows the app's own navigation, saving a PNG of each
 * screen it reaches in target/screens. Surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        StubServer().start(java.net.URI(BASE_URL).port)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val dir = File("target/screens").apply { mkdirs() }
        var next = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var n = 1
        while (next != null) {
            val screen = launch<Activity>(next)
            waitUntil { true }
            val view = screen.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(dir, "${n++}-${screen.javaClass.simpleName}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: $file")
            next = try { nextStarted() } catch (e: AssertionError) { null }
        }
    }
}
