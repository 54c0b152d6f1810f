/*
 * Checks a Result<Int> when MainActivity is created and, when the value is 1, shows a choice
 * dialog through showChooseWaring built from string resources. The confirm listener dismisses the
 * dialog and opens OrderRecordActivity with aboutRecord_ING under aboutRecord_key; the cancel
 * listener only dismisses. Errors become a short toast.
 */
package com.evroro.kc.customer.view.main

import android.widget.Toast
import cn.pedant.SweetAlert.SweetAlertDialog
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.util.aboutRecord_ING
import com.evroro.kc.customer.util.aboutRecord_key
import com.evroro.kc.customer.view.menu.OrderRecordActivity
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class OnCreateChoiceConsumer(private val activity: MainActivity):Consumer<Result<Int>> {

    override fun accept(it: Result<Int>) {


        it.handleResult(onCorrectListener = {
            if (it == 1) {

                activity.showChooseWaring(R.string.ts, R.string.a004_tx, R.string.a004_jr,
                        R.string.a004_bjr, SweetAlertDialog.OnSweetClickListener {
                    it.dismiss()
                    activity.startActivity<OrderRecordActivity>(
                            Pair(aboutRecord_key, aboutRecord_ING)
                    )
                }, SweetAlertDialog.OnSweetClickListener {
                    // 取消
                    it.dismiss()
                })
            }
        }, onErrorCallback = { _,message->
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        })
    }

}
