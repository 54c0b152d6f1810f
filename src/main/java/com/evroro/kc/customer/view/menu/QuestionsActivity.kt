/*
 * Loads a list of question articles for the type passed in the intent, shows them in a list view,
 * and opens QAActivity for a tapped row. The type chooses both the screen title and the request
 * argument. Tapping forwards the row's title and content as extras, so QAActivity needs no second
 * request. The request subscription is tracked and disposed when the activity is destroyed.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import android.widget.Toast
import com.evroro.kc.customer.R
import com.evroro.kc.customer.adapter.QuestionAdapter
import com.evroro.kc.customer.bean.GetArticalListReturnInfo
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.aboutCallCenter_QUESTION_A
import com.evroro.kc.customer.util.aboutCallCenter_keyQuestionContent
import com.evroro.kc.customer.util.aboutCallCenter_keyQuestionTitle
import com.evroro.kc.customer.util.aboutCallCenter_keyQuestionType
import com.evroro.kc.customer.view.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_questions.*
import org.jetbrains.anko.startActivity

class QuestionsActivity : BaseActivity() {

    /**
     * Stays -1 when the launching intent carries no type extra, and that value is then sent to the
     * request as is.
     */
    private var questionType = -1

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions)

        questionType = intent.getIntExtra(aboutCallCenter_keyQuestionType, -1)
        // Only aboutCallCenter_QUESTION_A picks the first title; every other value, -1 included,
        // picks the second.
        action_title.text = if (questionType == aboutCallCenter_QUESTION_A) resources.getString(R.string.a400_a401_cjwt) else resources.getString(R.string.a400_a401_ddwt)

        ServiceManager.kcUserService.getArticalList(questionType)
                .compose(ThreadCompose())
                .doOnSubscribe { showProgress(resources.getString(R.string.zzjz)) }
                .subscribe({
                    dismissProgress()

                    it.handleResult({
                        listView.adapter = QuestionAdapter(this, it)
                    }, { _, msg ->
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    })
                }, {
                    // A transport error only logs and closes the progress indicator, and no
                    // message is shown; a failed result above does show a toast.
                    it.printStackTrace()
                    dismissProgress()
                })
                .addTo(compositeDisposable)

        listView.setOnItemClickListener { parent, _, position, _ ->
            val i = parent.getItemAtPosition(position) as GetArticalListReturnInfo
            startActivity<QAActivity>(Pair(aboutCallCenter_keyQuestionTitle, i.title), Pair(aboutCallCenter_keyQuestionContent, i.content))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
