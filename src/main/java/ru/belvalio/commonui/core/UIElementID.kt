package ru.belvalio.commonui.core

enum class UIElementID(val id: Int) {
    ARIZONA_PASS_2022(1),
    ARIZONA_PASS_2022_CLAIM_AWARD(2),
    ARIZONA_PASS_2022_PROMO(3),
    ARIZONA_PASS_2022_GOLD_PROMO(4)
}
