/*
 * Holds the app's configuration as strings in one private SharedPreferences file, reached through
 * SharedPreferencesConfigurable. init writes the logon URL, the environment "prod" and the API
 * URL, all built from BACKEND_URL, and it overwrites stored values on every call. Each getter
 * reads its key with a fallback default, so until init runs, the logon URL and environment come
 * back null. The environment can also be overridden in memory for the life of the process, and
 * that override wins over the stored value until it is cleared.
 */
package co.taltevio.weltalia.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import co.taltevio.weltalia.configurables.SharedPreferencesConfigurable;
import co.taltevio.weltalia.models.LoginResponse;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationManager {

    /**
     * Shared mutable map seeded once by the static block with LANG set to "de"; entries added by
     * any caller are seen by every other reader.
     */
    public static final Map<String, Object> FILTER_PARAMS = new HashMap<>();

    static {
        FILTER_PARAMS.put("LANG", "de");
    }

    /**
     * Name of the preferences file that every key below is stored in.
     */
    private static final String PREFERENCE_CONFIGURATION = "weltalia_configuration_preference";

    private static final String APP_DB_NAME = "weltalia_configuration_db_name";
    private static final String DEFAULT_APP_DB_NAME = "appdb";

    private static final String USER_DB_NAME = "weltalia_configuration_user_db_name";
    private static final String DEFAULT_USER_DB_NAME = null;

    private static final String USER_ENVIRONMENT = "weltalia_configuration_user_env";
    private static final String DEFAULT_USER_ENVIRONMENT = null;
    /**
     * In-memory override that is never persisted; getEnvironment prefers it over the stored value
     * whenever it is non-null.
     */
    private static String CURRENT_ENVIRONMENT;

    private static final String USER_LOGON_URL = "weltalia_configuration_user_logon_url";
    private static final String DEFAULT_USER_LOGON_URL = null;

    private static final String API_URL = "weltalia_configuration_api_url";

    /**
     * The backend's base URL. The system property "weltalia.backend" points the app at another
     * backend, such as the stand-in of stubs/backend.
     */
    public static final String BACKEND_URL = System.getProperty("weltalia.backend", "https://backend.example");


    /**
     * Safe to call repeatedly, since each call rewrites the same three keys from the current
     * BACKEND_URL.
     */
    public static void init() {
        loadConfiguration();
    }

    private static SharedPreferences getConfigurationPrefs() {
        return SharedPreferencesConfigurable.INSTANCE.getSharedPreferencesProvider().
                getSharedPreferences(PREFERENCE_CONFIGURATION, Context.MODE_PRIVATE);
    }


    private static void loadConfiguration() {
        // The logon URL is BACKEND_URL followed by /api/public/login, while the API URL below
        // keeps a trailing slash after /api/public.
        saveStringPreference(USER_LOGON_URL,
                BACKEND_URL + "/api/public/login"
        );
        saveStringPreference(USER_ENVIRONMENT,
                "prod"
        );
        saveStringPreference(API_URL,
                BACKEND_URL + "/api/public/"
        );

    }

    private static void clearPreference(String key) {
        // commit writes synchronously before returning, so a read straight afterwards sees the
        // change; its boolean result is ignored.
        getConfigurationPrefs().edit()
                .remove(key)
                .commit();
    }

    private static String getStringPreference(String key, String defaultValue) {
        return getConfigurationPrefs()
                .getString(key, defaultValue);
    }

    private static void saveStringPreference(String key, String value) {
        getConfigurationPrefs().edit()
                .putString(key, value)
                .commit();
    }

    /**
     * Nothing here writes APP_DB_NAME, so this yields "appdb" unless that key is already present
     * in the file.
     */
    public static String getAppDatabaseName() {
        return getStringPreference(APP_DB_NAME, DEFAULT_APP_DB_NAME);
    }

    public static void setUserDatabaseName(String userDbName) {
        saveStringPreference(USER_DB_NAME, userDbName);
    }

    public static String getUserDatabaseName() {
        return getStringPreference(USER_DB_NAME, DEFAULT_USER_DB_NAME);
    }

    public static void clearEnvironment() {
        CURRENT_ENVIRONMENT = null;
    }

    public static void setEnvironment(String env) {
        CURRENT_ENVIRONMENT = env;
    }

    /**
     * Example: after setEnvironment("dev") this returns "dev"; after clearEnvironment it falls
     * back to the stored "prod" from init, or to null if init never ran.
     */
    public static String getEnvironment() {
        return CURRENT_ENVIRONMENT == null ?
                getStringPreference(USER_ENVIRONMENT, DEFAULT_USER_ENVIRONMENT) : CURRENT_ENVIRONMENT;
    }

    public static void clearUserDatabaseName() {
        clearPreference(USER_DB_NAME);
    }

    public static String getUserLogonUrl() {
        return getStringPreference(USER_LOGON_URL, DEFAULT_USER_LOGON_URL);
    }

    /**
     * Builds a LoginResponse carrying only the API URL, which is empty when never stored, and
     * returns that object's toString form.
     */
    public static String getAppDbCredentials() {
        LoginResponse credentials = new LoginResponse();

        credentials.setApiUrl(getStringPreference(API_URL, ""));

        return credentials.toString();
    }
}
