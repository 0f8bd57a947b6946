package at.torvaria.library.storehouse.model

/**
 * Enumeration of `SHRespondable` types
 *
 * @property type the name of the type in string
 */
enum class ResponseType(val type: String) {
    NETWORK("type"),
    LOCAL_STORAGE("localStorage"),
    CACHE("cache"),
    MULTI("multi"),
    SIMPLY_EXECUTE("simplyExecute")
}
