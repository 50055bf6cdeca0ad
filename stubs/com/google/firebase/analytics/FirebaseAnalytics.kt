// Stand-in for Firebase Analytics (an analytics service, not served here): each event's name and
// params go to the Android log under the tag FirebaseAnalytics; nothing is sent.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name $params")
    }

    companion object {
        private val instance = FirebaseAnalytics()
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
