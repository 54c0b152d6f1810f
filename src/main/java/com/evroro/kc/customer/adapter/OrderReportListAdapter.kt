/*
 * Rows come from ItemAdapter.getView, which may pass a reused view; bind overwrites all three
 * texts each time, so nothing of an earlier report stays.
 */
package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetOrderReportListReturnInfo
import com.evroro.kc.customer.util.CommonUtil

/**
 * One row a report: what the user asked, the answer and when it was made.
 */
class OrderReportListAdapter(context: Context, override val data: List<GetOrderReportListReturnInfo>) :
        ItemAdapter<GetOrderReportListReturnInfo>(context, R.layout.item_order_report) {

    override fun bind(view: View, item: GetOrderReportListReturnInfo) {
        view.findViewById<TextView>(R.id.report_question).text = item.question
        view.findViewById<TextView>(R.id.report_answer).text = item.answer
        // createTime is in milliseconds and is shown to the minute, in the device's time zone.
        view.findViewById<TextView>(R.id.report_time).text = CommonUtil.get_YMD_DateTimeString(item.createTime)
    }
}
