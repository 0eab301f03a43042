/*
 * Shows one battle pass grade row. The row has a level number, a standard and a premium award with
 * titles, images and claim buttons, and either an arrow when the grade is completed or its EXP
 * cost. The companion create inflates the row layout, and bind fills it from an APAwardItem. A
 * claim tap hides its button, clears availableToReceive on the item and reports the award, its
 * level and a premium flag to the listener.
 */
package ru.belvalio.arizonaui.arizonapass.screens.mainscreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ru.belvalio.arizonaui.R
import ru.belvalio.arizonaui.arizonapass.data.APAwardItem
import ru.belvalio.arizonaui.arizonapass.toArizonaCDNImageURI
import ru.belvalio.arizonaui.databinding.PassGradeViewBinding

class GamePassViewHolder(itemView: View, private val listener: BattlePassAwardClaimListener) : RecyclerView.ViewHolder(itemView) {

    private val binding = PassGradeViewBinding.bind(itemView)

    fun bind(award: APAwardItem) = with(binding)
    {
        gradeNum.text = award.standardAward.level.toString()
        standardAwardTitle.text = award.standardAward.title
        premiumAwardTitle.text = award.premiumAward.title

        // Both branches set visibility because a recycled row keeps the view state of whatever
        // item it showed before.
        if (award.standardAward.availableToReceive)
            claimTop.visibility = View.VISIBLE
        else
            claimTop.visibility = View.GONE
        if (award.premiumAward.availableToReceive)
            claimBottom.visibility = View.VISIBLE
        else
            claimBottom.visibility = View.GONE
        if (award.completed)
        {
            // INVISIBLE rather than GONE keeps the space of the hidden arrow or price, so the row
            // layout does not shift between completed and open grades.
            receiveArrow.visibility = View.VISIBLE
            awardPrice.visibility = View.INVISIBLE
        }
        else
        {
            receiveArrow.visibility = View.INVISIBLE
            awardPrice.visibility = View.VISIBLE
            awardPrice.text = "${award.cost} EXP"
        }

        Picasso.get().load(award.standardAward.sysName.toArizonaCDNImageURI()).placeholder(R.drawable.unknown_item).into(standardAwardImage)
        Picasso.get().load(award.premiumAward.sysName.toArizonaCDNImageURI()).placeholder(R.drawable.unknown_item).into(premiumAwardImage)

        // Clearing the flag on the shared item keeps the button hidden if this row is bound again.
        // The false argument marks the standard award, and the premium handler below passes true.
        claimTop.setOnClickListener {
            claimTop.visibility = View.GONE
            award.standardAward.availableToReceive = false
            listener.claimAward(award.standardAward, award.standardAward.level, false)
        }
        claimBottom.setOnClickListener {
            claimBottom.visibility = View.GONE
            award.premiumAward.availableToReceive = false
            listener.claimAward(award.premiumAward, award.premiumAward.level, true)
        }
    }

    companion object
    {

        fun create(parent: ViewGroup, listener: BattlePassAwardClaimListener): GamePassViewHolder
        {
            val view = PassGradeViewBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
            return GamePassViewHolder(view, listener)
        }

    }
}
