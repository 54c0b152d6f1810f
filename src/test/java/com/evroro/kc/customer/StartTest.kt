package com.evroro.kc.customer

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.evroro.kc.customer.util.LocationAndNetworkService
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.view.LoginActivity
import com.evroro.kc.customer.view.SplashActivity
import com.evroro.kc.customer.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.server
        // Clearing the stored user is what sends the first launch to LoginActivity.
        PreferenceUtil.setUserInfo(null)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun launcherLeadsToLoginWithoutAUserAndToMainWithOne() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        assertEquals(ComponentName(app, LocationAndNetworkService::class.java), shadowOf(app).nextStartedService.component)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        // loggedIn stores a user, so the same launch intent now leads to MainActivity.
        loggedIn()
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun withoutLocationPermissionSplashAsksThenStartsTheServiceOrToasts() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Each round builds a fresh splash, first answered with a grant and then with a denial.
        for (granted in listOf(true, false)) {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertNull(shadowOf(app).nextStartedService)
            // Other intents may be queued for a result before it, so the queue is drained until
            // the permission request shows up.
            val ask = generateSequence { shadowOf(splash).nextStartedActivityForResult?.intent }
                    .first { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
            val answer = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // The answer is returned the way the system returns one, with the permission names and
            // results as extras.
            shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(answer)))
            val service = ComponentName(app, LocationAndNetworkService::class.java).takeIf { granted }
            assertEquals(service, shadowOf(app).nextStartedService?.component)
        }
        // Over both rounds there is exactly one toast, which comes from the denial.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("您没有授权该权限，可能会影响您的使用！", ShadowToast.getTextOfLatestToast())
    }
}
