// Stand-in for the game's activity: it hosts the in-game battle-pass UI, does the host's part and
// no more.
package com.evsanix.game

import android.os.Bundle
import android.util.Log
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.belvalio.arizonaui.arizonapass.ARIZONA_CDN_URL
import ru.belvalio.arizonaui.arizonapass.screens.mainscreen.APGamePassMainScreen
import ru.belvalio.commonui.core.IBackendNotifier
import ru.belvalio.commonui.core.SAMPUIElement
import ru.belvalio.commonui.core.UIElementID
import ru.belvalio.commonui.utils.GsonStore

class GTASA : AppCompatActivity(), IBackendNotifier {
    lateinit var passScreen: SAMPUIElement

    override val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ARIZONA_CDN_URL)
        .addConverterFactory(GsonConverterFactory.create(GsonStore.gson))
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ConstraintLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
        passScreen = APGamePassMainScreen.Spawner().create(this, UIElementID.ARIZONA_PASS_2022.id)
    }

    override fun clickedWrapper(backendID: Int, action: Int, value: Int) {
        Log.i("GTASA", "clickedWrapper backendID=$backendID action=$action value=$value")
    }

    override fun removeMainScreen() {
        passScreen.setVisibility(false)
    }
}
