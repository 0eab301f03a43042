/*
 * Holds optional common, fraction and job quests, each null by default.
 */
package ru.belvalio.arizonaui.arizonapass.data

data class APQuestPack(
    val common: APQuest? = null,
    val fraction: APQuest? = null,
    val job: APQuest? = null
)
