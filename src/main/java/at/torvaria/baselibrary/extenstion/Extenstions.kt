/*
 * Provides Android extension helpers: LiveData observation and combining, Bundle reads that map
 * sentinel values to null, date formatting that swallows exceptions, appending log lines to a
 * file, and SharedPreferences storage of flags, strings and JSON. Each LiveData zip function
 * builds a MediatorLiveData whose source callbacks store the latest values in captured local
 * variables and then decide whether to emit. The NetworkBoundData observers send each value to the
 * listener's success, loading or error callback. Preference getters and Editor setters share
 * literal key strings, so each setter's key must match its getter's.
 */
package at.torvaria.baselibrary.extenstion

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.BaseBundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.baselibrary.oldcacheabletool.OnNetworkBoundDataListener
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import mu.KLogger

/**
 * Treats -1 as an "absent" marker, the same sentinel getLongOrNull maps to null.
 */
val Long?.isNullOrMinusOne: Boolean
    get() = this == null || this == -1L
val Long?.isNotNullOrMinusOne: Boolean
    get() = this != null && this != -1L

val Long.isNotMinusOne: Boolean
    get() = this != -1L


/**
 * With the default attachToRoot false, LayoutInflater returns the inflated view, sized with this
 * parent's layout params but not added to it; with true it returns this ViewGroup instead.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun <T, L : LiveData<T>> LifecycleOwner.observe(liveData: L, body: (T) -> Unit) =
    liveData.observe(this, Observer(body))

/**
 * Null values are dropped in onChanged, so body only ever runs with a non-null value.
 */
fun <T, L : LiveData<T>> LifecycleOwner.observeIfNotNull(liveData: L, body: (T) -> Unit) {
    liveData.observe(
        this,
        object : NonNullObserver<T>() {
            override fun onNonNullChanged(t: T) {
                body(t)
            }

            override fun onChanged(value: T) {
                if (value != null) body(value)
            }
        }
    )
}

/**
 * The when order decides the route: a value that has data goes to onSuccess even if it also
 * reports loading or error, and a value matching none of the three checks is ignored.
 */
fun <T, B : LiveData<NetworkBoundData<out T>>> LifecycleOwner.observe(
    liveData: B, body: OnNetworkBoundDataListener<T>
) = liveData.observe(this, Observer {
    when {
        it.hasData() -> body.onSuccess(it.data!!, it)
        it.isLoading() -> body.onLoading(it)
        it.isError() -> body.onError(it)
    }
})


/**
 * One shared list collects every distinct value from all sources, and the whole list is re-emitted
 * on each source change; a value already in the list (by equals) is not added again, and old
 * values are never removed.
 */
fun zipLiveData(vararg liveItems: LiveData<*>): LiveData<ArrayList<Any>> =
    MediatorLiveData<ArrayList<Any>>().also { mediator ->
        val list = ArrayList<Any>()

        liveItems.forEach { data ->
            mediator.addSource(data) {
                if (!list.contains(it as Any)) {
                    list.add(it)
                }
                mediator.value = list
            }
        }
    }


fun <T1, T2, R> zip2(
    src1: LiveData<T1>,
    src2: LiveData<T2>,
    zipper: (T1, T2) -> R
): LiveData<R> {

    val mediator = MediatorLiveData<R>()

    // Counts values received from src1 since the last emission; reset to 0 after each zipped
    // emission.
    var src1Version = 0

    var src2Version = 0

    var lastSrc1: T1? = null

    var lastSrc2: T2? = null

    // Emits only once both sources have delivered a new value since the last emission
    fun updateValueIfNeeded() {

        // Example: src1 emits twice and src2 once, giving counts 2 and 1, so one zipped value is
        // emitted from src1's newest value and src2's value, and both counts return to 0.
        if (src1Version > 0 &&

            src2Version > 0
        ) {

            // If either latest value is null, nothing is emitted and the counts stay, so emission
            // waits for a later non-null value.
            lastSrc1?.let { src1 ->

                lastSrc2?.let { src2 ->

                    mediator.value = zipper(src1, src2)

                    src1Version = 0

                    src2Version = 0
                }
            }
        }
    }

    mediator.addSource(src1) {

        lastSrc1 = it

        src1Version++

        updateValueIfNeeded()
    }

    mediator.addSource(src2) {

        lastSrc2 = it

        src2Version++

        updateValueIfNeeded()
    }
    return mediator
}

/**
 * Unlike zip2, every change after both sides are non-null emits a new Pair with the other side's
 * latest value; if a source emits null, emission stops until it is non-null again.
 */
fun <A, B> zipLiveData(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> {

    return MediatorLiveData<Pair<A, B>>().also { mediator ->

        var lastA: A? = null

        var lastB: B? = null

        fun update() {

            val localLastA = lastA

            val localLastB = lastB

            if (localLastA != null && localLastB != null)

                mediator.value = Pair(localLastA, localLastB)
        }

        mediator.addSource(a) {

            lastA = it

            update()
        }

        mediator.addSource(b) {

            lastB = it

            update()
        }
    }
}

fun <L, T, A : NetworkBoundData<out L>, B : NetworkBoundData<out T>> zipLiveData1(
    a: LiveData<A>,
    b: LiveData<B>
): LiveData<Pair<A, B>> {

    return MediatorLiveData<Pair<A, B>>().also { mediator ->

        var lastA: A? = null

        var lastB: B? = null
        // Never reset, so once a pair where both sides have data has been emitted, later both-data
        // pairs are dropped and only pairs where a side lacks data still reach observers.
        var isAlwayHasData = false

        // A pair where both sides have data is emitted only once
        fun update() {

            val localLastA = lastA

            val localLastB = lastB

            if (localLastA != null && localLastB != null)

                if (localLastA.hasData() && localLastB.hasData()) {
                    if (!isAlwayHasData) {
                        if (localLastA.hasData() && localLastB.hasData()) {
                            isAlwayHasData = true
                            mediator.value = Pair(localLastA, localLastB)
                        }
                    }
                } else {
                    mediator.value = Pair(localLastA, localLastB)
                }

        }

        // Source b is registered before a, so when both already hold values, b's callback runs
        // first and finds lastA still null.
        mediator.addSource(b) {

            lastB = it

            update()
        }

        mediator.addSource(a) {

            lastA = it

            update()
        }
    }
}

fun <L, T, A : NetworkBoundData<out L>, B : NetworkBoundData<out T>> LiveData<A>.zip1(
    b: LiveData<B>
) = zipLiveData1(this, b)


fun <A, B> LiveData<A>.zip(b: LiveData<B>) = zipLiveData(this, b)

fun <A> LiveData<A>.zip(vararg liveItems: LiveData<*>): LiveData<ArrayList<Any>> {
    return zipLiveData(this, *liveItems)
}

/**
 * The other side may still be null when body runs, because each observer fires as soon as its own
 * source has a non-null value.
 */
fun <T, L : LiveData<T>, B, A : LiveData<B>> LifecycleOwner.observeIfNotNull(
    liveData1: L,
    liveData2: A,
    body: (T?, B?) -> Unit
) {
    var value1: T? = null
    var value2: B? = null
    liveData1.observe(
        this, object : NonNullObserver<T>() {
            override fun onNonNullChanged(t: T) {
                value1 = t
                body(t, value2)
            }

            override fun onChanged(value: T) {
                if (value != null) {
                    value1 = value
                    body(value, value2)
                }
            }
        })
    liveData2.observe(
        this, object : NonNullObserver<B>() {
            override fun onNonNullChanged(t: B) {
                value2 = t
                body(value1, t)
            }

            override fun onChanged(value: B) {
                if (value != null) {
                    value2 = value
                    body(value1, value)
                }
            }
        })
}


/**
 * The two sources are observed independently: liveData1 feeds connectedBody with non-null values,
 * and liveData2 is routed to the listener in the same order as the single-source NetworkBoundData
 * observe.
 */
fun <L, T, A : LiveData<L>, B : LiveData<NetworkBoundData<out T>>> LifecycleOwner.observe(
    liveData1: A, liveData2: B, body: OnNetworkBoundDataListener<T>,
    connectedBody: (L) -> Unit
) {

    liveData1.observe(
        this,
        object : NonNullObserver<L>() {
            override fun onNonNullChanged(t: L) {
                connectedBody(t)
            }

            override fun onChanged(value: L) {
                if (value != null) connectedBody(value)
            }
        }
    )
    liveData2.observe(this, Observer {
        when {
            it.hasData() -> body.onSuccess(it.data!!, it)
            it.isLoading() -> body.onLoading(it)
            it.isError() -> body.onError(it)
        }
    })
}


fun BaseBundle.getIntOrNull(key: String): Int? {

    // A stored value of -1 cannot be told apart from a missing key; both return null.
    val tempComId = this.getInt(key, -1)

    return when (tempComId) {

        -1 -> null

        else -> tempComId

    }

}


fun BaseBundle.getLongOrNull(key: String): Long? {

    val tempComId = this.getLong(key, -1L)

    return when (tempComId) {

        -1L -> null

        else -> tempComId

    }

}

fun BaseBundle.getStringOrNull(key: String): String? {

    // The "ERROR" default is a sentinel: a missing key and a stored string equal to "ERROR" both
    // return null.
    val tempComId = this.getString(key, "ERROR")

    return when (tempComId) {

        "ERROR" -> null

        else -> tempComId

    }

}

// Invokes func only when the receiver is null; the receiver is returned unchanged
fun <T> T?.guard(func: (T?) -> Unit): T? {
    if (this != null) return this
    func(this)
    return this
}

/**
 * Returns a copy of the range fromIndex (0 if null) until toIndex,
 * or null if toIndex exceeds the size or lies before fromIndex
 */
fun <T> Array<T>.saveCopyOfRange(fromIndex: Int? = null, toIndex: Int): Array<T>? {
    // Example: on an array of size 5 with fromIndex null and toIndex 3, the copy holds elements 0,
    // 1 and 2.
    val startIndex = fromIndex ?: 0
    if (toIndex > size)
        return null
    if (toIndex < startIndex)
        return null
    return copyOfRange(startIndex, toIndex)
}

fun DateFormat.formatOrNull(date: Date): String? {
    return try {
        this.format(date)
    } catch (ex: Throwable) {
        null
    }

}

/**
 * Expects seconds since the epoch and converts to milliseconds, e.g. 60 becomes 60000 ms.
 */
fun DateFormat.formatOrNull(unixSecond: Long): String? {
    return try {
        this.format(Date(unixSecond * 1000))
    } catch (ex: Throwable) {
        null
    }
}


fun SimpleDraweeView.setImageURI(baseUrl: String, fileName: String, callerContext: Context) {

    // appendPath encodes fileName as one path segment, so base path /img with "a.png" gives
    // /img/a.png, while a "/" inside fileName is percent-encoded rather than adding a level.
    val uri = Uri.parse(baseUrl).buildUpon()
        .appendPath(fileName).build()

    this.setImageURI(uri, callerContext)
}

/**
 * Errors and infos are appended to the same logs/gs_log.log file under the app's files directory,
 * one CRLF-terminated line per call.
 */
@Throws(IOException::class)
fun KLogger.logErrorToFile(context: Context, tag: String, sBody: String) {
    this.error(tag, sBody)
    // The logs directory must exist before createNewFile, which throws if the parent directory is
    // missing.
    val dir = File(context.filesDir, "logs")
    if (!dir.exists()) {
        dir.mkdir()
    }
    val errorFile = File(
        context.filesDir, "logs" + File.separator + "gs_log.log"
    )
    if (!errorFile.exists()) {
        errorFile.createNewFile()
    }
    // appendText opens, writes and closes the file on each call, using UTF-8.
    errorFile.appendText("ERROR -> ${Date()}: $tag, $sBody\r\n")

}

@Throws(IOException::class)
fun KLogger.logInfoToFile(context: Context, tag: String, sBody: String) {
    this.info(tag, sBody)
    val dir = File(context.filesDir, "logs")
    if (!dir.exists()) {
        dir.mkdir()
    }
    val errorFile = File(
        context.filesDir, "logs" + File.separator + "gs_log.log"
    )
    if (!errorFile.exists()) {
        errorFile.createNewFile()
    }
    errorFile.appendText("INFO -> ${Date()}: $tag, $sBody\r\n")

}


/**
 * Stores the array as pretty-printed JSON; commit writes synchronously on the calling thread.
 */
fun <T> SharedPreferences.Editor.save(contents: Array<T>, forKey: String) {
    val prettyGson = GsonBuilder().setPrettyPrinting().create()
    val jsonString = prettyGson.toJson(contents)
    this.putString(forKey, jsonString)
    this.commit()
}


/**
 * To read back a value written by save, pass the array class, e.g. Array<Foo>::class.java; returns
 * null when the key is absent.
 */
fun <T> SharedPreferences.load(key: String, type: Class<T>): T? {
    val value = this.getString(key, null)
    if (value == null) {
        return null
    }
    return Gson().fromJson(value, type)
}


/**
 * Stays true until setFirstTimeIsLaunched writes false under the same key.
 */
fun SharedPreferences.isFirstTimeLaunch(): Boolean {
    return this.getBoolean("IsFirstTime", true)
}

/**
 * Defaults to false until setAgbIsAccept writes true under the same key.
 */
fun SharedPreferences.isAcceptAgb(): Boolean {
    return this.getBoolean("IsAcceptAgb", false)
}


fun SharedPreferences.Editor.setFirstTimeIsLaunched() {
    this.putBoolean("IsFirstTime", false)
    this.commit()
}

fun SharedPreferences.Editor.setAppId(id: String) {
    this.putString("AppId", id)
    this.commit()
}

fun SharedPreferences.getAppId(): String? {
    return this.getString("AppId", null)
}

fun SharedPreferences.Editor.setAgbIsAccept() {
    this.putBoolean("IsAcceptAgb", true)
    this.commit()
}


fun SharedPreferences.Editor.setBookmarkHashLink(code: String) {
    this.putString("BookmarkHashLink", code)
    this.commit()
}

fun SharedPreferences.getBookmarkHashLink(): String? {
    return this.getString("BookmarkHashLink", null)
}


/**
 * Does nothing when the fragment has no view or is not attached to an activity.
 */
fun Fragment.hideKeyboard() {
    view?.let { activity?.hideKeyboard(it) }

}

/**
 * Each setter in this file commits on its own, so several calls on one editor cause several
 * synchronous writes.
 */
fun SharedPreferences.Editor.setBeaconSwitchChecked(isChecked: Boolean) {
    this.putBoolean("BeaconSwitchChecked", isChecked)
    this.commit()
}

fun SharedPreferences.getBeaconSwitchChecked(): Boolean {
    return this.getBoolean("BeaconSwitchChecked", false);
}
