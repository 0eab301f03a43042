package ru.belvalio.commonui.utils

import com.google.gson.Gson

object GsonStore {
    val gson: Gson = Gson()
}
