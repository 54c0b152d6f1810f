/*
 * Shows the details of one order, found by the order number in the intent, and offers one of two
 * follow-ups chosen by the record type also passed in. onCreate sets the title and button labels
 * from the record type, then requests the order. The success handler copies route, waypoint,
 * driver and price fields into the activity's properties and fills the views. The submit and
 * evaluate listeners read only those cached properties, so they act on the last successful load.
 * Every network subscription joins one CompositeDisposable, which onDestroy disposes.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.evroro.kc.customer.R
import com.evroro.kc.customer.event.CloseActivityEvent
import com.evroro.kc.customer.event.OrderAgain
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutRecord_CANCEL
import com.evroro.kc.customer.util.aboutRecord_DONE
import com.evroro.kc.customer.util.aboutRecord_ING
import com.evroro.kc.customer.util.aboutRecord_PDZ
import com.evroro.kc.customer.util.aboutRecord_key
import com.evroro.kc.customer.util.aboutServiceDistance_key
import com.evroro.kc.customer.util.aboutServiceDriverCarName_key
import com.evroro.kc.customer.util.aboutServiceDriverCarNo_key
import com.evroro.kc.customer.util.aboutServiceDriverId_key
import com.evroro.kc.customer.util.aboutServiceDriverName_key
import com.evroro.kc.customer.util.aboutServiceDriverPhone_key
import com.evroro.kc.customer.util.aboutServiceDriverStartLat_key
import com.evroro.kc.customer.util.aboutServiceDriverStartLon_key
import com.evroro.kc.customer.util.aboutServiceEndLat_key
import com.evroro.kc.customer.util.aboutServiceEndLon_key
import com.evroro.kc.customer.util.aboutServiceIsPay_key
import com.evroro.kc.customer.util.aboutServiceOrderNo_key
import com.evroro.kc.customer.util.aboutServiceOrderStatus_key
import com.evroro.kc.customer.util.aboutServiceStartLat_key
import com.evroro.kc.customer.util.aboutServiceStartLon_key
import com.evroro.kc.customer.util.aboutTotalPrice_key
import com.evroro.kc.customer.util.fen2yuan
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.main.EvaluateActivity
import com.evroro.kc.customer.view.main.ServiceActivity
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.jetbrains.anko.startActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * Properties start at zero, -1 or empty strings and change only when getOrderInfo succeeds; submit
 * treats an empty orderNo as meaning nothing has loaded yet.
 */
class OrderDetailActivity : BaseActivity() {

    /**
     * Copied from the order result and passed unchanged as extras to ServiceActivity or
     * EvaluateActivity.
     */
    private var distance = 0.0
    private var isPay = 0
    /**
     * Raw totalPrice from the order. The money view shows it through fen2yuan, while
     * EvaluateActivity receives this unconverted value.
     */
    private var thisTotalPrice = 0L
    /**
     * Holds the order load and every driver-position request so that onDestroy can dispose them
     * together. It is never reassigned in this class.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * Set to -1 when the intent has no aboutRecord_key. That value takes the last branch of each
     * label choice and the non-ING branch of submit.
     */
    private var record_type = 0
    private var orderType = -1
    private var mainCarId = 0
    private var startLatitude = ""
    private var startLongitude = ""
    private var endLatitude = ""
    private var endLongitude = ""
    /**
     * Waypoint coordinates, left empty when the order has none. Both must be non-blank for the
     * waypoint layout to be shown.
     */
    private var centerLatitude = ""
    private var centerLongitude = ""
    private var startInfoPlace = ""
    private var startPlace = ""
    private var endPlace = ""
    private var endInfoPlace = ""
    private var centerPlace = ""
    private var centerInfoPlace = ""
    /**
     * Nullable driver fields from the order are stored as empty strings, so intent extras built
     * from them are never null.
     */
    private var driverName = ""
    private var driverPhone = ""
    private var driverId = ""
    private var carNo = ""
    private var orderNo = ""
    /**
     * Order status as returned by the server; only ServiceActivity receives it.
     */
    private var status = 0
    private var mainCarName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        record_type = intent.getIntExtra(aboutRecord_key, -1)
        // The chain checks PDZ, then ING, then DONE. For example, DONE gives a100_ywc, and any
        // value matching none of them, including -1, gives a100_a101_yqx.
        action_title.text = if (record_type == aboutRecord_PDZ)
            resources.getString(R.string.a100_pdz)
        else if (record_type == aboutRecord_ING)
            resources.getString(R.string.a100_jxz)
        else if (record_type == aboutRecord_DONE)
            resources.getString(R.string.a100_ywc)
        else resources.getString(R.string.a100_a101_yqx)

        // The two labels match the two branches of the submit listener below: a004_jr for ING and
        // zcxd for every other type.
        submit.text = if (record_type == aboutRecord_ING)
            resources.getString(R.string.a004_jr)
        else resources.getString(R.string.zcxd)
        action_right.text = resources.getString(R.string.pj)
        // Hidden until the order loads. Only a DONE record whose order has isEvaluate == 0 makes
        // it VISIBLE, and INVISIBLE keeps its space in the layout.
        action_right.visibility = View.INVISIBLE

        // With no stored user or a null userId, no request is made. The screen keeps its default
        // labels, and submit does nothing because orderNo stays empty.
        val userInfo = PreferenceUtil.getUserInfo()
        userInfo?.userId?.let {
            // The progress dialog opens on subscribe and is dismissed in both the success and the
            // error callback.
            val disposable = ServiceManager.kcCustomerOrderService
                .getOrderInfo(it, intent.getStringExtra(aboutOrderNumber_key))
                .compose(ThreadCompose())
                .doOnSubscribe { showProgress(resources.getString(R.string.zzjz)) }
                .subscribe({
                    // Dismissed before handleResult, so the dialog closes for a business error as
                    // well as for success.
                    dismissProgress()

                    // handleResult takes a success lambda, where it is the order data, and an
                    // error lambda whose second argument is shown as a toast.
                    it.handleResult({
                        orderType = it.orderType
                        mainCarId = it.mainCarId
                        startLatitude = it.startLatitude
                        startLongitude = it.startLongitude
                        endLatitude = it.endLatitude
                        endLongitude = it.endLongitude
                        // Waypoint and driver fields may be null and are stored as empty strings;
                        // the route fields above are assigned as they come.
                        centerLatitude = it.waypointLatitude ?: ""
                        centerLongitude = it.waypointLongitude ?: ""
                        startPlace = it.startPlace
                        endPlace = it.endPlace
                        startInfoPlace = it.startInfoPlace
                        endInfoPlace = it.endInfoPlace
                        centerPlace = it.waypointPlace ?: ""
                        centerInfoPlace = it.waypointInfoPlace ?: ""
                        driverName = it.driverName ?: ""
                        driverPhone = it.driverMobilephone ?: ""
                        driverId = it.driverId ?: ""
                        carNo = it.carPlate ?: ""
                        status = it.status
                        orderNo = it.orderNo
                        mainCarName = it.mainCarName
                        distance = it.distance
                        isPay = it.isPay
                        thisTotalPrice = it.totalPrice

                        time.text = CommonUtil.get_MD_DateTimeStringA(it.createTime)

                        // 订单编号
                        orderNumber.text = resources.getString(R.string.a100_ddbh) + it.orderNo
                        // 出发地
                        start_address.text = it.startPlace
                        start_detail_address.text = it.startInfoPlace
                        // 目的地
                        end_address.text = it.endPlace
                        end_detail_address.text = it.endInfoPlace
                        // 车辆类型
                        carType.text = it.mainCarName
                        // 额外需求
                        additionalNeeds.text = "" + resources.getString(R.string.a300_a500_ewxq) + "：" + if(it.additionalNeeds[0].isNotBlank()) it.additionalNeeds[0] else "无"

                        // Without both waypoint coordinates, centerLayout keeps whatever
                        // visibility the layout gives it.
                        if (centerLatitude.isNotBlank() && centerLongitude.isNotBlank()) {
                            centerLayout.visibility = View.VISIBLE
                            cStart_address.text = centerPlace
                            cStart_detail_address.text = centerInfoPlace
                        }

                        // A null talkMsg leaves the view untouched. A blank one shows the
                        // placeholder after the label.
                        it.talkMsg?.let {
                            talkMsg.text = "" + resources.getString(R.string.a001_a006_sjh) + "：" + if (it.isBlank()) "无" else it
                        }

                        it.remark?.let {
                            remark.text = "" + resources.getString(R.string.bz) + "：" + if (it.isBlank()) "无" else it
                        }

                        // 支付状态
                        type.text =
                            if (record_type == aboutRecord_CANCEL)
                                // CANCEL records always show wzf, whatever isPay says.
                                resources.getString(R.string.wzf)
                            else if (record_type == aboutRecord_ING)
                                // Only ING records look at isPay: 0 gives wzf and any other value
                                // gives yzf. DONE, PDZ and unknown types fall through to the final
                                // yzf.
                                if (it.isPay == 0)
                                    resources.getString(R.string.wzf)
                                else resources.getString(R.string.yzf)
                            else resources.getString(R.string.yzf)

                        // 司机名字
                        it.driverName?.let {
                            // When driverName is null, driverNameTv keeps its layout text.
                            driverNameTv.text = resources.getString(R.string.driver) + it
                        }

                        // 费用
                        money.text = "￥" + it.totalPrice.fen2yuan()

                        // 仅在历史订单 才显示评价
                        action_right.visibility =
                            if (record_type == aboutRecord_DONE && it.isEvaluate == 0)
                                // For example, a DONE record with isEvaluate 1 stays INVISIBLE, so
                                // the evaluate action is offered only once per order.
                                View.VISIBLE
                            else
                                View.INVISIBLE

                    }, { _, errorInfo ->
                        Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show()
                    })
                }, {
                    // A transport failure dismisses the dialog, logs the exception and tells the
                    // user.
                    dismissProgress()
                    it.printStackTrace()
                    Toast.makeText(this, resources.getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
                })
            disposable.addTo(compositeDisposable)
        }

        submit.setOnClickListener {
            // Until the details have loaded there is no order to enter or to order again.
            if (orderNo.isEmpty()) return@setOnClickListener
            // Any record type other than in-progress turns submit into "order again". It sends a
            // close event for OrderRecordActivity, then an OrderAgain with the cached route and
            // waypoint, then finishes.
            if (record_type != aboutRecord_ING) {
                RxBus.send(CloseActivityEvent(OrderRecordActivity::class.java.name))
                // Only orderType, mainCarId, the route and the waypoint are copied. Driver, price,
                // status and payment fields are not.
                var orderAgain = OrderAgain()
                orderAgain.let {
                    it.orderType = orderType
                    it.mainCarId = mainCarId
                    it.startLatitude = startLatitude
                    it.startLongitude = startLongitude
                    it.endLatitude = endLatitude
                    it.endLongitude = endLongitude
                    it.startPlace = startPlace
                    it.endPlace = endPlace
                    it.startInfoPlace = startInfoPlace
                    it.endInfoPlace = endInfoPlace
                    // These stay empty strings when the order had no waypoint.
                    it.centerLatitude = centerLatitude
                    it.centerLongitude = centerLongitude
                    it.centerPlace = centerPlace
                    it.centerInfoPlace = centerInfoPlace
                }

                RxBus.send(orderAgain)
                finish()
            } else {
                // The ING branch fetches the driver's current position before opening
                // ServiceActivity. No progress dialog is shown here, and with no stored user the
                // click does nothing.
                PreferenceUtil.getUserInfo()?.let {
                    it.userId?.let{

                        // Here it is the userId, which shadows the user object from the enclosing
                        // let.
                        val disposable = ServiceManager.kcCustomerOrderService.getDriverPosition(it, orderNo)
                            .compose(ThreadCompose())
                            .subscribe({
                                // The result supplies only the driver's position. Every other
                                // extra comes from the properties cached by the order load, with
                                // the coordinate strings parsed as Double.
                                it.handleResult({result->
                                    startActivity<ServiceActivity> (
                                        aboutServiceOrderStatus_key to status,
                                        aboutServiceOrderNo_key to orderNo,
                                        aboutServiceStartLat_key to startLatitude.toDouble(),
                                        aboutServiceStartLon_key to startLongitude.toDouble(),
                                        aboutServiceEndLat_key to endLatitude.toDouble(),
                                        aboutServiceEndLon_key to endLongitude.toDouble(),
                                        aboutServiceDriverName_key to driverName,
                                        aboutServiceDriverPhone_key to driverPhone,
                                        aboutServiceDriverCarName_key to mainCarName,
                                        aboutServiceDriverCarNo_key to carNo,
                                        aboutServiceDistance_key to distance,
                                        aboutServiceDriverStartLat_key to result.driverLatitude,
                                        aboutServiceDriverStartLon_key to result.driverLongitude,
                                        aboutServiceIsPay_key to isPay,
                                        aboutServiceDriverId_key to driverId)
                                    // Finishing after the start means back from ServiceActivity
                                    // does not return to this screen.
                                    finish()

                                }, { _ , errorInfo ->
                                    Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show()
                                })
                            }, {
                                // This request opened no progress dialog, so there is none to
                                // dismiss here.
                                it.printStackTrace()
                                Toast.makeText(this, resources.getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
                            })
                        // Added to the shared container so that a position request still pending
                        // is disposed with the activity.
                        disposable.addTo(compositeDisposable)
                    }
                }
            }
        }

        // Set on every load, but an INVISIBLE view receives no touches, so this runs only after a
        // load has made action_right VISIBLE. The price is passed as the raw thisTotalPrice.
        action_right.setOnClickListener {
            startActivity<EvaluateActivity>(
                aboutOrderNumber_key to orderNo,
                aboutServiceDriverName_key to driverName,
                aboutServiceDriverPhone_key to driverPhone,
                aboutServiceDriverCarNo_key to carNo,
                aboutServiceDriverCarName_key to mainCarName,
                aboutTotalPrice_key to thisTotalPrice,
                aboutServiceDistance_key to distance,
                aboutServiceDriverId_key to driverId
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy. It disposes the order load and any position requests, so
        // their callbacks do not touch the views of a destroyed activity.
        compositeDisposable.dispose()
    }
}
