// Stand-in for Anko (org.jetbrains.anko): not served in the registry, so these are small working
// replacements for the calls the app makes; each pair becomes an Intent extra by its runtime type.
package org.jetbrains.anko

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(createIntent(this, T::class.java, params), requestCode)

inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any?>): ComponentName? =
        startService(createIntent(this, T::class.java, params))

@PublishedApi
internal fun createIntent(context: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, clazz)
    for ((key, value) in params) {
        // Unlike Anko, which throws AnkoException for an unsupported value, this stub throws
        // IllegalArgumentException.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is ArrayList<*> -> if (value.all { it is String }) {
                // Anko passes any ArrayList as Serializable, but this stub sends an all-String
                // list, even an empty one, as a string array list extra.
                @Suppress("UNCHECKED_CAST")
                intent.putStringArrayListExtra(key, value as ArrayList<String>)
            } else {
                intent.putExtra(key, value as Serializable)
            }
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    return intent
}
