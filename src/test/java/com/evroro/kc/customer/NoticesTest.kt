/*
 * Checks that losing the network or turning GPS off raises a toast for each open screen. notices
 * counts the toasts that one change adds, measured after the main looper has drained. networkGoes
 * clears the active network and broadcasts the connectivity change. The test builds the service
 * that the splash screen started and takes a baseline count with login open. It then opens the
 * register screen and expects exactly one more toast, first for the network and then for GPS.
 */
package com.evroro.kc.customer

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.evroro.kc.customer.util.LocationAndNetworkService
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.view.LoginActivity
import com.evroro.kc.customer.view.RegisterActivity
import com.evroro.kc.customer.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NoticesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** How many toasts a change makes, and the last one's text. */
    private fun notices(change: () -> Unit): Pair<Int, String?> {
        val before = ShadowToast.shownToastCount()
        change()
        // Draining the looper before counting lets the receivers handle what the change queued.
        shadowOf(Looper.getMainLooper()).idle()
        return Pair(ShadowToast.shownToastCount() - before, ShadowToast.getTextOfLatestToast())
    }

    private fun networkGoes() = notices {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun everyOpenScreenToastsWhenTheNetworkGoesOrGpsIsTurnedOff() {
        TestServer.server
        PreferenceUtil.setUserInfo(null)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The service is built from the intent that the splash screen started, so it gets exactly
        // what splash put in that intent.
        Robolectric.buildService(LocationAndNetworkService::class.java, shadowOf(app).nextStartedService).create()
        val login = launch<LoginActivity>(nextStarted())
        // This first count is the baseline with login open. The test compares against it instead
        // of assuming a fixed number of screens.
        val screensBefore = networkGoes().first

        login.findViewById<View>(R.id.register).performClick()
        launch<RegisterActivity>(nextStarted())
        // With register on top of login, one more screen is listening, so there is one more toast,
        // and the latest text is the network message.
        assertEquals(Pair(screensBefore + 1, app.getString(R.string.network_un_enabled)), networkGoes())
        val gpsOff = notices {
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        }
        assertEquals(Pair(screensBefore + 1, app.getString(R.string.gps_un_enabled)), gpsOff)
    }
}
