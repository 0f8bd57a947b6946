/*
 * Location and message fields that a logger reports with each line.
 */
package at.torvaria.library.storehouse.logger

interface LoggableInfo {

    var file: String
    var function: String
    var message: String
}
