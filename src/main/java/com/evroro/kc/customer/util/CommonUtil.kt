/*
 * Small helpers shared by the screens: hashing, hiding the keyboard, input checks, time formatting
 * and window dimming. The object has no fields, so no call depends on an earlier one.
 */
package com.evroro.kc.customer.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 upper-case hex digits; null is taken as "".
     */
    fun md5UpperCase(str: String?): String {
        val bytes = MessageDigest.getInstance("MD5").digest((str ?: "").toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in bytes) {
            // The and 0xff keeps the byte unsigned: -1 becomes 255 and prints FF, not FFFFFFFF.
            sb.append(String.format("%02X", b.toInt() and 0xff))
        }
        return sb.toString()
    }

    /**
     * 关闭软键盘
     */
    fun closeSoftKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 密码: 6到16位字母或数字
     */
    fun isPwdValidate(pwd: String): Boolean {
        // matches needs the whole string to fit: abc123 passes, while abc12 and abc_123 fail.
        return Regex("^[A-Za-z0-9]{6,16}$").matches(pwd)
    }

    /**
     * 大陆手机号: 11位, 1开头, 第二位3到9
     */
    fun isChinaPhoneLegal(phone: String): Boolean {
        // 13812345678 passes; 12812345678 fails on its second digit.
        return Regex("^1[3-9]\\d{9}$").matches(phone)
    }

    /**
     * 毫秒时间 -> 月-日 时:分, e.g. 03-08 14:05
     */
    fun get_MD_DateTimeStringA(time: Long): String {
        // A new SimpleDateFormat on each call, because one shared instance gives wrong results
        // when several threads use it at once.
        return SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(time))
    }

    /**
     * 毫秒时长 -> 时:分, e.g. 5400000 -> 01:30
     */
    fun get_HM_DateTimeString(time: Long): String {
        // Whole minutes only, and the hours do not wrap: 5459999 gives 01:30, and 90000000 gives
        // 25:00.
        val minutes = time / 60000
        return String.format("%02d:%02d", minutes / 60, minutes % 60)
    }

    /**
     * 毫秒时间 -> 年-月-日 时:分, e.g. 2024-03-08 14:05
     */
    fun get_YMD_DateTimeString(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
    }

    /**
     * 设置窗口背景透明度: 1f is opaque, smaller values dim the screen behind a popup.
     */
    fun setBackAlpha(activity: Activity, alpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = alpha
        if (alpha < 1f) {
            // Dimming is added only below 1f and cleared at 1f or above, so calling with 1f after
            // a popup restores the window.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // The change takes effect only once the attributes are set back on the window.
        activity.window.attributes = lp
    }
}
