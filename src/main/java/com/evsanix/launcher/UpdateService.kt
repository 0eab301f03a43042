package com.evsanix.launcher

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.util.Log

import com.evsanix.common.FileServers

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers the launcher's checks against the file server: 3 launcher update, 0 game data update,
 * 5 game status, 8 full file check. Each reply has the request's code and goes to msg.replyTo.
 */
class UpdateService : Service() {
    enum class Errno { Ok, UpdateServerUnreachable }

    enum class GameStatus { Undefined, UpdateRequired, UnsupportedVersion, Ready }

    data class GameFile(val path: String, val size: Long, val md5: String)

    private val executor = Executors.newSingleThreadExecutor()
    private val messenger = Messenger(Handler(Looper.getMainLooper()) { request ->
        val what = request.what
        val replyTo = request.replyTo
        executor.execute { replyTo.send(Message.obtain(null, what).apply { data = check(what) }) }
        true
    })

    override fun onBind(intent: Intent): IBinder = messenger.binder

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }

    private fun check(what: Int): Bundle {
        val data = Bundle()
        try {
            val server = FileServers.getReachableConnection()
            when (what) {
                3 -> data.putBoolean("needUpdateMsg", launcherInfo(server).getInt("version") > installedVersion())
                0 -> {
                    data.putBoolean("isGameDataUpdateExists", outdatedFiles(fileList(server)).isNotEmpty())
                    data.putBoolean("status", true)
                }
                5 -> data.putString("status", when {
                    installedVersion() < launcherInfo(server).getInt("minVersion") -> GameStatus.UnsupportedVersion
                    outdatedFiles(fileList(server)).isNotEmpty() -> GameStatus.UpdateRequired
                    else -> GameStatus.Ready
                }.name)
                8 -> data.putBoolean("status", outdatedFiles(fileList(server)).isEmpty())
            }
            data.putSerializable("errno", Errno.Ok)
        } catch (e: Exception) {
            Log.w(TAG, "File server check $what failed", e)
            FileServers.currentServerIsUnreachable()
            data.putSerializable("errno", Errno.UpdateServerUnreachable)
            if (what == 5) data.putString("status", GameStatus.Undefined.name)
            if (what == 8) data.putBoolean("status", false)
        }
        return data
    }

    @Suppress("DEPRECATION")
    private fun installedVersion() = packageManager.getPackageInfo(packageName, 0).versionCode

    companion object {
        private const val TAG = "UpdateService"

        /** Where the game reads its files. */
        val gameDir: File
            get() = File(Environment.getExternalStorageDirectory(), "Android/data/com.evsanix.game/files/")

        /** The launcher's current version, the oldest version still supported and its package. */
        fun launcherInfo(server: String) = JSONObject(read(server + "launcher.json"))

        fun fileList(server: String): List<GameFile> {
            val list = JSONArray(read(server + "files.json"))
            return (0 until list.length()).map { list.getJSONObject(it) }
                .map { GameFile(it.getString("path"), it.getLong("size"), it.getString("md5")) }
        }

        /** The listed files that are missing or differ from the list's size or MD5. */
        fun outdatedFiles(files: List<GameFile>) = files.filter {
            val file = File(gameDir, it.path)
            !file.isFile || file.length() != it.size || md5(file) != it.md5.lowercase()
        }

        private fun md5(file: File) = MessageDigest.getInstance("MD5").digest(file.readBytes())
            .joinToString("") { "%02x".format(it) }

        fun read(url: String) = open(url).inputStream.use { String(it.readBytes(), Charsets.UTF_8) }

        /** Opens a GET on the file server; any answer but 200 is an IOException. */
        fun open(url: String): HttpURLConnection {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect()
                throw IOException("$url answered ${connection.responseCode}")
            }
            return connection
        }
    }
}
