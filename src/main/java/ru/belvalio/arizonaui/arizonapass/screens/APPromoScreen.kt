/*
 * Shows the regular pass promotion with the price in passPrice2. Close removes only this element.
 * Purchase reports the click for backendID through notifier and removes this element, but unlike
 * the gold screen it leaves the main screen in place.
 */
package ru.belvalio.arizonaui.arizonapass.screens

import android.app.Activity

import androidx.constraintlayout.widget.ConstraintLayout

import ru.belvalio.arizonaui.R
import ru.belvalio.arizonaui.databinding.Ap2022PromoScreenBinding
import ru.belvalio.commonui.core.SAMPUIElement

/**
 * price stays readable as a public property after construction.
 */
class APPromoScreen(targetActivity: Activity, backendID: Int, val price: Int) :
    SAMPUIElement(targetActivity, backendID) {

    private val apLayout = targetActivity.layoutInflater.inflate(R.layout.ap_2022_promo_screen, null) as ConstraintLayout
    private val binding = Ap2022PromoScreenBinding.bind(apLayout)

    init {
        this.addViewToConstraintLayout(apLayout, -1, -1)

        binding.closeButton.setOnClickListener {
            this.removeFromLayout()
        }

        binding.passPrice2.text = price.toString()

        binding.purchaseButton.setOnClickListener {
            notifier.clickedWrapper(backendID, 0, -1)

            this.removeFromLayout()
        }
    }
}
