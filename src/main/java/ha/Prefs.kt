/*
 * Reads and writes strings in the private "vpn" preferences file, fetched anew on each access.
 */
package ha

import android.content.Context
import com.drameto.vpn.VpnApp

/** The app's string preferences. */
class Prefs {
    private val prefs get() = VpnApp.app.getSharedPreferences("vpn", Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String = prefs.getString(key, default) ?: default

    /**
     * apply writes to disk in the background.
     */
    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    companion object {
        val instance = Prefs()
    }
}
