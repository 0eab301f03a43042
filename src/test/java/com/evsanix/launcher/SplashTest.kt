/*
 * Checks SplashActivity's start-up paths: straight to MainActivity when the game files are
 * current, a game update offer when they are missing, an error when the file server is unreachable
 * or the update check fails, and an exit after a denied permission. Each test builds the activity
 * through setup(), so its whole start-up runs before the assertions; results are read from the
 * intent it starts next or from the message of the latest dialog.
 */
package com.evsanix.launcher

import android.Manifest
import android.content.ComponentName
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger

import com.evsanix.game.R
import com.evsanix.preparePhone
import com.evsanix.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() {
        preparePhone()
    }

    /**
     * setup() takes the activity through create, start and resume, so the splash's checks begin at
     * once.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun splashOpensMainActivityWhenNothingNeedsAnUpdate() {
        // With the game files current, nothing is outdated and the splash goes straight to
        // MainActivity.
        copyGameFiles()
        assertEquals(MainActivity::class.java.name, nextStarted(splash()).component!!.className)
    }

    @Test
    fun missingGameFileOffersTheGameUpdate() {
        // No game files were copied here, so the check finds them missing and offers the game
        // update.
        val splash = splash()
        idleUntil { dialogMessage() == splash.getString(R.string.game_update) }
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        // clickDialog already idled the looper, so the start is recorded and needs no waiting.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, next.component!!.className)
        assertEquals("GameUpdate", next.getStringExtra("mode"))
    }

    @Test
    fun unreachableFileServerSaysSo() = withFileServerDown {
        val splash = splash()
        idleUntil { dialogMessage() == splash.getString(R.string.update_server_error) }
    }

    @Test
    fun deniedPermissionSaysSoAndExits() {
        // The denial is set before the activity is built, so its permission request sees it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val splash = splash()
        // The permission result is delivered by hand, since no system permission dialog answers
        // under Robolectric.
        splash.onRequestPermissionsResult(1, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(splash.getString(R.string.permissions_not_granted), dialogMessage())
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        // Confirming the dialog finishes the splash instead of going on.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedGameUpdateCheckSaysSo() {
        // An update service whose every check passes, except that the game update check fails.
        val service = Messenger(Handler(Looper.getMainLooper()) { request ->
            request.replyTo.send(Message.obtain(null, request.what).apply {
                data = Bundle().apply { putSerializable("errno", UpdateService.Errno.Ok); putBoolean("status", false) }
            })
            true
        })
        val app = RuntimeEnvironment.getApplication()
        // bindService for UpdateService now hands out this messenger's binder, so the splash talks
        // to this handler and not to the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UpdateService::class.java), service.binder)
        val splash = splash()
        idleUntil { dialogMessage() == splash.getString(R.string.update_server_error) }
    }
}
