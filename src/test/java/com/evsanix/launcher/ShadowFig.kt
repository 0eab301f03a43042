/*
 * Under Robolectric, replaces Fig's static setter lookup with one whose choice does not depend on
 * the order reflection lists methods in.
 */
package com.evsanix.launcher

import com.halfhp.fig.Fig

import java.lang.reflect.Method

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The phone's part for androidplot's XML config: Fig takes the first setter of a name that
 * reflection lists. A phone lists Paint.setColor(int) before setColor(long); the desktop JVM's order
 * changes from run to run, so the int overload is preferred here as on the phone.
 */
@Implements(Fig::class)
class ShadowFig {
    companion object {
        @JvmStatic
        @Implementation
        fun getSetter(clazz: Class<*>, name: String): Method {
            val setters = clazz.methods.filter { it.name.equals("set$name", ignoreCase = true) }
            // Example: "color" on Paint matches setColor(int) and setColor(long) and returns
            // setColor(int); a name whose only setter takes another type still returns that
            // setter.
            return setters.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Int::class.javaPrimitiveType)) }
                ?: setters.firstOrNull()
                ?: throw NoSuchMethodException("No such public method (case insensitive): set$name in $clazz")
        }
    }
}
