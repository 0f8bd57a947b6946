/*
 * Serializable enums travel by constant name, so sender and reader must use these same names.
 */
package at.torvaria.infra.dao.util

/**
 * Which list ProtocolListActivity shows; passed as the Serializable extra "ListType".
 */
enum class ListType {
    protocol,
    roadblock,
    protocolCollection
}
