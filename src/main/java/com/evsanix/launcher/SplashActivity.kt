/*
 * Splash screen that holds the launcher until its runtime permissions are granted, then binds to
 * UpdateService and talks to it through Messenger messages. The flow runs permissions → startApp →
 * onServiceConnected → check → message 3 (launcher update) → reply 3 → message 0 (game data
 * update) → reply 0, and ends by opening UpdateActivity or MainActivity. Every request carries
 * mMessenger as replyTo, so each reply arrives in IncomingHandler on the main thread. mService is
 * set only while the service is connected, and bound tells onDestroy whether to unbind. Each
 * failure shows a dialog that cannot be cancelled and that either repeats the step or closes the
 * task.
 */
package com.evsanix.launcher

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.evsanix.game.R

class SplashActivity : AppCompatActivity() {
    /**
     * Null until onServiceConnected runs and again after a disconnect. checkLauncherUpdate and
     * checkGameUpdate dereference it with !!, so they must only run once the connection exists.
     */
    private var mService: Messenger? = null
    /**
     * Holds the return value of bindService. onDestroy unbinds only when this is true.
     */
    private var bound = false
    /**
     * Handler() is built while the activity is constructed on the main thread, so replies sent to
     * this messenger are handled on that thread.
     */
    private val mMessenger = Messenger(IncomingHandler())
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView

    /**
     * Both entries must be granted before binding starts. The same array is used to check the
     * permissions and to request them.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.activity_splash)
        progressBar = findViewById(R.id.progressBar)
        progressText = findViewById(R.id.update_state)

        // The safe call skips start when getInstance returns null.
        val logcatHelper = LogcatHelper.getInstance(applicationContext)
        logcatHelper?.start()

        Toast.makeText(this, "Version v7.3.0 release", Toast.LENGTH_LONG).show()
        // This only logs a warning. Startup continues either way.
        if(obbDir.exists() == false || filesDir.exists() == false) {
            Log.w(TAG, "I love 11 android")
        }

        Log.i(TAG, "obb " + obbDir.absolutePath + " files " + filesDir.absolutePath + " env " + Environment.getExternalStorageDirectory())

        // If the permissions are already granted, binding starts at once. Otherwise binding waits
        // for onRequestPermissionsResult.
        if (isAllPermissionsGranted()) {
            startApp()
        } else {
            requestPermissions()
        }
    }

    override fun onStart() {
        super.onStart()
        // A new queue is built on every onStart, so the GET is sent each time the activity becomes
        // visible. The queue stops once its request is answered, which ends its threads.
        val queue = Volley.newRequestQueue(this)
        // The response body is only logged. Nothing in the update flow depends on this request.
        val request = StringRequest(Request.Method.GET, LOG_URL,
                Response.Listener<String> { response ->
                    Log.d(TAG, "onStart: log request OK, " + response)
                    queue.stop()
                },
                Response.ErrorListener { error -> Log.w(TAG, "onStart: log request error: " + error); queue.stop() })
        queue.add(request);
    }

    private fun startApp() {
        // BIND_AUTO_CREATE creates the service if it is not running. The flow continues only
        // through onServiceConnected, so nothing further happens if bindService returns false.
        bound = bindService(Intent(this@SplashActivity, UpdateService::class.java), mConnection, BIND_AUTO_CREATE)
    }

    /**
     * Returns false at the first denied permission. With an empty array it would return true.
     */
    private fun isAllPermissionsGranted(): Boolean {
        for (permission in permissions) {
            val permissionState = ContextCompat.checkSelfPermission(this, permission);
            if (permissionState == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true
    }

    private fun requestPermissions() {
       // onRequestPermissionsResult does not read the request code, so this 1 only labels the
       // request.
       ActivityCompat.requestPermissions(this, permissions, 1);
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // One denied result is enough to block startup. If grantResults is empty, the loop does
        // not run and startApp is still called.
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                val dialog = AlertDialog.Builder(this)
                    .setMessage(R.string.permissions_not_granted)
                    .setPositiveButton(R.string.ok) { di, _ -> finishAffinity() }
                    .create()

                // With cancel disabled, neither the back button nor a tap outside the dialog can
                // close it. The user must press a button, and the same pattern is used for every
                // dialog below.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()

                return
            }
        }

        startApp()
    }

    override fun onDestroy() {
        // The binding stays until it is released, even before the service connects or after it
        // disconnects.
        if (bound) unbindService(mConnection)

        super.onDestroy()
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Wrapping the binder gives the Messenger used for requests. check starts the update
            // flow only once the service is reachable.
            mService = Messenger(service)
            check()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Clearing mService means a later request would throw at its !! until the service
            // connects again.
            mService = null
        }
    }

    private fun check() {
        // Every call to setProgressVisible in this class passes true, so the indicator is never
        // hidden here.
        setProgressVisible(true)

        // When offline, the repeat button calls check again. Retries have no limit, and each one
        // tests connectivity afresh.
        if(isOnline()) checkLauncherUpdate()
        else {
            val dialog = AlertDialog.Builder(this)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.repeat) { _, _ -> check() }
                .create()

            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    // Message 3 asks the update service to check for a launcher update
    internal fun checkLauncherUpdate() {
        val msg = Message.obtain(null, 3)
        // replyTo is what lets the service answer. Branch 3 of IncomingHandler processes that
        // answer.
        msg.replyTo = mMessenger
        // Throws if the service has disconnected, because mService is then null.
        mService!!.send(msg)
    }

    // Message 0 asks the update service to check for a game data update
    internal fun checkGameUpdate() {
        setProgressVisible(true)

        val msg = Message.obtain(null, 0)
        msg.replyTo = mMessenger
        // The reply is handled by branch 0 of IncomingHandler, which ends the splash flow.
        mService!!.send(msg)
    }

    private fun isOnline(): Boolean {
        val connMgr = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        // A network that is still connecting counts as online. A null activeNetworkInfo means no
        // active network, so the result is false.
        return if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            true
        } else false
    }

    @SuppressLint("HandlerLeak")
    internal inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Replies that arrive after the activity has begun finishing are dropped, so no dialog
            // is built on a closing window. isDestroyed exists only from API 17, so older devices
            // test isFinishing alone.
            if(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) isFinishing || isDestroyed else isFinishing) return

            when (msg.what) {
                3 -> {
                    val errno = msg.data.getSerializable("errno") as UpdateService.Errno
                    when (errno) {
                        // Unreachable server: the repeat button resends message 3 and shows the
                        // progress views again.
                        UpdateService.Errno.UpdateServerUnreachable -> {
                            val dialog = AlertDialog.Builder(this@SplashActivity)
                                .setMessage(R.string.update_server_error)
                                .setPositiveButton(R.string.repeat)  { _, _ ->
                                    run {
                                        checkLauncherUpdate()
                                        setProgressVisible(true)
                                    }
                                }
                                .setNegativeButton(R.string.exit) { _, _ -> finishAffinity() }
                                .create()

                            dialog.setCancelable(false)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.show()
                        }
                        else -> {
                            // A missing key reads as false, so the flow goes on to the game data
                            // check instead of asking for a launcher update.
                            if (msg.data.getBoolean("needUpdateMsg", false)) {
                                val dialog = AlertDialog.Builder(this@SplashActivity)
                                    .setMessage(R.string.need_app_update)
                                    .setPositiveButton(R.string.ok) { _, _ ->
                                        run {
                                            val intent = Intent(this@SplashActivity, UpdateActivity::class.java)
                                            // The mode travels as the enum constant's name string,
                                            // not as the enum value itself.
                                            intent.putExtra("mode", UpdateActivity.UpdateMode.LauncherUpdate.name)
                                            startActivity(intent)
                                            // Finishing the splash means the back button from
                                            // UpdateActivity does not return here.
                                            finish()
                                        }
                                    }
                                    .setNegativeButton(R.string.exit) { _, _ -> finishAffinity() }
                                    .create()

                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                dialog.show()
                            } else {
                                // Launcher check passed: the flow moves on to the game data check.
                                checkGameUpdate()
                                setProgressVisible(true)
                            }
                        }
                    }
                }

                0 -> {
                    val errno = msg.data.getSerializable("errno") as UpdateService.Errno
                    when (errno) {
                        UpdateService.Errno.UpdateServerUnreachable -> {
                            val dialog = AlertDialog.Builder(this@SplashActivity)
                                .setMessage(R.string.update_server_error)
                                .setPositiveButton(R.string.repeat)  { _, _ ->
                                    run {
                                        // Repeats only the game data check. The launcher check has
                                        // already passed.
                                        checkGameUpdate()
                                        setProgressVisible(true)
                                    }
                                }
                                .setNegativeButton(R.string.exit) { _, _ -> finishAffinity() }
                                .create()

                            dialog.setCancelable(false)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.show()
                        }
                        else -> {
                            // When status is false, the check failed: the dialog offers to repeat it.
                            if (!msg.data.getBoolean("status", false)) {
                                Log.e(TAG, "Error check update")
                                val dialog = AlertDialog.Builder(this@SplashActivity)
                                    .setMessage(R.string.update_server_error)
                                    .setPositiveButton(R.string.repeat) { _, _ -> checkGameUpdate() }
                                    .setNegativeButton(R.string.exit) { _, _ -> finishAffinity() }
                                    .create()

                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                dialog.show()
                                return
                            }

                            // A missing key reads as true, so an incomplete reply still offers the
                            // update dialog instead of starting the game.
                            if (msg.data.getBoolean("isGameDataUpdateExists", true)) {
                                val dialog = AlertDialog.Builder(this@SplashActivity)
                                    .setMessage(R.string.game_update)
                                    .setPositiveButton(R.string.update_btn)  { _, _ ->
                                        run {
                                            val intent = Intent(this@SplashActivity, UpdateActivity::class.java)
                                            intent.putExtra("mode", UpdateActivity.UpdateMode.GameUpdate.name)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                    .setNegativeButton(R.string.pass) { _, _ ->
                                        run {
                                            val intent = Intent(this@SplashActivity, MainActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }.create()

                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                dialog.show()
                            } else {
                                // No game data update exists, so the game opens with no dialog.
                                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    internal fun setProgressVisible(visible: Boolean) {
        // INVISIBLE hides the views but keeps their space in the layout, so the screen does not
        // shift.
        progressText.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        progressBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    companion object {

        /**
         * Target of the GET request sent in onStart.
         */
        private const val LOG_URL = "https://log.launcher.example/"

        /**
         * Log tag shared by every log call in this activity.
         */
        private const val TAG = "SplashActivity"
    }
}
