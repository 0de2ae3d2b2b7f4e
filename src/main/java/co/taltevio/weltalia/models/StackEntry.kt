/*
 * Describes one card-stack entry read from a Configuration: target, document id, data, tags,
 * display mode, and the card fragment unwrapped from its BaseFragmentWrapper. toJsObject exports
 * these fields, plus an id, as a map.
 */
package co.taltevio.weltalia.models

import co.taltevio.weltalia.extensions.jsObjectToString
import co.taltevio.weltalia.fragments.BaseFragment
import co.taltevio.weltalia.wrappers.BaseFragmentWrapper

import java.util.UUID

class StackEntry(configuration: Configuration) {

    val target: String = configuration.get("target").jsObjectToString()
    val documentId: String = configuration.get("documentId").jsObjectToString()
    val data: Any? = configuration.get("data")
    val displayMode: DisplayMode = DisplayMode.fromString(configuration.get("displayMode").jsObjectToString())
    /**
     * Construction throws if card is absent or is not a BaseFragmentWrapper.
     */
    val card: BaseFragment = (configuration.get("card") as BaseFragmentWrapper).unwrap()
    /**
     * A fresh UUID per instance, so two entries built from one configuration get different ids.
     */
    val id: String = UUID.randomUUID().toString()
    val tags: Any? = configuration.get("tags")

    fun toJsObject(): Map<String, Any?> {

        return mapOf(
                "card" to card,
                "data" to data,
                "displayMode" to displayMode.name.toLowerCase(),
                "documentId" to documentId,
                "id" to id,
                "tags" to tags,
                "target" to target
        )
    }

    enum class DisplayMode {
        DEFAULT, DIALOG;

        companion object {

            /**
             * Compares case-sensitively with the lower-cased enum names. "dialog" gives DIALOG,
             * while "Dialog", an empty string or any unknown value gives DEFAULT.
             */
            fun fromString(string: String): DisplayMode {
                for (item in values()) {
                    if (item.name.toLowerCase() == string) {
                        return item
                    }
                }
                return DEFAULT
            }
        }
    }
}
