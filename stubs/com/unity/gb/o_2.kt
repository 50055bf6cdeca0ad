// Stand-in for a third-party SDK's start hook that no registry serves: it does nothing.
package com.unity.gb

import android.content.Context

object o_2 {
    fun r(context: Context) {}
}
