/*
 * Reads hint, label and name as strings, defaulting to empty. An icon is wrapped in a
 * FilePresenter only when it is a map, otherwise it is null.
 */
package co.taltevio.weltalia.models

import co.taltevio.weltalia.resource.FilePresenter

class Suggestion(jsConfig: Map<Any, Any?>) {

    val hint = jsConfig["hint"] as? String ?: ""
    val label = jsConfig["label"] as? String ?: ""
    val name = jsConfig["name"] as? String ?: ""
    val icon = (jsConfig["icon"] as? Map<*, *>)?.let { FilePresenter(it) }
}
