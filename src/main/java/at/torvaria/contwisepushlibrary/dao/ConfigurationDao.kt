/*
 * Keeps the push message archive as one JSON string under the key "message" in the configuration
 * store. loadMessageArchiv throws DaoEmptyException when nothing has been saved yet. It passes a
 * type token so that Gson builds a list of PushNotificationMessage rather than generic maps.
 */
package at.torvaria.contwisepushlibrary.dao

import at.torvaria.baselibrary.databasemanager.BaseConfigurationDao
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationMessage
import com.github.salomonbrys.kotson.typeToken
import com.google.gson.Gson

open class ConfigurationDao (dao: BaseConfigurationDao.RoomDao, gson: Gson): BaseConfigurationDao(dao, gson) {

    class CacheInfoKey {
        companion object {
            val MESSAGE = "message"
        }
    }

    fun saveMessageArchiv(infoObject: ArrayList<PushNotificationMessage>){
        saveConfiguration(CacheInfoKey.MESSAGE, gson.toJson(infoObject))
    }

    @Throws(DaoEmptyException::class)
    fun loadMessageArchiv(): ArrayList<PushNotificationMessage>{
        return gson.fromJson(getConfiguration(CacheInfoKey.MESSAGE) ?: throw DaoEmptyException("Empty Dao"),
            typeToken<ArrayList<PushNotificationMessage>>())
    }

}
