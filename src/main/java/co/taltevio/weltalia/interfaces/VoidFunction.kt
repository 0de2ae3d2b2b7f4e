package co.taltevio.weltalia.interfaces

/**
 * A callback that takes no arguments and returns nothing.
 */
interface VoidFunction {
    fun invoke()
}
