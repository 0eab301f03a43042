/*
 * Checks that a drawable name gives its R.drawable id and that an unknown name throws
 * NoSuchFieldException rather than giving a default.
 */
package com.utils

import com.evsanix.game.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourceIDConverterTest {
    @Test
    fun drawableIdOfItsNameElseThrows() {
        assertEquals(R.drawable.ic_info, ResourceIDConverter.getDrawableResId("ic_info"))
        assertThrows(NoSuchFieldException::class.java) { ResourceIDConverter.getDrawableResId("no_such_drawable") }
    }
}
