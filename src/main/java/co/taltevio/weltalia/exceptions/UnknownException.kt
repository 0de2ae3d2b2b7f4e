/*
 * Module-internal exception carrying only a message, without a cause.
 */
package co.taltevio.weltalia.exceptions

internal class UnknownException(message: String): Exception(message)
