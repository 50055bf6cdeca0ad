// Stand-in for AppLovin MAX full-screen ad units (an ad service, not rebuilt): nothing is fetched
// or paid. Loads and shows report to the listeners on the main thread.
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

open class MaxFullscreenAd(val adUnitId: String) {
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    // What a shown ad pays: 0 unless a test sets it.
    var revenue = 0.0

    // While a test sets this, each load reports onAdLoadFailed.
    var failLoads = false

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (failLoads) {
                listener?.onAdLoadFailed(adUnitId, MaxError("No fill"))
            } else {
                listener?.onAdLoaded(MaxAd(revenue))
            }
        }
    }

    fun showAd() {
        val ad = MaxAd(revenue)
        Handler(Looper.getMainLooper()).post {
            listener?.onAdDisplayed(ad)
            revenueListener?.onAdRevenuePaid(ad)
            (listener as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxReward())
            listener?.onAdHidden(ad)
        }
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) : MaxFullscreenAd(adUnitId)

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId) {
    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        // One shared unit for each ad unit id.
        fun getInstance(adUnitId: String, activity: Activity): MaxRewardedAd =
            instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}
