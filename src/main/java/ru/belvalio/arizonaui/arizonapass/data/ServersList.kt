/*
 * Defines a fixed, read-only catalogue of game servers, each entry pairing a display name with an
 * icon image address. The list is a top-level value built once when its file class loads, so every
 * caller shares the same instance and the same order. Nothing here fetches or checks the icons;
 * they are plain strings handed to whatever code loads images, and a wrong address only shows up
 * when that load fails.
 */
package ru.belvalio.arizonaui.arizonapass.data

val AP_SERVERS = listOf(
    APServer(
        "Phoenix",
        "https://static.example/desktop/resources/icons/arizona/1.png"
    ),
    APServer(
        "Tucson",
        "https://static.example/desktop/resources/icons/arizona/2.png"
    ),
    APServer(
        "Scottdale",
        "https://static.example/desktop/resources/icons/arizona/3.png"
    ),
    APServer(
        "Chandler",
        "https://static.example/desktop/resources/icons/arizona/4.png"
    ),
    APServer(
        "Brainburg",
        "https://static.example/desktop/resources/icons/arizona/5.png"
    ),
    APServer(
        "Saint-Rose",
        "https://static.example/desktop/resources/icons/arizona/6.png"
    ),
    APServer(
        "Mesa",
        "https://static.example/desktop/resources/icons/arizona/7.png"
    ),
    APServer(
        "Red-Rock",
        "https://static.example/desktop/resources/icons/arizona/8.png"
    ),
    APServer(
        "Yuma",
        "https://static.example/desktop/resources/icons/arizona/9.png"
    ),
    APServer(
        "Surprise",
        "https://static.example/desktop/resources/icons/arizona/10.png"
    ),
    APServer(
        "Prescott",
        "https://static.example/desktop/resources/icons/arizona/11.png"
    ),
    APServer(
        "Glendale",
        "https://static.example/desktop/resources/icons/arizona/12.png"
    ),
    APServer(
        "Kingman",
        "https://static.example/desktop/resources/icons/arizona/13.png"
    ),
    APServer(
        "Winslow",
        "https://static.example/desktop/resources/icons/arizona/14.png"
    ),
    APServer(
        "Payson",
        "https://static.example/desktop/resources/icons/arizona/15.png"
    ),
    APServer(
        "Gilbert",
        "https://static.example/desktop/resources/icons/arizona/16.png"
    ),
    APServer(
        "Show Low",
        "https://static.example/desktop/resources/icons/arizona/17.png"
    ),
    APServer(
        "Casa-Grande",
        "https://static.example/desktop/resources/icons/arizona/18.png"
    ),
    APServer(
        "Page",
        "https://static.example/desktop/resources/icons/arizona/19.png"
    ),
    APServer(
        "Sun-City",
        "https://static.example/desktop/resources/icons/arizona/20.png"
    ),
    APServer(
        "Queen-Creek",
        "https://static.example/desktop/resources/icons/arizona/21.png"
    ),
    APServer(
        "Sedona",
        "https://static.example/desktop/resources/icons/arizona/22.png"
    ),
    APServer(
        "Holiday",
        "https://static.example/desktop/resources/icons/arizona/23.png"
    ),
    APServer(
        "MOBILE I",
        "https://static.example/desktop/resources/icons/arizona/101.png"
    ),
    APServer(
        "MOBILE II",
        "https://static.example/desktop/resources/icons/arizona/102.png"
    ),
    APServer(
        "MOBILE III",
        "https://static.example/desktop/resources/icons/arizona/103.png"
    )
)
