package ru.belvalio.commonui.core

import retrofit2.Retrofit

interface IBackendNotifier {
    val retrofit: Retrofit

    fun clickedWrapper(backendID: Int, action: Int, value: Int)

    fun removeMainScreen()
}
