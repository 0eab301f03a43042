/*
 * Shows the gold pass promotion over the activity with the given price filled in. Closing only
 * removes this element. Purchasing first reports the click for backendID through notifier, then
 * removes this element, and only then asks notifier to remove the main screen.
 */
package ru.belvalio.arizonaui.arizonapass.screens

import android.app.Activity

import androidx.constraintlayout.widget.ConstraintLayout

import ru.belvalio.arizonaui.R
import ru.belvalio.arizonaui.databinding.Ap2022GoldPromoScreenBinding
import ru.belvalio.commonui.core.SAMPUIElement

class APGoldPromoScreen(targetActivity: Activity, backendID: Int, goldPassPrice: Int) :
    SAMPUIElement(targetActivity, backendID) {

    private val apLayout = targetActivity.layoutInflater.inflate(R.layout.ap_2022_gold_promo_screen, null) as ConstraintLayout
    /**
     * Declared after apLayout because properties initialize in order and bind needs the already
     * inflated view.
     */
    private val binding = Ap2022GoldPromoScreenBinding.bind(apLayout)

    init {
        this.addViewToConstraintLayout(apLayout, -1, -1)

        binding.closeButton.setOnClickListener {
            this.removeFromLayout()
        }

        binding.passPrice.text = goldPassPrice.toString()

        binding.purchaseButton.setOnClickListener {
            // notifier casts the activity, so this throws ClassCastException on click if the
            // activity does not implement IBackendNotifier.
            notifier.clickedWrapper(backendID, 0, -1)
            this.removeFromLayout()
            // Runs last, after this element has already taken itself out of the layout.
            notifier.removeMainScreen()
        }
    }
}
