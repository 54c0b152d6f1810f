/*
 * Fills a coupon row for the choose-coupon list: ItemAdapter.getView inflates a row or reuses an
 * old one, then calls bind with the item. The list is held as given, not copied, so a changed
 * isCheck shows once that row is bound again.
 */
package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetCouponsListReturnInfo
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.fen2yuan

/**
 * One row a coupon, checked by its isCheck; ChooseCouponActivity changes data, then notifyDataSetChanged.
 */
class ChooseCouponAdapter(context: Context, override val data: List<GetCouponsListReturnInfo>) :
        ItemAdapter<GetCouponsListReturnInfo>(context, R.layout.item_choose_coupon) {

    override fun bind(view: View, item: GetCouponsListReturnInfo) {
        view.findViewById<TextView>(R.id.coupon_money).text = "￥" + item.money.fen2yuan()
        view.findViewById<TextView>(R.id.coupon_condition).text =
                if (item.beyondPrice > 0) "满" + item.beyondPrice.fen2yuan() + "元可用" else "无门槛"
        view.findViewById<TextView>(R.id.coupon_time).text = "有效期至：" + CommonUtil.get_YMD_DateTimeString(item.endTime)
        // Both images are set, because a reused row would otherwise still show the previous item's
        // check.
        view.findViewById<ImageView>(R.id.coupon_check)
                .setImageResource(if (item.isCheck) R.drawable.xz_icon else R.drawable.bxz_icon)
    }
}
