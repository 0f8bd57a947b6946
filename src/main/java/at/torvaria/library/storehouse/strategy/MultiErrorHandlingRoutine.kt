/*
 * Two marker variants that select an error-handling routine, told apart only by type.
 */
package at.torvaria.library.storehouse.strategy

sealed class MultiErrorHandlingRoutine {

    class SkipError : MultiErrorHandlingRoutine()

    class Meticulous : MultiErrorHandlingRoutine()
}
