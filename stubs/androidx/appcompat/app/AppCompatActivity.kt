// Stand-in for AndroidX AppCompat's AppCompatActivity, which no registry here serves: a plain Activity.
package androidx.appcompat.app

import android.app.Activity

open class AppCompatActivity : Activity()
