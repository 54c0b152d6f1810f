package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetArticalListReturnInfo

/**
 * One row a question; getItem returns the GetArticalListReturnInfo that QuestionsActivity opens.
 */
class QuestionAdapter(
    val context: Context,
    val data: List<GetArticalListReturnInfo>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_question, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        viewHolder.title.text = data[position].title
        return view
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    private class ViewHolder(view: View) {
        var title: TextView = view.findViewById<View>(R.id.question_title) as TextView
    }
}
