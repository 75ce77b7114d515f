package com.drameto.vpn

import com.drameto.ad_model.bean.AdConfig
import com.drameto.ad_model.bean.Position
import la.ServerStore
import org.strongswan.android.bean.VpnServerInfo

object c_2 {
    val v: (List<VpnServerInfo>) -> Unit = { ServerStore.instance.servers = it }
}

object d_2 {
    val v: (AdConfig) -> Unit = { ca.AdManager.instance.config = it }
}

object e_2 {
    val v: (Map<String, List<Position>>) -> Unit = { ca.AdManager.instance.setPositions(it) }
}
