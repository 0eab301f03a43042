package com.utils

import android.util.Log
import com.evsanix.game.R

object ResourceIDConverter {

    fun getDrawableResId(resName: String): Int {
        return try {
            // Looks up the generated drawable constant by its exact name.
            val idField = R.drawable::class.java.getDeclaredField(resName)
            // The field is static, so getInt takes no object.
            idField.getInt(null)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("DevUser", "Failed to load: $resName")
            throw e // Exception is thrown when the resource is not found
        }
    }

}
