/*
 * Tests the battle-pass screens hosted by GTASA on a landscape phone. Backend data goes in as JSON
 * through passScreen.onBackendMessage with a sub-ID, and each click the screens report reaches
 * GTASA.clickedWrapper, which logs it under the tag GTASA. Tests read those clicks back from the
 * log, find the newest popup as the last child of the content layout, and check placement by
 * laying the window out at the screen's size.
 */
package ru.belvalio.arizonaui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.evsanix.StubServers
import com.evsanix.game.GTASA
import com.evsanix.idleUntil
import com.evsanix.row
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.PicassoProvider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

import ru.belvalio.arizonaui.arizonapass.data.BattlePassSubID
import ru.belvalio.arizonaui.arizonapass.screens.APNotification
import ru.belvalio.arizonaui.databinding.Ap2022ClaimAwardScreenBinding
import ru.belvalio.arizonaui.databinding.Ap2022GoldPromoScreenBinding
import ru.belvalio.arizonaui.databinding.Ap2022PromoScreenBinding
import ru.belvalio.arizonaui.databinding.ApNotificationBinding
import ru.belvalio.arizonaui.databinding.ApRatingElementBinding

/** The game runs in landscape: a landscape phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w731dp-h411dp-land-xhdpi")
class BattlePassTest {
    private lateinit var gtasa: GTASA
    /**
     * The ConstraintLayout that GTASA sets as its content view.
     */
    private val root get() = gtasa.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
    /**
     * Popups added to root end up as its last child, so this is the one opened last.
     */
    private val top get() = root.getChildAt(root.childCount - 1)
    /**
     * last() throws if no click was logged yet.
     */
    private val lastClick get() = ShadowLog.getLogsForTag("GTASA").last().msg

    @Before
    fun setUp() {
        StubServers.start()
        // Picasso gets its context from PicassoProvider; without this setup, loading images
        // through Picasso fails.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        gtasa = Robolectric.buildActivity(GTASA::class.java).setup().get()
    }

    /**
     * Prices 500 and 900 reappear as the promo prices; the first level's 40 and 70 reappear as the
     * sell prices of its free and premium awards.
     */
    private fun base(purchased: Int, premium: Int) = gtasa.passScreen.onBackendMessage(
        """{"purchased":$purchased,"premiumPurchased":$premium,"passPrice":500,"premiumPassPrice":900,
        "currentExp":250,"expPerLevel":100,"availableToReceive":[[1,1,1,40,70],[2,0,0,0,0],[3,0,0,0,0],
        [4,0,0,0,0],[5,0,0,0,0]]}""", BattlePassSubID.BASE_DATA.value
    )

    /** The main screen open on base data with 5 levels, once the level list shows them. */
    private fun levels(): RecyclerView {
        base(1, 1)
        val recycler = gtasa.findViewById<RecyclerView>(R.id.recycler)
        // The list fills after the message is handled, so the test waits for all five rows.
        idleUntil { recycler.adapter!!.itemCount == 5 }
        gtasa.passScreen.setVisibility(true)
        return recycler
    }

    /** Lays the window out at the screen's size, as the phone does, and tells whether [view] shows inside the screen. */
    private fun insideScreen(view: View): Boolean {
        val metrics = gtasa.resources.displayMetrics
        gtasa.window.decorView.apply {
            // Under this config the screen is 731 by 411 dp at xhdpi, so 1462 by 822 pixels, the
            // size the window is measured and laid out at.
            measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // A view counts only if it is shown, has height, and its whole rectangle lies within the
        // screen.
        return view.isShown && view.height > 0 &&
            Rect(0, 0, metrics.widthPixels, metrics.heightPixels).contains(Rect(at[0], at[1], at[0] + view.width, at[1] + view.height))
    }

    private fun visibility(id: Int) = gtasa.findViewById<View>(id).visibility

    private fun text(id: Int) = gtasa.findViewById<TextView>(id).text.toString()

    /**
     * Clicking the tab's view selects the tab as a tap would.
     */
    private fun selectTab(index: Int) = gtasa.findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.view.performClick()

    @Test
    fun boughtPassShowsLevelsWhoseClaimButtonsClaimOrSellTheAward() {
        val recycler = levels()
        assertEquals(View.VISIBLE, visibility(R.id.gp2022Root))
        for ((track, premium) in listOf(R.id.claim_top to false, R.id.claim_bottom to true)) {
            for (sell in listOf(false, true)) {
                // Base data is sent again before each click, so every case starts from the same
                // level list.
                base(1, 1)
                row(recycler, 0).findViewById<View>(track).performClick()
                val claim = Ap2022ClaimAwardScreenBinding.bind(top)
                assertEquals("Продать за ${if (premium) 70 else 40} AZ-coin", claim.sellAwardButton.text.toString())
                (if (sell) claim.sellAwardButton else claim.claimAwardToInventoryButton).performClick()
                // Traced over the four cases: claim free gives 0, claim premium 1, sell premium 2,
                // sell free 3.
                val action = if (sell) (if (premium) 2 else 3) else (if (premium) 1 else 0)
                assertEquals(true, lastClick.endsWith("action=$action value=1"))
                // Either choice removes the claim screen from the layout.
                assertNull(claim.root.parent)
            }
        }
    }

    @Test
    fun passNotBoughtShowsThePromoWhosePurchaseSendsActionZero() {
        base(0, 0)
        gtasa.passScreen.setVisibility(true)
        // Without a bought pass the main screen stays hidden and the promo opens instead.
        assertNotEquals(View.VISIBLE, visibility(R.id.gp2022Root))
        val promo = Ap2022PromoScreenBinding.bind(top)
        // The promo shows passPrice, 500, without formatting.
        assertEquals("500", promo.passPrice2.text.toString())
        promo.purchaseButton.performClick()
        // The purchase reports action 0 with value -1.
        assertEquals(true, lastClick.endsWith("action=0 value=-1"))
        assertNull(promo.root.parent)
    }

    @Test
    fun promoShownBeforeThePassWasBoughtHidesWithTheMainScreenOnceItIs() {
        base(0, 0)
        gtasa.passScreen.setVisibility(true)
        val promo = Ap2022PromoScreenBinding.bind(top)
        // The same promo stays open while the second base data arrives with the pass bought.
        base(1, 0)
        gtasa.passScreen.setVisibility(true)
        assertEquals(View.VISIBLE, visibility(R.id.gp2022Root))
        assertFalse(promo.root.isShown)
    }

    @Test
    fun questShowsProgressOnItsTabAndOtherTabsSayUnavailable() {
        val recycler = levels()
        val quest = """{"title":"Q","description":"D","currentProgress":3,"maxProgress":8,
            "rewards":[{"title":"A","sysName":"a","level":1,"sellPrice":1,"availableToReceive":true}],
            "questImage":"q","swapAvailable":1,"fastCompletePrice":5}"""
        gtasa.passScreen.onBackendMessage("""{"common":$quest,"fraction":null}""", BattlePassSubID.QUEST.value)
        assertEquals("3/8", text(R.id.quest_progress))
        // 3 of 8 is 37.5%, shown as 38%, so the percentage is rounded and not cut off.
        assertEquals("38%", text(R.id.quest_complete_percent))
        assertEquals(View.VISIBLE, visibility(R.id.quest_view_group))
        for (id in listOf(R.id.quest_progress, R.id.quest_awards, R.id.complete_quest_button))
            assertTrue(insideScreen(gtasa.findViewById(id)))
        // The quest panel must not push the level list's premium claim button off the screen.
        assertTrue(insideScreen(recycler.getChildAt(0).findViewById(R.id.claim_bottom)))
        gtasa.findViewById<View>(R.id.complete_quest_button).performClick()
        // Completing the quest reports action 1 with value 0.
        assertEquals(true, lastClick.endsWith("action=1 value=0"))
        selectTab(1)
        assertEquals(View.VISIBLE, visibility(R.id.task_unavailable_group))
        // The quest group becomes INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, visibility(R.id.quest_view_group))
    }

    /** The colour that a rating row's background draws. */
    private fun background(row: ApRatingElementBinding) = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        .also { row.apRatingElementBg.drawable.apply { setBounds(0, 0, 1, 1) }.draw(Canvas(it)) }.getPixel(0, 0)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ratingTabCrownsTheFirstThreePlayersAndItsServerPickerSendsActionThree() {
        levels()
        // Four players, p1 to p4, with 99 down to 96 points.
        val players = (1..4).joinToString(",") { """{"name":"p$it","points":${100 - it}}""" }
        gtasa.passScreen.onBackendMessage("""{"players":[$players]}""", BattlePassSubID.RATING_DATA.value)
        selectTab(3)
        assertEquals(View.VISIBLE, visibility(R.id.rating_group))
        assertTrue(insideScreen(gtasa.findViewById(R.id.servers_rating_recycler)))
        assertTrue(insideScreen(gtasa.findViewById<RecyclerView>(R.id.rating_recycler).getChildAt(0)))
        val rows = (0..3).map { ApRatingElementBinding.bind(row(gtasa.findViewById(R.id.rating_recycler), it)) }
        rows.take(3).forEach {
            assertEquals(View.VISIBLE, it.apRatingElementCrown.visibility)
            assertNotEquals(View.VISIBLE, it.apRatingElementPosition.visibility)
        }
        assertNotEquals(View.VISIBLE, rows[3].apRatingElementCrown.visibility)
        // The fourth row shows its position as a number with a trailing space and no crown.
        assertEquals("4 ", rows[3].apRatingElementPosition.text.toString())
        // The tints stay in the rows: a row made afterwards starts from the layout's plain white.
        val fresh = ApRatingElementBinding.inflate(LayoutInflater.from(gtasa), root, false)
        assertEquals(Color.WHITE, background(fresh))
        // insideScreen laid the server picker out with the window, so its rows are there to tap.
        gtasa.findViewById<RecyclerView>(R.id.servers_rating_recycler).getChildAt(1).performClick()
        assertEquals(true, lastClick.endsWith("action=3 value=1"))
    }

    @Test
    fun goldPromoPurchaseSendsActionZeroAndClosesTheMainScreen() {
        // Pass bought without premium, so the main screen offers the gold pass.
        base(1, 0)
        gtasa.passScreen.setVisibility(true)
        gtasa.findViewById<View>(R.id.buy_gold_pass_button).performClick()
        val gold = Ap2022GoldPromoScreenBinding.bind(top)
        // The gold promo shows premiumPassPrice, 900.
        assertEquals("900", gold.passPrice.text.toString())
        gold.purchaseButton.performClick()
        assertEquals(true, lastClick.endsWith("action=0 value=-1"))
        assertNull(gold.root.parent)
        // Buying gold also hides the main screen.
        assertNotEquals(View.VISIBLE, visibility(R.id.gp2022Root))
    }

    @Test
    fun interactionButtonStartsHiddenAtTheBottomAndSendsActionZero() {
        // The button adds itself to root, so it becomes the top view.
        val button = InteractionButton(gtasa, 7)
        val view = top as MaterialButton
        assertEquals(View.GONE, view.visibility)
        // An unset top constraint leaves the button unanchored at the top, so it sits at the
        // bottom.
        assertEquals(ConstraintLayout.LayoutParams.UNSET, (view.layoutParams as ConstraintLayout.LayoutParams).topToTop)
        button.setButtonText("Открыть")
        button.setVisibility(true)
        assertEquals("Открыть", view.text.toString())
        view.performClick()
        // The logged click carries the backend ID the button was made with.
        assertEquals("clickedWrapper backendID=7 action=0 value=-1", lastClick)
        APNotification(gtasa, 8)
        // A notification is visible as soon as it is made, with no setVisibility call.
        assertEquals(View.VISIBLE, ApNotificationBinding.bind(top).root.visibility)
    }

    @Test
    fun mainScreenStaysHiddenWithoutBaseData() {
        // Without base data, asking to show the main screen leaves it hidden.
        gtasa.passScreen.setVisibility(true)
        assertNotEquals(View.VISIBLE, visibility(R.id.gp2022Root))
    }
}
