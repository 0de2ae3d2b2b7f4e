/*
 * Rhino WrapFactory that converts Java objects bound for scripts through matching static wrap
 * overloads of CustomWrappers, caching per class which overload applies. Maps and lists become
 * native script objects and arrays; classes without an overload fall back to Rhino's default Java
 * wrapping. Primitive wrapping is disabled so strings, numbers and booleans reach scripts as JS
 * primitives.
 */
package com.weltalia.rhino;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

import timber.log.Timber;

public class CustomWrapFactory extends WrapFactory {
    /**
     * Also stores null for classes without an overload, so a failed lookup is not repeated for
     * that class.
     */
    private Map<Class, Method> cache = new HashMap<>();
    private final CustomWrappers wrappers;

    public CustomWrapFactory() {
        setJavaPrimitiveWrap(false);
        wrappers = new CustomWrappers();
    }

    private Method getMethodFor(Object obj) {

        Method method = null;
        Class clazz = obj.getClass();

        if (cache.containsKey(clazz)) {
            return cache.get(clazz);

        } else {
            try {

                // Any Map or List uses the Map or List overload; other classes need an overload for
                // their exact class, since getMethod does not match a subclass to a superclass parameter.
                if (obj instanceof Map || obj instanceof List) {
                    method = CustomWrappers.class.getMethod("wrap", obj instanceof Map ? Map.class : List.class, Context.class, Scriptable.class, Class.class, WrapFactory.class);
                } else {
                    // getMethod also finds public wrap overloads inherited from the superclass.
                    method = CustomWrappers.class.getMethod("wrap", clazz, Context.class, Scriptable.class, Class.class, WrapFactory.class);
                }

            } catch (NoSuchMethodException e) {

                Timber.d("No custom Wrapper for: " + clazz.getName());
                if (obj instanceof Exception) {
                    Timber.d((Exception) obj, "oops");
                }

                if (obj instanceof EcmaError) {
                    EcmaError err = (EcmaError) obj;
                    Timber.d(err.details());
                    Timber.d(err.getScriptStackTrace());
                }

            }

            cache.put(clazz, method);
        }
        return method;

    }

    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class staticType) {

        Method wrapMethod = getMethodFor(javaObject);

        try {
            if (wrapMethod != null) {
                // The wrap methods are static, so the wrappers instance is ignored; if invocation
                // fails, javaObject is unchanged and default wrapping follows.
                javaObject = wrapMethod.invoke(wrappers, javaObject, cx, scope, staticType,this);
            }
        } catch (IllegalAccessException e) {
            Timber.d("IllegalAccessException when trying to wrap");
        } catch (InvocationTargetException e) {
            Timber.d("InvocationTargetException when trying to wrap");
        }
        // The custom wrappers return NativeObject or NativeArray, which are already Scriptable and
        // are returned as they are.
        if ((javaObject == null) || (javaObject instanceof Scriptable)) {
            return (Scriptable) javaObject;
        }
        return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
    }


}
