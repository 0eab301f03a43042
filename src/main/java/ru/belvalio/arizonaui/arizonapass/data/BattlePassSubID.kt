package ru.belvalio.arizonaui.arizonapass.data

enum class BattlePassSubID(val value: Int) {
    BASE_DATA(0),
    QUEST(1),
    RATING_DATA(2)
}
