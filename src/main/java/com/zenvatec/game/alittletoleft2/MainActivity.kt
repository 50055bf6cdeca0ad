/*
 * Hosts an HTML5 game in a full-screen WebView and answers its requests to one fixed remote prefix
 * from bundled assets, finding file names through a base64-encoded JSON map read at startup.
 * onCreate sets up the window, then initConfig decodes the map and hands it to initGame, which
 * configures the WebView and loads the entry page; ads and revenue reporting start after that. The
 * page talks back through call(), which dispatches on message names to ads, orientation changes, a
 * store-rating link and a stored unlock URL, and results return to the page through
 * evaluateJavascript. One SharedPreferences file, "currentUnlockUrl", holds the unlock URL, the
 * first-visit time that gates interstitials and the flag that stops the rate prompt.
 */
package com.zenvatec.game.alittletoleft2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.unity.gb.o_2

import java.io.ByteArrayInputStream
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    var TAG = "cc_tags_info"

    // requested screen orientation
    var currentScreen : Int = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    /**
     * Asset name under Game/ that initConfig reads and decodes.
     */
    private var config = "ofl2mRhhH"
    private lateinit var infoTips: TextView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        o_2.r(this)
        super.onCreate(savedInstanceState)
        // Applied before the layout is set, so the first frame is already landscape.
        setRequestedOrientation(currentScreen)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // requestFeature has to run before setContentView, or Android throws
        // AndroidRuntimeException.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)


        // Must follow setContentView, because initGame looks up tidyView and infoTips in that
        // layout.
        initConfig()

        initGoogleAdmob()
        initFireBase()
    }

    fun initFireBase(){
        CenterEvent.getInstance().initFire(this@MainActivity)
        // The revenue callback is posted to the UI thread before the value is forwarded; its code
        // argument is ignored.
        CustomAdmob.getInstance().AdmobRevenueCallBack = { code, revenue -> runOnUiThread(
            Runnable {
                Log.i(TAG, "上传广告价值" + revenue)
                CenterEvent.getInstance()
                    .sendToFireBaseAdsRevenue(this@MainActivity, revenue)
            }
        ) }
    }

    /**
     * Holds at most one pending prompt, because scheduleRatePrompt cancels the old timer first, so
     * each call restarts the countdown instead of stacking prompts.
     */
    private var rateTimer: Timer? = null
    private fun scheduleRatePrompt() {
        // Also assigns the preferences field that startLocalStorage, setUsersData and
        // goToGoogleRate read without assigning it themselves.
        unlockLocalStoreSharedPreferences= getSharedPreferences("currentUnlockUrl", Context.MODE_PRIVATE)
        val userWentToGoogleRate = unlockLocalStoreSharedPreferences.getBoolean("UserGoToGoogleRate", false)
        if(userWentToGoogleRate == false){
            rateTimer?.cancel()
            rateTimer = Timer()
            val timerTask: TimerTask = object : TimerTask() {
                override fun run() {
                    Log.i(TAG, "cc_log_timer")
                    runOnUiThread {
                        tidyView.evaluateJavascript("javascript:window.showRateview()", null)
                    }
                }
            }
            // 420000 ms is 7 minutes. The task runs on the Timer's own thread, so it hops to the
            // UI thread before touching the WebView.
            rateTimer?.schedule(timerTask, 420000L)
        }
    }

    override fun onDestroy() {
        // A pending prompt would keep the activity alive and call into the destroyed WebView.
        rateTimer?.cancel()
        super.onDestroy()
    }

    private fun goToGoogleRate() {
        try {
            // Needs unlockLocalStoreSharedPreferences already assigned. If it is not, the lateinit
            // access throws inside the try and the empty catch swallows it, so nothing happens.
            unlockLocalStoreSharedPreferencesEditor = unlockLocalStoreSharedPreferences.edit()
            // The flag is committed before launching the store, so later calls to
            // scheduleRatePrompt schedule nothing even if the launch fails.
            unlockLocalStoreSharedPreferencesEditor.putBoolean("UserGoToGoogleRate", true)
            unlockLocalStoreSharedPreferencesEditor.commit()
            // The market: scheme targets this app's own listing. If nothing handles it,
            // startActivity throws ActivityNotFoundException, which the empty catch absorbs.
            val uri = Uri.parse("market://details?id=" + packageName)
            val goToMarket = Intent("android.intent.action.VIEW", uri)
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(goToMarket)
        } catch (e: Exception) { }
    }

    // the config asset is a base64-encoded JSON map of game file names
    @OptIn(ExperimentalEncodingApi::class)
    fun initConfig(){
        // Invalid base64 throws IllegalArgumentException and invalid JSON throws JSONException,
        // and neither is caught here, so either one makes onCreate fail.
        val string = assets.open("Game/"+ config).bufferedReader().use { it.readText() }
        Log.i("cc_log", Base64.Default.decode(string).decodeToString())
        val base64 = Base64.Default.decode(string).decodeToString()
        // Keys are "Game/" plus the request path and values are asset names under Game/, as
        // shouldInterceptRequest looks them up.
        val jsonObject = JSONObject(base64)
        initGame(jsonObject)
    }

    fun initGame(jsonConfig: JSONObject){
        tidyView = findViewById<WebView>(R.id.tidyView)
        tidyView.getSettings().setDomStorageEnabled(true)
        tidyView.getSettings().setDatabaseEnabled(true)
        // JavaScript is needed both for the page to reach Android_CY and for the
        // evaluateJavascript calls throughout this class to run.
        tidyView.getSettings().javaScriptEnabled = true
        tidyView.getSettings().allowContentAccess = true
        tidyView.getSettings().allowFileAccess = true
        tidyView.setWebChromeClient(WebChromeClient())
        tidyView.setWebViewClient(object : WebViewClient() {
            // game files are served from local assets, mapped through the config
            @SuppressLint("SuspiciousIndentation")
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                Log.i("cc_TAG", request?.url.toString())
                if (request?.url.toString().contains("https://puzzle-cdn-0001.example/ALittle_2/")) {
                    try {
                        // 42 is the length of the prefix tested above, so
                        // ".../ALittle_2/index.html?id=1" gives "index.html?id=1".
                        var s =request?.url.toString().substring(42)
                        // Continuing the example, s becomes "index.html" and the lookup key is
                        // "Game/index.html". Only %20 is unescaped; other percent escapes stay in
                        // the key.
                        s=s.replace("%20"," ").replace("?id=1","")
                        val string = try {
                            jsonConfig.getString("Game/"+ s)
                        }catch (e:Exception){
                            // An unmapped path returns null, so the WebView loads that URL itself.
                            return null
                        }
                        val localName = s
                        // Text after the final dot, for example "data.json" gives "json"; a name
                        // without a dot gives the whole name.
                        val last = localName.split(".").last()
                        val open = assets.open("Game/" + string)
                        if (last.equals("json")) {
                            val string = open.bufferedReader().use { it.readText() }
                            // Only the text before the first "CY_INDENTI_RIN" is served; a file
                            // without the marker is served whole.
                            val split = string.split("CY_INDENTI_RIN")
                            return WebResourceResponse("text/plain", "UTF-8", ByteArrayInputStream(split[0].toByteArray()))
                        } else {
                            // Types are chosen by substring rather than suffix and the first match
                            // wins, so "map.png.txt" is served as image/png. The open stream is
                            // handed to the WebView, which reads it.
                            if (localName.contains(".html")) {
                                return WebResourceResponse("text/html", "UTF-8", open)
                            } else if (localName.contains(".css")) {
                                return WebResourceResponse("text/css", "UTF-8", open)
                            } else if (localName.contains(".png")) {
                                return WebResourceResponse("image/png", "UTF-8", open)
                            } else if (localName.contains(".js")) {
                                return WebResourceResponse("application/x-javascript", "UTF-8", open)
                            } else if (localName.contains(".jpg")) {
                                return WebResourceResponse("image/jpg", "UTF-8", open)
                            } else if (localName.contains(".jpeg")) {
                                return WebResourceResponse("image/jpeg", "UTF-8", open)
                            } else if (localName.contains(".ico")) {
                                return WebResourceResponse("image/png", "UTF-8", open)
                            } else if (localName.contains(".mp3")) {
                                return WebResourceResponse("audio/x-mpeg", "UTF-8", open)
                            } else if (localName.contains(".json")) {
                                return WebResourceResponse("text/plain", "UTF-8", open)
                            } else {
                                return WebResourceResponse("text/plain", "UTF-8", open)
                            }
                        }
                    }catch (e:java.io.IOException){
                        Log.i(TAG, e.toString())
                    }
                }

                return super.shouldInterceptRequest(view, request)
            }
        })
        // Exposes the activity's @JavascriptInterface methods, here only call, to the page as
        // window.Android_CY.
        tidyView.addJavascriptInterface(this@MainActivity, "Android_CY")
        // This URL matches the intercepted prefix, so the entry page comes from assets; the ?id=1
        // is stripped again during interception.
        tidyView.loadUrl("https://puzzle-cdn-0001.example/ALittle_2/"+ "index.html?id=1")
        infoTips= findViewById(R.id.infoTips)
    }


    @JavascriptInterface
    fun call(name: String) {
        Log.i(TAG,name)
        runOnUiThread {
            when (name) {
                "onShowVideoAD" -> {
                    CustomAdmob.getInstance().showReward()
                }

                "sdkInitDone" -> {
                    sdkInitDone()
                }

                "onShowInsertAD" -> {
                    showInterstitialAdIfDue()
                }
                "goToGoogleRate" -> {
                    goToGoogleRate()
                }
                "show_moregame_0" -> {
                    changeScreen(2)
                }
                "show_moregame_1" -> {
                    changeScreen(1)
                }
                "changeScreen_0" -> {
                    changeScreen(3)
                }
                "changeScreen_1" -> {
                    changeScreen(4)
                }
            }
            if (name.contains("startLocalStorage")) {
                startLocalStorage(name)
            }
            if (name.contains("currentUnlockUrl")) {
                setUsersData(name)
            }
        }

    }

    private fun showInterstitialAdIfDue(){
        unlockLocalStoreSharedPreferences= getSharedPreferences("currentUnlockUrl", Context.MODE_PRIVATE)
        // UserComeTime is written only by sdkInitDone when no unlock URL is stored. The default 0
        // makes the difference huge, so the interstitial shows whenever the time was never set.
        val userComeTime=unlockLocalStoreSharedPreferences.getLong("UserComeTime", 0)
        val currentTime = Date().time
        // 10*60*1000 is 600000 ms, so interstitials start 10 minutes after the recorded visit.
        if (currentTime-userComeTime>10*60*1000){
            CustomAdmob.getInstance().showInterstitialAd()
        }
    }

    var rewardChangesScreen = false
    /**
     * Indexes 1 and 2 only record the target orientation and show a reward; the rotation happens
     * in the ad callback after success. Indexes 3 and 4 rotate at once with no ad.
     */
    private fun changeScreen(index:Int){
        if(index==1){
            rewardChangesScreen = true
            currentScreen = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            CustomAdmob.getInstance().showReward()
        }

        if(index==2){
            rewardChangesScreen = true
            currentScreen = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            CustomAdmob.getInstance().showReward()

        }

        if (index==3){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            tidyView.evaluateJavascript("javascript:window.locationElseGameCom()", null)
        }
        if(index==4){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            tidyView.evaluateJavascript("javascript:window.locationElseGameCom()", null)
        }


    }

    lateinit var tidyView: WebView
    lateinit var unlockLocalStoreSharedPreferencesEditor: Editor
    lateinit var unlockLocalStoreSharedPreferences: SharedPreferences
    /**
     * "startLocalStorage$lvl3" splits on "$" into two parts, stores "lvl3" and loads it, with
     * JSONObject.quote turning it into a JS string literal. Zero or several "$" load an empty
     * string instead. Either path schedules the rate prompt.
     */
    fun startLocalStorage(data: String) {
        Log.i("cc_log11", data)
        unlockLocalStoreSharedPreferencesEditor = unlockLocalStoreSharedPreferences.edit()
        val usersData = data.split("\$")
        if (usersData.size == 2) {
            val unlockUrl = usersData[1]
            unlockLocalStoreSharedPreferencesEditor.putString("currentUnlockUrl", unlockUrl)
            unlockLocalStoreSharedPreferencesEditor.commit()
            tidyView.evaluateJavascript(
                "javascript:window.loadWebGame(" + JSONObject.quote(unlockUrl) + ")",
                null
            )
            scheduleRatePrompt()
        }else{
            tidyView.evaluateJavascript("javascript:window.loadWebGame('')",null)
            scheduleRatePrompt()
        }



        unlockLocalStoreSharedPreferencesEditor.commit()
    }
     /**
      * Uses the same parsing as startLocalStorage but only stores the URL without calling the
      * page; any other part count stores nothing.
      */
     fun setUsersData(data: String) {
        unlockLocalStoreSharedPreferencesEditor = unlockLocalStoreSharedPreferences.edit()
        val usersData = data.split("\$")
        if (usersData.size == 2) {
            val unlockUrl = usersData[1]
            unlockLocalStoreSharedPreferencesEditor.putString("currentUnlockUrl", unlockUrl)
            unlockLocalStoreSharedPreferencesEditor.commit()
        }
        unlockLocalStoreSharedPreferencesEditor.commit()
    }



    /**
     * A missing or empty URL takes the first-visit path: it overwrites UserComeTime with the
     * current time on every such call and asks the page to adjustLocalStorage. Otherwise the
     * stored game is resumed and the rate prompt is scheduled.
     */
    private fun sdkInitDone() {
        unlockLocalStoreSharedPreferences = getSharedPreferences("currentUnlockUrl", Context.MODE_PRIVATE)
        val unlockUrl =
            unlockLocalStoreSharedPreferences.getString("currentUnlockUrl", "")
        if ((unlockUrl == null) || (unlockUrl == "")) {
            unlockLocalStoreSharedPreferencesEditor = unlockLocalStoreSharedPreferences.edit()
            unlockLocalStoreSharedPreferencesEditor.putLong("UserComeTime", Date().time)
            unlockLocalStoreSharedPreferencesEditor.commit()
            tidyView.evaluateJavascript("javascript:window.adjustLocalStorage()", null)
        }else{
            tidyView.evaluateJavascript("javascript:window.loadWebGame(" + JSONObject.quote(unlockUrl) + ")", null)
            scheduleRatePrompt()
        }
    }
    private fun initGoogleAdmob() {
        CustomAdmob.getInstance()
            .initAdmob(
                this@MainActivity
            ) { code, result, msg ->
                runOnUiThread(Runnable {
                    // Only result 400, which signals a fault, and code 1 with result 200, which
                    // signals success, reach the page; other combinations are only logged.
                    Log.i(TAG, code.toString() + "--" + result.toString() + "--" + msg)
                    // rewardChangesScreen marks a reward started by changeScreen and is cleared on
                    // the first callback, so each request gets one outcome.
                    if (rewardChangesScreen) {
                        rewardChangesScreen = false
                        if (result == 400) {
                            tidyView.evaluateJavascript("javascript:window.videoFault()",null)
                        }
                        if (code == 1 && result == 200) {
                            // Here alone does the orientation chosen by changeScreen take effect,
                            // and only after a successful reward.
                            setRequestedOrientation(currentScreen)
                            tidyView.evaluateJavascript("javascript:window.locationElseGame()",null)
                        }
                    } else {
                        if (result == 400) {
                            tidyView.evaluateJavascript("javascript:window.videoFault()",null)
                        }
                        if (code == 1 && result == 200) {
                            tidyView.evaluateJavascript("javascript:window.videoDone()",null)
                        }
                    }
                })
            }
    }
}
