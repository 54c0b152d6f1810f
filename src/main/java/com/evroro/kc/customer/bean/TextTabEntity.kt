package com.evroro.kc.customer.bean

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * A tab with a title only; the icon ids are 0, meaning no icon.
 */
class TextTabEntity(private val title: String) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
