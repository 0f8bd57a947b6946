/*
 * Enum with two values naming which kind of service object list is meant.
 */
package at.torvaria.infra.viewcontroller.search

enum class ServiceObjectListType {
    LIST,
    FROM_CREATE_PROTOCOL
}
