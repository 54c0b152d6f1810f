/*
 * Shows the price breakdown of one order. It reads the order number and driver details from the
 * launching Intent, requests the price detail for the stored user's id, and fills the layout's
 * text views from the response. A progress indicator appears when the request is subscribed and is
 * dismissed in both the success and the error handler. The request's Disposable is kept in a
 * CompositeDisposable that onDestroy disposes. The driver phone from the Intent feeds the dial
 * button, and tapping the bottom hint opens FeesActivity.
 */
package com.evroro.kc.customer.view.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutServiceDriverCarNo_key
import com.evroro.kc.customer.util.aboutServiceDriverName_key
import com.evroro.kc.customer.util.aboutServiceDriverPhone_key
import com.evroro.kc.customer.util.fen2yuan
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.menu.FeesActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.jetbrains.anko.startActivity

class LastPriceDetailActivity : BaseActivity() {

    /**
     * Holds the price request subscription so onDestroy can cancel it together with any later
     * subscriptions added here.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_last_price_detail)

        val actionTitle = this.findViewById(R.id.action_title) as EmojiconTextView
        actionTitle.text = resources.getString(R.string.a500_jgmx)

        //订单编号
        val orderNo = intent.getStringExtra(aboutOrderNumber_key)
        //司机名字
        val driverNameStr = intent.getStringExtra(aboutServiceDriverName_key)
        //司机车牌
        val carNo = intent.getStringExtra(aboutServiceDriverCarNo_key)
        //司机电话
        val driverPhone = intent.getStringExtra(aboutServiceDriverPhone_key)

        // The span range 14 to 18 is end-exclusive, so characters 14 through 17 of the hint string
        // are coloured and underlined. The offsets are fixed, so the resource string must stay at
        // least 18 characters long, because setSpan rejects ranges past the end of the text.
        val spanStr = SpannableString(resources.getString(R.string.a002_a500_a505_sm2))
        spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,R.color.button_color_o)),14,18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(UnderlineSpan(),14,18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val hintTextBottom = this.findViewById(R.id.hintTextBottom) as TextView
        hintTextBottom.text = spanStr

        //查询金额情况
        val userInfo = PreferenceUtil.getUserInfo()
        //请求接口
        userInfo?.userId?.let {
            // The request runs only when a stored user with a non-null userId exists. Otherwise no
            // request is made, no progress is shown, and the price views keep their layout
            // defaults. The order number is passed as read from the Intent, even if that extra was
            // absent.
            ServiceManager.kcCustomerOrderService.getPriceDetail(it, orderNo)
                        .compose(ThreadCompose())
                        .doOnSubscribe { this@LastPriceDetailActivity.showProgress(resources.getString(R.string.zzjz)) }
                        .subscribe({
                            // The progress indicator is dismissed before the result is inspected,
                            // so it closes for both correct and error responses.
                            this@LastPriceDetailActivity.dismissProgress()
                            // handleResult splits the server reply. The correct branch receives
                            // the price data as it, and the error branch receives a message that
                            // is shown as a short Toast. Amounts are converted with fen2yuan
                            // before the currency sign is prepended.
                            it.handleResult(onCorrectListener = {
                                //司机名字
                                (this@LastPriceDetailActivity.findViewById(R.id.driverName) as TextView).text = driverNameStr
                                //车型和车牌
                                (this@LastPriceDetailActivity.findViewById(R.id.carType) as TextView).text = "${it.mainCarName} ${carNo}"
                                //总路程
                                (this@LastPriceDetailActivity.findViewById(R.id.mile) as TextView).text = "${resources.getString(R.string.a002_zlc)}${it.distance}${resources.getString(R.string.a002_gl)}"
                                //超出路程
                                (this@LastPriceDetailActivity.findViewById(R.id.cglcText) as TextView).text = "${resources.getString(R.string.a002_a505_clc)} (${it.beyondDistance}${resources.getString(R.string.a002_gl)})"
                                //费用
                                (this@LastPriceDetailActivity.findViewById(R.id.feeText) as TextView).text = resources.getString(R.string.a505_xf)
                                //打赏
                                (this@LastPriceDetailActivity.findViewById(R.id.dsText) as TextView).text = resources.getString(R.string.dstext)

                                (this@LastPriceDetailActivity.findViewById(R.id.price) as TextView).text = "￥${it.totalPrice.fen2yuan()}"
                                (this@LastPriceDetailActivity.findViewById(R.id.qbj) as TextView).text = "￥${it.startPrice.fen2yuan()}"
                                (this@LastPriceDetailActivity.findViewById(R.id.cglc) as TextView).text = "￥${it.beyondPrice.fen2yuan()}"
                                (this@LastPriceDetailActivity.findViewById(R.id.fee) as TextView).text = "￥${it.fee.fen2yuan()}"
                                (this@LastPriceDetailActivity.findViewById(R.id.ds) as TextView).text = "￥${it.rewardMoney.fen2yuan()}"

                                when(it.mainCarId){
                                    // mainCarId picks which label is appended in parentheses after
                                    // the start-price title. For example, id 2 yields the
                                    // a002_a505_qbj text followed by the a001_dmbc text in
                                    // parentheses. Ids outside 1 to 5 match no branch, so qbjText
                                    // keeps whatever the layout set.
                                    1 -> (this@LastPriceDetailActivity.findViewById(R.id.qbjText) as TextView).text = "${resources.getString(R.string.a002_a505_qbj)} (${resources.getString(R.string.a001_xmbc)})"
                                    2 -> (this@LastPriceDetailActivity.findViewById(R.id.qbjText) as TextView).text = "${resources.getString(R.string.a002_a505_qbj)} (${resources.getString(R.string.a001_dmbc)})"
                                    3 -> (this@LastPriceDetailActivity.findViewById(R.id.qbjText) as TextView).text = "${resources.getString(R.string.a002_a505_qbj)} (${resources.getString(R.string.a001_xpb)})"
                                    4 -> (this@LastPriceDetailActivity.findViewById(R.id.qbjText) as TextView).text = "${resources.getString(R.string.a002_a505_qbj)} (${resources.getString(R.string.a001_dpb)})"
                                    5 -> (this@LastPriceDetailActivity.findViewById(R.id.qbjText) as TextView).text = "${resources.getString(R.string.a002_a505_qbj)} (${resources.getString(R.string.a001_mfr)})"
                                }

                            }, onErrorCallback = { _, msg ->
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                            })
                        }) {
                            // Transport or parsing failures arrive here instead of in
                            // handleResult. The progress indicator is closed and the stack trace
                            // printed, and the user sees no message.
                            this@LastPriceDetailActivity.dismissProgress()
                            it.printStackTrace()
                        }.addTo(compositeDisposable)
            }

        (this.findViewById(R.id.call) as ImageView).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call. If the phone extra was missing, the string template yields the URI "tel:null".
            val phoneIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$driverPhone"))
            startActivity(phoneIntent)
        }

        (this.findViewById(R.id.hintTextBottom) as TextView).setOnClickListener {
            // Anko's startActivity launches FeesActivity with no extras.
            startActivity<FeesActivity>()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a request still in flight, so its success or error lambdas never run
        // against the views of a destroyed activity.
        compositeDisposable.dispose()
    }
}
