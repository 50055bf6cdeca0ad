/*
 * Checks the state MainActivity reaches after one launch and a drained main looper: landscape and
 * fullscreen, the game page loaded in tidyView, the activity itself exposed to JavaScript as
 * Android_CY, both ad units loaded according to the CCAdmobLog tag, and exactly one revenue-total
 * log.
 */
package com.zenvatec.game.alittletoleft2

import android.content.pm.ActivityInfo
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @Test
    fun opensTheGameWithItsBridgeAdsAndAnalytics() {
        val activity = startGame()

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        val web = shadowOf(activity.tidyView)
        assertEquals("https://puzzle-cdn-0001.example/ALittle_2/index.html?id=1", web.lastLoadedUrl)
        assertSame(activity, web.getJavascriptInterface("Android_CY"))
        val adLog = ShadowLog.getLogsForTag("CCAdmobLog").map { it.msg }
        // The interstitial and rewarded loads are told apart only by their log prefixes, and each
        // startsWith check matches just one of them.
        assertTrue(adLog.any { it.startsWith("interstitialAd Show onAdLoaded") })
        assertTrue(adLog.any { it.startsWith("Ad Show onAdLoaded") })
        // CenterEvent.initFire logs the stored revenue total once analytics is set up.
        assertEquals(listOf("0.0"), ShadowLog.getLogsForTag("firebase").map { it.msg })
    }
}
