/*
 * Base for screens that drive the VPN through a bound VpnStateService. onCreate builds and shows
 * the binding, runs initView and initData, then binds. Once bound, the activity listens to state
 * changes, refreshes the server info and ticks ConnectedTime each second while CONNECTED.
 * getVpnInfo resolves the stored server name against ServerStore and asks the service to connect.
 * It sets needChangeStatus, so later state changes reach vpnStateChange with showResult true.
 * Subclasses supply the binding and the data step and override the hooks.
 */
package org.strongswan.android

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import ea.ConnectedTime
import ha.Prefs
import la.ServerStore
import org.strongswan.android.logic.VpnStateService

/** A screen bound to VpnStateService: it picks the server, connects, and reports state changes. */
abstract class BaseVpnActivity<VB : ViewBinding> : AppCompatActivity() {
    lateinit var mBinding: VB
    var mStateService: VpnStateService? = null
    var isConnecting = false
    /**
     * Stays false until getVpnInfo starts a connect, so state changes before then don't ask for a
     * result screen.
     */
    var needChangeStatus = false
    val vpnModel: VpnModel by viewModels()

    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            // Null is read as 0, so the first tick sets 1.
            ConnectedTime.seconds.value = (ConnectedTime.seconds.value ?: 0L) + 1
            handler.postDelayed(this, 1000)
        }
    }
    private val stateListener = VpnStateService.VpnStateListener {
        vpnStateChange(needChangeStatus)
        updateTick()
    }
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of another type leaves mStateService null and registers nothing.
            val stateService = (service as? VpnStateService.LocalBinder)?.service ?: return
            mStateService = stateService
            stateService.registerListener(stateListener)
            updateServerInfo()
            // false: the state found at bind time is shown without a result.
            vpnStateChange(false)
            updateTick()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mStateService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = getViewBinding()
        setContentView(mBinding.root)
        initView()
        initData()
        bindService(Intent(this, VpnStateService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        // Listener and tick are removed before unbinding, so no state change or tick reaches a
        // destroyed screen.
        mStateService?.unregisterListener(stateListener)
        handler.removeCallbacks(tick)
        unbindService(connection)
        super.onDestroy()
    }

    abstract fun getViewBinding(): VB

    open fun initView() {}

    abstract fun initData()

    open fun startConnect() {}

    open fun updateServerInfo() {}

    open fun vpnStateChange(showResult: Boolean) {}

    open fun serverError() {}

    fun isShowToolbar(show: Boolean) {
        if (show) supportActionBar?.show() else supportActionBar?.hide()
    }

    fun openActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    /** Picks the stored server ("" = auto = the first one) and, when isConnect, connects to it. */
    fun getVpnInfo(isConnect: Boolean) {
        val name = Prefs.instance.getString("vpnName", "")
        val servers = ServerStore.instance.servers
        // With no stored name the first server is taken; a stored name not in the list, or no list
        // at all, gives null.
        val server = if (name.isEmpty()) servers?.firstOrNull() else servers?.firstOrNull { it.name == name }
        // Runs even when not connecting, so the shown server follows the prefs.
        updateServerInfo()
        if (!isConnect) return
        if (server == null) {
            serverError()
            return
        }
        // Set before connect, so the state changes that connect triggers reach vpnStateChange with
        // showResult true.
        needChangeStatus = true
        startConnect()
        mStateService?.connect(server)
    }

    /** Ticks the connected seconds while CONNECTED; DISABLED resets them. */
    private fun updateTick() {
        // Removing first keeps at most one tick queued however often states arrive; CONNECTING or
        // DISCONNECTING stop the count but keep its value.
        handler.removeCallbacks(tick)
        when (mStateService?.state) {
            VpnStateService.State.CONNECTED -> handler.postDelayed(tick, 1000)
            VpnStateService.State.DISABLED -> ConnectedTime.seconds.value = 0L
            else -> {}
        }
    }
}
