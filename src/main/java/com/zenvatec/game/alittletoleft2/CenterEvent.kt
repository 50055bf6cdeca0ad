/*
 * Logs ad revenue to Firebase Analytics once per impression and keeps a running total in
 * SharedPreferences until that total reaches 0.01, when it logs a total event and starts again
 * from zero. initFire must run before sendToFireBaseAdsRevenue, because it sets the analytics
 * instance that the send method uses. The only persisted state is one float stored under
 * adsLocalValue. The class is reached through the getInstance singleton.
 */
package com.zenvatec.game.alittletoleft2

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics

class CenterEvent {

    private val TAG = "firebase"
    private val adsLocalValue = "adsLocalValue"
    /**
     * Only initFire assigns this; calling sendToFireBaseAdsRevenue before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fireIns: FirebaseAnalytics

    fun initFire(context: Context) {
        fireIns = FirebaseAnalytics.getInstance(context)
        val storedRevenue = getData(context, adsLocalValue)
        Log.i(TAG, "$storedRevenue")
    }

    fun sendToFireBaseAdsRevenue(context: Context, value: Float) {
        val information = getData(context, adsLocalValue)
        // Example: a stored 0.004 plus a value of 0.007 gives 0.011, so the total event is logged
        // and 0 is saved; a value of 0.003 instead gives 0.007, which is saved.
        val newValue = (information + value)
        val impression_revenue = Bundle()
        // This per-impression event carries only this impression's amount, never the running
        // total.
        impression_revenue.putDouble("value", value.toDouble());
        impression_revenue.putString("currency", "USD")
        impression_revenue.putString("precisionType", "PRECISE")
        fireIns.logEvent("Ad_Impression_Revenue", impression_revenue)

        // Accumulated revenue is reported once it reaches 0.01, then reset
        if (newValue >= 0.01) {
            val bundle = Bundle()
            bundle.putDouble("value", newValue.toDouble())
            bundle.putString("currency", "USD")
            bundle.putString("precisionType", "PRECISE")
            fireIns.logEvent("Total_Ads_Revenue_001", bundle)
            saveData(context, adsLocalValue, 0.0f)
        } else {
            saveData(context, adsLocalValue, newValue)
        }
    }

    fun saveData(context: Context, key: String, info: Float) {
        // The key serves as both the preferences file name and the entry name.
        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        var editor = sp.edit()
        editor.putFloat(key, info)
        editor.apply()
    }

    fun getData(context: Context, key: String): Float {
        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        // Returns 0 when nothing is stored yet, so the first impression starts the sum from zero.
        return sp.getFloat(key, 0.0f)
    }

    companion object {
        private var instance: CenterEvent? = null;
        /**
         * Creates the shared instance lazily; the second null check inside synchronized stops two
         * racing threads from both creating one.
         */
        fun getInstance(): CenterEvent {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CenterEvent()
                    }
                }
            }
            return instance!!
        }
    }
}
