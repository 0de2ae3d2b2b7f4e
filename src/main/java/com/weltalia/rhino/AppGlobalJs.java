/*
 * Builds the Rhino global object that exposes the app's host functions to scripts, plus the
 * script-visible objects registered into the shared JS scope. Class loading fills the platform
 * map, the list of exposed function names and a background timer thread; the lazily created
 * singleton then defines each listed name as a function property bound to the static method of the
 * same name. setActivity registers console, platform, database, dialog, field and attachment
 * objects and keeps a weak reference that most exposed functions resolve through getActivity
 * before delegating, posting navigation calls to the main thread. require loads and caches module
 * exports, and reset clears that cache.
 */
package com.weltalia.rhino;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.activities.LoginActivity;
import co.taltevio.weltalia.activities.MainActivity;
import co.taltevio.weltalia.annotations.JsInterface;
import co.taltevio.weltalia.configurables.AssetsConfigurable;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.configurables.JsScopeConfigurable;
import co.taltevio.weltalia.configurables.LanguageConfigurable;
import co.taltevio.weltalia.configurables.PackageManagerConfigurable;
import co.taltevio.weltalia.configurables.ResourcesConfigurable;
import co.taltevio.weltalia.configurables.ToastConfigurable;
import co.taltevio.weltalia.database.DatabaseAdminModule;
import co.taltevio.weltalia.database.DatabaseReadModule;
import co.taltevio.weltalia.dialogs.DialogFactory;
import co.taltevio.weltalia.fields.FieldFactory;
import co.taltevio.weltalia.helpers.ConfigurationManager;
import co.taltevio.weltalia.helpers.ConsoleHelper;
import co.taltevio.weltalia.helpers.DialogHelper;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.jsexposed.AttachmentsModule;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.models.RequestOptions;
import co.taltevio.weltalia.models.StackEntry;
import co.taltevio.weltalia.network.HttpModule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import js.precompiled.PrecompiledJs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import timber.log.Timber;

public class AppGlobalJs extends ScriptableObject {

    /**
     * Posts runnables to the main looper; the navigation functions resolve the activity inside
     * these runnables, so the lookup happens when the runnable runs.
     */
    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static AppGlobalJs instance = null;
    /**
     * Weak, so the global object does not keep a finished activity alive; getActivity throws once
     * it is cleared.
     */
    private WeakReference<BaseActivity> activityReference;
    private static List<String> jsFunctions = new ArrayList<>();
    /**
     * Maps a timeout key to the outer runnable posted on backgroundHandler, which clearTimeout
     * needs in order to remove it.
     */
    private static Map<String, Runnable> pendingFunctions = new ArrayMap<>();

    private static Map<String, Object> platform = new ArrayMap<>();
    /**
     * Module name to its exports object, or Undefined for a module that failed to load; assigned
     * in the static block and emptied by reset.
     */
    private static Map<String, Object> requireCache;

    /**
     * Timers only wait on this thread; the timed function itself runs on the JS executor that
     * called setTimeout.
     */
    private static Handler backgroundHandler;

    private AppGlobalJs() {
        super();
        // Each listed name must have a method of that name in this class; DONTENUM keeps the
        // functions out of for-in enumeration of the global.
        defineFunctionProperties(jsFunctions.toArray(new String[jsFunctions.size()]), AppGlobalJs.class, ScriptableObject.DONTENUM);
    }

    static {
        // The fields with initializers above run first because Java runs static initializers in
        // text order, so the collections exist before these calls fill them, and jsFunctions is
        // complete before getInstance can run the constructor.
        requireCache = new ArrayMap<>();

        initPlatformMap();

        initBackgroundHandler();

        initJsExposedFunctions();

    }

    private static void initPlatformMap() {
        final String replaceWith = "%s";
        final String jsonFormat = "{\n" +
                "        \"name\": \"" + replaceWith + "\",\n" +
                "        \"environment\" : \"" + replaceWith + "\",\n" +
                "        \"logonURL\": \"" + replaceWith + "\",\n" +
                "        \"lang\": \"" + replaceWith + "\",\n" +
                "        \"api\": \"" + replaceWith + "\"\n" +
                "    }";
    
        // The five arguments fill the five %s placeholders in order: name, environment, logonURL,
        // lang, api. With a device language of "de", lang becomes "de".
        String config = String.format(jsonFormat, ResourcesConfigurable.INSTANCE.getResourceProvider().getResources().getString(R.string.application_name), "prod", "https://service.example/api/public/login", Locale.getDefault().getLanguage(), "https://service.example/api/public/");

        // The TypeToken makes Gson return a Map, so fillNativeObjectFromMap turns config into a
        // nested read-only object.
        platform.put("config", new Gson().fromJson(config, new TypeToken<Map<String, Object>>() {
        }.getType()));
        // For example, a manufacturer "Acme" and model "X1" give "Acme X1".
        platform.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        platform.put("os", "Android " + Build.VERSION.RELEASE);
        platform.put("build", "3.0.0");
        platform.put("type", "android");
    }

    private static void initBackgroundHandler() {
        HandlerThread handlerThread = new HandlerThread("bg handler thread");
        handlerThread.setPriority(HandlerThread.MAX_PRIORITY);
        // start must come before getLooper, which returns null for a thread that has not started.
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    private static void initJsExposedFunctions() {
        jsFunctions.add("_clearNavigationStack");
        jsFunctions.add("_display");
        jsFunctions.add("_exit");
        jsFunctions.add("_getStack");
        jsFunctions.add("_httpRequest");
        jsFunctions.add("_info");
        jsFunctions.add("_logout");
        jsFunctions.add("_navigateBack");
        jsFunctions.add("_restart");
        jsFunctions.add("_setHome");
        jsFunctions.add("_scanBarcode");
        jsFunctions.add("_showChoiceDialog");
        jsFunctions.add("_showInputDialog");
        jsFunctions.add("_startSession");
        jsFunctions.add("_userLogin");
        jsFunctions.add("clearTimeout");
        jsFunctions.add("createCard");
        jsFunctions.add("dismissAllNotifications");
        jsFunctions.add("dismissNotification");
        jsFunctions.add("dismissTaggedNotification");
        jsFunctions.add("hideProgressDialog");
        jsFunctions.add("navigateToExternalUri");
        jsFunctions.add("require");
        jsFunctions.add("setLang");
        jsFunctions.add("setTimeout");
        jsFunctions.add("showNotification");
        jsFunctions.add("showProgressDialog");
        jsFunctions.add("toast");
    }

    /**
     * Runs after the static block, so the function-name list is already filled when the
     * constructor reads it.
     */
    public static AppGlobalJs getInstance() {
        if (instance == null) {
            instance = new AppGlobalJs();
        }

        return instance;
    }

    /**
     * Each call re-registers every scope binding with the new activity, replacing the objects made
     * for the previous one.
     */
    public void setActivity(final BaseActivity activity) {
        this.activityReference = new WeakReference<>(activity);

        JsHelper.runOnJsThread(new JsRunnable() {
            @Override
            public void runInContext(final Context ctx) {
                try {
                    // Registers ConsoleHelper as a script-visible class; the reflection failures
                    // below are only logged and the other registrations still run.
                    ScriptableObject.defineClass(JsScopeConfigurable.INSTANCE.getJsScope(), ConsoleHelper.class);
                } catch (IllegalAccessException e) {
                    Timber.e(e);
                } catch (InstantiationException e) {
                    Timber.e(e);
                } catch (InvocationTargetException e) {
                    Timber.e(e);
                }

                // register platform variable in javascript
                registerAsReadOnlyJsObject("platform", platform);

                // register the database module in javascript
                DatabaseAdminModule module = DatabaseConfigurable.INSTANCE.getActiveDbModule();
                // Scripts see the module returned at this call; a later change of the active
                // module reaches _db only through another setActivity.
                registerJavaObject("_db", module);

                // register the dialog helper
                registerJavaObject("_dialog", new DialogHelper(activity));

                // register the dialog factory
                registerJavaObject("dialogFactory", new DialogFactory(activity));

                // register the field factory
                registerJavaObject("fieldFactory", new FieldFactory(activity));

                // register the attachments module
                AttachmentsModule attachmentsModule = new AttachmentsModule(activity);
                // The activity and the scripts share this single AttachmentsModule instance.
                activity.setAttachmentsModule(attachmentsModule);
                registerJavaObject("attachmentsModule", attachmentsModule);
            }
        });
    }

    private static BaseActivity getActivity() {
        // activityReference is null until setActivity has run, so calling this earlier throws a
        // NullPointerException instead of the message below.
        BaseActivity activity = getInstance().activityReference.get();
        if (activity == null) {
            throw new RuntimeException("activity has been garbage collected, I can't do that!");
        }
        return activity;
    }

    /**
     * Recurses into nested maps so every level becomes a NativeObject; other values, lists
     * included, are stored unchanged. Every property is READONLY, so script assignments to them do
     * not change the value.
     */
    private void fillNativeObjectFromMap(NativeObject nativeObject, Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (entry.getValue() instanceof Map) {
                NativeObject subObj = new NativeObject();
                fillNativeObjectFromMap(subObj, (Map<String, Object>) entry.getValue());
                nativeObject.defineProperty(entry.getKey(), subObj, ScriptableObject.READONLY);
            } else {
                nativeObject.defineProperty(entry.getKey(), entry.getValue(), ScriptableObject.READONLY);
            }
        }
    }

    private void registerAsReadOnlyJsObject(String name, Map<String, Object> properties) {
        NativeObject nativeObject = new NativeObject();
        fillNativeObjectFromMap(nativeObject, properties);
        // The fields are read-only but the global name itself is put with normal attributes.
        ScriptableObject.putProperty(JsScopeConfigurable.INSTANCE.getJsScope(), name, nativeObject);
    }

    private void registerJavaObject(String name, Object javaObject) {
        Scriptable jsScope = JsScopeConfigurable.INSTANCE.getJsScope();
        // Context.javaToJS needs a current Context, which runInContext provides when this is
        // called from setActivity.
        ScriptableObject.putProperty(jsScope, name, Context.javaToJS(javaObject, jsScope));
    }

    private static void destroyController() {
        // Does nothing when no controller is active.
        SessionController controller = SessionController.Companion.getActiveController();
        if (controller != null) {
            controller.destroy();
        }
    }

    @JsInterface
    public static void toast(final String message) {
        // Scripts may call this off the UI thread, and a toast must be shown from it.
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastConfigurable.INSTANCE.getToastManager().makeToast(message, Toast.LENGTH_LONG);
            }
        });
    }

    @JsInterface
    public static String setTimeout(final Function f, final double d) {
        // Two pending timeouts for the same function object share one key, so the later put
        // replaces the earlier map entry.
        final String key = String.valueOf(f.hashCode());
        // Captured on the calling thread so the callback later runs on the same JS executor.
        final ExecutorService ctx = JsHelper.getExecutorForCurrentThread();
        final Runnable jsRunnable = new JsRunnable() {
            @Override
            public void runInContext(Context cx) {
                // Removed before the call, so a timeout that the function sets again for itself
                // keeps its entry and can be cleared.
                pendingFunctions.remove(key);
                f.call(cx, JsScopeConfigurable.INSTANCE.getJsScope(), JsScopeConfigurable.INSTANCE.getJsScope(), new Object[]{});
            }
        };
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ctx.execute(jsRunnable);
            }
        };
        // keep the runnable that is posted, so clearTimeout can remove it from the handler
        pendingFunctions.put(key, r);
        // The delay is truncated to whole milliseconds: d = 2.9 waits 2 ms.
        backgroundHandler.postDelayed(r, (long) d);
        return String.valueOf(key);
    }

    @JsInterface
    public static void clearTimeout(final String key) {
        // Only stops a callback still waiting in the handler; an unknown or already-removed key
        // does nothing.
        Runnable r = pendingFunctions.get(key);
        if (r != null) {
            backgroundHandler.removeCallbacks(r);
            pendingFunctions.remove(key);
        }
    }

    @JsInterface
    public static Object createCard(String cardType) {
        // Wrapped here: a static function's Object result reaches JS raw, and _display and the
        // card adapters read the card's wrapper.
        return Context.javaToJS(getActivity().createCard(cardType), JsScopeConfigurable.INSTANCE.getJsScope());
    }

    @JsInterface
    public static void _scanBarcode(Object f) {
        // Context.jsToJava turns the script function into a Callback object the activity can
        // invoke later.
        final Callback callback = (Callback) Context.jsToJava(f, Callback.class);
        BaseActivity activity = getActivity();
        activity.scanBarcode(callback);
    }

    @JsInterface
    public static void _httpRequest(Object options, Object f) {

        // Both arguments are converted on the calling thread before HttpModule.request receives
        // them.
        final RequestOptions requestOptions = JsHelper.jsToJava(options, RequestOptions.class);
        final Callback callback = (Callback) Context.jsToJava(f, Callback.class);

        HttpModule.INSTANCE.request(requestOptions, callback);
    }

    @JsInterface
    public static void _clearNavigationStack() {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = getActivity();
                activity.getNavigationController().clearNavigationStack();
            }
        });
    }

    @JsInterface
    public static List<Map<String, Object>> _getStack() {
        BaseActivity activity = getActivity();
        return activity.getNavigationController().getStack();
    }

    @JsInterface
    public static void showProgressDialog() {
        BaseActivity activity = getActivity();
        activity.showProgressDialog();
    }

    @JsInterface
    public static void hideProgressDialog() {
        BaseActivity activity = getActivity();
        activity.hideProgressDialog();
    }

    @JsInterface
    public static void showNotification(int id, String title, String message, boolean sticky) {
        BaseActivity activity = getActivity();
        activity.showNotification(id, title, message, sticky);
    }

    @JsInterface
    public static void dismissNotification(int id) {
        BaseActivity activity = getActivity();
        activity.dismissNotification(id);
    }

    @JsInterface
    public static void dismissTaggedNotification(int id, String tag) {
        BaseActivity activity = getActivity();
        activity.dismissNotification(id, tag);
    }

    @JsInterface
    public static void dismissAllNotifications() {
        BaseActivity activity = getActivity();
        activity.dismissAllNotifications();
    }

    @JsInterface
    public static void _navigateBack(final String text) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = getActivity();
                activity.getNavigationController().navigateBack(text);
            }
        });
    }

    @JsInterface
    public static void _display(final Object map) {
        // Conversion runs on the calling thread, so a non-Map argument throws a ClassCastException
        // here before anything is posted; only the display call goes to the main thread.
        Configuration configuration = new Configuration((Map<String, Object>) map);
        final StackEntry stackEntry = new StackEntry(configuration);

        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = getActivity();
                activity.getNavigationController().display(stackEntry);
            }
        });
    }

    @JsInterface
    public static void _setHome(final Object map) {
        Configuration configuration = new Configuration((Map<String, Object>) map);
        final StackEntry stackEntry = new StackEntry(configuration);

        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = getActivity();
                activity.getNavigationController().setHome(stackEntry);
            }
        });
    }

    @JsInterface
    public static Object require(String moduleName) {

        // A cached Undefined is returned too, so a failed module is not looked up again until
        // reset clears the cache.
        if (requireCache.containsKey(moduleName)) {
            return requireCache.get(moduleName);
        } else {
            ScriptableObject moduleObject, moduleExportsObject;
            ScriptableObject returnValue = null;

            Scriptable originalScope = JsScopeConfigurable.INSTANCE.getJsScope();

            Context ctx = JsHelper.enterContext();

            try {
                // create a module scope that inherits the main js scope through its prototype and has no parent scope
                Scriptable moduleScope = ctx.newObject(originalScope);
                // Names that are not found in the module scope resolve through the global scope,
                // while a module's top-level declarations stay in its own scope instead of the
                // shared global.
                moduleScope.setPrototype(originalScope);
                moduleScope.setParentScope(null);

                moduleObject = (ScriptableObject) ctx.newObject(moduleScope);
                moduleExportsObject = (ScriptableObject) ctx.newObject(moduleObject);

                ScriptableObject.putProperty(moduleObject, "exports", moduleExportsObject);
                // exports and module.exports start as the same object; reading module.exports
                // afterwards returns a replacement object if the module assigned one.
                ScriptableObject.putProperty(moduleScope, "exports", moduleExportsObject);
                ScriptableObject.putProperty(moduleScope, "module", moduleObject);

                Script script;
                if (PrecompiledJs.PRECOMPILED_MODULES.containsKey(moduleName)) {
                    script = (Script) PrecompiledJs.PRECOMPILED_MODULES.get(moduleName);
                } else {
                    // A module that no lookup finds takes the IOException branch, so Undefined is
                    // cached for that name.
                    Reader reader = getModule(moduleName);
                    if (reader == null) {
                        throw new IOException("Module not found: " + moduleName);
                    }
                    script = ctx.compileReader(reader, moduleName, 1, null);
                }
                script.exec(ctx, moduleScope);

                // The exported value must be a ScriptableObject, such as an object or function, or
                // the cast throws.
                returnValue = (ScriptableObject) moduleObject.get("exports");
                // Cached only after exec succeeds; a script error other than IOException
                // propagates, nothing is cached, and the next require tries again.
                requireCache.put(moduleName, returnValue);

            } catch (IOException e) {
                Timber.e(e);
                requireCache.put(moduleName, Undefined.instance);
                return Undefined.instance;
            } finally {
                // Pairs with enterContext above on every path, including the early return.
                Context.exit();
            }

            return returnValue;
        }
    }

    /**
     * Tries three sources and the first stream found wins. For "utils": the asset
     * "modules/utils.js", then the "commonjs/utils" controller of "_design/app", then the
     * controller "utils".
     */
    private static Reader getModule(String moduleName) {
        InputStream inputStream;

        // (1) try to load the module from assets
        Timber.d("Trying to get Module " + moduleName);
        inputStream = getModuleFromAsset(moduleName);

        // (2) try to load the module from database controllers document.
        if (inputStream == null) {
            Timber.d("Trying to get Module " + moduleName + " asset failed, trying commonjs");
            inputStream = DatabaseConfigurable.INSTANCE.loadController("_design/app", "commonjs/" + moduleName);
        }


        // ( 3) try load the module view.
        if (inputStream == null) {
            Timber.d("Trying to get Module " + moduleName + " commonjs failed, trying view lookup");
            inputStream = DatabaseConfigurable.INSTANCE.loadController(moduleName);
        }

        if (inputStream == null) {
            Timber.e("Failed to get Module " + moduleName);
            return null;
        } else {
            return new InputStreamReader(inputStream);
        }
    }

    private static InputStream getModuleFromAsset(String moduleName) {
        InputStream inputStream;
        try {
            Timber.d("modules" + File.separator + moduleName + ".js");
            // Any exception from the asset lookup gives null, so getModule falls through to the
            // database lookups.
            inputStream = AssetsConfigurable.INSTANCE.getAssetsFile("modules" + File.separator + moduleName + ".js");
        } catch (Exception e) {
            inputStream = null;
            Timber.d(e.toString());
        }

        return inputStream;
    }

    @JsInterface
    public static void _restart(NativeObject pendingRun) {
        // The active controller is destroyed before the activity restarts or exits.
        destroyController();
        BaseActivity activity = getActivity();
        activity.restart(pendingRun);
    }

    @JsInterface
    public static void _exit(boolean devMode) {
        destroyController();
        BaseActivity activity = getActivity();
        activity.exit(devMode);
    }

    @JsInterface
    public static void _userLogin(final String user, final String pass, final boolean remember, final String data, Object f) {
        // The callback is converted before the activity check; from any other activity the
        // ClassCastException reaches the script.
        final Callback callback = (Callback) Context.jsToJava(f, Callback.class);
        BaseActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).userLogin(user, pass, remember, data, callback);
        } else {
            throw new ClassCastException("userLogin can only be called on LoginActivity!");
        }
    }

    @JsInterface
    public static void _startSession() {
        BaseActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).navigateToHome();
            return;
        }

        // Reached only when the current activity is not a LoginActivity.
        throw new RuntimeException("Session must be started from LoginActivity.");
    }

    @JsInterface
    public static void _logout(Object logoutParams) {
        BaseActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).logout(logoutParams);
        } else {
            throw new ClassCastException("logout can only be called on MainActivity!");
        }
    }

    @JsInterface
    public static void _showInputDialog(final String title, Object f) {
        final Callback callback = (Callback) Context.jsToJava(f, Callback.class);
        getActivity().showInputDialog(title, callback);
    }

    @JsInterface
    public static void _showChoiceDialog(final String title, Object f) {
        final Callback callback = (Callback) Context.jsToJava(f, Callback.class);
        getActivity().showChoiceDialog(title, callback);
    }

    @JsInterface
    public static String _info() {
        DatabaseReadModule module = DatabaseConfigurable.INSTANCE.getUserDbModule();
        if (module != null) {
            // With a user database module the login response is returned; otherwise the app
            // database credentials from ConfigurationManager.
            return module.getLoginResponse().toString();
        } else {
            return ConfigurationManager.getAppDbCredentials();
        }
    }

    @JsInterface
    public static boolean navigateToExternalUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // NEW_TASK lets the intent start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pm = PackageManagerConfigurable.INSTANCE.getPackageManagerProvider().getPackageManager();
        if (pm != null) {
            // Returns false when no package manager is available or no installed app handles the
            // URI, for example a tel: URI on a device without a dialer.
            if (intent.resolveActivity(pm) != null) {
                PackageManagerConfigurable.activityStarter.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    @JsInterface
    public static void setLang(String lang) {
        // Only the user language changes; platform.config.lang keeps the value read when the class
        // was loaded.
        LanguageConfigurable.INSTANCE.setUserLanguage(new Locale(lang));
    }

    public static void reset() {
        // The next require of any module reloads it, including names previously cached as
        // Undefined.
        requireCache.clear();

        SessionController controller = SessionController.Companion.getActiveController();
        if (controller != null) {
            controller.reset();
        }
    }

    @Override
    public String getClassName() {
        return "global";
    }

}
