/*
 * Lists rating players in the order given and takes each rank from the position.
 * onCreateViewHolder inflates a row, and the holder's bind looks up its views on every call before
 * styling it. Positions 0 to 2 get their own background tint and a gold, silver or bronze crown.
 * Every later row hides the crown and shows its rank number instead. Name and points are set for
 * all rows.
 */
package ru.belvalio.arizonaui.arizonapass.screens.mainscreen

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.belvalio.arizonaui.R
import ru.belvalio.arizonaui.arizonapass.data.APRatingPlayer
import ru.belvalio.arizonaui.databinding.ApRatingElementBinding

class RatingAdapter(private val players: List<APRatingPlayer>) : RecyclerView.Adapter<RatingAdapter.RatingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingViewHolder {
        val view = ApRatingElementBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
        return RatingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RatingViewHolder, position: Int) {
        holder.bind(players[position], position)
    }

    override fun getItemCount() = players.size

    class RatingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bind(player: APRatingPlayer, position: Int) {
            // The binding is built again on each bind rather than kept as a field of the holder.
            val binding = ApRatingElementBinding.bind(itemView)
            when (position) {
                0 -> {
                    // mutate() gives this row's drawable its own state, so the tint does not
                    // spread to other views drawn from the same resource.
                    binding.apRatingElementBg.drawable.mutate().setTint(Color.parseColor("#63E39C01"))
                    binding.apRatingElementCrown.visibility = View.VISIBLE
                    binding.apRatingElementPosition.visibility = View.INVISIBLE
                    binding.apRatingElementCrown.setImageResource(R.drawable.crown_gold)
                }
                1 -> {
                    binding.apRatingElementBg.drawable.mutate().setTint(Color.parseColor("#63FCFCFC"))
                    binding.apRatingElementCrown.visibility = View.VISIBLE
                    binding.apRatingElementPosition.visibility = View.INVISIBLE
                    binding.apRatingElementCrown.setImageResource(R.drawable.crown_silver)
                }
                2 -> {
                    binding.apRatingElementBg.drawable.mutate().setTint(Color.parseColor("#63B05031"))
                    binding.apRatingElementCrown.visibility = View.VISIBLE
                    binding.apRatingElementPosition.visibility = View.INVISIBLE
                    binding.apRatingElementCrown.setImageResource(R.drawable.crown_bronze)
                }
                else -> {
                    // Every branch sets both crown and number visibility, since a recycled
                    // top-three row can land here. The rank is the position plus one, so position
                    // 3 shows 4.
                    binding.apRatingElementBg.drawable.mutate().setTint(Color.parseColor("#25FFFFFF"))
                    binding.apRatingElementPosition.visibility = View.VISIBLE
                    binding.apRatingElementCrown.visibility = View.INVISIBLE
                    binding.apRatingElementPosition.text = "${position + 1} "
                }
            }
            binding.apRatingNick.text = player.name
            // Points are shown as given, followed by a space.
            binding.apElementExp.text = "${player.points} "
        }

    }

}
