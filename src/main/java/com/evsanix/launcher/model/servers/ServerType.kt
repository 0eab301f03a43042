/*
 * Lists the game servers the launcher knows. Each entry bundles a display name, the path of its
 * ping JSON, colour and drawable resource IDs, a backend launch code, and donate, website and
 * forum links. Arguments are positional in the constructor's order. Any trailing argument left out
 * takes its default: gray_blue, the generic drawables, launch code 0, empty links and comingSoon
 * false.
 */
package com.evsanix.launcher.model.servers

import com.evsanix.game.R

/**
 * Across the entries, backendLaunchCode takes each value from 0 to 5 exactly once.
 */
enum class ServerType(
    val serverName: String,
    val pingUrlEnding: String,
    val serverColor: Int = R.color.gray_blue,
    val serverStatusScreenBackgroundRes: Int = R.drawable.ic_background_image,
    val serverUncoloredLogo: Int = R.drawable.bag_icon,
    val serverBigColoredLogo: Int = R.drawable.pie_hello,
    val backendLaunchCode: Int = 0,
    val donateUrl: String = "",
    val webSiteUrl: String = "",
    val forumUrl: String = "",
    val comingSoon: Boolean = false
) {
    /**
     * Every argument is spelled out here, even those equal to the defaults (launch code 0,
     * comingSoon false).
     */
    ARIZONA(
        "Arizona",
        "Arizona/ping.json",
        R.color.arizona_red,
        R.drawable.arizona_background,
        R.drawable.arizona_small_uncolored,
        R.drawable.arizona_big_colored,
        0,
        "https://first-site.example/shop",
        "https://first-site.example",
        "https://forum.first-site.example",
        false
    ),
    /**
     * RODINA is the only entry with comingSoon true, and it reuses arizona_red as its colour.
     */
    RODINA("Rodina", "Rodina/ping.json", R.color.arizona_red, R.drawable.rodina_background, R.drawable.rodina_small_uncolored, R.drawable.rodina_big_colord, 5, "https://second-site.example/donate", "https://second-site.example", "https://forum.second-site.example/", true),
    DIAMOND("Diamond", "drp/ping.json", R.color.diamond_blue, R.drawable.diamond_background, R.drawable.diamond_small_uncolored, R.drawable.diamond_big_colored, 2, "https://third-site.example/donate", "https://third-site.example", "https://forum.third-site.example/", false),
    /**
     * This entry shares ARIZONA's three links but has launch code 4, and its serverName contains a
     * line break.
     */
    ARIZONA_MOBILE("Arizona\nMobile", "/Arizona-Mobile/ping.json", R.color.arizona_mobile, R.drawable.arizona_mobile_background, R.drawable.arizona_mobile_white, R.drawable.arizona_mobile_big_colored, 4, "https://first-site.example/shop", "https://first-site.example", "https://forum.first-site.example", false),
    /**
     * This ping path and the ones in the neighbouring entries start with a slash, while those of
     * ARIZONA, RODINA and DIAMOND do not.
     */
    EVOLVE("EVOLVE", "/Evolve/ping.json", R.color.evolve_color, R.drawable.evolve_background, R.drawable.evolve_white, R.drawable.evolve_big_colored, 3, "https://fourth-site.example/donate", "https://fourth-site.example", "https://fourth-forum.example/", false),
    VILLAGE("Жизнь\nв деревне", "/Village/ping.json", R.color.village_color, R.drawable.village_background, R.drawable.village_white, R.drawable.village_big_colored, 1, "https://sixth-site.example/", "https://sixth-site.example/", "https://forum.sixth-site.example/", false);
}
