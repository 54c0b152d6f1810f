/*
 * Fills a coupon row for the user's coupon list through ItemAdapter.getView, which reuses rows;
 * bind sets every text anew, so a recycled row keeps nothing of its last coupon.
 */
package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetCouponsListReturnInfo
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.fen2yuan

/**
 * One row a coupon: value, price needed, number, validity; MyCouponsActivity adds to and clears data.
 */
class MyCouponsAdapter(context: Context, override val data: List<GetCouponsListReturnInfo>) :
        ItemAdapter<GetCouponsListReturnInfo>(context, R.layout.item_my_coupons) {

    override fun bind(view: View, item: GetCouponsListReturnInfo) {
        view.findViewById<TextView>(R.id.coupon_money).text = "￥" + item.money.fen2yuan()
        view.findViewById<TextView>(R.id.coupon_condition).text =
                if (item.beyondPrice > 0) "满" + item.beyondPrice.fen2yuan() + "元可用" else "无门槛"
        view.findViewById<TextView>(R.id.coupon_no).text = "券号：" + item.no
        // Both ends of the validity are millisecond times, shown in the device's time zone, start
        // first.
        view.findViewById<TextView>(R.id.coupon_time).text = "有效期：" + CommonUtil.get_YMD_DateTimeString(item.startTime) +
                " 至 " + CommonUtil.get_YMD_DateTimeString(item.endTime)
    }
}
