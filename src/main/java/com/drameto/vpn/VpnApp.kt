/*
 * Keeps the running Application in app so that Prefs and ApiClient can reach it.
 */
package com.drameto.vpn

import android.app.Application

class VpnApp : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        lateinit var app: VpnApp
    }
}
