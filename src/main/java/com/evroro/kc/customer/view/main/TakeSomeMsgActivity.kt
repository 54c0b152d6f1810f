/*
 * Asks for one text value and posts it, trimmed, as a TakeSomeMsgEvent through RxBus, then closes.
 * Unlike RemarkActivity, blank input sends nothing and the screen stays open.
 */
package com.evroro.kc.customer.view.main

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.event.TakeSomeMsgEvent
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.view.BaseActivity

class TakeSomeMsgActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_some_msg)

        val actionTitle: EmojiconTextView = findViewById(R.id.action_title)
        actionTitle.text = resources.getString(R.string.a001_a006_sjh)

        findViewById<EditText>(R.id.editText).hint = resources.getString(R.string.gsjsjh)

        findViewById<TextView>(R.id.submit).setOnClickListener {
            val phone = findViewById<EditText>(R.id.editText).text.toString().trim()
            // Empty or whitespace-only input is ignored, so an event with empty text is never sent
            // from here.
            if (phone.isBlank()) return@setOnClickListener
            // Reads and trims the field again, which gives the same value already held in phone.
            RxBus.send(TakeSomeMsgEvent(findViewById<EditText>(R.id.editText).text.toString().trim()))
            finish()
        }
    }
}
