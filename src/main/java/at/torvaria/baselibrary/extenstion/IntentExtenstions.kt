/*
 * Reads and writes Intent extras that have no direct nullable or map form. Maps are stored as a
 * nested Bundle under a single name, and getMap reads that bundle back.
 */
package at.torvaria.baselibrary.extenstion

import android.content.Intent
import android.os.Bundle

fun Intent.getLongOrNullExtra(name: String): Long? {
    // The sentinel is also a valid stored value, so an extra that really holds -9999 is returned
    // as null.
    val noValue = -9999L
    val value = getLongExtra(name, noValue)

    return if(value == noValue) {
        null
    } else {
        value
    }
}

/**
 * Only Double, Int, String and Boolean values are copied into the bundle. Entries of any other
 * type are skipped without notice.
 */
inline fun Intent.putExtra(name: String, value: Map<String,Any>){
    val bundle = Bundle()

    value.forEach {
        when(it.value) {
            // Depending on the object type, put to bundle.
            is Double -> {
                bundle.putDouble(it.key, it.value as Double)
            }
            is Int -> {
                bundle.putInt(it.key, it.value as Int)
            }
            is String -> {
                bundle.putString(it.key,it.value as String)
            }
            is Boolean -> {
                bundle.putBoolean(it.key, it.value as Boolean)
            }
        }
    }

    putExtra(name, bundle)
}

/**
 * Returns null when no bundle is stored under name. Otherwise it copies every key of the bundle
 * into a new mutable map.
 */
inline fun Intent.getMap(name:String): Map<String, Any>? {
    val bundleExtra = getBundleExtra(name) ?: return null
    return mutableMapOf<String,Any>().apply {
        bundleExtra.keySet().forEach {
            put(it,bundleExtra[it] as Any)
        }
    }
}
