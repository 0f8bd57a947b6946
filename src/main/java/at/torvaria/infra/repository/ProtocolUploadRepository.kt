package at.torvaria.infra.repository

/**
 * Numeric state value marking a medium as active.
 */
val MEDIUM_STATE_ACTIVE = 1

/**
 * Sizes are written as width by height in pixels.
 */
val MEDIUM_THUMBNAIL_SIZE = "250x250"
val MEDIUM_MEDIUM_SIZE = "900x900"
