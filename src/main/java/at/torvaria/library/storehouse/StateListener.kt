/*
 * A callback contract that is given user information as a map from string keys to values.
 */
package at.torvaria.library.storehouse

interface StateListener{
    fun isSetUserInfo(state:Map<String, Any>)
}
