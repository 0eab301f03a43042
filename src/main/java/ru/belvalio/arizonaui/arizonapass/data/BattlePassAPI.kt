/*
 * Retrofit service declaring three GET endpoints, each parsing award data as a nested list;
 * nothing is sent until the returned Call is executed or enqueued.
 */
package ru.belvalio.arizonaui.arizonapass.data

import retrofit2.Call
import retrofit2.http.GET

interface BattlePassAPI {
    @GET("desktop/battlepass/arizona/bp_awards.json")
    fun getAwards(): Call<List<List<APAward>>>

    @GET("arizona_frontend/bp/award_premium.json")
    fun getAwardsPremium(): Call<List<List<APAward>>>

    @GET("arizona_frontend/bp/award_common.json")
    fun getAwardsCommon(): Call<List<List<APAward>>>
}
