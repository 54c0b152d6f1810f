// Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout.listener): not served in the
// registry. These tab layouts show the title only.
package com.flyco.tablayout.listener

interface CustomTabEntity {
    fun getTabTitle(): String

    fun getTabSelectedIcon(): Int

    fun getTabUnselectedIcon(): Int
}
