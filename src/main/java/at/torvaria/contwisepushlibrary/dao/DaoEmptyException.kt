/*
 * Thrown by loadMessageArchiv when no archive has been stored.
 */
package at.torvaria.contwisepushlibrary.dao

class DaoEmptyException(message: String) : Exception(message)
