package com.evsanix.launcher

import android.Manifest
import android.content.ComponentName
import android.content.Intent

import com.evsanix.preparePhone
import com.evsanix.idleUntil

import java.io.File

import org.junit.Assert.assertEquals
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

    @Test
    fun splashOpensMainActivityWhenNothingNeedsAnUpdate() {
        File("stubs/www/mobile_client/files").copyRecursively(UpdateService.gameDir, true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        idleUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    }
}
