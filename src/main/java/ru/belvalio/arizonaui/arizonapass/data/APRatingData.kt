/*
 * Wraps a rating table as a plain list of player entries.
 */
package ru.belvalio.arizonaui.arizonapass.data

data class APRatingData(
    val players: List<APRatingPlayer>
)
