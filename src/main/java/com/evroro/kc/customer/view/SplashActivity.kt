/*
 * Shows a splash screen, starts the location service once location permission is available, and
 * after a one-second delay opens either the main screen or the login screen. All permission and
 * timer subscriptions go into one CompositeDisposable, which is disposed in onDestroy.
 */
package com.evroro.kc.customer.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.evroro.kc.customer.R
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.LocationAndNetworkService
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.getCurProcessName
import com.evroro.kc.customer.view.main.MainActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startService
import org.jetbrains.anko.toast

class SplashActivity : BaseActivity() {

    /**
     * Read once when the activity is constructed. A null value means no saved user.
     */
    private val userInfo = PreferenceUtil.getUserInfo()
    /**
     * Collects the permission subscription and whichever timer subscription is created, so they
     * can all be cancelled together.
     */
    private var dises = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //获取位置信息
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //授权
            RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe { if (!it) toast("您没有授权该权限，可能会影响您的使用！") else startService<LocationAndNetworkService>() }
                    .addTo(dises)
        } else {
            startService<LocationAndNetworkService>()
        }

        // Any missing piece sends the user to login. For example, a saved user with a blank token
        // is routed to LoginActivity.
        if (userInfo == null || userInfo.userId.isNullOrBlank() || userInfo.token.isNullOrBlank()) {
            //登录或注册
            dises += Observable.timer(1, TimeUnit.SECONDS).compose(ThreadCompose()).subscribe {
                startActivity<LoginActivity>()
                // Finishing removes the splash from the back stack, so pressing back does not
                // return to it.
                finish()
            }
        } else {
            // Only a process whose name equals the package name goes to the main screen. Any other
            // process goes to login, even with valid credentials.
            if (applicationInfo.packageName == applicationContext.getCurProcessName()) {
                //跳到主界面
                dises += Observable.timer(1, TimeUnit.SECONDS).compose(ThreadCompose()).subscribe {
                    startActivity<MainActivity>()
                    finish()
                }
            } else {
                //登录或注册
                dises += Observable.timer(1, TimeUnit.SECONDS).compose(ThreadCompose()).subscribe {
                    startActivity<LoginActivity>()
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a timer that has not fired yet, so no navigation happens after
        // destruction.
        dises.dispose()
    }
}
