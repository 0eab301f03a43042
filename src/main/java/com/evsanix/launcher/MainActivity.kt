package com.evsanix.launcher

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.evsanix.common.FileServers
import com.evsanix.game.R

import java.net.InetAddress

import org.json.JSONArray

/** Shows the server browser over the server list of the file server, and the settings page. */
class MainActivity : AppCompatActivity() {
    /** The servers that the list pages show. */
    val serverList = ArrayList<SAMPServerInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.settings).setOnClickListener {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_layout, SettingsPageFragment.newInstance())
                .addToBackStack(null).commit()
        }
        loadServers()
    }

    private fun loadServers() {
        Thread {
            try {
                val list = JSONArray(UpdateService.read(FileServers.getReachableConnection() + "servers.json"))
                val favorites = preferences().getStringSet(KEY_SERVERS, setOf())!!
                val servers = (0 until list.length()).map { list.getJSONObject(it) }.map {
                    val online = it.getJSONArray("online")
                    SAMPServerInfo(
                        it.getInt("id"), it.getString("name"), it.getInt("players"), it.getInt("maxPlayers"),
                        false, SAMPServerInfo.Source.valueOf(it.getString("source")),
                        (0 until online.length()).map { i -> online.getInt(i) }, it.getBoolean("password"),
                        InetAddress.getByName(it.getString("address")), it.getInt("port")
                    ).apply { favorite = favoriteKey(this) in favorites }
                }
                runOnUiThread { showServers(servers) }
            } catch (e: Exception) {
                Log.w(TAG, "Server list not loaded", e)
                FileServers.currentServerIsUnreachable()
                runOnUiThread {
                    if (!isDestroyed) AlertDialog.Builder(this)
                        .setMessage(R.string.update_server_error)
                        .setPositiveButton(R.string.repeat) { _, _ -> loadServers() }
                        .setNegativeButton(R.string.exit) { _, _ -> finishAffinity() }
                        .setCancelable(false)
                        .show()
                }
            }
        }.start()
    }

    private fun showServers(servers: List<SAMPServerInfo>) {
        if (isDestroyed) return
        serverList.clear()
        serverList.addAll(servers)
        supportFragmentManager.beginTransaction().replace(R.id.main_layout, ServersFragment.newInstance()).commit()
    }

    /** Stores which servers are favourites; the list marks them again when it is next loaded. */
    fun saveFavoriteServers() {
        preferences().edit().putStringSet(KEY_SERVERS, serverList.filter { it.favorite }.map { favoriteKey(it) }.toSet()).apply()
    }

    private fun preferences() = getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)

    private fun favoriteKey(server: SAMPServerInfo) = "${server.source}:${server.id}"

    companion object {
        private const val TAG = "MainActivity"
        private const val PREFERENCE_FILE_KEY = "myAppPreference"
        private const val KEY_SERVERS = "servers"
    }
}
