/*
 * Drives UpdateActivity in its two modes, chosen by the "mode" extra: a game update must fetch
 * missing and changed files and then open MainActivity, a launcher update must pass the downloaded
 * package to the installer through FileProvider, and a dead file server must surface as an error
 * dialog.
 */
package com.evsanix.launcher

import android.content.Intent

import com.evsanix.common.FileServers
import com.evsanix.game.R
import com.evsanix.idleUntil
import com.evsanix.preparePhone

import java.io.File

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpdateActivityTest {
    @Before
    fun setUp() {
        preparePhone()
    }

    /**
     * The extra is set on the starting intent, so onCreate already sees the mode.
     */
    private fun update(mode: String) = Robolectric.buildActivity(UpdateActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), UpdateActivity::class.java).putExtra("mode", mode)).setup().get()

    @Test
    fun gameUpdateFetchesMissingAndChangedFilesThenOpensMain() {
        File(UpdateService.gameDir, "SAMP").mkdirs()
        // A file with other contents stands for a changed one; every other game file is missing.
        File(UpdateService.gameDir, "SAMP/samp.cfg").writeText("changed")
        assertEquals(MainActivity::class.java.name, nextStarted(update("GameUpdate")).component!!.className)
        // After the update, checking against the server's list again finds nothing outdated.
        assertEquals(listOf<Any>(), UpdateService.outdatedFiles(UpdateService.fileList(FileServers.getReachableConnection())))
    }

    @Test
    fun launcherUpdateHandsTheDownloadedPackageToTheInstaller() {
        // Each test has its own external storage, so roots cached by an earlier test would point
        // to the wrong place.
        forgetFileProviderRoots()
        val install = nextStarted(update("LauncherUpdate"))
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content com.evsanix.game.fileprovider", install.data!!.scheme + " " + install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
        // Reading the content URI back gives the same bytes as the served launcher.apk, so the
        // package reached the installer whole.
        assertArrayEquals(File("stubs/www/mobile_client/launcher.apk").readBytes(),
            RuntimeEnvironment.getApplication().contentResolver.openInputStream(install.data!!)!!.readBytes())
    }

    @Test
    fun failedDownloadSaysSo() = withFileServerDown {
        val update = update("GameUpdate")
        idleUntil { dialogMessage() == update.getString(R.string.update_server_error) }
    }
}
