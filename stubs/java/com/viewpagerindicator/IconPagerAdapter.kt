// Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator): the library is served
// only as an apklib, which Maven can't build.
package com.viewpagerindicator

interface IconPagerAdapter {
    fun getIconResId(index: Int): Int

    fun getCount(): Int
}
