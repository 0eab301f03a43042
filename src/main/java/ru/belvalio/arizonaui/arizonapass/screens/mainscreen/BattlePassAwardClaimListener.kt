/*
 * Callback a row uses to report a claimed award, its level and premium flag.
 */
package ru.belvalio.arizonaui.arizonapass.screens.mainscreen

import ru.belvalio.arizonaui.arizonapass.data.APAward

fun interface BattlePassAwardClaimListener {
    fun claimAward(
        award: APAward,
        level: Int,
        isPremium: Boolean
    )
}
