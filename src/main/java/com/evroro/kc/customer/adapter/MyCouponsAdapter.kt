package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetCouponsListReturnInfo
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.fen2yuan

/**
 * One row a coupon: its value, the price it needs, its number and how long it is valid. data is
 * the list MyCouponsActivity adds to and clears before calling notifyDataSetChanged.
 */
class MyCouponsAdapter(
    val context: Context,
    val data: List<GetCouponsListReturnInfo>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_my_coupons, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        val info = data[position]
        viewHolder.money.text = "￥" + info.money.fen2yuan()
        viewHolder.condition.text = if (info.beyondPrice > 0) "满" + info.beyondPrice.fen2yuan() + "元可用" else "无门槛"
        viewHolder.no.text = "券号：" + info.no
        viewHolder.time.text = "有效期：" + CommonUtil.get_YMD_DateTimeString(info.startTime) +
                " 至 " + CommonUtil.get_YMD_DateTimeString(info.endTime)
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
        var money: TextView = view.findViewById<View>(R.id.coupon_money) as TextView
        var condition: TextView = view.findViewById<View>(R.id.coupon_condition) as TextView
        var no: TextView = view.findViewById<View>(R.id.coupon_no) as TextView
        var time: TextView = view.findViewById<View>(R.id.coupon_time) as TextView
    }
}
