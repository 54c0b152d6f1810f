/*
 * Tests of ChoosePlaceActivity, each opened from a main screen of the located user that
 * MainScreenTests creates. The first test follows the map: the opening intent carries the fix's
 * latitude, moving the camera renames the place, relocating returns to a new fix, and submitting
 * fills the main screen's start. The others check the submit button's label for end and waypoint
 * and that submit needs a point. The last covers the search box's history list and its footer,
 * which clears one kind of record after a confirm dialog.
 */
package com.evroro.kc.customer

import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.util.aboutChoosePlace_lat
import com.evroro.kc.customer.view.main.ChoosePlaceActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The place screen: the map, relocating, the submit rule, the search history. */
@RunWith(RobolectricTestRunner::class)
class ChoosePlaceTest : MainScreenTests() {
    @Test
    fun theMapNamesTheNearestPlaceAndRelocatingGoesBackToTheFix() {
        val a = openMain()
        a.startLayout.performClick()
        val i = nextStarted()
        // The start row passes the latitude of the fix that locatedUser set.
        assertEquals(29.8697, i.getDoubleExtra(aboutChoosePlace_lat, 0.0), 1e-9)
        val p = launch<ChoosePlaceActivity>(i)
        val title = p.findViewById<TextView>(R.id.addTitle)
        waitUntil { title.text == "天一广场" }
        // Moving the camera to another point makes the screen name the place found there.
        p.aMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(29.8722, 121.5398), 16f)))
        waitUntil { title.text == "天一阁" }
        assertEquals("海曙区天一街10号", p.findViewById<TextView>(R.id.addContent).text)
        // A new fix followed by the relocate button moves back to that fix and renames the place.
        fixAt(29.8630, 121.5410)
        p.findViewById<View>(R.id.cxdw).performClick()
        waitUntil { title.text == "宁波站" }
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION) // a failed fix keeps the place
        p.findViewById<View>(R.id.cxdw).performClick()
        waitUntil { true }
        // lat and the title still hold the earlier fix after the denied attempt.
        assertEquals(listOf(29.8630, "宁波站"), listOf(p.lat, title.text))
        p.findViewById<View>(R.id.submit).performClick()
        // Submitting sends the place back, and the main screen's start label follows it.
        waitUntil { a.start_point.text == "宁波站" }
    }

    @Test
    fun endAndWaypointNameTheirButtonAndSubmitWaitsForAPoint() {
        // Location is denied from the start, so the place screen opens with no point and submit
        // does not finish it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val a = openMain()
        a.endLayout.performClick()
        val p = launch<ChoosePlaceActivity>(nextStarted())
        val submit = p.findViewById<TextView>(R.id.submit)
        // End and waypoint rows set different submit labels, both taken from string resources.
        assertEquals(app.getString(R.string.qdzd), submit.text)
        submit.performClick()
        assertFalse(p.isFinishing)
        // Shows the waypoint row, then opens the place screen from it.
        a.showPassBtn.performClick()
        a.passLayout.performClick()
        assertEquals(app.getString(R.string.qddjd), launch<ChoosePlaceActivity>(nextStarted()).findViewById<TextView>(R.id.submit).text)
    }

    @Test
    fun theEmptySearchBoxListsThatKindsHistoryWhoseFooterClearsItAfterAConfirm() {
        val a = openMain()
        choose(a.startLayout, "宁波站")
        choose(a.endLayout, "宁波栎社国际机场")
        // Reads the server's search records by kind: the start choice lands in 0 and the end
        // choice in 1, as the wait below shows.
        val records = { type: Int -> ServiceManager.kcCustomerOrderService.getSearchRecord(id, type).blockingFirst().data.size }
        waitUntil { records(0) == 1 && records(1) == 1 }
        a.startLayout.performClick()
        val p = launch<ChoosePlaceActivity>(nextStarted())
        val list = p.findViewById<ListView>(R.id.listView)
        val search = p.findViewById<EditText>(R.id.search)
        // A raw ACTION_UP on the empty box is what opens the history list.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        waitUntil { list.visibility == View.VISIBLE }
        // The last list row is the footer, so only count − 1 rows are read as places.
        assertEquals(listOf("宁波站"), (0 until list.count - 1).map { (list.getItemAtPosition(it) as PoiItem).title })
        val clear = p.footView.findViewById<View>(R.id.searchClear)
        clear.performClick()
        assertEquals(app.getString(R.string.sfqcssjl), latestSweet().contentText)
        // Cancel keeps the history; only confirm clears it.
        latestSweet().findViewById<View>(cn.pedant.SweetAlert.R.id.cancel_button).performClick()
        assertEquals(1, records(0))
        clear.performClick()
        latestSweet().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        waitUntil { records(0) == 0 }
        // Clearing hides the list and removes only the start kind, so the end kind keeps its
        // record.
        assertEquals(listOf(View.GONE, 1), listOf(list.visibility, records(1)))
        search.setText("宁波")
        waitUntil { list.visibility == View.VISIBLE }
        // Results for typed text come without the clear footer.
        assertEquals(0, list.footerViewsCount)
    }
}
