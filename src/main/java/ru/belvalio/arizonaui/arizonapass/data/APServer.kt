/*
 * Pairs a server's display name with the address of its icon image.
 */
package ru.belvalio.arizonaui.arizonapass.data

data class APServer(
    val name: String,
    val iconUri: String
)
