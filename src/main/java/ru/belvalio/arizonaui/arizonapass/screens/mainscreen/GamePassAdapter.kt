/*
 * Lists one row per APAwardItem; every holder comes from GamePassViewHolder.create and shares one
 * claim listener for reporting taps.
 */
package ru.belvalio.arizonaui.arizonapass.screens.mainscreen

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.belvalio.arizonaui.arizonapass.data.APAwardItem

class GamePassAdapter(
    private val awards: List<APAwardItem>,
    private val listener: BattlePassAwardClaimListener
) : RecyclerView.Adapter<GamePassViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GamePassViewHolder {
        return GamePassViewHolder.create(parent, listener)
    }

    override fun onBindViewHolder(holder: GamePassViewHolder, position: Int) {
        // The list is fixed at construction, so new data needs a new adapter.
        holder.bind(awards[position])
    }

    override fun getItemCount(): Int {
        return awards.size
    }

}
