/*
 * Angle and projection helpers for map code. They are plain functions of their inputs and keep no
 * state.
 */
package at.torvaria.baselibrary.util

import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan

/**
 * For example, wrap(3π/2, −π, π) gives mod(5π/2, 2π) + (−π) = π/2 − π = −π/2. mercator(0) gives
 * ln(tan(π/4)) = 0.
 */
object MathUtil {
    /**
     * Wraps n into [min, max), e.g. an angle into [-PI, PI).
     */
    fun wrap(n: Double, min: Double, max: Double): Double =
        if (n >= min && n < max) n else mod(n - min, max - min) + min

    /**
     * Non-negative remainder of x by m.
     */
    private fun mod(x: Double, m: Double): Double = ((x % m) + m) % m

    /**
     * Mercator y of a latitude in radians.
     */
    fun mercator(lat: Double): Double = ln(tan(lat * 0.5 + PI / 4))
}
