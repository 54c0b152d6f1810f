/*
 * Binds a list of user orders to ListView rows, one row per GetUserOrderListReturnInfo in data.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, then fills in time,
 * order number, addresses, car name and price. The constructor's type chooses how the cancel
 * button looks and acts. Every click goes back through cancelOnClick with that row's order.
 */
package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import com.flyco.roundview.RoundTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetUserOrderListReturnInfo
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.aboutRecord_ING
import com.evroro.kc.customer.util.aboutRecord_PDZ
import com.evroro.kc.customer.util.fen2yuan

/**
 * getCount and getView read data directly, so after data changes the caller must call
 * notifyDataSetChanged before the list shows it.
 */
class RecordListAdapter(
    val context: Context,
    var data: MutableList<GetUserOrderListReturnInfo>,
    val type: Int,
    private var cancelOnClick: (GetUserOrderListReturnInfo) -> Unit
) : BaseAdapter() {

    /**
     * This is set once in the init block, from the given context.
     */
    private val inflater: LayoutInflater

    /*
    关于创建ivewHolder:
    为了ListView的高效性，Android系统会回收滑出屏幕的项的View，并重新加载给其他的项。而findViewById是很消耗资源的，
    通常我们会调用findViewById并按照给定的ID找到指定的View并进行过滤，当ListView快速滚动时，findViewById会成为性能瓶颈，
    这时候就需要使用ViewHolder进行优化了。
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder is made once.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_record_list, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            // A recycled row always carries a ViewHolder in its tag, put there by the branch
            // above.
            viewHolder = convertView.tag as ViewHolder
        }
        val info = data[position]
        viewHolder.time.text = CommonUtil.get_MD_DateTimeStringA(info.createTime)
        viewHolder.orderNumber.text = context.resources.getString(R.string.a100_ddbh) + info.orderNo
        viewHolder.start_address.text = info.startPlace
        viewHolder.end_address.text = info.endPlace
        viewHolder.carType.text = info.mainCarName
        viewHolder.money.text = "￥" + info.totalPrice.fen2yuan()
        // A recycled row keeps the visibility of the order it showed before, so both cases must
        // set it.
        if (info.waypointPlace != null) {
            viewHolder.centerLayout.visibility = View.VISIBLE
            viewHolder.center_address.text = info.waypointPlace
        } else {
            viewHolder.centerLayout.visibility = View.GONE
        }
        // type is fixed for the adapter's life, so every row takes the same branch. A recycled row
        // therefore never brings the other branch's text or listener with it.
        if (type == aboutRecord_PDZ) {
            viewHolder.cancel_button.visibility = View.VISIBLE
            viewHolder.cancel_button.setOnClickListener { cancelOnClick(info) }
        } else if (type == aboutRecord_ING) {
            // Only this branch sets no click listener.
            viewHolder.cancel_button.visibility = View.INVISIBLE
        } else {
            viewHolder.cancel_button.visibility = View.VISIBLE
            // Only this branch changes the button text; the other branches keep the text from the
            // layout.
            viewHolder.cancel_button.text = context.resources.getString(R.string.zcxd)
            viewHolder.cancel_button.setOnClickListener { cancelOnClick(info) }
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it does not stay with an order when data is reordered.
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    // 静态容器类
    private class ViewHolder(view: View) {
        var time: TextView
        var orderNumber: TextView
        var start_address: TextView
        var end_address: TextView
        var centerLayout: View
        var center_address: TextView
        var carType: TextView
        var money: TextView
        var cancel_button: RoundTextView

        init {
            time = view.findViewById(R.id.time) as TextView
            orderNumber = view.findViewById(R.id.orderNumber) as TextView
            start_address = view.findViewById(R.id.start_address) as TextView
            end_address = view.findViewById(R.id.end_address) as TextView
            // Only visibility is used, so the field is declared as a plain View.
            centerLayout = view.findViewById(R.id.centerLayout) as RelativeLayout
            center_address = view.findViewById(R.id.cStart_address) as TextView
            carType = view.findViewById(R.id.carType) as TextView
            money = view.findViewById(R.id.money) as TextView
            cancel_button = view.findViewById(R.id.cancel_button) as RoundTextView
        }
    }

    // 构造函数
    init {
        // LayoutInflate是用来找res/layout/下的xml布局文件，并且实例化。
        inflater = LayoutInflater.from(context)
    }
}
