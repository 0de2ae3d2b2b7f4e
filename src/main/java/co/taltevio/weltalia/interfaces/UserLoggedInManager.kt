/*
 * A single query that reports whether a user is currently logged in.
 */
package co.taltevio.weltalia.interfaces

interface UserLoggedInManager {

    fun isUserLoggedIn(): Boolean
}
