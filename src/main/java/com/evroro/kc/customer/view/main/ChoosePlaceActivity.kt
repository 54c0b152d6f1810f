/*
 * Lets the user pick a place on a map and sends it out over RxBus as a start, end or pass-through
 * point. The intent says which kind of point it is and may carry a first place. When either
 * coordinate is missing, the device is located once instead. Locating, tapping a list row and
 * panning the map all write the same four fields (lat, lon, poiName, poiDetail), and submit sends
 * whatever those fields hold. The list below the search box shows either saved search history,
 * with a clear-history footer, or live keyword search results.
 */
package com.evroro.kc.customer.view.main

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import cn.pedant.SweetAlert.SweetAlertDialog
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.evroro.kc.customer.R
import com.evroro.kc.customer.adapter.PoiAdapter
import com.evroro.kc.customer.bean.DelSearchRecordReq
import com.evroro.kc.customer.bean.GetSearchRecordReturnInfo
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.event.EndPlaceEvent
import com.evroro.kc.customer.event.PassPlaceEvent
import com.evroro.kc.customer.event.StartPlaceEvent
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.aboutChoosePlace_content
import com.evroro.kc.customer.util.aboutChoosePlace_end
import com.evroro.kc.customer.util.aboutChoosePlace_key
import com.evroro.kc.customer.util.aboutChoosePlace_lat
import com.evroro.kc.customer.util.aboutChoosePlace_lon
import com.evroro.kc.customer.util.aboutChoosePlace_pass
import com.evroro.kc.customer.util.aboutChoosePlace_start
import com.evroro.kc.customer.util.aboutChoosePlace_title
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.view.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

class ChoosePlaceActivity:BaseActivity(){
    /**
     * Built and set up once in onCreate, then set to null in onDestroy together with the client.
     */
    private var option: AMapLocationClientOption? =null
    private var locationClient: AMapLocationClient?=null
    var aMap:AMap?=null
    /**
     * Holds the history fetch and history delete requests, so onDestroy can dispose them together.
     */
    val compositeDisposable=CompositeDisposable()
    /**
     * Backing list for saved history. The adapter is also handed search results through setData,
     * so this list is not always what the list view shows.
     */
    var poiList= arrayListOf<PoiItem>()
    lateinit var adapter:PoiAdapter
    /**
     * Footer holding the clear-history control. It is added only when history is shown and removed
     * when search results replace it.
     */
    lateinit var footView: View
    /**
     * poiName, poiDetail, lat and lon together form the chosen place that submit sends. A lat or
     * lon of 0.0 counts as no place, both in the intent check and in submit.
     */
    var poiName:String=""
    var poiDetail:String=""
    /**
     * One of the aboutChoosePlace_start, _end or _pass values from the intent. It picks the submit
     * label, the history record type (0 for start, 1 for anything else) and which event submit
     * sends.
     */
    var startType:String=""
    var lat:Double=0.0
    var lon:Double=0.0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_place)
        // The MapView must get onCreate with the saved state before its map is read on the next
        // line. The other lifecycle calls are forwarded further down.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        aMap=findViewById<MapView>(R.id.mapView).map
        val imm=getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        startType=intent.getStringExtra(aboutChoosePlace_key)
        lat=intent.getDoubleExtra(aboutChoosePlace_lat,0.0)
        lon=intent.getDoubleExtra(aboutChoosePlace_lon,0.0)
        poiName=intent.getStringExtra(aboutChoosePlace_title)
        poiDetail=intent.getStringExtra(aboutChoosePlace_content)
        // For a start point the submit label keeps the layout's text; end and pass points swap in
        // their own strings.
        if(startType== aboutChoosePlace_end)
            findViewById<TextView>(R.id.submit).text=resources.getString(R.string.qdzd)
        if(startType== aboutChoosePlace_pass)
            findViewById<TextView>(R.id.submit).text=resources.getString(R.string.qddjd)
        adapter= PoiAdapter(this,poiList)
        findViewById<ListView>(R.id.listView).adapter=adapter
        // Inflated without a parent and kept unattached until history is first shown.
        footView=LayoutInflater.from(this).inflate(R.layout.footview_poi,null)
        locationClient= AMapLocationClient(applicationContext)
        option= AMapLocationClientOption()
        // isOnceLocation makes each startLocation give a single fix. This is why the relocate
        // button stops and restarts the client instead of waiting for updates.
        option?.let {
            it.locationMode= AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            it.httpTimeOut=30000
            it.isNeedAddress=true
            it.isOnceLocation=true
            it.isMockEnable=false
            it.isWifiScan=true
            it.interval=5000
            it.isGpsFirst=false
        }
        locationClient?.setLocationOption(option)
        // If either coordinate is 0.0, the device is located. Otherwise the camera flies to the
        // given place and, only once it arrives, the address panel shows the title and detail from
        // the intent.
        if (lat==0.0||lon==0.0) {
            locationClient?.startLocation()
        }else{
            val cameraPosition= CameraPosition.builder().target(LatLng(lat,lon)).zoom(16f).build()
            val cameraUpdate=CameraUpdateFactory.newCameraPosition(cameraPosition)
            aMap?.animateCamera(cameraUpdate,object :AMap.CancelableCallback{
                override fun onFinish() {
                    findViewById<LinearLayout>(R.id.addLayout).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.addTitle).text=poiName
                    findViewById<TextView>(R.id.addContent).text=poiDetail
                }

                override fun onCancel() {
                }

            })
        }
        // All four clickable views go through click, which switches on the view id.
        findViewById<TextView>(R.id.submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                click(it)
            }

        })
        findViewById<TextView>(R.id.cancel).setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                click(it)
            }

        })
        findViewById<ImageView>(R.id.cxdw).setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                click(it!!)
            }

        })
        footView.findViewById<ConstraintLayout>(R.id.searchClear)
                .setOnClickListener(object :View.OnClickListener{
                    override fun onClick(it: View) {
                        click(it)
                    }

                })
        // Touching the empty search box loads the saved search history
        findViewById<EditText>(R.id.search).setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(it: View?, event: MotionEvent?):Boolean {
                val text=findViewById<EditText>(R.id.search).text.toString()
                if(text.isBlank()){
                    // Only the finger-up action starts a fetch. Returning false below lets the
                    // EditText still handle the touch and take focus.
                    if(event?.action== MotionEvent.ACTION_UP){
                        val info= PreferenceUtil.getUserInfo()
                        info?.userId?.let {id ->
                            ServiceManager.kcCustomerOrderService
                                    .getSearchRecord(id,if(startType==aboutChoosePlace_start) 0 else 1)
                                    .compose(ThreadCompose())
                                    .subscribe(object : Consumer<Result<List<GetSearchRecordReturnInfo>>>{
                                        override fun accept(it: Result<List<GetSearchRecordReturnInfo>>) {
                                            // On success, poiList is cleared and refilled from the
                                            // history, each record becoming a PoiItem with an
                                            // empty id. An empty history only clears poiList and
                                            // does not touch the adapter or the list view.
                                            it.handleResult({ list ->
                                                if(poiList.isNotEmpty()){
                                                    poiList.clear()
                                                }
                                                if(list.isNotEmpty()){
                                                    list.forEach {
                                                        poiList.add(
                                                                PoiItem("",
                                                                    LatLonPoint(it.location.lat,it.location.lng),
                                                                    it.name,
                                                                    it.address))
                                                    }
                                                    adapter.setData(poiList)
                                                    adapter.notifyDataSetChanged()
                                                    // Repeated touches on the empty box would otherwise
                                                    // add the footer again each time.
                                                    if(findViewById<ListView>(R.id.listView).footerViewsCount==0)
                                                        findViewById<ListView>(R.id.listView).addFooterView(footView)
                                                    findViewById<ListView>(R.id.listView).visibility=View.VISIBLE
                                                }
                                            },{_,err ->
                                                Toast.makeText(this@ChoosePlaceActivity,err,Toast.LENGTH_SHORT).show()
                                            })
                                        }

                                    },object : Consumer<Throwable>{
                                        // Network failures of the history fetch are only logged;
                                        // the user sees nothing.
                                        override fun accept(it: Throwable) {
                                            it.printStackTrace()
                                        }

                                    })
                                    .addTo(compositeDisposable)
                        }
                    }
                }
                return false
            }
        })
        locationClient?.setLocationListener(object :AMapLocationListener{
            // The chosen place is updated only after the camera finishes moving to the fix. A
            // cancelled animation leaves the previous lat, lon, name and detail in place.
            override fun onLocationChanged(aMapLocation: AMapLocation) {
                // A failed fix leaves the map and the place as they are.
                if (aMapLocation.errorCode != 0) return
                val cameraPosition= CameraPosition.builder().target(LatLng(aMapLocation.latitude, aMapLocation.longitude)).zoom(16f).build()
                val cameraUpdate=CameraUpdateFactory.newCameraPosition(cameraPosition)
                aMap?.animateCamera(cameraUpdate,object :AMap.CancelableCallback{
                    override fun onFinish() {
                        lat=aMapLocation.latitude
                        lon=aMapLocation.longitude
                        poiName=aMapLocation.poiName
                        poiDetail=aMapLocation.address
                    }

                    override fun onCancel() {
                    }

                })
            }
        })
        // Hides the keyboard on any editor action. Returning false leaves the action to the
        // default handling.
        findViewById<EditText>(R.id.search).setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(it: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                val imm=getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.search).windowToken,0)
                return false
            }

        })
        findViewById<EditText>(R.id.search).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Every edit that leaves non-blank text starts a new asynchronous search: first page,
            // 10 results, limited to a fixed category list and a fixed city. Blank text only hides
            // the list, and results that arrive later are dropped by the check inside the
            // listener.
            override fun afterTextChanged(p0: Editable?) {
                val text=findViewById<EditText>(R.id.search).text.toString()
                if(text.isBlank()){
                    findViewById<ListView>(R.id.listView).visibility=View.GONE
                }else{
                    val query=PoiSearch.Query(
                            p0?.toString(),
                            "住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|公司企业|道路附属设施|地名地址信息|公共设施",
                            "宁波市").apply {
                        pageSize=10
                        pageNum=0
                    }
                    val poiSearch= PoiSearch(this@ChoosePlaceActivity,query)
                    poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener{
                        override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
                        }

                        override fun onPoiSearched(result: PoiResult?, p1: Int) {
                            // A null result, or one that comes after the box was cleared, leaves
                            // the list as it was.
                            if (result!=null && findViewById<EditText>(R.id.search).text.isNotBlank()){
                                val list=result.pois
                                adapter.setData(list)
                                adapter.notifyDataSetChanged()
                                // Search results carry no clear-history footer, so the footer is
                                // removed if history had added it.
                                if(findViewById<ListView>(R.id.listView).footerViewsCount!=0)
                                findViewById<ListView>(R.id.listView).removeFooterView(footView)
                                findViewById<ListView>(R.id.listView).visibility=View.VISIBLE
                            }
                        }

                    })
                    poiSearch.searchPOIAsyn()
                }
            }

        })
        // While the map moves, onCameraChange keeps lat and lon on the current centre.
        // onCameraChangeFinish also looks up an address for the final centre.
        aMap?.setOnCameraChangeListener(object :AMap.OnCameraChangeListener{
            override fun onCameraChangeFinish(p0: CameraPosition?) {
                p0?.target?.let { lat=it.latitude }
                p0?.target?.let { lon=it.longitude }
                val geocodeSearch=GeocodeSearch(this@ChoosePlaceActivity)
                geocodeSearch.setOnGeocodeSearchListener(object :GeocodeSearch.OnGeocodeSearchListener{
                    override fun onRegeocodeSearched(p0: RegeocodeResult?, p1: Int) {
                        // The first POI within a radius of 200 becomes the chosen place, and its
                        // own coordinates replace the map centre's. With no result or no POIs, the
                        // centre coordinates stay but poiName and poiDetail keep their old values.
                        val list=if(p0!=null&&p0.regeocodeAddress!=null) p0.regeocodeAddress.pois else null
                        if(list==null||list.isEmpty()) return
                        val  mPoiItem=list[0]
                        lat=mPoiItem.latLonPoint.latitude
                        lon=mPoiItem.latLonPoint.longitude
                        poiName=mPoiItem.title
                        poiDetail=mPoiItem.snippet
                        findViewById<LinearLayout>(R.id.addLayout).visibility=View.VISIBLE
                        findViewById<TextView>(R.id.addTitle).text=poiName
                        findViewById<TextView>(R.id.addContent).text=poiDetail

                    }

                    override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {
                    }

                })
                val regeocodeQuery= RegeocodeQuery(LatLonPoint(lat,lon),200f,"autonavi")
                geocodeSearch.getFromLocationAsyn(regeocodeQuery)
            }

            override fun onCameraChange(p0: CameraPosition?) {
                p0?.target?.let { lat=it.latitude }
                p0?.target?.let { lon=it.longitude }
            }

        })
        // Rows hold PoiItems whether they came from history or from search. The keyboard and the
        // list hide at once, but the place fields change only when the camera reaches the row's
        // location.
        findViewById<ListView>(R.id.listView).setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.search).windowToken,0)
                val poiItem=parent.getItemAtPosition(position) as PoiItem
                val cameraPosition= CameraPosition.builder().target(LatLng(poiItem.latLonPoint.latitude,poiItem.latLonPoint.longitude)).zoom(16f).build()
                val cameraUpdate= CameraUpdateFactory.newCameraPosition(cameraPosition)
                aMap?.animateCamera(cameraUpdate,object :AMap.CancelableCallback{
                    override fun onFinish() {
                        lat=poiItem.latLonPoint.latitude
                        lon=poiItem.latLonPoint.longitude
                        poiName=poiItem.title
                        poiDetail=poiItem.snippet
                    }

                    override fun onCancel() {
                    }

                })
                findViewById<ListView>(R.id.listView).visibility=View.GONE
            }

        })
    }

    /**
     * Dispatches on the clicked view's id. Views that are not listed here do nothing.
     */
    private fun click(view:View) {
        when(view.id){
            R.id.cancel->finish()
            R.id.submit->{
                // Submit is ignored while either coordinate is 0.0, for example when no fix has
                // arrived and no row or intent place has been set. Otherwise exactly one event,
                // matching startType, is sent before the screen closes.
                if(lat!=0.0&&lon!=0.0){
                    if(startType== aboutChoosePlace_start){
                        RxBus.send(StartPlaceEvent(poiName,poiDetail,lat,lon))
                    }
                    if(startType== aboutChoosePlace_end){
                        RxBus.send(EndPlaceEvent(poiName,poiDetail,lat,lon))
                    }
                    if(startType== aboutChoosePlace_pass){
                        RxBus.send(PassPlaceEvent(poiName,poiDetail,lat,lon))
                    }
                    finish()
                }
            }
            // Restarting forces a fresh one-shot fix, which goes through the same location
            // listener as the first one.
            R.id.cxdw->{
                locationClient?.stopLocation()
                locationClient?.startLocation()
            }
            // Asks for confirmation first. Once confirmed, the list is hidden and the local
            // history cleared before the server delete is sent, so the local list stays empty even
            // if the delete fails. The record type follows the same 0/1 rule as the fetch.
            R.id.searchClear->{
                showChooseWaring(R.string.ts, R.string.sfqcssjl,
                        R.string.yes, R.string.no, SweetAlertDialog.OnSweetClickListener {
                    it.dismiss()
                    val info=PreferenceUtil.getUserInfo()
                    info?.userId?.let {id ->
                        findViewById<ListView>(R.id.listView).visibility=View.GONE
                        poiList.clear()
                        ServiceManager.kcCustomerOrderService
                                .delSearchRecord(DelSearchRecordReq(id,if(startType==aboutChoosePlace_start) 0 else 1))
                                .compose(ThreadCompose())
                                .subscribe(object : Consumer<Result<Any>>{
                                    override fun accept(it: Result<Any>) {
                                        it.handleResult({},{_,error ->
                                            Toast.makeText(this@ChoosePlaceActivity,error,Toast.LENGTH_SHORT).show()
                                        })
                                    }

                                },object :Consumer<Throwable>{
                                    override fun accept(it: Throwable) {
                                        it.printStackTrace()
                                        // Unlike the history fetch, a failed delete tells the user
                                        // that the network is unavailable.
                                        Toast.makeText(this@ChoosePlaceActivity,resources.getString(R.string.network_un_enabled),Toast.LENGTH_SHORT).show()
                                    }

                                })
                                .addTo(compositeDisposable)
                    }
                }, SweetAlertDialog.OnSweetClickListener {
                    it.dismiss()
                })
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A backspace key-down on a box that is already blank hides the list. afterTextChanged
        // handles the case where the deletion itself makes the box blank. The event still goes on
        // to super for normal handling.
        if(event?.keyCode== KeyEvent.KEYCODE_DEL&&event.action!=KeyEvent.ACTION_UP){
            val text=findViewById<EditText>(R.id.search).text.toString()
            if(text.isBlank())
                findViewById<ListView>(R.id.listView).visibility=View.GONE
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the map view and the location client. Disposing the composite stops pending
        // history requests from calling back into a destroyed activity.
        findViewById<MapView>(R.id.mapView).onDestroy()
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient=null
        option=null
        compositeDisposable.dispose()
    }

    /**
     * The MapView needs the activity's pause, resume and save-state calls forwarded to it.
     */
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }
}
