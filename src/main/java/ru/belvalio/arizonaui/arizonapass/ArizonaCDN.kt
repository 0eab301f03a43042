package ru.belvalio.arizonaui.arizonapass

/**
 * CDN base URL, with a trailing slash. The system property "arizona.cdn" overrides it.
 */
val ARIZONA_CDN_URL: String = System.getProperty("arizona.cdn") ?: "https://cdn.arizona.example/"

/**
 * Image address of an award's or quest's sysName.
 */
fun String.toArizonaCDNImageURI(): String = "${ARIZONA_CDN_URL}arizona_frontend/bp/images/$this.png"
