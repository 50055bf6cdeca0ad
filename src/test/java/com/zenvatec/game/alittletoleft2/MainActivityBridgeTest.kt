/*
 * Exercises MainActivity's JavaScript bridge and its request interception under Robolectric. Each
 * test starts the game, invokes named actions through call, and then checks the JavaScript the
 * WebView last evaluated, the progress kept in the currentUnlockUrl preferences, orientation,
 * started intents and the rate-prompt Timer. An action that carries an argument joins it to the
 * name with a dollar sign. Tests that can leave a rate prompt scheduled take it through
 * takeRateTimer, which cancels it so no timer thread outlives them.
 */
package com.zenvatec.game.alittletoleft2

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import kotlin.concurrent.timerTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityBridgeTest {

    private val game = "https://puzzle-cdn-0001.example/ALittle_2/"

    /**
     * Builds a minimal main-frame GET request for url and hands it to the WebViewClient the
     * activity installed; a null result means the WebView would load the URL itself.
     */
    private fun MainActivity.serve(url: String): WebResourceResponse? {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(tidyView).webViewClient.shouldInterceptRequest(tidyView, request)
    }

    @Test
    fun servesGameFilesThroughTheAssetMap() {
        val activity = startGame()

        // A query string is expected not to stop the match, and HTML is expected to come back as
        // text/html.
        val page = activity.serve(game + "index.html?id=1")!!
        assertEquals("text/html", page.mimeType)
        assertTrue(page.data.reader().readText().contains("Game"))
        val data = activity.serve(game + "levels.json")!!
        assertEquals("text/plain", data.mimeType)
        assertEquals("{\"level\":1}", data.data.reader().readText())
        // A file absent from the asset map, or the same path on another host, is expected to yield
        // null.
        assertNull(activity.serve(game + "missing.png"))
        assertNull(activity.serve("https://other.example/ALittle_2/index.html"))
    }

    @Test
    fun sdkInitDoneWelcomesNewPlayerThenReloadsSavedProgress() {
        val game = launchGame()
        val activity = game.get()

        // With no saved level, sdkInitDone is expected to record the visit time, call
        // adjustLocalStorage and schedule no rate prompt.
        activity.call("sdkInitDone")
        assertEquals("javascript:window.adjustLocalStorage()", activity.lastJs())
        assertTrue(activity.progress().getLong("UserComeTime", 0) > 0)
        assertNull(activity.takeRateTimer())

        activity.progress().edit().putString("currentUnlockUrl", "level3").commit()
        // Once a level is saved, the same call is expected to load it and schedule a rate prompt.
        activity.call("sdkInitDone")
        assertEquals("javascript:window.loadWebGame(\"level3\")", activity.lastJs())
        // Read without cancelling, so the test can check that destroying the activity cancels it.
        val rateTimer = activity.rateTimer()!!

        // Closing the game cancels the pending prompt: a cancelled Timer takes no new task.
        game.destroy()
        assertThrows(IllegalStateException::class.java) { rateTimer.schedule(timerTask {}, 1L) }
    }

    @Test
    fun startLocalStorageAndCurrentUnlockUrlSaveProgress() {
        val activity = startGame()
        activity.call("sdkInitDone")

        activity.call("startLocalStorage\$level7")
        assertEquals("javascript:window.loadWebGame(\"level7\")", activity.lastJs())
        assertEquals("level7", activity.progress().getString("currentUnlockUrl", ""))

        // Two arguments are expected to be rejected: the game loads an empty URL and the saved
        // level stays level7.
        activity.call("startLocalStorage\$a\$b")
        assertEquals("javascript:window.loadWebGame('')", activity.lastJs())
        assertEquals("level7", activity.progress().getString("currentUnlockUrl", ""))

        activity.call("currentUnlockUrl\$level9")
        assertEquals("level9", activity.progress().getString("currentUnlockUrl", ""))
        // Cancels any rate prompt left scheduled by saving progress.
        activity.takeRateTimer()
    }

    @Test
    fun changeScreenTurnsAtOnce() {
        val activity = startGame()

        // Suffix 0 is expected to turn the screen portrait and suffix 1 to turn it landscape, with
        // no ad in between.
        activity.call("changeScreen_0")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals("javascript:window.locationElseGameCom()", activity.lastJs())
        activity.call("changeScreen_1")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun goToGoogleRateOpensTheStoreAndStopsThePrompt() {
        val activity = startGame()
        activity.call("sdkInitDone")

        activity.call("goToGoogleRate")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.zenvatec.game.alittletoleft2", intent.dataString)
        assertTrue(activity.progress().getBoolean("UserGoToGoogleRate", false))

        activity.call("startLocalStorage\$level2")
        // After the store has been opened, saving progress is expected to schedule no rate prompt.
        assertNull(activity.takeRateTimer())
    }
}
