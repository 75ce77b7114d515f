package ea

import androidx.lifecycle.MutableLiveData

/**
 * Null until the first tick or reset. The tick reads null as 0.
 */
object ConnectedTime {
    /** Seconds the VPN has been connected; BaseVpnActivity ticks it while CONNECTED. */
    val seconds = MutableLiveData<Long>()
}
