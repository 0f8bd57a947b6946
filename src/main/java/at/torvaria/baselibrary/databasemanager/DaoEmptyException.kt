/*
 * Signals a missing cache row for a key; getCacheDate throws it.
 */
package at.torvaria.baselibrary.databasemanager

class DaoEmptyException(message: String): Exception(message){

}
