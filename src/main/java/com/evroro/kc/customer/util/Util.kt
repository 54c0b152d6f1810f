/*
 * Top-level and extension helpers: formatting fen amounts as yuan, a password-string wrapper, a
 * lookup of the current process name, and two functions that only post close events on RxBus.
 */
package com.evroro.kc.customer.util

import android.app.ActivityManager
import android.content.Context

import com.evroro.kc.customer.event.CloseActivityEvent
import com.evroro.kc.customer.event.ExitAppEvent

// 把long整数金额(分)转换为X,XXX.YY形式的金额(元)
fun Long?.fen2yuan(): String {
    // A null amount formats as an empty string.
    if (this == null) {
        return "";
    }

    var isNegative: Boolean = false;
    var amString = this.toString();
    if (amString.get(0).equals('-')) {
        isNegative = true;
        amString = amString.substring(1);
    }
    var result: StringBuilder = StringBuilder();
    // One or two digits get leading zeros: 5 becomes 0.05, 42 becomes 0.42, and -5 becomes -0.05.
    if (amString.length === 1) {
        result.append("0.0").append(amString);
    } else if (amString.length === 2) {
        result.append("0.").append(amString);
    } else {
        var intString = amString.substring(0, amString.length - 2);
        var pos = 1;
        // Walks the whole-yuan digits from right to left and puts a comma before every fourth,
        // seventh and later digit. For 123456, intString 1234 builds 432,1, which the reverse
        // turns into 1,234, giving 1,234.56.
        for (i in intString.length downTo 1) {
            if ((pos - 1) % 3 === 0 && pos !== 1) {
                result.append(",");
            }
            result.append(intString.substring(intString.length - pos, intString.length - pos + 1));
            pos++;
        }
        result.reverse().append(".").append(amString.substring(amString.length - 2));
    }
    if (isNegative) {
        return "-" + result.toString();
    } else {
        return result.toString();
    }
}

fun String?.encryptToPwd(): String {
    // The possibly null receiver is passed on unchanged, so null handling is left to md5UpperCase.
    return CommonUtil.md5UpperCase(this)
}

fun Context.getCurProcessName(): String? {
    var pid: Int = android.os.Process.myPid()
    var activityManager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var runningAppProcessInfo: ActivityManager.RunningAppProcessInfo? = null
    // Matches the running processes against this process's pid and returns null if none has it.
    for (appProcess: ActivityManager.RunningAppProcessInfo in activityManager.runningAppProcesses) {
        if (appProcess.pid == pid) {
            runningAppProcessInfo = appProcess
            break
        }
    }
    return runningAppProcessInfo?.processName
}

/**
 * 关闭指定Activity
 */
fun removeActivity(className: String) {
    // Only posts the event; the activity closes only if some RxBus subscriber handles
    // CloseActivityEvent.
    RxBus.send(CloseActivityEvent(className))
}

/**
 * 关闭App
 */
fun exitApp() {
    // Likewise only posts ExitAppEvent for a subscriber to act on.
    RxBus.send(ExitAppEvent())
}
