/*
 * Builds a postal address from a Configuration by reading each snake_case key through
 * jsObjectToString. It then formats the address either as a URI-encoded, comma-joined string or as
 * two printable lines.
 */
package co.taltevio.weltalia.models

import android.net.Uri

import co.taltevio.weltalia.extensions.jsObjectToString

class Address(config: Configuration) {

    val recipient: String = config.get("recipient").jsObjectToString()
    val country: String = config.get("country").jsObjectToString()
    val state: String = config.get("state").jsObjectToString()
    val addressLine: String = config.get("address_line").jsObjectToString()
    val street: String = config.get("street").jsObjectToString()
    val streetNumber: String = config.get("street_number").jsObjectToString()
    val city: String = config.get("city").jsObjectToString()
    val zip: String = config.get("zip").jsObjectToString()
    val googlePlacesId: String = config.get("google_places_id").jsObjectToString()
    val geolocation: String = config.get("geolocation").jsObjectToString()

    /**
     * Returns the address as a URI-encoded, comma-separated string.
     */
    fun toUri(): String = Uri.encode("$street,$streetNumber,$zip,$city,$country")

    /**
     * Returns a printable address.
     */
    override fun toString(): String {
        val firstLine = "$street $streetNumber".trim()
        // The address line is shown in parentheses only when it is non-empty.
        val addressLine = if (addressLine.isNotEmpty()) {
            " ($addressLine)"
        } else {
            ""
        }
        // Trimming and then removing an edge comma copes with empty parts. For example, zip 12345,
        // city Berlin and an empty country give "12345 Berlin, ", which trims to "12345 Berlin,"
        // and then becomes "12345 Berlin".
        val secondLine = "$zip $city, $country".trim().removePrefix(",").removeSuffix(",")
        // The outer trim drops the leading newline when street, number and address line are all
        // empty.
        return "$firstLine$addressLine\n$secondLine".trim()
    }
}
