package at.torvaria.library.storehouse.strategy

/**
 * Closed set of two modes; one carries an optional, mutable identifier.
 */
sealed class VersionMode {
    class UpdateByNewVersion(var identifier: String? = null) : VersionMode()
    class Omit: VersionMode()
}
