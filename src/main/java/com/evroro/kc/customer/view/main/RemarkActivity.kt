/*
 * Collects a free-text remark, prefilled from the launching intent, and reports it through RxBus
 * as an InputRemarkDoneEvent before closing. Submitting always posts exactly one event. Trimmed
 * text is sent as is, and a blank field is sent as an empty string, so the listener also learns
 * that the remark was cleared.
 */
package com.evroro.kc.customer.view.main

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.event.InputRemarkDoneEvent
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.aboutRemark_key
import com.evroro.kc.customer.view.BaseActivity

class RemarkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_some_msg)

        val actionTitle: EmojiconTextView = findViewById(R.id.action_title)
        actionTitle.text = resources.getString(R.string.bz)

        // The launching intent must carry a string under aboutRemark_key. If it is missing, the !!
        // throws and the screen fails to open.
        val remark = intent.getStringExtra(aboutRemark_key)!!

        // isBlank treats whitespace-only text as empty, so a remark of "  " shows the hint instead
        // of the spaces.
        if (!remark.isBlank()) {
            findViewById<EditText>(R.id.editText).setText(remark)
            // Puts the cursor after the prefilled text so that typing appends to it.
            findViewById<EditText>(R.id.editText).setSelection(findViewById<EditText>(R.id.editText).text.length)
        } else {
            findViewById<EditText>(R.id.editText).hint = resources.getString(R.string.a502_hint)
        }

        findViewById<TextView>(R.id.submit).setOnClickListener {
            val phone = findViewById<EditText>(R.id.editText).text.toString().trim()

            // A blank input is sent as an empty remark
            if (phone.isBlank()) {
                RxBus.send(InputRemarkDoneEvent(""))
            } else {
                RxBus.send(InputRemarkDoneEvent(findViewById<EditText>(R.id.editText).text.toString().trim()))
            }

            // Runs after either branch, so the event is posted before the screen closes.
            finish()
        }
    }
}
