// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): not served in the registry.
// request() emits whether all the permissions are granted, first asking the user for those that
// aren't through a headless fragment that receives the answer.
@file:Suppress("DEPRECATION")

package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * request() checks each distinct permission on subscription and emits true if all are held;
 * otherwise a retained headless fragment asks for the missing ones under a new request code and
 * emits whether every result was granted.
 */
class RxPermissions(private val activity: Activity) {
    private val fragment: RxPermissionsFragment by lazy {
        val manager = activity.fragmentManager
        manager.findFragmentByTag(TAG) as RxPermissionsFragment? ?: RxPermissionsFragment().also {
            manager.beginTransaction().add(it, TAG).commitAllowingStateLoss()
            manager.executePendingTransactions()
        }
    }

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        val missing = permissions.distinct().filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) Observable.just(true) else fragment.ask(missing.toTypedArray())
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

class RxPermissionsFragment : Fragment() {
    private val answers = HashMap<Int, PublishSubject<Boolean>>()
    private var nextCode = 1

    init {
        retainInstance = true
    }

    internal fun ask(permissions: Array<String>): Observable<Boolean> {
        val code = nextCode++
        val answer = PublishSubject.create<Boolean>()
        answers[code] = answer
        requestPermissions(permissions, code)
        return answer
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        answers.remove(requestCode)?.run {
            onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            onComplete()
        }
    }
}
