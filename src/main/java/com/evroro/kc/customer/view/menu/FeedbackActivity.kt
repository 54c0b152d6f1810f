/*
 * Collects a feedback message and a category from the user and sends them as a report through the
 * customer user service. onCreate wires the views: the picker writes the chosen category into type
 * and its label, and a text watcher keeps a remaining-character counter up to date. The right
 * title action and the submit button both route into click, which branches on the view id. The
 * report request runs on an Rx chain whose subscription is kept in compositeDisposable and
 * disposed in onDestroy.
 */
package com.evroro.kc.customer.view.menu

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.OptionsPickerView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.ReportReq
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.widget.CallPop

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class FeedbackActivity : BaseActivity() {

    private var rxPermissions: RxPermissions? = null

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Character budget used by the remaining-count label; the text watcher subtracts the current
     * length from it.
     */
    private val count = 500

    /**
     * Category code sent with the report, one above the picker index, so the default 1 matches the
     * first entry.
     */
    private var type = 1

    private val typeString: ArrayList<String> =
        arrayListOf("普通问题", "费用问题", "其他问题")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<TextView>(R.id.action_title).text =
            resources.getString(R.string.a400_a403_yjfk)

        findViewById<TextView>(R.id.action_right).text = resources.getString(R.string.a403_kf)

        // Added to the filters set on the view in the layout, so its maxLength of 500 stays.
        findViewById<EditText>(R.id.et_suggest).filters = findViewById<EditText>(R.id.et_suggest).filters + filter

        rxPermissions = RxPermissions(this)

        // Built once and reused on each tap of the setting row, so its selection carries over
        // between openings.
        val iWheelView = OptionsPickerView.Builder(this, object : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // Index 0 becomes 1, so picking "费用问题" at index 1 sends type 2.
                type = options1 + 1
                findViewById<TextView>(R.id.wt).text = typeString[options1]

            }
        }).setSubmitText("确定")//确定按钮文字
            .setSubmitColor(Color.BLACK)//确定按钮文字颜色
            .setCancelText("取消")//取消按钮文字
            .setCancelColor(Color.BLACK)//取消按钮文字颜色
            .build<String>()
        iWheelView.setPicker(typeString)

        findViewById<TextView>(R.id.action_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Both listeners pass the view to click, which decides by id.
                click(it!!)
            }
        })

        findViewById<TextView>(R.id.submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                click(it!!)
            }
        })
        findViewById<RelativeLayout>(R.id.setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                iWheelView.show()
            }
        })
        findViewById<EditText>(R.id.et_suggest).addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable) {
                // Reads the field count, since this callback has no count parameter to shadow it;
                // 120 typed characters show "余380字".
                findViewById<TextView>(R.id.wordCount).text = "余" + count.minus(
                    findViewById<EditText>(R.id.et_suggest).text.length
                ) + '字'
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    // Drops input consisting of a single space or a line break
    private val filter: InputFilter = object : InputFilter {
        // The property initializer runs when the activity is constructed, so the filter already
        // exists when onCreate appends it. Only a source equal to the whole string is caught, so a
        // paste such as "a b" passes unchanged.
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            if (source == " " || source.toString().contentEquals("\n"))
                // An empty result discards the insertion, while null keeps the source as typed.
                return ""
            return null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a report still in flight so its callbacks cannot toast or finish a destroyed
        // activity.
        compositeDisposable.dispose()
    }

    private fun click(view: View) {
        when (view.id) {
            R.id.action_right -> {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                val callPop =
                    CallPop(this) { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"))) }
                callPop.show(this)
                callPop.setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        // Sets the activity's background alpha back to fully opaque once the popup
                        // closes.
                        CommonUtil.setBackAlpha(this@FeedbackActivity, 1f)
                    }
                })
            }
            R.id.submit -> {
                // Blank or whitespace-only text makes the tap do nothing, with no message shown.
                if (findViewById<EditText>(R.id.et_suggest).text.toString().trim().isNotBlank()) {
                    // When there is no stored user or userId, nothing is sent and no feedback is
                    // given.
                    PreferenceUtil.getUserInfo()?.userId?.let {
                        ServiceManager.kcCustomerUserService.report(
                            ReportReq(
                                findViewById<EditText>(R.id.et_suggest).text.toString().trim(),
                                it,
                                type
                            )
                        )
                            .compose(ThreadCompose())
                            .doOnSubscribe {
                                // The progress dialog appears at subscription; both the success
                                // and the error branch below dismiss it.
                                showProgress(view.resources.getString(R.string.zztj))
                            }
                            .subscribe({ result: Result<String> ->
                                dismissProgress()
                                // On success a toast confirms and the screen closes; a server-side
                                // error shows the message returned with it.
                                result.handleResult(
                                    onCorrectListener = { Toast.makeText(this, view.resources.getString(R.string.tjcg), Toast.LENGTH_SHORT).show()
                                        finish() },
                                    onErrorCallback = { _: Int, msg: String -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
                                )
                            }, {
                                // Reached on transport failure rather than a server error code, so
                                // a generic network message is shown.
                                it.printStackTrace()
                                dismissProgress()
                                Toast.makeText(this, view.resources.getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
                            })
                            .addTo(compositeDisposable)

                    }


                }
            }
        }
    }
}
