package com.zenvatec.game.alittletoleft2

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import java.util.Timer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// Starts MainActivity as Robolectric launches it and lets the ad SDK report its loads.
fun startGame(): MainActivity = launchGame().get()

fun launchGame(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun MainActivity.lastJs(): String? = shadowOf(tidyView).lastEvaluatedJavascript

fun MainActivity.progress(): SharedPreferences = getSharedPreferences("currentUnlockUrl", Context.MODE_PRIVATE)

// The pending rate prompt.
fun MainActivity.rateTimer(): Timer? {
    val field = MainActivity::class.java.getDeclaredField("rateTimer")
    field.isAccessible = true
    return field.get(this) as Timer?
}

// The pending rate prompt, cancelled so that no timer thread outlives the test.
fun MainActivity.takeRateTimer(): Timer? = rateTimer()?.also { it.cancel() }
