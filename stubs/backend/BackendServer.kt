// Stand-in for the app's backend (not to be had): serves the server list, the ad config and the
// ad positions from the JSON files beside this file, over HTTP on loopback.
package backend

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object BackendServer {
    private val routes = mapOf(
        "/vpn/servers" to "servers.json",
        "/ad/config" to "config.json",
        "/ad/positions" to "positions.json"
    )
    private var server: HttpServer? = null

    /** Starts serving on the port, unless it already runs; the files are read from dataDir. */
    fun start(port: Int, dataDir: File = File("stubs/backend")) {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            routes.forEach { (path, file) ->
                createContext(path) { exchange ->
                    val body = File(dataDir, file).readBytes()
                    exchange.responseHeaders.add("Content-Type", "application/json")
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
