package com.zenvatec.game.alittletoleft2

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import java.util.Timer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Starts MainActivity as Robolectric launches it and lets the ad SDK report its loads.
fun startGame(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun MainActivity.lastJs(): String? = shadowOf(tidyView).lastEvaluatedJavascript

fun MainActivity.progress(): SharedPreferences = getSharedPreferences("currentUnlockUrl", Context.MODE_PRIVATE)

// The pending rate prompt, cancelled so that no timer thread outlives the test.
fun MainActivity.takeRateTimer(): Timer? {
    val field = MainActivity::class.java.getDeclaredField("myRatetimer")
    field.isAccessible = true
    return (field.get(this) as Timer?)?.also { it.cancel() }
}
