package com.evsanix

import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress

import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * Serves stubs/www, the file server's and the CDN's stand-in, on this machine, and points the
 * launcher (evsanix.fileservers) and the in-game UI (arizona.cdn) at it.
 */
object StubServers {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val file = File("stubs/www" + exchange.requestURI.path)
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { it.write(file.readBytes()) }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}/"

    fun start() {
        System.setProperty("evsanix.fileservers", url + "mobile_client/")
        System.setProperty("arizona.cdn", url)
    }
}

/** Runs the main looper until [done] holds, as the phone would while network threads answer. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
