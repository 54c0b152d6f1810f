/*
 * Acts as a help menu in which four rows each open another screen. Both question rows open
 * QuestionsActivity and differ only in the value put under aboutCallCenter_keyQuestionType:
 * QUESTION_A for common questions and QUESTION_B for order questions. The feedback and record rows
 * open their screens with no extras. All routing happens in click by view id, so a new row needs
 * both a listener here and a branch there.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.util.aboutCallCenter_QUESTION_A
import com.evroro.kc.customer.util.aboutCallCenter_QUESTION_B
import com.evroro.kc.customer.util.aboutCallCenter_keyQuestionType
import com.evroro.kc.customer.view.BaseActivity
import org.jetbrains.anko.startActivity

class CallCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_center)
        val actionTitle: EmojiconTextView = findViewById(R.id.action_title)
        actionTitle.text = resources.getString(R.string.a003_a400_kfzx)

        // Each listener forwards the clicked view to click, which picks the target by its id.
        findViewById<RelativeLayout>(R.id.commonQuestionsLayout).setOnClickListener { click(it) }
        findViewById<RelativeLayout>(R.id.orderQuestionsLayout).setOnClickListener { click(it) }
        findViewById<RelativeLayout>(R.id.feedbackLayout).setOnClickListener { click(it) }
        findViewById<RelativeLayout>(R.id.recordLayout).setOnClickListener { click(it) }
    }

    private fun click(view: View) {
        // An id with no branch falls through and does nothing.
        when (view.id) {
            R.id.commonQuestionsLayout -> {
                // Anko's startActivity puts each pair into the intent as an extra, here the
                // question type.
                startActivity<QuestionsActivity>(aboutCallCenter_keyQuestionType to aboutCallCenter_QUESTION_A)
            }
            R.id.orderQuestionsLayout -> {
                startActivity<QuestionsActivity>(aboutCallCenter_keyQuestionType to aboutCallCenter_QUESTION_B)

            }
            R.id.feedbackLayout -> {
                startActivity<FeedbackActivity>()
            }
            R.id.recordLayout -> {
                startActivity<OrderReportListActivity>()

            }
        }
    }
}
