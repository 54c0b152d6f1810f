package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A list of data shown with one row layout; each adapter fills a row in bind.
 */
abstract class ItemAdapter<T : Any>(val context: Context, private val layout: Int) : BaseAdapter() {

    abstract val data: List<T>

    abstract fun bind(view: View, item: T)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        bind(view, data[position])
        return view
    }

    override fun getItem(position: Int): Any = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = data.size
}
