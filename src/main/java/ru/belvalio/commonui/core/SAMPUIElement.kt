package ru.belvalio.commonui.core

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Base of every screen. The constructor calls nothing a subclass overrides.
 */
abstract class SAMPUIElement(val targetActivity: Activity, val backendID: Int) {
    enum class PositionType { CENTER_BOTTOM }

    val notifier: IBackendNotifier
        get() = targetActivity as IBackendNotifier
    val sharedPreferences: SharedPreferences =
        targetActivity.getSharedPreferences("samp_ui", Context.MODE_PRIVATE)
    private var view: View? = null

    fun addViewToConstraintLayout(view: View, width: Int, height: Int) {
        val root = targetActivity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ConstraintLayout
        root.addView(view, ConstraintLayout.LayoutParams(width, height).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
        this.view = view
    }

    /**
     * CENTER_BOTTOM: centred horizontally and moved by x, y pixels above the bottom.
     */
    fun setPosition(type: PositionType, x: Int, y: Int) {
        val v = view ?: return
        when (type) {
            PositionType.CENTER_BOTTOM -> {
                v.layoutParams = (v.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    bottomMargin = y
                }
                v.translationX = x.toFloat()
            }
        }
    }

    open fun setVisibility(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun removeFromLayout() {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    fun bindBackendClick(view: View, action: Int) {
        view.setOnClickListener { notifyClick(action, -1) }
    }

    fun notifyClick(action: Int, value: Int) {
        notifier.clickedWrapper(backendID, action, value)
    }

    open fun onBackendMessage(data: String, subId: Int) {}

    open fun removeAllChildren() {}

    open fun onLayoutClick() {}
}
