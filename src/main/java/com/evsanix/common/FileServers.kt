/*
 * Picks a file server URL from a list that a system property can replace, by probing each host and
 * returning the first that answers, or the first entry when none does. getReachableConnection
 * strips each URL to its host and runs three probes in turn: InetAddress.isReachable, an external
 * ping, then an nc connect to port 80. serversIndex and currentServer are shared mutable state,
 * and currentServerIsUnreachable rotates them to the next entry. The probes block the calling
 * thread while they wait.
 */
package com.evsanix.common

import android.util.Log
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException

object FileServers {
    private val TAG = FileServers::class.java.canonicalName
    // The system property evsanix.fileservers, a comma-separated list of URLs, replaces the list.
    val servers = System.getProperty("evsanix.fileservers")?.split(",")?.toTypedArray() ?: arrayOf("https://files-host.example/mobile_client/",
        "https://files-host.example/mobile_client/")
    /**
     * Index into servers of the entry in use; both public methods keep it between 0 and
     * servers.size - 1.
     */
    private var serversIndex = 0
    /**
     * split always yields at least one element, so servers[0] exists even when the property is
     * empty.
     */
    private var currentServer = servers[serversIndex]

    fun getReachableConnection(): String {
        // Tries every server with each check method in turn: isReachable, ping, nc
        for (i in 1 .. 3) {
            for (server in servers) {
                val matcher = "\\w+://(\\X+?)(?::\\d+)?/".toRegex().find(server, 0)
                val uri = matcher?.groupValues?.get(1) ?: ""
                Log.d(TAG, "Checking server $uri")
                val result: Boolean = when (i) {
                    1 -> checkWithIsReachable(uri)
                    2 -> checkWithUnixSystemPing(uri)
                    3 -> checkWithLinuxNC(uri)
                    else -> false
                }
                if (result) {
                    Log.w(TAG, "Found reachable server $server")
                    // indexOf returns the first equal entry, so with the two identical default
                    // URLs this is always 0.
                    serversIndex = servers.indexOf(server)
                    return server
                }
                Log.w(TAG, "Server $server is unreachable")
            }
        }

        // Reset so that serversIndex points at the first entry that is returned.
        serversIndex = 0
        Log.w(TAG, "No reachable server found, but trying to use: ${servers.first()}")
        return servers.first()
    }

    fun currentServerIsUnreachable() {
        // Rotates through the list: with two servers, index 1 becomes 2, which wraps back to 0.
        serversIndex++

        if (serversIndex >= servers.size) {
            serversIndex = 0
        }

        currentServer = servers[serversIndex]
    }

    private fun checkWithIsReachable(uri: String): Boolean {
        try {
            // Waits at most 5000 ms; an unknown host or a network error counts as unreachable.
            val isReachable = InetAddress.getByName(uri).isReachable(5000)
            if (isReachable) {
                Log.i(TAG, "Server $uri is reachable")
                return true
            }
        } catch (e: UnknownHostException) {
            Log.e(TAG, "Unknown host $uri")
        } catch (e: IOException) {
            Log.e(TAG, "isReachable of $uri failed: $e")
        }
        Log.w(TAG, "isReachable check of $uri failed")
        return false
    }

    private fun checkWithUnixSystemPing(uri: String): Boolean {
        try {
            val p = Runtime.getRuntime().exec("ping -c 1 $uri")
            Log.i(TAG, "Ping $uri")
            // waitFor blocks until ping exits with no timeout; exit status 0 means a reply came
            // back, and a failure to start or wait is caught below and counts as unreachable.
            val stat = p.waitFor()
            p.destroy()
            Log.i(TAG, "Ping $uri is $stat")
            return stat == 0
        } catch (e: Exception) {
            Log.i(TAG, "Ping is $e")
        }
        Log.w(TAG, "Ping check of $uri failed")
        return false
    }

    private fun checkWithLinuxNC(uri: String): Boolean {
        try {
            // Probes TCP port 80 without sending data (-z), so nc exits once connected; exit
            // status 0 counts as reachable.
            val p = Runtime.getRuntime().exec("nc -z -v $uri 80")
            Log.i(TAG, "nc $uri")
            // waitFor has no timeout, so this blocks for as long as nc runs.
            val stat = p.waitFor()
            p.destroy()
            Log.i(TAG, "nc $uri is $stat")
            return stat == 0
        } catch (e: Exception) {
            Log.w(TAG, "nc check of $uri failed")
            Log.i(TAG, "nc is $e")
        }
        return false
    }
}
