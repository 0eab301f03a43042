package ru.belvalio.commonui.core

import android.app.Activity

abstract class UIElementAbstractSpawner {
    abstract fun create(targetActivity: Activity, backendID: Int): SAMPUIElement
}
