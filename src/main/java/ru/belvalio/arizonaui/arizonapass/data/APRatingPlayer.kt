/*
 * One rating entry pairing a player name with a whole-number point total.
 */
package ru.belvalio.arizonaui.arizonapass.data

data class APRatingPlayer(
    val name: String,
    val points: Int
)
