package at.torvaria.infra.repository

/**
 * Language code used when no other language is given.
 */
val DEFAULT_LANG = "de"

private const val ORGANISATION_METADATA_KEY = "organisation"
