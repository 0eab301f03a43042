package com.evsanix.launcher

import android.content.DialogInterface
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import com.evsanix.idleUntil
import com.evsanix.preparePhone
import com.evsanix.serverRows

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The launcher's start here (README): SplashActivity on a phone with the permissions granted and
 * the file server's stand-in served on this machine, followed through the game update, if the
 * file server offers one, to MainActivity, whose server list is printed tab by tab.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        preparePhone()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        idleUntil {
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            shadowOf(splash).nextStartedActivity?.also { next = it } != null
        }
        if (next!!.component!!.className == UpdateActivity::class.java.name) {
            val update = Robolectric.buildActivity(UpdateActivity::class.java, next).setup().get()
            println("Game update: " + UpdateService.gameDir)
            next = nextStarted(update)
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idleUntil { main.supportFragmentManager.findFragmentByTag("f4") != null }
        for ((tab, title) in listOf("Избранное", "Arizona", "Diamond", "Evolve", "Village").withIndex()) {
            println("$title:")
            serverRows(main, tab).forEach { println("  $it") }
        }
    }
}
