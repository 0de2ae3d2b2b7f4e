/*
 * Reads a map entry cast to T, giving null when the key is absent or the type does not match.
 */
package co.taltevio.weltalia.extensions

@Suppress("UNCHECKED_CAST")
private inline fun <reified T> Map<*, *>.getOrNull(key: String): T? {
    return get(key) as? T
}
