/*
 * Stores one UserInfo as a Gson JSON string under a single key in the default SharedPreferences of
 * App.INSTANCE, which must be set before this object is first used.
 */
package com.evroro.kc.customer.util

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.evroro.kc.customer.App
import com.evroro.kc.customer.bean.UserInfo

object PreferenceUtil {
    private var USERINFO_KEY = "UserInfo"
    private val gson = Gson()

    //默认的SharedPreferences
    private val def: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.INSTANCE)

    fun setUserInfo(value: UserInfo?) {
        if (value == null) {
            def.edit().remove(USERINFO_KEY).apply()
        } else {
            def.edit().putString(USERINFO_KEY, gson.toJson(value)).apply()
        }
    }

    fun getUserInfo(): UserInfo? {
        val str = def.getString(USERINFO_KEY, null)
        // A missing key gives a null string, and Gson returns null for null input, so a cleared
        // user reads back as null.
        return gson.fromJson(str, UserInfo::class.java)
    }
}
