/*
 * Reads name, email and phone from a contact Configuration. An address value that is not a map
 * yields an Address built from an empty map.
 */
package co.taltevio.weltalia.models

import co.taltevio.weltalia.extensions.jsObjectToString

class BusinessCard(val config: Configuration) {

    val name: String = config.get("name").jsObjectToString()
    val email: String = config.get("email").jsObjectToString()
    val phone: String = config.get("phone").jsObjectToString()
    val address: Address = config.get("address").let { if (it is Map<*, *>) Address(Configuration(it)) else Address(Configuration(mapOf<Any, Any>())) }
}
