/*
 * Holds one player's battle pass state; purchase flags arrive as integers and are exposed only as
 * booleans.
 */
package ru.belvalio.arizonaui.arizonapass.data

data class ArizonaBattlePass(
    private val purchased: Int,
    private val premiumPurchased: Int,
    val passPrice: Int,
    val premiumPassPrice: Int,
    val currentExp: Int,
    val expPerLevel: Int,
    val availableToReceive: List<List<Int>>
) {
    /**
     * Any nonzero value counts as purchased, including negatives; only 0 means false.
     */
    val purchasedBoolean: Boolean
        get() = purchased != 0

    val premiumPurchasedBoolean: Boolean
        get() = premiumPurchased != 0
}
