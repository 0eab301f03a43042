/*
 * Shared steps for the launcher tests under Robolectric: they build and start activities, wait
 * through idleUntil until a condition holds, read and click the latest dialog, and point the file
 * servers at a closed port for the length of a block. Clicks only take effect once the main looper
 * runs what they posted, so helpers that expect a result idle it before returning.
 * FileServers.servers and FileProvider's root cache are process-wide, so the helpers that change
 * them restore or clear them.
 */
package com.evsanix.launcher

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.evsanix.common.FileServers
import com.evsanix.game.R
import com.evsanix.idleUntil

import java.io.File

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Brings the game files up to date, as a finished game update leaves them. */
fun copyGameFiles() = File("stubs/www/mobile_client/files").copyRecursively(UpdateService.gameDir, true)

/** MainActivity once its server list shows all five tabs. */
fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main ->
    idleUntil { main.supportFragmentManager.findFragmentByTag("f4") != null }
}

/** MainActivity on its settings page, reached through the settings button. */
fun settingsPage(): MainActivity = startMain().also {
    // The click only posts its work; idling the main looper runs it, so the settings page is in
    // place when the call returns.
    it.findViewById<View>(R.id.settings).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The activity that [activity] starts next, once the looper and the network threads have run. */
fun nextStarted(activity: Activity): Intent {
    var next: Intent? = null
    // Robolectric's nextStartedActivity removes the intent it returns, so it is kept the moment it
    // is seen; a second call would give the one after it or null.
    idleUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
    return next!!
}

/**
 * commitNow runs the transaction at once, so the fragment's views exist when this returns.
 */
fun show(main: MainActivity, fragment: Fragment) =
    main.supportFragmentManager.beginTransaction().replace(R.id.main_layout, fragment).commitNow()

fun click(main: MainActivity, id: Int) = main.findViewById<View>(id).performClick()

/** The message of the dialog shown last, while it shows. */
fun dialogMessage(): String? =
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Runs [block] with every file server pointing at a closed port. */
fun withFileServerDown(block: () -> Unit) {
    // The copy keeps the real addresses, because fill overwrites the shared array in place.
    val saved = FileServers.servers.copyOf()
    // Port 1 on the loopback address has nothing listening, so every connection is refused.
    FileServers.servers.fill("http://127.0.0.1:1/mobile_client/")
    // The finally restores the servers even when the block fails an assertion, so later tests
    // reach the real ones.
    try { block() } finally { saved.copyInto(FileServers.servers) }
}

/** FileProvider caches the roots it read, and each test has its own external storage: forget them. */
fun forgetFileProviderRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

/** Clicks the dialog shown last on [button] and lets its handler run. */
fun clickDialog(button: Int) {
    (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(button).performClick()
    // The button's handler is posted, not run, until the main looper idles.
    shadowOf(Looper.getMainLooper()).idle()
}
