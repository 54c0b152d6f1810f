/*
 * Rows come from ItemAdapter.getView; bind sets only the title, and getItemId is the row position
 * rather than any id of the article, so a click handler must look the item up through getItem or
 * data.
 */
package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetArticalListReturnInfo

/**
 * One row a question; getItem returns the GetArticalListReturnInfo that QuestionsActivity opens.
 */
class QuestionAdapter(context: Context, override val data: List<GetArticalListReturnInfo>) :
        ItemAdapter<GetArticalListReturnInfo>(context, R.layout.item_question) {

    override fun bind(view: View, item: GetArticalListReturnInfo) {
        view.findViewById<TextView>(R.id.question_title).text = item.title
    }
}
