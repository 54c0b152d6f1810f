package com.evroro.kc.customer

import android.Manifest
import android.content.ComponentName
import com.evroro.kc.customer.util.LocationAndNetworkService
import com.evroro.kc.customer.view.LoginActivity
import com.evroro.kc.customer.view.SplashActivity
import com.evroro.kc.customer.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.server
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun launcherLeadsToLoginWithoutAUserAndToMainWithOne() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        assertEquals(ComponentName(app, LocationAndNetworkService::class.java), shadowOf(app).nextStartedService.component)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        loggedIn()
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }
}
