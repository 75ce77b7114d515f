// Stand-in for strongSwan's VpnStateService: the IPsec tunnel is a device and is not rebuilt.
// It keeps the state machine the app reads: connect() resolves the server's host off the main
// thread and reports CONNECTED, or an error state when the host does not resolve.
package org.strongswan.android.logic

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.net.InetAddress
import org.strongswan.android.bean.VpnServerInfo

class VpnStateService : Service() {
    enum class State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    /**
     * Only lookup failure is modelled; strongSwan also reports auth, unreachable and generic
     * errors.
     */
    enum class ErrorState { NO_ERROR, LOOKUP_FAILED }

    fun interface VpnStateListener {
        fun stateChanged()
    }

    inner class LocalBinder : Binder() {
        val service: VpnStateService get() = this@VpnStateService
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<VpnStateListener>()
    var state = State.DISABLED
        private set
    var errorState = ErrorState.NO_ERROR
        private set

    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    fun registerListener(listener: VpnStateListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: VpnStateListener) {
        listeners.remove(listener)
    }

    fun connect(server: VpnServerInfo) {
        setState(State.CONNECTING, ErrorState.NO_ERROR)
        Thread {
            val resolved = runCatching { InetAddress.getByName(server.host) }.isSuccess
            handler.post {
                if (state != State.CONNECTING) return@post
                if (resolved) setState(State.CONNECTED, ErrorState.NO_ERROR)
                else setState(State.DISABLED, ErrorState.LOOKUP_FAILED)
            }
        }.start()
    }

    fun disconnect() {
        setState(State.DISCONNECTING, ErrorState.NO_ERROR)
        handler.post { setState(State.DISABLED, ErrorState.NO_ERROR) }
    }

    private fun setState(newState: State, newError: ErrorState) {
        state = newState
        errorState = newError
        listeners.toList().forEach { it.stateChanged() }
    }
}
