package org.strongswan.android.bean

/** One server of the backend's list: its name, the URL of its flag image and the host to reach. */
data class VpnServerInfo(val name: String = "", val image: String = "", val host: String = "")
