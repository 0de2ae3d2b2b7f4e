/*
 * Gives Rhino scripts a JavaScript object whose class name is Console. Each @JSFunction method
 * turns its argument into text through asString and writes it to Timber at a matching priority.
 * log and verbose both write at verbose level, and time logs the current epoch milliseconds.
 */
package co.taltevio.weltalia.helpers

import co.taltevio.weltalia.extensions.arguments
import co.taltevio.weltalia.utils.Serializers

import com.google.gson.JsonIOException

import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.annotations.JSFunction

import timber.log.Timber

class ConsoleHelper : ScriptableObject() {

    private fun asString(thisObj: Any?): String {

        if (thisObj is ScriptableObject) {

            val sb = StringBuilder()

            // Each value returned for "length" is appended after a space, so values a and b give "
            // a b".
            thisObj.arguments("length").forEach { sb.append(" $it") }

            return sb.toString()
        } else {

            // Other values are converted with Context.jsToJava and serialized by Gson. If that
            // throws, the error is logged and the raw value is serialized instead, and a
            // JsonIOException there falls back to toString.
            val result = try {

                Serializers.GSON.toJson(Context.jsToJava(thisObj, Any::class.java))
            } catch (e: Exception) {

                Timber.d(e, "console.log")

                try {
                    Serializers.GSON.toJson(thisObj)
                } catch (e: JsonIOException) {
                    thisObj.toString()
                }
            }

            return result
        }
    }

    @JSFunction
    fun log(item: Any?) {

        Timber.v(asString(item))
    }

    @JSFunction
    fun debug(item: Any?) {
        Timber.d(asString(item))
    }

    @JSFunction
    fun info(item: Any?) {
        Timber.i(asString(item))
    }

    @JSFunction
    fun error(item: Any?) {
        Timber.e(asString(item))
    }

    @JSFunction
    fun verbose(item: Any?) {
        Timber.v(asString(item))
    }

    @JSFunction
    fun warn(item: Any?) {
        Timber.w(asString(item))
    }

    @JSFunction
    fun time() {
        verbose(System.currentTimeMillis().toString())
    }

    override fun getClassName(): String {
        return "Console"
    }
}
