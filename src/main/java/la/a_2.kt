package la

import org.strongswan.android.bean.VpnServerInfo

/** Holds the server list fetched from the backend. */
class a_2 {
    var servers: List<VpnServerInfo>? = null

    fun d(): List<VpnServerInfo>? = servers

    companion object {
        val b = a_2()
    }
}
