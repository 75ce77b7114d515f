package ha

import android.content.Context
import com.drameto.vpn.VpnApp

/** The app's string preferences. */
class d_2 {
    private val prefs get() = VpnApp.app.getSharedPreferences("vpn", Context.MODE_PRIVATE)

    fun c(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    companion object b_2 {
        val a = d_2()
    }
}
