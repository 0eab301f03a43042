package ru.belvalio.arizonaui.arizonapass.data

data class APQuest(
    val title: String,
    val description: String,
    val currentProgress: Int,
    val maxProgress: Int,
    val rewards: List<APAward>,
    val questImage: String,
    private val swapAvailable: Int,
    val fastCompletePrice: Int
) {
    val swapAvailableBoolean: Boolean
        get() = swapAvailable != 0
}
