/*
 * Sets the download client's cache cap: 15 × 1024 × 1024 = 15,728,640 bytes.
 */
package co.taltevio.weltalia.network

internal const val CACHE_MAX_SIZE = 1024 * 1024 * 15L
