package ru.belvalio.arizonaui.arizonapass.data

/**
 * One level row. progress is the level's percent, cost the total EXP needed to reach it.
 */
data class APAwardItem(
    val standardAward: APAward,
    val premiumAward: APAward,
    val progress: Int,
    val cost: Int,
    val standardState: Int,
    val premiumState: Int
) {
    val completed: Boolean
        get() = progress >= 100
}
