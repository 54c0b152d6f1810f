// Stand-in for FlycoTabLayout's OnTabSelectListener (com.flyco.tablayout.listener): not served in
// the registry.
package com.flyco.tablayout.listener

interface OnTabSelectListener {
    fun onTabSelect(position: Int)

    fun onTabReselect(position: Int)
}
