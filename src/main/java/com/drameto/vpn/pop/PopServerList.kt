/*
 * Builds the server picker: row 0 is the auto entry and each later row a server from the list,
 * with a null list giving only auto.
 */
package com.drameto.vpn.pop

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import com.boost.gametoolboostest.R
import com.lxj.xpopup.core.BasePopupView
import ha.Prefs
import org.strongswan.android.bean.VpnServerInfo

/** Lists "auto" and the servers; a pick is stored in the prefs, then onPicked runs. */
class PopServerList(context: Context, private val list: List<VpnServerInfo>?, private val onPicked: () -> Unit) :
    BasePopupView(context) {

    override fun getImplLayoutId() = R.layout.pop_server_list

    override fun onCreate() {
        val servers = list.orEmpty()
        val names = listOf(context.getString(R.string.auto)) + servers.map { it.name }
        val listView = findViewById<ListView>(R.id.serverList)
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, names)
        listView.setOnItemClickListener { _, _, position, _ ->
            val server = servers.getOrNull(position - 1)
            Prefs.instance.put("vpnName", server?.name ?: "")
            Prefs.instance.put("vpnImage", server?.image ?: "")
            // The popup is dismissed before onPicked runs.
            dismiss()
            onPicked()
        }
    }
}
