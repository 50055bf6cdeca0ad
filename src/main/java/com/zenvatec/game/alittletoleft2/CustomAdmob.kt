/*
 * Wraps AppLovin MAX interstitial and rewarded ads in one shared object. initAdmob stores the
 * result callback and sets the mediation provider; once SDK initialization completes, it creates
 * and loads both ad units. Each unit's listener sets a ready flag on load, reloads after the ad is
 * hidden or fails to display, and retries failed loads with a growing delay. The show methods
 * check and clear that flag before showing. Rewarded outcomes go to AdmobCallBack, and the revenue
 * of every paid impression goes to AdmobRevenueCallBack.
 */
package com.zenvatec.game.alittletoleft2

import android.app.Activity
import android.os.Handler
import android.util.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

class CustomAdmob {

    private lateinit var interstitialAd: MaxInterstitialAd
    /**
     * True only from onAdLoaded until the next showInterstitialAd, which clears it before showing
     * so that repeated calls do nothing.
     */
    private var interstitialAdState: Boolean = false
    private lateinit var rewardedAd: MaxRewardedAd
    private var rewardedAdState: Boolean = false
    /**
     * Receives an id (always 1 here), a status (200 when a reward is granted, 400 on failure) and
     * a message; initAdmob sets it.
     */
    lateinit var AdmobCallBack: ((admobId: Int, state: Int, msg: String) -> Unit)
    /**
     * No method here assigns it, so it must be set before either ad reports revenue or the
     * lateinit access throws.
     */
    lateinit var AdmobRevenueCallBack: ((admobId: Int, revenue: Float) -> Unit)

    /**
     * Counts consecutive interstitial load failures and is reset to 0 on a successful load; it is
     * a Double so it feeds min and pow directly.
     */
    private var retryAttempt = 0.0
    private var retryAttemptReward = 0.0

    private val TAG = "CCAdmobLog"
    private val interID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    private val rewardID = "YOUR_REWARDED_AD_UNIT_ID"

    fun initAdmob(context: Activity, admobCallBack: ((Int, Int, msg: String) -> Unit)) {
        AdmobCallBack = admobCallBack
        AppLovinSdk.getInstance(context)
            .setMediationProvider("max")
        // The ad units are created in the completion callback so that no load starts before the
        // SDK is ready.
        AppLovinSdk.getInstance(context).initializeSdk { configuration ->
            Log.i(TAG, configuration.toString())
            initInterstitialAd(context)
            initReward(context)
        }
    }

    fun initReward(context: Activity) {
        rewardedAd = MaxRewardedAd.getInstance(rewardID, context)
        rewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                Log.i(TAG, "Ad Show onAdLoaded " + ad.networkName)
                rewardedAdState = true
                retryAttemptReward = 0.0
            }

            override fun onAdDisplayed(ad: MaxAd) {}
            // Reloads so a later showReward can find an ad; rewardedAdState stays false until
            // onAdLoaded fires again.
            override fun onAdHidden(ad: MaxAd) {
                rewardedAd.loadAd()
            }
            override fun onAdClicked(ad: MaxAd) {}
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                Log.i(TAG, "reward" + adUnitId)
                Log.i(TAG, "reward_onAdLoadFailed" + error.message)
                // Exponential backoff, capped at 2^6 seconds
                retryAttemptReward++
                val delayMillis =
                    TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttemptReward)).toLong())
                Handler().postDelayed({ rewardedAd.loadAd() }, delayMillis)
            }

            // showReward already cleared the ready flag, so this reloads and reports the failure
            // to the caller.
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                rewardedAd.loadAd()
                AdmobCallBack.invoke(1, 400, "Ad Show Failed")
            }

            override fun onRewardedVideoStarted(ad: MaxAd) {}
            override fun onRewardedVideoCompleted(ad: MaxAd) {}
            // The only place that reports status 200, so success means the reward was granted, not
            // merely that the video ended.
            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                AdmobCallBack.invoke(1, 200, "success")
            }
        })
        rewardedAd.setRevenueListener {
            Log.i(TAG, it.revenue.toString())
            // Both ad types report revenue with id 1.
            AdmobRevenueCallBack.invoke(1, it.revenue.toFloat())
        }
        rewardedAd.loadAd()
    }


    fun initInterstitialAd(context: Activity) {
        Log.i(TAG, "initInterstitialAd ad Load")
        interstitialAd = MaxInterstitialAd(interID, context)
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                Log.i(TAG, "interstitialAd Show onAdLoaded " + ad.networkName)
                interstitialAdState = true
                retryAttempt = 0.0
            }

            override fun onAdDisplayed(ad: MaxAd) {
                Log.i(TAG, "====>>>>")
            }

            override fun onAdHidden(ad: MaxAd) {
                Log.i(TAG, "====>>>>")
                interstitialAd.loadAd()
            }

            override fun onAdClicked(ad: MaxAd) {
                Log.i(TAG, "====>>>>")
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                Log.i(TAG, "====>>>>")
                // Exponential backoff, capped at 2^6 seconds
                retryAttempt++
                val delayMillis =
                    TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttempt)).toLong())
                Handler().postDelayed({ interstitialAd.loadAd() }, delayMillis)
            }

            // Unlike the rewarded path, this only reloads and sends nothing to AdmobCallBack.
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                Log.i(TAG, "====>>>>")
                interstitialAd.loadAd();
            }

        })
        interstitialAd.setRevenueListener {
            Log.i(TAG, it.revenue.toString())
            AdmobRevenueCallBack.invoke(1, it.revenue.toFloat())
        }
        interstitialAd.loadAd();
    }

    /**
     * Does nothing when no ad is loaded; the caller gets no signal.
     */
    fun showInterstitialAd() {
        if (interstitialAdState) {
            interstitialAdState = false
            interstitialAd.showAd()
        }
    }

    fun showReward() {
        if (rewardedAdState) {
            rewardedAdState = false
            rewardedAd.showAd()
        } else {
            // Reports 400 right away when no rewarded ad is loaded.
            AdmobCallBack.invoke(1, 400, "Ad not ready")
        }
    }

    companion object {
        private var instance: CustomAdmob? = null;
        /**
         * Uses the same lazy double-checked creation as CenterEvent.getInstance.
         */
        fun getInstance(): CustomAdmob {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CustomAdmob()
                    }
                }
            }
            return instance!!
        }
    }

}
