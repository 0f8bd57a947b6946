/*
 * Keeps JSON strings in SharedPreferences with the same get, save and delete calls as the
 * Room-backed store. loadData decodes with Gson, wrapping the result in NetworkBoundData.
 */
package at.torvaria.baselibrary.databasemanager

import android.content.SharedPreferences

import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

open class BaseSharedPreferencesDao(val pref : SharedPreferences, val gson : Gson) {

    fun getConfiguration(key : String) : String? {
        return pref.getString(key, null)
    }
    fun deleteConfiguration(key: String) {
        pref.edit().remove(key).apply()
    }
    /**
     * Removal and write are two separate edits, each committed with apply. A null value makes
     * putString remove the key, leaving nothing stored.
     */
    fun saveConfiguration(key: String, additionalJson : String? = null) {
        deleteConfiguration(key)
        pref.edit().putString(key, additionalJson).apply()
    }

    /**
     * Absent keys yield an ERROR result with LOCAL_CACHE_NOT_AVAILABLE. Malformed JSON fails
     * inside Gson.
     */
    inline fun <reified T : Any> loadData(key: String) : NetworkBoundData<T> {
        val string = getConfiguration(key) ?: return NetworkBoundData.Factory.create(
                DataStatus.LOCAL_CACHE_NOT_AVAILABLE,
                LoadingStatus.ERROR)
        val data = gson.fromJson<T>(string)
        return NetworkBoundData.Factory.create(
                data,
                DataStatus.FROM_LOCAL_CACHE,
                LoadingStatus.SUCCESS)
    }
}
