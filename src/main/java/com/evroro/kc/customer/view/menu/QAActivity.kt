/*
 * Shows one question's title and content, both read from string extras that QuestionsActivity puts
 * into the launching intent under the shared key constants. Nothing is loaded from the network
 * here.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import com.evroro.kc.customer.R
import com.evroro.kc.customer.util.aboutCallCenter_keyQuestionContent
import com.evroro.kc.customer.util.aboutCallCenter_keyQuestionTitle
import com.evroro.kc.customer.view.BaseActivity
import kotlinx.android.synthetic.main.activity_qa.*

class QAActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qa)

        action_title.text = resources.getString(R.string.a402_wtxq)

        q_title.text = intent.getStringExtra(aboutCallCenter_keyQuestionTitle)
        content.text = intent.getStringExtra(aboutCallCenter_keyQuestionContent)
    }
}
