/*
 * Adding a constant makes GsonFactory's exhaustive when fail to compile until it is handled.
 */
package at.torvaria.infra.dao.util

/**
 * Names the Gson configurations of the app; GsonFactory builds one per constant.
 */
enum class GsonModel {
    RESOURCE,
    SERVICE_OBJECT,
    OTHER
}
