/*
 * Wraps a JavaScript controller object, which is loaded by name through AppGlobalJs.require and
 * constructed in the shared Rhino scope, so Kotlin code can drive it. Construction records the
 * instance as the active controller, then looks up its init, trigger and optional destroy
 * functions on the JS thread. The lateinit fields are set only inside that JS-thread task, so
 * init, triggerEvent and destroy rely on it having run first.
 */
package com.weltalia.rhino

import co.taltevio.weltalia.configurables.JsScopeConfigurable
import co.taltevio.weltalia.helpers.JsHelper
import co.taltevio.weltalia.helpers.JsRunnable
import co.taltevio.weltalia.interfaces.NavigationDrawer
import co.taltevio.weltalia.views.AppInfoBar
import de.greenrobot.event.EventBus
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable
import timber.log.Timber

class SessionController(
        val name: String) {

    private lateinit var ctrl: Scriptable
    private lateinit var initFunction: Function
    private var destroyFunction: Function? = null
    private lateinit var triggerEventFunction: Function

    init {
        // Set before the JS work is queued, so the instance is already active even if construction
        // later fails.
        activeController = this;

        JsHelper.runOnJsThread(object : JsRunnable {
            override fun runInContext(ctx: Context) {
                val scope = JsScopeConfigurable.jsScope
                val constructorFunction = AppGlobalJs.require(name) as Function
                ctrl = constructorFunction.construct(ctx, scope, arrayOf())
                initFunction = JsHelper.findFunction(ctrl, "init")
                try {
                    // Only destroy is optional: a failed lookup is logged and leaves
                    // destroyFunction null, so destroy() calls nothing.
                    destroyFunction = JsHelper.findFunction(ctrl, "destroy")
                } catch (t: Throwable) {
                    Timber.i("Controller missing destroy function.")
                }
                triggerEventFunction = JsHelper.findFunction(ctrl, "trigger")
            }
        })

    }


    fun destroy() {
        // Cleared at once on the caller's thread, while the JS destroy call runs later.
        activeController = null

        JsHelper.runOnJsThread(object : JsRunnable {
            override fun runInContext(ctx: Context) {
                destroyFunction?.call(ctx, JsScopeConfigurable.jsScope, ctrl, arrayOf())
            }
        })
    }

    /**
     * Cleans up data from the previous Controller
     */
    fun reset() {
        activeController = null

        // Unregisters only when registered; nothing in this class registers it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun init(navigationDrawer: NavigationDrawer, appInfoBar: AppInfoBar, params: Map<String, Any>?) {

        // Passed to the JS init as one object argument; params may be null.
        val options = mapOf(
                "menu" to navigationDrawer,
                "appInfoBar" to appInfoBar,
                "options" to params)

        JsHelper.runOnJsThread(object : JsRunnable {
            override fun runInContext(ctx: Context) {
                initFunction.call(ctx, JsScopeConfigurable.jsScope, ctrl, arrayOf(options))
            }
        })
    }

    fun triggerEvent(name: String, payload: Any?) {
        JsHelper.runOnJsThread(object : JsRunnable {
            override fun runInContext(ctx: Context) {
                val scope = JsScopeConfigurable.jsScope
                // The payload is converted with javaToJS so JS receives a scope-bound value, with
                // the event name as the first argument.
                val javaPayload = Context.javaToJS(payload, scope)
                triggerEventFunction.call(ctx, scope, ctrl, arrayOf(name, javaPayload))
            }
        })
    }

    companion object {
        /**
         * Only this class can set it, and reset and destroy clear it without checking that this
         * instance is the active one.
         */
        var activeController: SessionController? = null
            private set
    }

}
