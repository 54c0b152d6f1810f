/*
 * Shows a screen where the user confirms a ride order before it is placed. The route, car, coupon,
 * order type and price come in through intent extras. Sub-screens for extra needs, remark, message
 * and driver choice send their results back as RxBus events, and these overwrite the matching
 * fields. The tip picker sets tip directly. Pressing next checks the required fields, builds a
 * SubmitOrderReq and submits it. On success it either chains three more requests and opens
 * ServiceActivity (myCarType 3) or opens WaitingActivity. Every subscription goes into
 * compositeDisposable, which onDestroy disposes.
 */
package com.evroro.kc.customer.view.main

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View

import com.bigkoo.pickerview.OptionsPickerView
import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.PublishMsgToDriverAppReq
import com.evroro.kc.customer.bean.SubmitOrderReq
import com.evroro.kc.customer.event.ChooseMyDriverEvent
import com.evroro.kc.customer.event.ExtraDemandEvent
import com.evroro.kc.customer.event.InputRemarkDoneEvent
import com.evroro.kc.customer.event.TakeSomeMsgEvent
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.*
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.menu.FeesActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_confirm_order.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ConfirmOrderActivity : BaseActivity() {
    /**
     * Set by ChooseMyDriverEvent and sent both to ChooseDriverActivity and in the request; after a
     * successful submit, the value 3 takes the branch that opens ServiceActivity directly.
     */
    var myCarType = 0
    /**
     * The same list instance is passed to ChooseDriverActivity and put in the request;
     * ChooseMyDriverEvent replaces its contents in place.
     */
    private var myCarUserList = arrayListOf<String>()
    private var orderType = 0
    /**
     * Appointment time taken from the intent and sent as appointmentTime; it is unrelated to
     * orderTime below.
     */
    private var time: Long = 0
    private var mainCarId = 0
    private var couponNo = ""
    private var passPlace = ""
    private var passPlaceDetail = ""
    private var startPlace = ""
    private var startPlaceDetail = ""
    private var endPlace = ""
    private var endPlaceDetail = ""
    private var startLat = 0.0
    private var startLon = 0.0
    private var passLat = 0.0
    private var passLon = 0.0
    private var endLat = 0.0
    private var endLon = 0.0
    /**
     * Set once in onCreate to the current time and only displayed; it is never sent in the
     * request.
     */
    private var orderTime = 0L
    private var someMsg = ""
    private var remark = ""
    /**
     * Holds the RxBus subscription and every network subscription so that onDestroy can cancel
     * them all together.
     */
    var compositeDisposable = CompositeDisposable()
    /**
     * Replaced wholesale by each ExtraDemandEvent and sent as additionalNeeds.
     */
    private var extrasList = arrayListOf<Int>()
    /**
     * The four flags are kept only so that ExtraDemandActivity reopens with the previous
     * selections.
     */
    private var extraA: Boolean = false
    private var extraB: Boolean = false
    private var extraC: Boolean = false
    private var extraD: Boolean = false
    private var extraStr = ""
    /**
     * Must be assigned before the picker is built and before setPicker, because the picker's
     * listener indexes into it.
     */
    private lateinit var pickerItem: List<String>
    private lateinit var picker: OptionsPickerView<*>
    /**
     * Stays 0 until the user picks an option, so an untouched picker sends no additional money.
     */
    private var tip = 0L
    private var customerName = ""
    private var customerMobilePhone = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)
        findViewById<EmojiconTextView>(R.id.action_title).text = resources.getString(R.string.a500_qrdd)
        // Numeric extras default to 0 or 0.0 when they are absent; the next button later refuses
        // to submit while mainCarId or any start or end coordinate is still at that default.
        orderType = intent.getIntExtra(aboutSubmitOrderType_key, 0)
        mainCarId = intent.getIntExtra(aboutSubmitOrderMainCarId_key, 0)
        startLat = intent.getDoubleExtra(aboutSubmitOrderStartLat_key, 0.0)
        startLon = intent.getDoubleExtra(aboutSubmitOrderStartLon_key, 0.0)
        endLat = intent.getDoubleExtra(aboutSubmitOrderEndLat_key, 0.0)
        endLon = intent.getDoubleExtra(aboutSubmitOrderEndLon_key, 0.0)
        startPlace = intent.getStringExtra(aboutSubmitOrderStartPlace_key)
        startPlaceDetail = intent.getStringExtra(aboutSubmitOrderStartPlaceDetail_key)
        endPlace = intent.getStringExtra(aboutSubmitOrderEndPlace_key)
        endPlaceDetail = intent.getStringExtra(aboutSubmitOrderEndPlaceDetail_key)
        couponNo = intent.getStringExtra(aboutSubmitOrderCouponsNo_key)
        passLat = intent.getDoubleExtra(aboutSubmitOrderPassLat_key, 0.0)
        passLon = intent.getDoubleExtra(aboutSubmitOrderPassLon_key, 0.0)
        // Only the waypoint strings fall back to "" because a waypoint may be absent; the other
        // string extras are read without a fallback.
        passPlace = intent.getStringExtra(aboutSubmitOrderPassPlace_key) ?: ""
        passPlaceDetail = intent.getStringExtra(aboutSubmitOrderPassPlaceDetail_key) ?: ""
        time = intent.getLongExtra(aboutSubmitOrderTime_key, 0L)
        price.text = intent.getStringExtra(aboutSubmitOrderPriceStr_key)
        // Captured when the screen opens, not when the order is submitted, so the displayed time
        // does not change while the user edits the form.
        orderTime = System.currentTimeMillis()
        orderTimeText.text = CommonUtil.get_YMD_DateTimeString(orderTime)
        val spanStr = SpannableString(resources.getString(R.string.a002_a500_a505_sm2))
        // Colour and underline cover characters 14 to 17, since the end index is exclusive. The
        // string resource must therefore be at least 18 characters long, or setSpan throws.
        spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.button_color_o)), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(UnderlineSpan(), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        hintTextBottom.text = spanStr
        pickerItem = resources.getStringArray(R.array.xf).toList()
        // Only option1 is used because setPicker below loads a single column.
        picker = OptionsPickerView.Builder(this@ConfirmOrderActivity, object : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(option1: Int, option2: Int, option3: Int, v: View?) {
                // The tip is derived from the chosen row's index: index 0 gives 100, and index 2
                // gives (2 + 1) * 100 = 300.
                tip = ((option1 + 1) * 100).toLong()
                feeStr.text = pickerItem[option1]
            }
        })
                .setSubmitText(resources.getString(R.string.qd))
                .setTitleColor(ContextCompat.getColor(this@ConfirmOrderActivity, R.color.button_color_o))
                .setTitleText(resources.getString(R.string.a500_xftc))
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelText(resources.getString(R.string.qx))
                .setCancelColor(Color.BLACK)
                .build()
        picker.setPicker(pickerItem)
        // Every clickable view routes into click, which dispatches on the view id.
        switchLayout.setOnClickListener { click(it) }
        nextButton.setOnClickListener { click(it) }
        jgmxButton.setOnClickListener { click(it) }
        ygxfLayout.setOnClickListener { click(it) }
        otherNeedsLayout.setOnClickListener { click(it) }
        remarkLayout.setOnClickListener { click(it) }
        hintTextBottom.setOnClickListener { click(it) }
        talkMsgLayout.setOnClickListener { click(it) }
        // Child screens publish their results here. Each event only updates fields (and, for extra
        // needs, the hint text), so the next submit reads whatever arrived last. The subscription
        // lives until onDestroy.
        RxBus.toObservable().subscribe { t ->
            when (t) {
                is InputRemarkDoneEvent -> {
                    remark = t.string
                }
                is ExtraDemandEvent -> {
                    extraA = t.extra_a
                    extraB = t.extra_b
                    extraC = t.extra_c
                    extraD = t.extra_d
                    extraStr = t.string
                    extrasList = t.list
                    // A blank description restores the default hint, so clearing every extra need
                    // does not leave the label empty.
                    if (extraStr.isNotBlank()) {
                        otherNeedHit.text = extraStr
                    } else {
                        otherNeedHit.text = resources.getString(R.string.a500_sfxyby)
                    }
                }
                is TakeSomeMsgEvent -> {
                    someMsg = t.string
                }
                is ChooseMyDriverEvent -> {
                    myCarType = t.type
                    // Clearing and refilling keeps the same list object, which has already been
                    // handed out, instead of appending to old entries.
                    if (myCarUserList.size != 0)
                        myCarUserList.clear()
                    myCarUserList.addAll(t.driverList)
                }
            }
        }.addTo(compositeDisposable)
    }

    /**
     * Opens the matching sub-screen or the picker, passing the current values where that screen
     * needs them; the next button builds and submits the order.
     */
    private fun click(v: View) {
        when (v.id) {
            // The price detail screen receives only coordinates, car id and order type; the
            // waypoint, tip and coupon are not passed.
            R.id.jgmxButton -> startActivity<PriceDetailActivity>(
                    aboutSubmitOrderStartLat_key to startLat,
                    aboutSubmitOrderStartLon_key to startLon,
                    aboutSubmitOrderEndLat_key to endLat,
                    aboutSubmitOrderEndLon_key to endLon,
                    aboutSubmitOrderMainCarId_key to mainCarId,
                    aboutSubmitOrderType_key to orderType)
            R.id.ygxfLayout -> picker.show()
            // The current flags are sent so that the screen shows what was chosen before; its
            // answer returns as an ExtraDemandEvent.
            R.id.otherNeedsLayout -> startActivity<ExtraDemandActivity>(
                    aboutExtra_key_A to extraA,
                    aboutExtra_key_B to extraB,
                    aboutExtra_key_C to extraC,
                    aboutExtra_key_D to extraD)
            R.id.hintTextBottom -> startActivity<FeesActivity>()
            R.id.talkMsgLayout -> startActivity<TakeSomeMsgActivity>()
            // The remark returns through InputRemarkDoneEvent, not through an activity result.
            R.id.remarkLayout -> startActivity<RemarkActivity>(aboutRemark_key to remark)
            // The current type and driver list are passed; the new choice returns as
            // ChooseMyDriverEvent.
            R.id.switchLayout -> startActivity<ChooseDriverActivity>(
                    aboutChooseDriverType_key to myCarType,
                    aboutChooseDriverList_key to myCarUserList)
            R.id.nextButton -> {
                // Both fields are read and trimmed on every press, so later edits are picked up;
                // leading and trailing spaces never reach the request.
                customerName = customerNameET.text.toString().trim()
                customerMobilePhone = customerPhoneEt.text.toString().trim()
                // Any start or end coordinate exactly equal to 0.0, a blank place or detail
                // string, or a mainCarId of 0 stops the submit silently, with no message shown.
                if (startLat == 0.0 || startLon == 0.0 || endLat == 0.0 || endLon == 0.0
                        || startPlace.isBlank()
                        || startPlaceDetail.isBlank()
                        || endPlace.isBlank()
                        || endPlaceDetail.isBlank()
                        || mainCarId == 0) {
                    return
                }
                //验证手机号
                if (!customerMobilePhone.isBlank() && !CommonUtil.isChinaPhoneLegal(customerMobilePhone)) {
                    showWarning(R.string.ts, R.string.srzqgssjhm, R.string.qd)
                    return
                }
                // Without stored user info, or with a null userId, the press does nothing and no
                // message is shown.
                PreferenceUtil.getUserInfo()?.let { userInfo ->
                    userInfo.userId?.let { userId ->
                        val submitOrderReq = SubmitOrderReq()
                        submitOrderReq.userId = userId
                        submitOrderReq.startLatitude = startLat
                        submitOrderReq.startLongitude = startLon
                        submitOrderReq.mainCarId = mainCarId
                        submitOrderReq.endLatitude = endLat
                        submitOrderReq.endLongitude = endLon
                        submitOrderReq.appointmentTime = time
                        submitOrderReq.startPlace = startPlace
                        submitOrderReq.endPlace = endPlace
                        submitOrderReq.couponsNo = couponNo
                        // A blank message is replaced by a fixed placeholder string, so talkMsg is
                        // never sent empty.
                        submitOrderReq.talkMsg = if (someMsg.isBlank()) "无" else someMsg
                        submitOrderReq.remark = remark
                        submitOrderReq.orderType = orderType
                        submitOrderReq.customerName = customerName
                        submitOrderReq.customerMobilephone = customerMobilePhone
                        submitOrderReq.startInfoPlace = startPlaceDetail
                        submitOrderReq.endInfoPlace = endPlaceDetail
                        submitOrderReq.additionMoney = tip
                        submitOrderReq.additionalNeeds = extrasList
                        submitOrderReq.myCarType = myCarType
                        submitOrderReq.myCarUserList = myCarUserList
                        // The waypoint as MainActivity passed it: empty strings and 0.0 without one.
                        submitOrderReq.waypointInfoPlace = passPlaceDetail
                        submitOrderReq.waypointPlace = passPlace
                        submitOrderReq.waypointLongitude = passLon
                        submitOrderReq.waypointLatitude = passLat
                        // The progress dialog appears as soon as the request is subscribed.
                        // handleResult then splits the response into the success branch, which
                        // receives the new order number oNo, and the error branch, which receives
                        // errMsg.
                        ServiceManager.kcCustomerOrderService.submitOrder(submitOrderReq)
                                .compose(ThreadCompose())
                                .doOnSubscribe { showProgress(v.resources.getString(R.string.zztj)) }
                                .subscribe({ res ->
                                    res.handleResult({ oNo ->
                                        dismissProgress()
                                        // For myCarType 3 the order is published and its details
                                        // and driver position are fetched before the service
                                        // screen opens; every other type goes to the waiting
                                        // screen.
                                        if (myCarType == 3) {
                                            // These locals are filled in the getOrderInfo step and
                                            // read in the final subscriber. flatMap runs the steps
                                            // in sequence, so each value is set before it is read.
                                            var orderNumber = ""
                                            var status = 0
                                            var distance = 0.0
                                            var serviceStartLat = 0.0
                                            var serviceStartLon = 0.0
                                            var serviceEndLat = 0.0
                                            var serviceEndLon = 0.0
                                            var driverName = ""
                                            var driverPhone = ""
                                            var driverId = ""
                                            var carNo = ""
                                            var mainCarName = ""
                                            ServiceManager.kcCustomerOrderService
                                                    .publishMsgToDriverApp(PublishMsgToDriverAppReq(oNo))
                                                    .filter {
                                                        // A returnValue other than 1 drops the item after
                                                        // showing errMsg. The chain then ends without
                                                        // reaching the subscriber, so no screen opens and
                                                        // this activity stays on screen. The toast goes
                                                        // through runOnUiThread because this step comes
                                                        // before the chain's own ThreadCompose.
                                                        if (it.returnValue != 1) {
                                                                runOnUiThread{toast(it.errMsg)}
                                                        }
                                                        it.returnValue == 1
                                                    }
                                                    .flatMap { ServiceManager.kcCustomerOrderService.getOrderInfo(userId, oNo) }
                                                    .filter {
                                                        // Same rule as the publish step: only returnValue 1
                                                        // lets the order details through.
                                                        if (it.returnValue != 1) {
                                                            runOnUiThread{toast(it.errMsg)}
                                                        }
                                                        it.returnValue == 1
                                                    }
                                                    .flatMap { it ->
                                                        it.handleResult({ info ->
                                                            orderNumber = info.orderNo
                                                            // The driver fields fall back to empty strings when
                                                            // they are null, so the extras sent to
                                                            // ServiceActivity are never null.
                                                            status = info.status
                                                            driverName = info.driverName ?: ""
                                                            driverPhone = info.driverMobilephone ?: ""
                                                            driverId = info.driverId ?: ""
                                                            carNo = info.carPlate ?: ""
                                                            serviceStartLat = info.startLatitude.toDouble()
                                                            serviceStartLon = info.startLongitude.toDouble()
                                                            serviceEndLat = info.endLatitude.toDouble()
                                                            serviceEndLon = info.endLongitude.toDouble()
                                                            mainCarName = info.mainCarName
                                                            distance = info.distance
                                                        })
                                                        // The driver position is requested whether or not
                                                        // handleResult took its success branch; if it did
                                                        // not, the locals keep their defaults.
                                                        ServiceManager.kcCustomerOrderService.getDriverPosition(userId, oNo)
                                                    }
                                                    .compose(ThreadCompose())
                                                    .subscribe({ p ->
                                                        dismissProgress()
                                                        // ServiceActivity receives the order and driver data
                                                        // gathered above, plus the driver's current
                                                        // coordinates from this response; the pay flag
                                                        // starts at 0.
                                                        p.handleResult({ info ->
                                                            startActivity<ServiceActivity>(
                                                                    aboutServiceOrderStatus_key to status,
                                                                    aboutServiceOrderNo_key to orderNumber,
                                                                    aboutServiceStartLat_key to serviceStartLat,
                                                                    aboutServiceStartLon_key to serviceStartLon,
                                                                    aboutServiceEndLat_key to serviceEndLat,
                                                                    aboutServiceEndLon_key to serviceEndLon,
                                                                    aboutServiceDriverName_key to driverName,
                                                                    aboutServiceDriverPhone_key to driverPhone,
                                                                    aboutServiceDriverId_key to driverId,
                                                                    aboutServiceDriverCarName_key to mainCarName,
                                                                    aboutServiceDriverCarNo_key to carNo,
                                                                    aboutServiceDistance_key to distance,
                                                                    aboutServiceDriverStartLat_key to info.driverLatitude,
                                                                    aboutServiceDriverStartLon_key to info.driverLongitude,
                                                                    aboutServiceIsPay_key to 0
                                                            )
                                                            // Closing the confirm screen after navigation keeps
                                                            // the same order from being submitted twice.
                                                            finish()
                                                        }, { _, errMsg ->
                                                            dismissProgress()
                                                            // The order already exists at this point, yet the
                                                            // screen stays open after the error toast.
                                                            toast(errMsg)
                                                        })
                                                    }, {
                                                        dismissProgress()
                                                        it.printStackTrace()
                                                        // The order exists by now, so the screen closes
                                                        // rather than let it be submitted again; the main
                                                        // screen shows it as unfinished.
                                                        toast(resources.getString(R.string.network_un_enabled))
                                                        finish()
                                                    })
                                                    .addTo(compositeDisposable)
                                        } else {
                                            // The waiting screen receives only the order number
                                            // and the type.
                                            startActivity<WaitingActivity>(
                                                    aboutOrderNumber_key to oNo,
                                                    aboutSubmitOrderType_key to orderType
                                            )
                                            // Finishing here means the back button does not return
                                            // to a form whose order has already been placed.
                                            finish()
                                        }
                                    }, { _, errMsg ->
                                        dismissProgress()
                                        // The submit failed on the server side, so the screen
                                        // stays open with all fields intact and the user can
                                        // retry.
                                        toast(errMsg)
                                    })
                                }, {
                                    // A transport failure only hides the progress dialog; no toast
                                    // is shown and the form stays as it was.
                                    it.printStackTrace()
                                    dismissProgress()
                                })
                                .addTo(compositeDisposable)
                    }
                }
            }
        }
    }

    /**
     * Disposing cancels the RxBus subscription and any pending request, so their callbacks cannot
     * touch views or start activities after the screen is gone. A CompositeDisposable cannot take
     * new subscriptions once disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
