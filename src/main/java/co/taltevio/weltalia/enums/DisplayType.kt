/*
 * Shape options parsed from lowercase names; any unmatched string, including a different case,
 * yields DEFAULT.
 */
package co.taltevio.weltalia.enums

enum class DisplayType {

    CIRCLE, SQUARE, DEFAULT;

    companion object {

        fun fromString(string: String): DisplayType =
            DisplayType.values().firstOrNull { it.name.toLowerCase() == string } ?: DEFAULT
    }
}
