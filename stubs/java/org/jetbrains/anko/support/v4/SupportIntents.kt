// Stand-in for Anko's support-fragment helpers (org.jetbrains.anko.support.v4): not served in the
// registry, so the one call the app makes is written here.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import org.jetbrains.anko.createIntent

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(createIntent(activity, T::class.java, params))
