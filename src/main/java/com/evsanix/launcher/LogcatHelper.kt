package com.evsanix.launcher

import android.content.Context
import android.os.Process
import android.util.Log

import java.io.File

/**
 * Writes the app's log to getExternalFilesDir(null)/logcat/samp.log, the file that the settings
 * page shares.
 */
class LogcatHelper private constructor(context: Context) {
    private val logFile = File(context.getExternalFilesDir(null), "logcat/samp.log")

    fun start() {
        logFile.parentFile?.mkdirs()
        try {
            Runtime.getRuntime().exec(arrayOf("logcat", "--pid=${Process.myPid()}", "-f", logFile.path))
        } catch (e: Exception) {
            Log.w(TAG, "logcat can't run, no log file is written", e)
        }
    }

    companion object {
        private const val TAG = "LogcatHelper"
        private var instance: LogcatHelper? = null

        fun getInstance(context: Context): LogcatHelper? {
            if (instance == null) instance = LogcatHelper(context)
            return instance
        }
    }
}
