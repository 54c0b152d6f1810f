package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetCouponsListReturnInfo
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.fen2yuan

/**
 * One row a coupon with a check mark showing its isCheck. ChooseCouponActivity changes the flags
 * and the list in data, then calls notifyDataSetChanged.
 */
class ChooseCouponAdapter(
    val context: Context,
    val data: List<GetCouponsListReturnInfo>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_choose_coupon, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        val info = data[position]
        viewHolder.money.text = "￥" + info.money.fen2yuan()
        viewHolder.condition.text = if (info.beyondPrice > 0) "满" + info.beyondPrice.fen2yuan() + "元可用" else "无门槛"
        viewHolder.time.text = "有效期至：" + CommonUtil.get_YMD_DateTimeString(info.endTime)
        viewHolder.check.setImageResource(if (info.isCheck) R.drawable.xz_icon else R.drawable.bxz_icon)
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
        var time: TextView = view.findViewById<View>(R.id.coupon_time) as TextView
        var check: ImageView = view.findViewById<View>(R.id.coupon_check) as ImageView
    }
}
