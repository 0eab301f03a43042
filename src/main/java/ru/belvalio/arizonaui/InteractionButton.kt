/*
 * Wraps an inflated MaterialButton as a backend-linked UI element that is 210×60 dp, anchored
 * centre-bottom and hidden at first. A click sends its backend ID with 0 and -1.
 */
package ru.belvalio.arizonaui

import android.app.Activity
import android.util.TypedValue
import com.google.android.material.button.MaterialButton
import ru.belvalio.commonui.core.SAMPUIElement

// Button that reports clicks to the backend through the notifier
class InteractionButton(
    targetActivity: Activity,
    backendID: Int
) : SAMPUIElement(targetActivity, backendID) {

    private val button = targetActivity.layoutInflater.inflate(R.layout.interaction_button,
        null) as MaterialButton

    init {
        // applyDimension turns dp into pixels for this screen: at density 2.0, 210 dp becomes 420
        // px and 60 dp becomes 120 px.
        addViewToConstraintLayout(
            button,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                210f,
                targetActivity.resources.displayMetrics
            ).toInt(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                60f,
                targetActivity.resources.displayMetrics
            ).toInt(),
        )

        setPosition(PositionType.CENTER_BOTTOM, 30, 50)

        setVisibility(false)

        button.setOnClickListener {
            notifier.clickedWrapper(backendID, 0, -1)
        }
    }

    fun setButtonText(text: String) {
        button.text = text
    }
}
