/*
 * Forwards named events to the current eventHandler on the JavaScript thread through
 * JsHelper.runOnJsThread. The Event overload passes the event's name.
 */
package co.taltevio.weltalia.models

import co.taltevio.weltalia.fields.Event
import co.taltevio.weltalia.helpers.JsHelper
import co.taltevio.weltalia.helpers.JsRunnable
import co.taltevio.weltalia.interfaces.js.EventHandler

import org.mozilla.javascript.Context

class EventDispatcher {
    var eventHandler: EventHandler? = null

    fun dispatchEvent(event: Event, vararg params: Any) {
        dispatchEvent(event.getName(), *params)
    }

    fun dispatchEvent(eventName: String, vararg params: Any) {
        JsHelper.runOnJsThread(object : JsRunnable {
            override fun runInContext(ctx: Context) {
                // eventHandler is read when the runnable runs; if it is null then, the event is
                // dropped.
                eventHandler?.onEvent(eventName, params)
            }
        })
    }

}
