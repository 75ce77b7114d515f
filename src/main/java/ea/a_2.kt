package ea

import androidx.lifecycle.MutableLiveData

object a_2 {
    /** Seconds the VPN has been connected; BaseVpnActivity ticks it while CONNECTED. */
    val b = MutableLiveData<Long>()
}
