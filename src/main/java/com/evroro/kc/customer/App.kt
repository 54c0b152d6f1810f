package com.evroro.kc.customer

import android.app.Application
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

class App : Application() {

    companion object {
        /**
         * Set in onCreate, before any activity or service starts; PreferenceUtil and Result read
         * it.
         */
        lateinit var INSTANCE: App
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // Logger 2 prints nothing until an adapter is added.
        Logger.addLogAdapter(AndroidLogAdapter())
    }
}
