package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetOrderReportListReturnInfo
import com.evroro.kc.customer.util.CommonUtil

/**
 * One row a report: what the user asked, the answer and when it was made.
 */
class OrderReportListAdapter(
    val context: Context,
    val data: List<GetOrderReportListReturnInfo>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_order_report, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        val info = data[position]
        viewHolder.question.text = info.question
        viewHolder.answer.text = info.answer
        viewHolder.time.text = CommonUtil.get_YMD_DateTimeString(info.createTime)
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
        var question: TextView = view.findViewById<View>(R.id.report_question) as TextView
        var answer: TextView = view.findViewById<View>(R.id.report_answer) as TextView
        var time: TextView = view.findViewById<View>(R.id.report_time) as TextView
    }
}
