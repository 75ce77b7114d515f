/*
 * Fetches the backend's server list through ApiClient inside a coroutine.
 */
package org.strongswan.android

import androidx.lifecycle.ViewModel
import com.drameto.m_base.net.ApiClient
import org.strongswan.android.bean.VpnServerInfo

class VpnModel : ViewModel() {
    suspend fun getVpnServer(): List<VpnServerInfo> = ApiClient.api.getVpnServer()
}
