/*
 * Loads the bundled main.min.js script as text, installs a Couchbase Lite JavaScript view
 * compiler, and later builds one shared Rhino scope on the JS thread. configure must run before
 * initJsBaseContext, otherwise commonJS is still empty when the scope executes it. The scope gets
 * the device language plus native location, connection and device modules as globals; native
 * classes are registered, then the common script runs. PermissionsDelegateConfigurable must
 * already be configured, since its lateinit delegate is read while building the location module.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import co.taltevio.weltalia.R
import co.taltevio.weltalia.adapters.ConcatListAdapter
import co.taltevio.weltalia.connectivity.ConnectionModule
import co.taltevio.weltalia.helpers.ConsoleHelper
import co.taltevio.weltalia.helpers.JsHelper
import co.taltevio.weltalia.helpers.JsRunnable
import co.taltevio.weltalia.helpers.StringUtils
import co.taltevio.weltalia.jsexposed.DeviceModule
import co.taltevio.weltalia.jsexposed.LocationModule
import co.taltevio.weltalia.models.ListItem
import co.taltevio.weltalia.models.PhotoItem
import co.taltevio.weltalia.models.PresenterItem
import co.taltevio.weltalia.threading.ResultWaiter
import com.weltalia.rhino.AppGlobalJs
import com.couchbase.lite.View
import com.couchbase.lite.javascript.JavaScriptViewCompiler
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

object JsScopeConfigurable : Configurable {

    /**
     * Holds the full text of main.min.js once configure has run; empty until then.
     */
    var commonJS: String = ""

    var jsvc: JavaScriptViewCompiler? = null
    /**
     * Global scope for JS callers; stays null until initJsBaseContext has run its task on the JS
     * thread.
     */
    var jsScope: Scriptable? = null

    override fun configure(context: Context) {
        commonJS = getFileContent(context)
        jsvc = JavaScriptViewCompiler()
        // Installed globally, so Couchbase Lite views use this compiler for their JavaScript
        // functions.
        View.setCompiler(jsvc)
    }

    private fun getFileContent(context: Context): String {
        try {
            val assetManager = context.assets
            val inputStream = assetManager.open("main.min.js")
            // Decodes the whole asset as UTF-8; a missing or unreadable asset surfaces from
            // configure as an unchecked RuntimeException.
            return StringUtils.fromInputStream(inputStream, "UTF-8")
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    fun initJsBaseContext(context: Context) {
        // Guard makes the build run once; later calls skip past it when a scope already exists.
        if (jsScope == null) {
            val result = ResultWaiter<Any>()
            JsHelper.runOnJsThread(object : JsRunnable {
                override fun runInContext(jsCtx: org.mozilla.javascript.Context) {
                    // Passing true seals the standard Rhino objects so scripts cannot redefine
                    // them; the app global object becomes the scope root.
                    jsScope = jsCtx.initStandardObjects(AppGlobalJs.getInstance() as ScriptableObject, true)
                    ScriptableObject.putProperty(jsScope, "lang", Locale.getDefault().language)
                    ScriptableObject.putProperty(jsScope, "location", LocationModule(context,
                            PermissionsDelegateConfigurable.permissionsDelegate, R.drawable.ic_notification))
                    ScriptableObject.putProperty(jsScope, "connectionModule", ConnectionModule(context))
                    ScriptableObject.putProperty(jsScope, "device", DeviceModule(context))

                    try {
                        //Expose native classes to JS
                        JsHelper.registerClassToJs(ListItem::class.java)
                        JsHelper.registerClassToJs(PresenterItem::class.java)
                        JsHelper.registerClassToJs(PhotoItem::class.java)
                        JsHelper.registerClassToJs(ConsoleHelper::class.java)
                        JsHelper.registerClassToJs(ConcatListAdapter::class.java)
                        //Execute the common JS
                        JsHelper.executeWithResult(commonJS, "main.min.js", result)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Exposing of native classes to js failed with message: ${e.message}")
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Exposing of native classes to js failed with message: ${e.message}")
                    } catch (e: InvocationTargetException) {
                        throw RuntimeException("Exposing of native classes to js failed with message: ${e.message}")
                    } catch (e: RuntimeException) {
                        throw RuntimeException("Exposing of native classes to js failed with message: ${e.message}")
                    } finally {
                        // Runs on every path, so the waiter gets a value even when class
                        // registration or the script throws.
                        result.setResult(0)
                    }
                }
            })
            // Read after posting the task, so the caller picks up the value set from the JS
            // thread.
            result.result
        }
    }
}
