package co.taltevio.weltalia.helpers;

import android.os.Handler;
import android.os.Looper;

import co.taltevio.weltalia.configurables.JsScopeConfigurable;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.threading.ResultWaiter;

import com.weltalia.rhino.CustomWrapFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import timber.log.Timber;

/**
 * Threading and conversion glue between Java and the Rhino JS runtime.
 * <p>
 * All JS runs on one single-threaded executor, the JS thread; card destroy handlers run on a
 * second one, so they can run while the JS thread waits for the UI thread. A Rhino Context is per
 * thread: work handed to either executor as a {@link JsRunnable} enters its own.
 */
public class JsHelper {

    private static final String JS_THREAD_NAME = "js-thread";
    private static final String JS_DESTROY_THREAD_NAME = "js-destroy-thread";
    private static final String OTHER_THREAD_NAME = "js-helper-worker";
    /**
     * Rhino calls from Java into JS recurse on the Java stack, so the JS threads get a large one.
     */
    private static final long JS_THREAD_STACK_SIZE = 4 * 1024 * 1024;
    /**
     * How long a synchronous call from a JS adapter waits for the JS thread to pick it up before it
     * runs on the calling thread instead, so a JS thread blocked on the caller can't deadlock.
     */
    private static final long SYNC_CALL_TIMEOUT_MS = 2000;

    /**
     * Set on the JS and JS destroy threads to their executor; null on every other thread.
     */
    private static final ThreadLocal<ExecutorService> CURRENT_EXECUTOR = new ThreadLocal<>();
    /**
     * True on a worker thread while it runs a task posted from a JS thread that waits for it.
     */
    private static final ThreadLocal<Boolean> SERVING_JS = new ThreadLocal<>();
    /**
     * One factory per thread, since CustomWrapFactory caches without synchronization.
     */
    private static final ThreadLocal<CustomWrapFactory> WRAP_FACTORY = new ThreadLocal<CustomWrapFactory>() {
        @Override
        protected CustomWrapFactory initialValue() {
            return new CustomWrapFactory();
        }
    };

    private static final ExecutorService JS_EXECUTOR = newJsExecutor(JS_THREAD_NAME);
    private static final ExecutorService JS_DESTROY_EXECUTOR = newJsExecutor(JS_DESTROY_THREAD_NAME);
    /**
     * A cached pool adds a thread whenever all are busy, so a task blocked on another task never
     * starves it.
     */
    private static final ExecutorService OTHER_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, OTHER_THREAD_NAME);
            // Daemon threads do not keep the process alive at exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler mainHandler;
    /**
     * Depth of UI-thread runnables posted from a JS thread that are running right now; only read
     * and written on the main thread.
     */
    private static int uiServingJsDepth = 0;

    private JsHelper() {
    }

    //region threads

    /**
     * A single-thread executor whose thread knows its executor. A task that throws is logged, so
     * the thread survives it.
     */
    private static ExecutorService newJsExecutor(final String threadName) {
        // A one-element array lets the thread factory refer to the executor that is built after
        // it.
        final ExecutorService[] executor = new ExecutorService[1];
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                Thread thread = new Thread(null, new Runnable() {
                    @Override
                    public void run() {
                        // Set before every task, so isJsThread holds on this thread for its whole
                        // life; the thread serves only this executor.
                        CURRENT_EXECUTOR.set(executor[0]);
                        runnable.run();
                    }
                }, threadName, JS_THREAD_STACK_SIZE);
                thread.setDaemon(true);
                return thread;
            }
        };
        // One core thread and an unbounded queue: tasks run one at a time, in the order they were
        // queued.
        executor[0] = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory) {
            @Override
            public void execute(final Runnable command) {
                // Every task is wrapped, so a throwing one is logged and the thread goes on with
                // the next.
                super.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            command.run();
                        } catch (Throwable t) {
                            logJsError(t);
                        }
                    }
                });
            }
        };
        return executor[0];
    }

    /**
     * Queues the runnable on the JS thread, also when called from it.
     */
    public static void runOnJsThread(JsRunnable runnable) {
        // The task is queued behind the running one; a JS-thread task that waits for it never
        // finishes.
        JS_EXECUTOR.execute(runnable);
    }

    /**
     * Queues the runnable on the JS destroy thread, which is neither the JS nor the UI thread.
     */
    public static void runOnJsDestroyThread(JsRunnable runnable) {
        JS_DESTROY_EXECUTOR.execute(runnable);
    }

    /**
     * The JS executor whose thread is the current one; the JS executor on any other thread.
     */
    public static ExecutorService getExecutorForCurrentThread() {
        ExecutorService executor = CURRENT_EXECUTOR.get();
        return executor != null ? executor : JS_EXECUTOR;
    }

    /**
     * Runs the runnable on a background thread. Each task may get its own thread, so a task may
     * wait for another one.
     */
    public static void runOnOtherThread(final Runnable runnable) {
        // Read on the caller, since isJsThread looks at the current thread's ThreadLocal.
        final boolean fromJs = isJsThread();
        OTHER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SERVING_JS.set(fromJs);
                try {
                    runnable.run();
                } catch (Throwable t) {
                    // Exceptions are only logged; a caller waiting for a result has to notice it
                    // never came.
                    Timber.e(t);
                } finally {
                    // Removed because the pooled thread may next run a task that no JS thread
                    // waits for.
                    SERVING_JS.remove();
                }
            }
        });
    }

    /**
     * Runs the runnable at once when called on the main thread (callers may block on its result),
     * otherwise posts it to the main handler.
     */
    public static void runOnUiThread(final Runnable runnable) {
        if (isMainThread()) {
            // Runs synchronously, so anything it sets is visible when runOnUiThread returns.
            runnable.run();
        } else if (isJsThread()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Counted only for posts from a JS thread, so JS called from this runnable
                    // runs at once on the main thread.
                    uiServingJsDepth++;
                    try {
                        runnable.run();
                    } finally {
                        // In finally so the count stays right when the runnable throws.
                        uiServingJsDepth--;
                    }
                }
            });
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static synchronized Handler getMainHandler() {
        Looper mainLooper = Looper.getMainLooper();
        // Rebuilt when the cached handler belongs to a looper other than the current main one.
        if (mainHandler == null || mainHandler.getLooper() != mainLooper) {
            mainHandler = new Handler(mainLooper);
        }
        return mainHandler;
    }

    private static boolean isMainThread() {
        // myLooper is null on threads without a looper.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    private static boolean isJsThread() {
        return CURRENT_EXECUTOR.get() != null;
    }

    /**
     * True where JS may run at once: on a JS thread, or on a thread doing work that a JS thread
     * handed over and most likely waits for.
     */
    private static boolean canRunJsHere() {
        return isJsThread()
                || Boolean.TRUE.equals(SERVING_JS.get())
                || (isMainThread() && uiServingJsDepth > 0);
    }

    //endregion

    //region context and scope

    /**
     * Enters a Rhino Context on the current thread; pair every call with Context.exit(). A new
     * Context runs interpreted (Android can't load generated classes) and wraps Java objects with
     * CustomWrapFactory.
     */
    public static Context enterContext() {
        Context cx = Context.enter();
        // Context.enter hands back the current Context on a nested enter, so the wrap factory also
        // marks a Context as already set up.
        if (!(cx.getWrapFactory() instanceof CustomWrapFactory)) {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_1_8);
            // Each thread gets its own factory, since one factory must not be shared between
            // threads.
            cx.setWrapFactory(WRAP_FACTORY.get());
        }
        return cx;
    }

    private static Scriptable getScope() {
        return JsScopeConfigurable.INSTANCE.getJsScope();
    }

    /**
     * Runs the script in the JS scope on the JS thread (at once when already on a JS thread) and
     * hands its value to result; null when the script throws.
     */
    public static void executeWithResult(final String script, final String sourceName, final ResultWaiter<Object> result) {
        JsRunnable runnable = new JsRunnable() {
            @Override
            public void runInContext(Context cx) {
                Object value = null;
                try {
                    // Line numbers in errors start at 1.
                    value = cx.evaluateString(getScope(), script, sourceName, 1, null);
                } finally {
                    // In finally, so the waiter gets null when the script throws; the exception
                    // still leaves runInContext.
                    result.setResult(value);
                }
            }
        };
        // On either JS thread it runs right there; queuing behind the caller could wait for ever.
        if (isJsThread()) {
            runnable.run();
        } else {
            runOnJsThread(runnable);
        }
    }

    /**
     * Defines the ScriptableObject class in the JS scope under its getClassName().
     */
    public static <T extends Scriptable> void registerClassToJs(Class<T> clazz)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The returned Context is not needed; the enter only has to be paired with the exit below.
        enterContext();
        try {
            ScriptableObject.defineClass(getScope(), clazz);
        } finally {
            Context.exit();
        }
    }

    /**
     * Throws IllegalArgumentException when the object has no function of that name.
     */
    public static Function findFunction(Scriptable object, String name) {
        // A null object gives the same exception as an absent function.
        Object function = object == null ? null : ScriptableObject.getProperty(object, name);
        if (function instanceof Function) {
            return (Function) function;
        }
        throw new IllegalArgumentException("JS object has no function [" + name + "]");
    }

    /**
     * A plain JS object with the scope's Object prototype, usable from Java as a Map.
     */
    public static NativeObject newNativeObject() {
        NativeObject object = new NativeObject();
        Scriptable scope = getScope();
        // Without a scope the object gets no prototype, so JS finds no Object.prototype methods on
        // it.
        if (scope != null) {
            object.setPrototype(ScriptableObject.getObjectPrototype(scope));
            object.setParentScope(scope);
        }
        return object;
    }

    /**
     * Values are stored as they are; JS wraps Java objects when it reads them.
     */
    public static void addProperty(NativeObject object, String name, Object value) {
        ScriptableObject.putProperty(object, name, value);
    }

    //endregion

    //region callbacks

    /**
     * Calls the callback's onSuccess on the JS thread with the values as arguments, converted for
     * JS. A null array counts as one null value.
     */
    public static void successCallback(Callback callback, Object... values) {
        invokeCallback(callback, true, values);
    }

    /**
     * Calls the callback's onFail on the JS thread with the values as arguments, converted for JS.
     * A null array counts as one null value.
     */
    public static void failCallback(Callback callback, Object... values) {
        invokeCallback(callback, false, values);
    }

    private static void invokeCallback(final Callback callback, final boolean success, Object[] values) {
        final String name = success ? "onSuccess" : "onFail";
        if (callback == null) {
            Timber.w("No callback to call %s on.", name);
            return;
        }
        // Copied so the caller may change its array after queuing; a (Object[]) null becomes one
        // null argument.
        final Object[] args = values == null ? new Object[]{null} : values.clone();

        JsRunnable runnable = new JsRunnable() {
            @Override
            public void runInContext(Context cx) {
                Scriptable target = getJsTarget(callback);
                if (target != null) {
                    // The JS function gets every value as its own argument.
                    Object function = ScriptableObject.getProperty(target, name);
                    if (function instanceof Callable) {
                        Scriptable scope = scopeFor(target);
                        ((Callable) function).call(cx, scope, target, javaToJs(args, scope));
                    } else {
                        Timber.w("Callback has no %s function.", name);
                    }
                } else {
                    // A Java callback takes one value: the only one, or all of them as an array.
                    Object data = args.length == 0 ? null : args.length == 1 ? args[0] : args;
                    if (success) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFail(data);
                    }
                }
            }
        };
        // On a JS thread the callback has run before this method returns.
        if (isJsThread()) {
            runnable.run();
        } else {
            runOnJsThread(runnable);
        }
    }

    /**
     * The JS object behind an interface implementation made by jsToJava or by Rhino's own
     * conversion; null for a Java implementation.
     */
    private static Scriptable getJsTarget(Object object) {
        if (object == null || !Proxy.isProxyClass(object.getClass())) {
            return null;
        }
        InvocationHandler handler = Proxy.getInvocationHandler(object);
        if (handler instanceof JsInterfaceHandler) {
            return ((JsInterfaceHandler) handler).target;
        }
        // Rhino's InterfaceAdapter keeps the JS object in its handler's captured "target".
        if (handler.getClass().getName().startsWith("org.mozilla.javascript.")) {
            // Only fields declared by the handler class are searched; the first one ending in
            // "target" that holds a Scriptable wins.
            for (Field field : handler.getClass().getDeclaredFields()) {
                if (field.getName().endsWith("target")) {
                    try {
                        field.setAccessible(true);
                        Object target = field.get(handler);
                        if (target instanceof Scriptable) {
                            return (Scriptable) target;
                        }
                    } catch (Exception e) {
                        Timber.d(e, "Can't read the JS object of a Rhino interface adapter.");
                    }
                }
            }
        }
        return null;
    }

    //endregion

    //region conversion

    /**
     * Unwraps a Java object that JS holds; null for null and undefined.
     */
    public static Object jsToJava(Object value) {
        return toJavaObject(value);
    }

    /**
     * Converts a JS value to the Java type asked for: Java wrappers are unwrapped, undefined and
     * null give null, JS arrays become lists or arrays with their elements unwrapped, numbers
     * become the number class asked for, and a JS object asked for as an interface becomes an
     * implementation that calls the object's functions of the same names on the JS thread.
     * Anything else goes to Rhino's Context.jsToJava.
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsToJava(Object value, Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object convert(Object value, Class<?> type) {
        // A null type or Object asks for the plain Java form.
        if (type == null || type == Object.class) {
            return toJavaObject(value);
        }
        if (type.isPrimitive()) {
            // E.g. undefined asked for as int gives null as Integer and so 0; as boolean, false.
            Object converted = convert(value, boxed(type));
            return converted != null ? converted : defaultValue(type);
        }
        if (isUndefined(value)) {
            return null;
        }

        Object v = value;
        // Unwrapping stops at a value that already has the type asked for, so a wrapper asked for
        // by type stays wrapped.
        while (v instanceof Wrapper && !type.isInstance(v)) {
            Object unwrapped = ((Wrapper) v).unwrap();
            // A wrapper that returns itself would loop for ever.
            if (unwrapped == v) {
                break;
            }
            v = unwrapped;
        }
        if (isUndefined(v)) {
            return null;
        }

        // Arrays and lists first, since a NativeArray is itself a List whose get unwraps only once.
        if (type.isArray() && !type.isInstance(v)) {
            List<?> list = asList(v);
            if (list != null) {
                return toArray(list, type.getComponentType());
            }
        } else if (isListType(type) && (v instanceof NativeArray || !type.isInstance(v))) {
            List<?> list = asList(v);
            if (list != null) {
                return toArrayList(list);
            }
        }

        // A ConsString from JS concatenation is a CharSequence but not a String.
        if (type == String.class && v instanceof CharSequence) {
            return v.toString();
        }
        if (type.isInstance(v)) {
            return v;
        }
        // Number.class gives a double; to Integer, 3.7 gives 3 since intValue cuts off the
        // fraction.
        if (v instanceof Number && Number.class.isAssignableFrom(type)) {
            Object number = toNumber((Number) v, type);
            if (number != null) {
                return number;
            }
        }
        // Checked after isInstance, so an object that already implements the interface is returned
        // itself.
        if (isAdaptableInterface(type) && v instanceof Scriptable) {
            return createInterfaceAdapter(type, (Scriptable) v);
        }
        if (v instanceof Map && (type == HashMap.class || type == LinkedHashMap.class)) {
            // Keys and values both go to their plain form, and LinkedHashMap keeps the JS property
            // order.
            Map<Object, Object> map = type == HashMap.class ? new HashMap<>() : new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) v).entrySet()) {
                map.put(toJavaObject(entry.getKey()), toJavaObject(entry.getValue()));
            }
            return map;
        }
        if (v instanceof NativeObject) {
            Object constructed = constructFromMap((NativeObject) v, type);
            if (constructed != null) {
                return constructed;
            }
        }

        // Context.jsToJava needs an entered Context on this thread.
        enterContext();
        try {
            return Context.jsToJava(v, type);
        } finally {
            Context.exit();
        }
    }

    /**
     * The plain Java form: wrappers unwrapped all the way, JS strings as String, JS arrays as
     * ArrayList; JS objects stay as they are (a NativeObject is a Map).
     */
    private static Object toJavaObject(Object value) {
        Object v = value;
        while (v instanceof Wrapper) {
            Object unwrapped = ((Wrapper) v).unwrap();
            if (unwrapped == v) {
                break;
            }
            v = unwrapped;
        }
        if (isUndefined(v)) {
            return null;
        }
        if (v instanceof ConsString) {
            return v.toString();
        }
        // Nested arrays turn into nested ArrayLists, since each element goes through toJavaObject
        // again.
        if (v instanceof NativeArray) {
            return toArrayList((NativeArray) v);
        }
        return v;
    }

    private static boolean isListType(Class<?> type) {
        return type == List.class || type == ArrayList.class || type == Collection.class
                || type == Iterable.class || type == AbstractList.class;
    }

    /**
     * Interfaces a JS object can implement; not the collection ones a JS object or array already
     * is or becomes.
     */
    private static boolean isAdaptableInterface(Class<?> type) {
        return type.isInterface()
                && !Iterable.class.isAssignableFrom(type)
                && !Map.class.isAssignableFrom(type)
                && type != CharSequence.class;
    }

    private static boolean isUndefined(Object value) {
        return value == null || value == Undefined.instance || value == Scriptable.NOT_FOUND;
    }

    private static List<?> asList(Object value) {
        if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            // Read through the Scriptable side, so elements keep their wrappers for toJavaObject.
            long length = array.getLength();
            List<Object> list = new ArrayList<>((int) length);
            for (int i = 0; i < length; i++) {
                // A hole in the array reads as NOT_FOUND, which toJavaObject turns into null.
                list.add(array.get(i, array));
            }
            return list;
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return null;
    }

    private static ArrayList<Object> toArrayList(Object value) {
        // Callers pass a NativeArray or a List; anything else throws ClassCastException.
        List<?> list = value instanceof NativeArray ? asList(value) : (List<?>) value;
        ArrayList<Object> result = new ArrayList<>(list.size());
        for (Object element : list) {
            result.add(toJavaObject(element));
        }
        return result;
    }

    private static Object toArray(List<?> list, Class<?> componentType) {
        Object array = Array.newInstance(componentType, list.size());
        for (int i = 0; i < list.size(); i++) {
            // Each element is converted to the component type, e.g. [1, undefined] as int[] gives
            // {1, 0}.
            Array.set(array, i, convert(list.get(i), componentType));
        }
        return array;
    }

    private static Object toNumber(Number number, Class<?> type) {
        if (type == Integer.class) {
            return number.intValue();
        } else if (type == Long.class) {
            return number.longValue();
        } else if (type == Double.class || type == Number.class) {
            return number.doubleValue();
        } else if (type == Float.class) {
            return number.floatValue();
        } else if (type == Short.class) {
            return number.shortValue();
        } else if (type == Byte.class) {
            return number.byteValue();
        }
        return null;
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == char.class) return (char) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        if (type == float.class) return 0f;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        return null;
    }

    /**
     * Builds a model class from a JS object through its public (Map), (NativeObject) or
     * (Configuration) constructor; null when it has none.
     */
    private static Object constructFromMap(NativeObject object, Class<?> type) {
        if (type.isInterface() || type.isArray() || type.isEnum() || type.isPrimitive()) {
            return null;
        }
        try {
            // The first public one-argument constructor that fits wins, and getConstructors
            // returns them in no fixed order.
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length != 1) {
                    continue;
                }
                if (parameters[0] == Map.class || parameters[0] == NativeObject.class) {
                    return constructor.newInstance(object);
                }
                if (parameters[0] == Configuration.class) {
                    return constructor.newInstance(new Configuration(object));
                }
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // An exception from the model's constructor fails the whole conversion instead of
            // falling back to Rhino.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (InstantiationException | IllegalAccessException e) {
            // Only access problems fall through to Context.jsToJava.
            Timber.e(e);
        }
        return null;
    }

    /**
     * Java values as JS arguments: Java arrays of objects become JS arrays, everything else goes
     * through Context.javaToJS and so the context's wrap factory. Needs an entered Context.
     */
    private static Object[] javaToJs(Object[] values, Scriptable scope) {
        if (values == null) {
            // A null array means no arguments here, unlike invokeCallback, which passes one null.
            return new Object[0];
        }
        Object[] jsValues = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            jsValues[i] = javaToJs(values[i], scope);
        }
        return jsValues;
    }

    private static Object javaToJs(Object value, Scriptable scope) {
        if (value instanceof Object[]) {
            // Nested Object arrays become nested JS arrays; Context.getCurrentContext needs a
            // Context entered on this thread.
            return Context.getCurrentContext().newArray(scope, javaToJs((Object[]) value, scope));
        }
        return Context.javaToJS(value, scope);
    }

    private static Scriptable scopeFor(Scriptable object) {
        Scriptable scope = getScope();
        // Without the global scope, the object's own top-level scope is used.
        return scope != null ? scope : ScriptableObject.getTopLevelScope(object);
    }

    @SuppressWarnings("unchecked")
    private static <T> T createInterfaceAdapter(Class<T> type, Scriptable target) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new JsInterfaceHandler(type, target));
    }

    /**
     * Implements a Java interface with a JS object: each interface method calls the object's
     * function of the same name with the object as this (or the object itself when it is a
     * function). The methods of Scriptable go to the object, so the implementation also stands for
     * it in JS.
     * <p>
     * On a JS thread, or on work a JS thread waits for, the function runs at once. From any other
     * thread a void method is queued on the JS thread, and any other method waits for the JS
     * thread; if that thread does not pick the call up in time, it runs on the calling thread.
     */
    private static class JsInterfaceHandler implements InvocationHandler {

        private final Class<?> type;
        private final Scriptable target;

        JsInterfaceHandler(Class<?> type, Scriptable target) {
            this.type = type;
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
            Class<?> declaringClass = method.getDeclaringClass();
            if (declaringClass == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        Object other = args[0];
                        // Two adapters over the same JS object are equal, and hashCode uses the
                        // object's identity to match.
                        return other == proxy || other == target || (other != null && getJsTarget(other) == target);
                    case "hashCode":
                        return System.identityHashCode(target);
                    default:
                        return "JsAdapter[" + type.getSimpleName() + "]";
                }
            }
            if (declaringClass == Scriptable.class) {
                try {
                    // Scriptable methods go straight to the object on the calling thread, with no
                    // Context entered and no thread change.
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Throws the object's own exception, not the reflection wrapper.
                    throw e.getCause();
                }
            }

            // Work a JS thread waits for must run at once: queuing it behind that waiting thread
            // would never finish.
            if (canRunJsHere()) {
                return callInContext(method, args);
            }
            // A void call is queued and not awaited; its caller never sees its exception, which
            // the executor logs.
            if (method.getReturnType() == void.class) {
                runOnJsThread(new JsRunnable() {
                    @Override
                    public void runInContext(Context cx) {
                        callJs(cx, method, args);
                    }
                });
                return null;
            }

            FutureTask<Object> task = new FutureTask<>(new java.util.concurrent.Callable<Object>() {
                @Override
                public Object call() {
                    return callInContext(method, args);
                }
            });
            // A FutureTask keeps its own exception for get, so the executor's wrapper never logs
            // it.
            JS_EXECUTOR.execute(task);
            try {
                try {
                    return task.get(SYNC_CALL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    // cancel only succeeds when the task never started, so the call runs exactly
                    // once, either here or on the JS thread.
                    if (task.cancel(false)) {
                        Timber.w("JS thread busy; calling %s.%s on %s.", type.getSimpleName(), method.getName(), Thread.currentThread().getName());
                        return callInContext(method, args);
                    }
                    // The JS thread has already started the call, so this waits for it with no
                    // limit.
                    return task.get();
                }
            } catch (ExecutionException e) {
                // The JS exception itself reaches the caller, not the ExecutionException around
                // it.
                throw e.getCause();
            } catch (InterruptedException e) {
                Timber.e(e);
                // Restores the interrupt flag, and the caller gets the type's default: 0 for int,
                // false for boolean, null for objects.
                Thread.currentThread().interrupt();
                return defaultValue(method.getReturnType());
            }
        }

        private Object callInContext(Method method, Object[] args) {
            Context cx = enterContext();
            try {
                return callJs(cx, method, args);
            } finally {
                Context.exit();
            }
        }

        private Object callJs(Context cx, Method method, Object[] args) {
            Class<?> returnType = method.getReturnType();
            Scriptable scope = scopeFor(target);
            Object function;
            Scriptable thisObject;
            // A JS function stands for every method: each call runs it with the scope as this,
            // e.g. a function passed as a Runnable.
            if (target instanceof Callable) {
                function = target;
                thisObject = scope;
            } else {
                function = ScriptableObject.getProperty(target, method.getName());
                thisObject = target;
            }
            if (!(function instanceof Callable)) {
                Timber.w("JS %s has no function [%s].", type.getSimpleName(), method.getName());
                // An absent function gives the default value rather than an error.
                return defaultValue(returnType);
            }

            Object result = ((Callable) function).call(cx, scope, thisObject, javaToJs(args, scope));
            if (returnType == void.class) {
                return null;
            }
            // Converting the result means undefined turns into 0, false or null for a primitive
            // return type.
            return convert(result, returnType);
        }
    }

    //endregion

    private static void logJsError(Throwable t) {
        if (t instanceof RhinoException) {
            RhinoException e = (RhinoException) t;
            // Rhino errors log their message and the JS stack trace, not only the Java one.
            Timber.e(t, "JS error: %s\n%s", e.details(), e.getScriptStackTrace());
        } else {
            Timber.e(t);
        }
    }
}
