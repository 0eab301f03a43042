/*
 * Shows the battle pass as a full-screen element: quest tabs, a server rating tab, four reward
 * slots for the current quest and a list of level awards. Pass data, quests and rating arrive as
 * JSON through onBackendMessage, while the common and premium award lists are fetched over
 * Retrofit and stored in companion fields. The level list is built by setupAwardsList only once
 * the pass and both award lists are present, and whichever of these arrives last triggers it.
 * Promo and claim screens are kept in passUI by element id and taken off the layout by
 * removeAllChildren.
 */
package ru.belvalio.arizonaui.arizonapass.screens.mainscreen

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso

import java.util.concurrent.ConcurrentHashMap

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.belvalio.arizonaui.R
import ru.belvalio.arizonaui.arizonapass.toArizonaCDNImageURI
import ru.belvalio.arizonaui.arizonapass.data.APAward
import ru.belvalio.arizonaui.arizonapass.data.APAwardItem
import ru.belvalio.arizonaui.arizonapass.data.APQuest
import ru.belvalio.arizonaui.arizonapass.data.APQuestPack
import ru.belvalio.arizonaui.arizonapass.data.APRatingData
import ru.belvalio.arizonaui.arizonapass.data.AP_SERVERS
import ru.belvalio.arizonaui.arizonapass.data.ArizonaBattlePass
import ru.belvalio.arizonaui.arizonapass.data.BattlePassAPI
import ru.belvalio.arizonaui.arizonapass.data.BattlePassSubID
import ru.belvalio.arizonaui.arizonapass.screens.APGoldPromoScreen
import ru.belvalio.arizonaui.arizonapass.screens.APPromoScreen
import ru.belvalio.arizonaui.arizonapass.screens.ClaimAwardScreen
import ru.belvalio.arizonaui.databinding.GamePassScreen2022Binding
import ru.belvalio.commonui.core.SAMPUIElement
import ru.belvalio.commonui.core.UIElementAbstractSpawner
import ru.belvalio.commonui.core.UIElementID
import ru.belvalio.commonui.utils.GsonStore

class APGamePassMainScreen(targetActivity: Activity, backendID: Int) :
    SAMPUIElement(targetActivity, backendID) {
    /**
     * Factory the UI framework uses to build this screen for an activity and backend id.
     */
    class Spawner : UIElementAbstractSpawner() {

        override fun create(targetActivity: Activity, backendID: Int): SAMPUIElement {
            return APGamePassMainScreen(targetActivity, backendID)
        }
    }

    /**
     * Inflated with no parent; init attaches it full size through addViewToConstraintLayout.
     */
    private val layout: ConstraintLayout = targetActivity.layoutInflater.inflate(
        R.layout.game_pass_screen_2022, null
    ) as ConstraintLayout
    /**
     * Empty until a QUEST message arrives; updateQuests picks the quest for the selected tab from
     * it.
     */
    private var questPack: APQuestPack = APQuestPack()

    private val binding = GamePassScreen2022Binding.bind(layout)
    /**
     * Child screens keyed by UIElementID id, one slot per kind, so a new screen of a kind
     * overwrites the previous entry.
     */
    private val passUI: ConcurrentHashMap<Int, SAMPUIElement> = ConcurrentHashMap()
    private val api: BattlePassAPI = notifier.retrofit.create(BattlePassAPI::class.java)
    /**
     * Four fixed image and label slots; updateAwards fills at most this many.
     */
    private val awardViews = listOf(
        Pair(binding.award1Img, binding.award1Label),
        Pair(binding.award2Img, binding.award2Label),
        Pair(binding.award3Img, binding.award3Label),
        Pair(binding.award4Img, binding.award4Label),
    )

    /**
     * Builds a new claim screen for the tapped award each time and shows it at once.
     */
    private fun showAward(award: APAward, isPremium: Boolean) {
        passUI[UIElementID.ARIZONA_PASS_2022_CLAIM_AWARD.id] = ClaimAwardScreen(
            targetActivity, UIElementID.ARIZONA_PASS_2022_CLAIM_AWARD.id, award, isPremium
        )
        passUI[UIElementID.ARIZONA_PASS_2022_CLAIM_AWARD.id]?.setVisibility(true)
    }

    init {
        addViewToConstraintLayout(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        binding.closeMainPassButton.setOnClickListener {
            setVisibility(false)
        }

        binding.changeQuestButton.setOnClickListener {
            // Backend action 0 sends the selected tab index, so the backend knows which quest to
            // swap.
            notifier.clickedWrapper(backendID, 0, binding.tabLayout.selectedTabPosition)
        }

        bindBackendClick(binding.imageView6, 2)
        // Action 3 reports the stored server id on construction so rating data can be requested
        // for it.
        notifyClick(3, serverId)

        binding.completeQuestButton.setOnClickListener {
            notifier.clickedWrapper(backendID, 1, binding.tabLayout.selectedTabPosition)
        }

        binding.serversRatingRecycler.adapter = RatingServersAdapter({
            // The choice is saved to preferences first, so the next screen starts on the same
            // server.
            serverId = it
            notifyClick(3, it)
        }, AP_SERVERS, serverId)

        // Empty placeholder until setupAwardsList swaps in the real adapter.
        binding.recycler.adapter = GamePassAdapter(listOf()) { _, i, b ->
            Log.d(TAG, "Claimed $i premium: $b ")
        }

        // Hides all four slots until a quest is shown.
        updateAwards(emptyList())

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateQuests()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        // Inside init these locals shadow the companion award lists, so the lists are written only
        // through bindAwards.
        val commonAwards = api.getAwardsCommon()
        val premiumAwards = api.getAwardsPremium()
        commonAwards.enqueue(object : Callback<List<List<APAward>>> {
            override fun onResponse(
                call: Call<List<List<APAward>>>,
                response: Response<List<List<APAward>>>
            ) {
                // Only the first inner list is used; an empty outer list throws here.
                response.body()?.let {
                    bindAwards(it[0], false)
                    commonAwardsSet = true
                }

                // Both callbacks run this check, so the list is built by whichever response comes
                // second.
                if (battlePass != null) {
                    if (premiumAwardsSet and commonAwardsSet) {
                        setupAwardsList(battlePass!!)
                    }
                } else {
                    // The list is built later by bindArizonaBattlePass, which checks the stored
                    // lists rather than these flags.
                    Log.w(
                        TAG,
                        "The battle pass object is not set, bad sync"
                    )
                }
            }

            override fun onFailure(call: Call<List<List<APAward>>>, t: Throwable) {
                Log.w(TAG, "Failed to get awards", t)
            }

        })

        premiumAwards.enqueue(object : Callback<List<List<APAward>>> {
            override fun onResponse(
                call: Call<List<List<APAward>>>,
                response: Response<List<List<APAward>>>
            ) {
                response.body()?.let {
                    bindAwards(it[0], true)
                    premiumAwardsSet = true
                }

                if (battlePass != null) {
                    if (premiumAwardsSet and commonAwardsSet) {
                        setupAwardsList(battlePass!!)
                    }
                } else {
                    Log.w(
                        TAG,
                        "The battle pass object is not set, bad sync"
                    )
                }
            }

            override fun onFailure(call: Call<List<List<APAward>>>, t: Throwable) {
                Log.w(TAG, "Failed to get awards", t)
            }

        })

        // Pass data is still null here, so this keeps the screen hidden.
        setVisibility(false)
    }

    private fun updateQuests() {
        // The fourth tab shows the server rating instead of a quest
        if (binding.tabLayout.selectedTabPosition == 3) {
            binding.taskUnavailableGroup.visibility = View.INVISIBLE
            binding.questViewGroup.visibility = View.INVISIBLE
            binding.ratingGroup.visibility = View.VISIBLE
            return
        }
        binding.ratingGroup.visibility = View.INVISIBLE
        // Tabs 0, 1 and 2 map to the common, fraction and job quests.
        val quest = when (binding.tabLayout.selectedTabPosition) {
            0 -> questPack.common
            1 -> questPack.fraction
            2 -> questPack.job
            else -> null
        }

        // A zero maximum also counts as unavailable, which keeps the percentage below from
        // dividing by zero.
        if (quest == null || quest.maxProgress == 0) {
            binding.taskUnavailableGroup.visibility = View.VISIBLE
            binding.questViewGroup.visibility = View.INVISIBLE
            return
        }

        binding.taskUnavailableGroup.visibility = View.INVISIBLE
        binding.questViewGroup.visibility = View.VISIBLE

        binding.apply {
            progressBar.max = quest.maxProgress
            progressBar.progress = quest.currentProgress
            questProgress.text = "${quest.currentProgress}/${quest.maxProgress}"
            // For example 1 of 3 gives 33.33, rounded to 33%.
            questCompletePercent.text =
                "${(quest.currentProgress / quest.maxProgress.toFloat() * 100).roundToInt()}%"
            questTitle.text = quest.title
            questDescription.text = quest.description
            updateAwards(quest.rewards)
            Picasso.get().load(quest.questImage.toArizonaCDNImageURI())
                .placeholder(R.drawable.unknown_item).into(questImage)
            changeQuestButton.visibility = if (quest.swapAvailableBoolean) {
                View.VISIBLE
            } else {
                View.GONE
            }
            completeQuestButton.text = "Выполнить за ${quest.fastCompletePrice} AZ-coin"
        }
    }

    private fun updateAwards(awards: List<APAward>) {
        // With two awards, slots one and two show them and slots three and four are hidden; awards
        // past the fourth are not shown.
        awardViews.forEachIndexed { index, pair ->
            if (index > awards.lastIndex) {
                pair.first.visibility = View.GONE
                pair.second.visibility = View.GONE
            } else {
                pair.first.visibility = View.VISIBLE
                pair.second.visibility = View.VISIBLE
                pair.second.text = awards[index].title
                Picasso.get().load(awards[index].sysName.toArizonaCDNImageURI()).placeholder(R.drawable.unknown_item).into(pair.first)
            }
        }
    }

    fun bindAwards(data: List<APAward>, isPremium: Boolean) {
        if (isPremium) {
            premiumAwards = data
        } else {
            standardAwards = data
        }
    }

    override fun setVisibility(visible: Boolean) {
        // Without pass data the screen stays hidden whatever is asked.
        if (battlePass == null) {
            super.setVisibility(false)
            return
        }
        passUI[UIElementID.ARIZONA_PASS_2022_PROMO.id]?.setVisibility(false)
        // If the pass is not purchased, even a call with false opens a fresh promo screen and
        // keeps this one hidden.
        if (!battlePass!!.purchasedBoolean) {
            passUI[UIElementID.ARIZONA_PASS_2022_PROMO.id] = APPromoScreen(
                targetActivity,
                UIElementID.ARIZONA_PASS_2022_PROMO.id,
                battlePass?.passPrice ?: 1000
            )
            passUI[UIElementID.ARIZONA_PASS_2022_PROMO.id]?.setVisibility(true)
            super.setVisibility(false)
            return
        }
        super.setVisibility(visible)
    }

    /**
     * Set by BASE_DATA messages; the flags become true only when a response has a body.
     */
    private var battlePass: ArizonaBattlePass? = null
    private var commonAwardsSet: Boolean = false
    private var premiumAwardsSet: Boolean = false

    private fun bindArizonaBattlePass(bp: ArizonaBattlePass) {
        battlePass = bp
        binding.apply {
            // Only the purchased case changes styling; otherwise the gold button opens a promo
            // with the premium price.
            if (bp.premiumPurchasedBoolean) {
                gp2022Root.setBackgroundResource(R.drawable.game_pass_gold_bg)
                goldPassButton.visibility = View.GONE
                buyGoldPassButton.visibility = View.GONE
                imageView19.setImageResource(R.drawable.gold_pass_logo)
            } else {
                buyGoldPassButton.setOnClickListener {
                    passUI[UIElementID.ARIZONA_PASS_2022_GOLD_PROMO.id] = APGoldPromoScreen(
                        targetActivity, UIElementID.ARIZONA_PASS_2022_GOLD_PROMO.id, bp.premiumPassPrice
                    )
                    try {
                        passUI[UIElementID.ARIZONA_PASS_2022_GOLD_PROMO.id]?.setVisibility(true)
                    } catch (ignored: IndexOutOfBoundsException) {
                    }
                }
            }
        }
        // Covers the case where both award lists came before the pass data.
        if (standardAwards != null && premiumAwards != null) {
            setupAwardsList(bp)
        }
    }

    private fun bindRatingData(data: APRatingData) {
        binding.ratingRecycler.adapter = RatingAdapter(data.players)
    }

    private fun setupAwardsList(bp: ArizonaBattlePass) {
        // passLevel is the experience left after each level. With 250 exp and 100 per level it
        // goes 150, 50, -50, giving 100, 100, then 0 for the third level (-50 / 100 is 0 in
        // integer division) and for every level after.
        var passLevel = bp.currentExp
        // zip stops at the shorter list, so the level count is the smaller of the two.
        val list = standardAwards!!.zip(premiumAwards!!)
        var totalExp = 0
        binding.recycler.adapter = GamePassAdapter(list.mapIndexed { levelIndex, it ->
            it.first.availableToReceive = bp.availableToReceive[levelIndex][1] == 1
            it.second.availableToReceive = bp.availableToReceive[levelIndex][2] == 1
            it.first.sellPrice = bp.availableToReceive[levelIndex][3]
            it.second.sellPrice = bp.availableToReceive[levelIndex][4]
            passLevel -= if (passLevel > 0) {
                bp.expPerLevel
            } else {
                0
            }
            val passPercent = if (passLevel > 0) {
                100
            } else {
                if (passLevel < bp.expPerLevel) {
                    passLevel / bp.expPerLevel * 100
                } else {
                    0
                }
            }
            // Cumulative threshold, so level index i gets (i + 1) times expPerLevel.
            totalExp += bp.expPerLevel
            APAwardItem(
                it.first,
                it.second,
                passPercent,
                totalExp,
                0,
                0
            )
        }) { award, _, premium ->
            showAward(award, premium)
        }
    }

    override fun onBackendMessage(data: String, subId: Int) {
        // first throws if subId matches no BattlePassSubID value.
        val type = enumValues<BattlePassSubID>().first { it.value == subId }
        when (type) {
            BattlePassSubID.QUEST -> bindQuests(
                GsonStore.gson.fromJson(
                    data,
                    APQuestPack::class.java
                )
            )
            BattlePassSubID.BASE_DATA -> bindArizonaBattlePass(
                GsonStore.gson.fromJson(
                    data,
                    ArizonaBattlePass::class.java
                )
            )
            BattlePassSubID.RATING_DATA -> bindRatingData(
                GsonStore.gson.fromJson(
                    data,
                    APRatingData::class.java
                )
            )
            else -> {
            }
        }
    }

    fun bindQuests(newQuestPack: APQuestPack) {
        questPack = newQuestPack
        updateQuests()
    }

    override fun removeAllChildren() {
        destroyChildUI()
    }

    private fun destroyChildUI() {
        // Children are removed from the layout but their entries stay in the map.
        passUI.forEach { (key, _) ->
            passUI[key]?.removeFromLayout()
        }
    }

    override fun onLayoutClick() {
    }

    /**
     * Stored in shared preferences with 0 as the default; apply writes in the background.
     */
    private var serverId: Int
        get() = sharedPreferences.getInt(SELECTED_SERVER_ID_TAG, 0)
        set(value) {
            sharedPreferences.edit().putInt(SELECTED_SERVER_ID_TAG, value).apply()
        }

    companion object {
        /**
         * Shared by every instance and kept after this screen is gone, so a later screen can build
         * its list without a new fetch.
         */
        private var standardAwards : List<APAward>? = null
        private var premiumAwards : List<APAward>? = null
        private const val SELECTED_SERVER_ID_TAG = "SELECTED_SERVER_ID"
        private const val TAG = "APGamePassMainScreen"
    }
}
