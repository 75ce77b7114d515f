/*
 * Declares the backend's three GET endpoints and builds one Retrofit client for them, with Gson
 * turning each JSON body into the declared return type.
 */
package com.drameto.m_base.net

import com.boost.gametoolboostest.R
import com.drameto.ad_model.bean.AdConfig
import com.drameto.ad_model.bean.Position
import com.drameto.vpn.VpnApp
import org.strongswan.android.bean.VpnServerInfo
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface ApiService {
    @GET("vpn/servers")
    suspend fun getVpnServer(): List<VpnServerInfo>

    @GET("ad/config")
    suspend fun getAdConfig(): AdConfig

    /** Slot id -> the slot's positions. */
    @GET("ad/positions")
    suspend fun getAdPositions(): Map<String, List<Position>>
}

/** The backend client; its base URL is the string resource base_url. */
object ApiClient {
    /**
     * Built on first use of api, which reads VpnApp.app, so that use must come after the
     * Application's onCreate has set it, or the lateinit access throws.
     */
    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(VpnApp.app.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
