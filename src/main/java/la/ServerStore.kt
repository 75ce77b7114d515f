package la

import org.strongswan.android.bean.VpnServerInfo

/** Holds the server list fetched from the backend. */
class ServerStore {
    /**
     * Null until the fetch succeeds. Until then, getVpnInfo reports serverError on connect.
     */
    var servers: List<VpnServerInfo>? = null

    companion object {
        val instance = ServerStore()
    }
}
