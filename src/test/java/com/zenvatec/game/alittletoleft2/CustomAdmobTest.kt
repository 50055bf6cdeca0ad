/*
 * Drives MainActivity's ad flows under Robolectric. The ad units post their load, display,
 * revenue, reward and hide callbacks to the main looper, so each test invokes a named action
 * through call and then runs idle() to let those callbacks land. Results are read from the
 * JavaScript the WebView last evaluated, from the screen orientation, from the analytics event
 * names logged under the FirebaseAnalytics tag, and from shared preferences.
 */
package com.zenvatec.game.alittletoleft2

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import com.applovin.mediation.ads.MaxRewardedAd
import java.time.Duration
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CustomAdmobTest {

    private lateinit var activity: MainActivity

    // The stand-in's shared rewarded unit, as CustomAdmob gets it.
    private fun rewarded() = MaxRewardedAd.getInstance("YOUR_REWARDED_AD_UNIT_ID", activity)

    /**
     * Keeps only the event name: each logged message is the name, a space, then the params bundle,
     * so substringBefore drops the bundle.
     */
    private fun analyticsEvents() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.substringBefore(' ') }

    /**
     * getInstance keeps one rewarded unit per id in a companion map, so its revenue and failLoads
     * settings would carry into the next test unless reset here.
     */
    @After
    fun resetStandIn() {
        rewarded().revenue = 0.0
        rewarded().failLoads = false
    }

    @Test
    fun videoAdGivesRewardOrFault() {
        activity = startGame()

        activity.call("onShowVideoAD")
        // The next ad is not loaded until the shown one is hidden.
        activity.call("onShowVideoAD")
        assertEquals("javascript:window.videoFault()", activity.lastJs())
        // Draining the looper runs the first show's displayed, revenue, reward and hidden
        // callbacks, which the test expects to end in videoDone.
        idle()
        assertEquals("javascript:window.videoDone()", activity.lastJs())
    }

    @Test
    fun interstitialWaitsTenMinutesAfterTheFirstVisit() {
        activity = startGame()
        activity.call("sdkInitDone")

        activity.call("onShowInsertAD")
        idle()
        // Right after the first visit the interstitial is expected not to show, so no revenue
        // event appears.
        assertEquals(emptyList<String>(), analyticsEvents())

        // Backdating the first visit by 11 minutes puts it past the ten-minute gate, so the next
        // interstitial is expected to show and log its revenue.
        activity.progress().edit().putLong("UserComeTime", Date().time - 11 * 60 * 1000).commit()
        activity.call("onShowInsertAD")
        idle()
        assertEquals(listOf("Ad_Impression_Revenue"), analyticsEvents())
    }

    @Test
    fun moreGameVideoTurnsToPortraitAfterTheReward() {
        activity = startGame()

        activity.call("show_moregame_0")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals("javascript:window.locationElseGame()", activity.lastJs())
    }

    @Test
    fun adRevenueIsLoggedAndTotalledAtOneCent() {
        activity = startGame()
        val total = activity.getSharedPreferences("adsLocalValue", Context.MODE_PRIVATE)
        rewarded().revenue = 0.006

        activity.call("onShowVideoAD")
        idle()
        assertEquals(listOf("Ad_Impression_Revenue"), analyticsEvents())
        assertEquals(0.006f, total.getFloat("adsLocalValue", -1f), 1e-6f)

        activity.call("onShowVideoAD")
        idle()
        // Two shows at 0.006 sum to 0.012, which crosses one cent. The total event is expected
        // only after the second impression, with the stored total reset to 0.
        assertEquals(listOf("Ad_Impression_Revenue", "Ad_Impression_Revenue", "Total_Ads_Revenue_001"), analyticsEvents())
        assertEquals(0f, total.getFloat("adsLocalValue", -1f), 0f)
    }

    @Test
    fun failedLoadsRetryWithGrowingDelays() {
        activity = startGame()
        val looper = shadowOf(Looper.getMainLooper())
        rewarded().failLoads = true

        // Hiding the shown ad loads the next one, which fails.
        activity.call("onShowVideoAD")
        idle()
        // Delays double from 2 s with each failure and stop growing at 64 s. Each step checks that
        // the next task is that far ahead, then advances exactly that far so the retry fires and
        // fails again.
        for (seconds in listOf(2L, 4, 8, 16, 32, 64, 64)) {
            assertEquals(seconds * 1000, looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis())
            looper.idleFor(Duration.ofSeconds(seconds))
        }

        rewarded().failLoads = false
        // With loads succeeding, the pending 64 s retry fires and loads an ad, so the next show
        // can complete.
        looper.idleFor(Duration.ofSeconds(64))
        activity.call("onShowVideoAD")
        idle()
        assertEquals("javascript:window.videoDone()", activity.lastJs())
    }
}
