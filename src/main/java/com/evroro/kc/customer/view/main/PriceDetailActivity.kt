/*
 * Shows the price breakdown for an order before it is submitted. onCreate reads the order type,
 * car id and the two coordinate pairs from intent extras. It then sends them to
 * getOrderPriceInfoBeforeSubmit and fills the price, distance and start-fee views from the reply.
 * The title's right action and the bottom hint both open FeesActivity. The request subscription is
 * kept in disposable, which onDestroy disposes.
 */
package com.evroro.kc.customer.view.main

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.evroro.kc.customer.R
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.aboutSubmitOrderEndLat_key
import com.evroro.kc.customer.util.aboutSubmitOrderEndLon_key
import com.evroro.kc.customer.util.aboutSubmitOrderMainCarId_key
import com.evroro.kc.customer.util.aboutSubmitOrderStartLat_key
import com.evroro.kc.customer.util.aboutSubmitOrderStartLon_key
import com.evroro.kc.customer.util.aboutSubmitOrderType_key
import com.evroro.kc.customer.util.fen2yuan
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.menu.FeesActivity
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity

class PriceDetailActivity : BaseActivity() {

    /**
     * All six values below default to 0 when the launching intent lacks the matching extra, and 0
     * is then sent to the price request unchanged.
     */
    private var orderType:Int = 0
    /**
     * Selects the start-fee label in the when block below. A value outside 1..5, including the
     * default 0, leaves qbjText with its layout text.
     */
    internal var mainCarId:Int = 0
    private var startLat:Double = 0.0
    private var startLon:Double = 0.0
    private var endLat:Double = 0.0
    private var endLon:Double = 0.0

    /**
     * Assigned only at the end of onCreate. onDestroy reads it unconditionally, so onCreate must
     * reach that assignment first.
     */
    private lateinit var disposable: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_price_detail)
        findViewById<TextView>(R.id.action_title).text = resources.getString(R.string.a500_jgmx)
        findViewById<TextView>(R.id.action_right).text = resources.getString(R.string.a002_a003_sfbz)

        orderType = intent.getIntExtra(aboutSubmitOrderType_key,0)
        mainCarId = intent.getIntExtra(aboutSubmitOrderMainCarId_key,0)
        startLat = intent.getDoubleExtra(aboutSubmitOrderStartLat_key,0.0)
        startLon = intent.getDoubleExtra(aboutSubmitOrderStartLon_key,0.0)
        endLat = intent.getDoubleExtra(aboutSubmitOrderEndLat_key,0.0)
        endLon = intent.getDoubleExtra(aboutSubmitOrderEndLon_key,0.0)

        // Colour and underline the clickable part of the bottom hint
        val spanStr = SpannableString(resources.getString(R.string.a002_a500_a505_sm2))
        // Characters 14 up to 18 (four characters) are coloured and underlined. The string must be
        // at least 18 characters long, or setSpan throws IndexOutOfBoundsException. With
        // EXCLUSIVE_EXCLUSIVE, text inserted at either edge stays outside the span.
        spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.button_color_o)), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(UnderlineSpan(), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.hintTextBottom).text = spanStr
        findViewById<TextView>(R.id.action_right).setOnClickListener {
            click()
        }
        // The listener is on the whole TextView, so tapping any part of the hint opens the fees
        // screen, not only the styled span.
        findViewById<TextView>(R.id.hintTextBottom).setOnClickListener{
            click()
        }

        // doOnSubscribe shows the progress dialog as soon as the subscription starts. Both the
        // success and the error callbacks dismiss it, so it never stays open after the request
        // ends.
        disposable = ServiceManager.kcCustomerOrderService
                .getOrderPriceInfoBeforeSubmit(startLon, endLon, endLat, startLat, mainCarId, orderType)
                .compose(ThreadCompose())
                .doOnSubscribe { showProgress(resources.getString(R.string.zzjz)) }
                .subscribe({
                    dismissProgress()
                    // This inner it is the price info and shadows the outer result. The error
                    // lambda only shows the message as a toast and leaves the price views
                    // unfilled.
                    it.handleResult({
                        // Each amount goes through fen2yuan and is prefixed with the yuan sign.
                        // The three fields map to total, start fee and beyond-distance fare.
                        findViewById<TextView>(R.id.price).text = "￥"+it.totalPrice.fen2yuan()
                        findViewById<TextView>(R.id.qbj).text = "￥"+it.startFee.fen2yuan()
                        findViewById<TextView>(R.id.cglc).text = "￥"+it.beyondFare.fen2yuan()
                        // distance and beyondDistance are concatenated as they come, between the
                        // label and unit strings, with no formatting.
                        findViewById<TextView>(R.id.mile).text = resources.getString(R.string.a002_zlc)+it.distance+resources.getString(R.string.a002_gl)
                        findViewById<TextView>(R.id.cglcText).text = resources.getString(R.string.a002_a505_clc)+" ("+it.beyondDistance+resources.getString(R.string.a002_gl)+")"
                        when(mainCarId){
                            1->{findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj)+" ("+resources.getString(R.string.a001_xmbc)+")"}
                            2->{findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj)+" ("+resources.getString(R.string.a001_dmbc)+")"}
                            3->{findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj)+" ("+resources.getString(R.string.a001_xpb)+")"}
                            4->{findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj)+" ("+resources.getString(R.string.a001_dpb)+")"}
                            5->{findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj)+" ("+resources.getString(R.string.a001_mfr)+")"}
                        }
                    },{code, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    })
                },{
                    // Stream errors, unlike result errors, only print the stack trace, and no
                    // message is shown to the user.
                    dismissProgress()
                    it.printStackTrace()
                })
    }

    /**
     * Both click listeners share this method, so the two entry points behave the same.
     */
    private fun click(){
        startActivity<FeesActivity>()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends the subscription, so neither callback can touch views or the dialog after
        // the activity is destroyed.
        disposable.dispose()
    }
}
