package ru.belvalio.arizonaui.arizonapass.data

data class APAward(
    val title: String,
    val sysName: String,
    val level: Int,
    var sellPrice: Int,
    var availableToReceive: Boolean
)
