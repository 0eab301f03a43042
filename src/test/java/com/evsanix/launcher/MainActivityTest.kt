package com.evsanix.launcher

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidplot.xy.LineAndPointFormatter
import com.androidplot.xy.XYPlot
import com.evsanix.game.GTASA
import com.evsanix.game.R
import com.evsanix.idleUntil
import com.evsanix.preparePhone
import com.evsanix.serverRows

import com.google.android.material.tabs.TabLayout

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        preparePhone()
    }

    @Test
    fun tabsListTheirSourceAndSearchNarrowsTheCurrentTab() {
        val main = startMain()
        val arizona = listOf("Phoenix 381/1000", "Tucson 110/1000", "Scottdale 170/1000", "Chandler 0/1000")
        assertEquals(arizona, serverRows(main, 1))
        val tabs = main.findViewById<TabLayout>(R.id.sliding_tabs)
        tabs.getTabAt(1)!!.select()
        main.findViewById<EditText>(R.id.search_text).setText("ch")
        assertEquals(listOf("Chandler 0/1000"), serverRows(main, 1))
        // Leaving the tab clears the search field, so the tab lists all its servers again.
        tabs.getTabAt(2)!!.select()
        assertEquals(arizona, serverRows(main, 1))
        click(main, R.id.favorite_button)
        assertEquals(0, tabs.selectedTabPosition)
    }

    @Test
    fun favouriteSurvivesARestart() {
        val main = startMain()
        val list = main.supportFragmentManager.findFragmentByTag("f1")!!.view as RecyclerView
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { main.findViewById<View>(R.id.favorite) != null }
        // The online plot draws in visible colours, and the page lies below the settings button.
        val online = main.findViewById<XYPlot>(R.id.plot).registry.seriesAndFormatterList[0].formatter as LineAndPointFormatter
        assertEquals(listOf(255, 255), listOf(online.linePaint, online.vertexPaint).map { Color.alpha(it.color) })
        assertTrue(main.findViewById<View>(R.id.settings).bottom <= main.findViewById<View>(R.id.main_layout).top)
        click(main, R.id.favorite)
        assertEquals(listOf("Tucson 110/1000"), serverRows(startMain(), 0))
    }

    @Test
    fun connectNeedsUpToDateFilesThenWritesSettingsAndStartsTheGame() {
        val main = startMain()
        main.getSharedPreferences("myAppPreference", 0).edit().putString("nickname", "Tester").putInt("chat_strings", 15).commit()
        val emerald = main.serverList.first { it.serverName == "Emerald" }
        show(main, ServerInfoFragment.newInstance(emerald))
        idleUntil { click(main, R.id.connect); dialogMessage() == main.getString(R.string.game_update) }
        assertNull(shadowOf(main).nextStartedActivity)
        copyGameFiles()
        show(main, ServerInfoFragment.newInstance(emerald))
        var game: Intent? = null
        idleUntil { click(main, R.id.connect); shadowOf(main).nextStartedActivity?.also { game = it } != null }
        assertEquals(GTASA::class.java.name, game!!.component!!.className)
        assertEquals("""{"client":{"server":{"id":2,"serverid":1}},"launcher":{"nickname":"Tester","chatStrings":15}}""",
            File(UpdateService.gameDir, "SAMP/settings.json").readText())
    }

    @Test
    fun appliedSettingsAreShownAgain() {
        val main = settingsPage()
        main.findViewById<EditText>(R.id.nickname).setText("Tester")
        main.findViewById<Spinner>(R.id.chats_len).setSelection(2)
        click(main, R.id.keyboard_change)
        click(main, R.id.switch_fps)
        click(main, R.id.apply)
        assertEquals("Tester", main.getSharedPreferences("myAppPreference", 0).getString("nickname", null))
        show(main, SettingsPageFragment.newInstance())
        assertEquals("Tester", main.findViewById<EditText>(R.id.nickname).text.toString())
        assertEquals("15", main.findViewById<Spinner>(R.id.chats_len).selectedItem)
        assertTrue(main.findViewById<SwitchCompat>(R.id.keyboard_change).isChecked)
        assertFalse(main.findViewById<SwitchCompat>(R.id.switch_fps).isChecked)
    }

    @Test
    fun fullCheckReportsIntactThenCorruptedFiles() {
        copyGameFiles()
        val main = settingsPage()
        click(main, R.id.full_check)
        idleUntil { dialogMessage() == main.getString(R.string.files_not_corrupted) }
        File(UpdateService.gameDir, "data/vehicles.txt").appendText("x")
        click(main, R.id.full_check)
        idleUntil { dialogMessage()?.startsWith(main.getString(R.string.corrupted_files_found)) == true }
    }

    @Test
    fun fullCheckOpensNoProgressBeforeTheServiceConnects() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).declareComponentUnbindable(ComponentName(app, UpdateService::class.java))
        click(settingsPage(), R.id.full_check)
        assertNotEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
    }

    @Test
    fun shareLogsSendsTheLogFileThroughTheFileProvider() {
        forgetFileProviderRoots()
        val main = settingsPage()
        click(main, R.id.shareLogs)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val log = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.evsanix.game.fileprovider", log.authority)
        assertTrue(log.toString(), log.path!!.endsWith("logcat/samp.log"))
    }
}
