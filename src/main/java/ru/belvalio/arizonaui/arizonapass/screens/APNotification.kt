/*
 * Inflates the notification layout and attaches it as soon as it is constructed. It sets no click
 * listeners, so nothing in this class ever removes it.
 */
package ru.belvalio.arizonaui.arizonapass.screens

import android.app.Activity

import androidx.constraintlayout.widget.ConstraintLayout

import ru.belvalio.arizonaui.R
import ru.belvalio.arizonaui.databinding.ApNotificationBinding
import ru.belvalio.commonui.core.SAMPUIElement

class APNotification(targetActivity: Activity, backendID: Int) :
    SAMPUIElement(targetActivity, backendID) {

    private val apLayout = targetActivity.layoutInflater.inflate(R.layout.ap_notification, null) as ConstraintLayout
    private val binding = ApNotificationBinding.bind(apLayout)

    init {
        this.addViewToConstraintLayout(apLayout, -1, -1)
    }
}
