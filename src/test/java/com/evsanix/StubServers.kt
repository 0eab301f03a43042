package com.evsanix

import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evsanix.game.R
import com.evsanix.launcher.MainActivity

import com.evsanix.launcher.UpdateService

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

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
        System.setProperty("evsanix.fileservers", url + "mobile_client/," + url + "mobile_client/")
        System.setProperty("arizona.cdn", url)
    }
}

/**
 * The phone's part: external storage, the launcher's permissions granted, and UpdateService bound
 * as the system binds a manifest service.
 */
fun preparePhone() {
    StubServers.start()
    ShadowEnvironment.addExternalDir("sdcard")
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    val service = Robolectric.setupService(UpdateService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UpdateService::class.java), service.onBind(Intent()))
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

/** The rows that tab [tab] of the server browser shows, as "name players/max". */
fun serverRows(activity: MainActivity, tab: Int): List<String> {
    val list = activity.supportFragmentManager.findFragmentByTag("f$tab")!!.view as RecyclerView
    return (0 until list.adapter!!.itemCount).map {
        val row = row(list, it)
        row.findViewById<TextView>(R.id.server).text.toString() + " " + row.findViewById<TextView>(R.id.server_player_count).text
    }
}

/** Row [position] of [list], created and bound through its adapter as the RecyclerView would. */
fun row(list: RecyclerView, position: Int): View {
    val adapter = list.adapter!! as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.itemView
}
