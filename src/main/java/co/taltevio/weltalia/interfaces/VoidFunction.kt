/*
 * Functional interface for a no-argument action, callable as f() or from a lambda.
 */
package co.taltevio.weltalia.interfaces

fun interface VoidFunction {
    operator fun invoke()
}
