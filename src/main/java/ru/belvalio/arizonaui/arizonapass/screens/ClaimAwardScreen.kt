/*
 * Shows one received award with its title, image and a sell button, and lets the player either
 * claim it or sell it. Each button reports a choice code plus award.level for backendID through
 * notifier, then removes this element.
 */
package ru.belvalio.arizonaui.arizonapass.screens

import android.app.Activity

import androidx.constraintlayout.widget.ConstraintLayout

import com.squareup.picasso.Picasso

import ru.belvalio.arizonaui.R
import ru.belvalio.arizonaui.arizonapass.data.APAward
import ru.belvalio.arizonaui.arizonapass.toArizonaCDNImageURI
import ru.belvalio.arizonaui.databinding.Ap2022ClaimAwardScreenBinding
import ru.belvalio.commonui.core.SAMPUIElement

class ClaimAwardScreen(targetActivity: Activity, backendID: Int, award: APAward, isPremium: Boolean) :
    SAMPUIElement(targetActivity, backendID) {

    private val apLayout = targetActivity.layoutInflater.inflate(R.layout.ap_2022_claim_award_screen, null) as ConstraintLayout
    private val binding = Ap2022ClaimAwardScreenBinding.bind(apLayout)

    init {
        this.addViewToConstraintLayout(apLayout, -1, -1)

        binding.awardTitle.text = award.title
        // Picasso shows unknown_item until the image named by award.sysName has loaded.
        Picasso.get().load(award.sysName.toArizonaCDNImageURI()).placeholder(R.drawable.unknown_item).into(binding.receivedAward)

        // Any price of 0 or more is shown, so 0 gives "Продать за 0 AZ-coin"; -1 or lower gives
        // the plain label.
        if (award.sellPrice > -1)
            binding.sellAwardButton.text = "Продать за ${award.sellPrice} AZ-coin"
        else
            binding.sellAwardButton.text = "Продать"

        binding.claimAwardToInventoryButton.setOnClickListener {
            // Claim codes are 1 for premium and 0 otherwise.
            notifier.clickedWrapper(backendID, if (isPremium) 1 else 0, award.level)
            this.removeFromLayout()
        }

        binding.sellAwardButton.setOnClickListener {
            // Sell codes are 2 for premium and 3 otherwise, so all four claim and sell choices
            // send distinct codes.
            notifier.clickedWrapper(backendID, if (isPremium) 2 else 3, award.level)
            this.removeFromLayout()
        }
    }
}
