/*
 * Helpers for checking lists of responses, turning a throwable into a stack trace string and
 * testing connectivity. The list helpers stop at the first item whose isSuccess is false, so an
 * empty list counts as all successful and has no error.
 */
@file:JvmName("ExtenstionsKt")

package at.torvaria.library.storehouse.extenstion

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

import at.torvaria.library.storehouse.model.BaseResponse
import at.torvaria.library.storehouse.model.Response

fun List<BaseResponse>.isSuccessAll(): Boolean {
    forEach { if (!it.isSuccess) return false }
    return true
}

fun List<BaseResponse>.findFirstError(): BaseResponse? {
    forEach { if (!it.isSuccess) return it }
    return null
}

@JvmName("findFirstError_2")
fun <T>List<Response<T>>.findFirstError(): Response<T>? {
    forEach { if (!it.isSuccess) return it }
    return null
}

fun Throwable.getStackTraceString(): String = Log.getStackTraceString(this)

@Synchronized
fun Context.isNetworkAvailable(): Boolean {
    // Returns false when there is no active network or its capabilities are unavailable; otherwise
    // true only for Wi-Fi, cellular or Ethernet transport, so a network with another transport,
    // such as Bluetooth, yields false.
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = cm.activeNetwork ?: return false
    val activeNetwork = cm.getNetworkCapabilities(network) ?: return false

    return when {
        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        else -> false
    }
}
