/*
 * Storehouse is a process-wide holder. initialize creates it, and getInstance or instance hands it
 * out; both throw until initialize has run. Its constructor opens a private SharedPreferences file
 * named by getTag(javaClass) and wraps that file, with the app's version, in MySharedPreferences.
 * Each get* factory builds a new session from the same context, overseer and preferences wrapper.
 * MySharedPreferences keeps one string set of "id:version" entries that records, per identifier,
 * which version it was last refreshed at.
 */
package at.torvaria.library.storehouse

import android.content.Context
import android.content.SharedPreferences

import at.torvaria.library.storehouse.logger.AutoLogInfo
import at.torvaria.library.storehouse.logger.LoggableInfo
import at.torvaria.library.storehouse.logger.StorehouseLoggable
import at.torvaria.library.storehouse.logger.getTag
import at.torvaria.library.storehouse.session.LocalStorageSession
import at.torvaria.library.storehouse.session.MuliSession
import at.torvaria.library.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.library.storehouse.session.NetworkSession
import at.torvaria.library.storehouse.session.SessionIdentifier
import at.torvaria.library.storehouse.session.SimplyExecuteSession
import at.torvaria.library.storehouse.task.Task

open class Storehouse(context: Context, version: Int){
    var context:Context = context
    /**
     * Sessions take this value when they are built, so call setOverseer before creating sessions
     * that should log to it.
     */
    var shOverseer: StorehouseLoggable? = null
    companion object {
        private var obj: Storehouse? = null
        val instance: Storehouse
            @JvmName("instance") get() = getInstance()

        fun getInstance(): Storehouse {
            return obj
                ?: throw IllegalStateException("Must Initialize Storehouse before using getInstance()")
        }

        fun initialize(context: Context, version: Int) {
            // Calling this again replaces the shared instance, and any session built from the old
            // one keeps the old preferences wrapper.
            obj = Storehouse(context, version)
        }
    }
    var pref :MySharedPreferences
    init {
        val sharedPref = context.getSharedPreferences(
            getTag(javaClass)
            , Context.MODE_PRIVATE)
        pref = MySharedPreferences(sharedPref,version)

    }
    fun setOverseer(value: StorehouseLoggable){
        shOverseer = value
    }
    fun <T> getNetworkOrLocalStorage(
        task: Task<T>? = null,
        identifier: SessionIdentifier = SessionIdentifier(),
        logInfo: LoggableInfo = AutoLogInfo()
    ): NetworkOrLocalStorageSession<T> {
        return NetworkOrLocalStorageSession<T>(
            identifier,
            context,
            task,
            logInfo,
            shOverseer,
            pref
        )
    }

    fun <T> getNetwork(
        task: Task<T>? = null,
        identifier: SessionIdentifier = SessionIdentifier(),
        logInfo: LoggableInfo = AutoLogInfo()
    ): NetworkSession<T> {
        return NetworkSession<T>(
            identifier,
            context, task, logInfo,
            shOverseer,
            pref)
    }
    fun <T> getLocalStorage(
        task: Task<T>? = null,
        identifier: SessionIdentifier = SessionIdentifier(),
        logInfo: LoggableInfo = AutoLogInfo()
    ): LocalStorageSession<T> {
        return LocalStorageSession<T>(
            identifier,
            context,
            task,
            logInfo,
            shOverseer,
            pref
        )
    }

    fun getSimplyExecute(
        identifier: SessionIdentifier = SessionIdentifier(),
        logInfo: LoggableInfo = AutoLogInfo()
    ): SimplyExecuteSession {
        return SimplyExecuteSession(identifier,
            context,
            logInfo,
            shOverseer,
            pref
        )
    }

    fun <T> getMulti(
        task: Task<T>? = null,
        identifier: SessionIdentifier = SessionIdentifier(),
        logInfo: LoggableInfo = AutoLogInfo()
    ) :MuliSession<T>{
        return MuliSession(identifier,
            context,
            task,
            logInfo,
            shOverseer,
            pref
        )
    }

    class MySharedPreferences(private val pref :SharedPreferences, var version:Int){
        fun isNewVersion(identifier:String):Boolean{
             // Takes the first entry whose text before ":" equals identifier and compares its
             // number to version. With version 3, "books:2" gives true and "books:3" gives false.
             // A missing identifier, or an entry with no colon, gives false; a part after the
             // colon that is not a number throws.
             return pref.getStringSet(PrefKey.UPDATED_IDS, setOf())?.firstOrNull {
                it.split(":")[0] == identifier
            }?.split(":")?.getOrNull(1)?.toInt()?.let { it < version} ?: false
        }

        fun isUpdated(identifier:String) {
            // Rebuilds the whole set as a map from id to version; if two entries share an id, the
            // last one wins. An entry with no colon throws here.
            val ids = pref.getStringSet(PrefKey.UPDATED_IDS, setOf())?.associateBy(
                {it.split(":")[0]},
                {it.split(":")[1].toInt()}
            )?.toMutableMap() ?: mutableMapOf()
            ids[identifier] = version
            // apply writes in the background, so a read made straight afterwards in this process
            // still sees the new set.
            pref.edit().putStringSet(PrefKey.UPDATED_IDS, ids.entries.map { "${it.key}:${it.value}" }.toSet()).apply()
        }

        fun markForUpdate(identifier: String){
            val ids = pref.getStringSet(PrefKey.UPDATED_IDS, setOf())?.associateBy(
                {it.split(":")[0]},
                {it.split(":")[1].toInt()}
            )?.toMutableMap() ?: mutableMapOf()
            // An identifier that is already stored keeps its version. -1 makes isNewVersion return
            // true for any version of 0 or more, for example -1 < 1.
            if(!ids.contains(identifier)) ids[identifier] = -1
            pref.edit().putStringSet(PrefKey.UPDATED_IDS, ids.entries.map { "${it.key}:${it.value}" }.toSet()).apply()
        }



        class PrefKey {
            companion object{
                /**
                 * All three methods read and write the set under this mutable key, so changing it
                 * moves every later lookup to a different key.
                 */
                var UPDATED_IDS = "updated-ids"
            }
        }
    }
}
