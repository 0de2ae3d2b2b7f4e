package co.taltevio.weltalia.configurables

import android.content.Context
import android.support.v4.util.ArrayMap

import co.taltevio.weltalia.cdbfilters.UserDbPushFilter
import co.taltevio.weltalia.custom.ReplicationHandler
import co.taltevio.weltalia.database.DatabaseAdminModule
import co.taltevio.weltalia.helpers.ConfigurationManager
import co.taltevio.weltalia.helpers.StringUtils
import co.taltevio.weltalia.interfaces.UserLoggedInManager
import co.taltevio.weltalia.network.FileCookieStorage

import com.weltalia.rhino.AppGlobalJs
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Manager
import com.couchbase.lite.android.AndroidContext

import java.io.File
import java.io.IOException
import java.io.InputStream

import timber.log.Timber

object DatabaseConfigurable : Configurable {

    //main cbl database manager
    lateinit var dbManager: Manager

    private var userLoggedInManager: UserLoggedInManager? = null

    //One static instance of each database module.
    private val dbModules = ArrayMap<String, DatabaseAdminModule?>()

    private val replicationHandler = ReplicationHandler()

    override fun configure(context: Context) {
        // Without this, userLoggedInManager stays null.
        if (context is UserLoggedInManager) {
            userLoggedInManager = context
        }
        // Must run after FileManagerConfigurable is configured, because it reads its fileManager.
        cleanUpCblDatabases()
        dbManager = initManager(context)
    }

    private fun initManager(context: Context): Manager {
        try {
            return Manager(AndroidContext(context), Manager.DEFAULT_OPTIONS)
        } catch (e: IOException) {
            Timber.e(e)
            // Startup fails when the manager can't open, since nothing can work without it.
            throw RuntimeException(e)
        }
    }

    /**
     * Method that returns passed database module, creates it if necessary
     *
     * @param dbName - name for database
     * @return - database module to interact with the passed database
     */
    fun getDbModule(dbName: String): DatabaseAdminModule? {
        //check if we already have the selected dbModule
        return if (dbModules.containsKey(dbName)) {
            // A stored null is returned as is, so a userdb lookup that once failed keeps returning
            // null until the map is cleared.
            dbModules[dbName]
        } else if (dbName != "userdb") {//we haven't created the db module for selected database, so create new one
            //create new one
            val dbModule = DatabaseAdminModule(dbName)
            //and add it to the list of DB modules
            dbModules[dbName] = dbModule
            dbModule
        } else {
            // Adds the module only when a user database name is configured and the database
            // already exists; otherwise the lookup returns null.
            createUserDbModule()
            dbModules["userdb"]
        }
    }

    /**
     * Create user database, when user has already logged in
     */
    fun createUserDbModule() {
        if (ConfigurationManager.getUserDatabaseName() != null && DatabaseAdminModule.existsDatabase("userdb")) {
            val userDbModule = DatabaseAdminModule("userdb")
            // The push filter is attached once, when the module is created.
            userDbModule.database.setFilter("toUserDb", UserDbPushFilter())
            dbModules["userdb"] = userDbModule
            replicationHandler.init(userDbModule)
        }
    }

    /**
     * Method that returns userDbModule if it exists. If it doesn't exist returns null.
     *
     * @return database module for userDb, null if user isn't logged in
     */
    fun getUserDbModule(): DatabaseAdminModule? {
        // Never creates the user module; it only returns one already cached.
        return if (dbModules.containsKey("userdb")) getDbModule("userdb") else null
    }

    /**
     * Method that returns appDb module if it exists. If it doesn't exist returns null.
     *
     * @return database module for appDb, null if it doesn't exist
     */
    fun getAppDbModule(): DatabaseAdminModule? {
        val appDbName = ConfigurationManager.getAppDatabaseName()
        // Creates the app module on first call if needed.
        return getDbModule(appDbName)
    }

    /**
     * Method that returns current active DB module. If the user is logged in, it returns the UserDb database module, if not, it returns AppDb.
     *
     * @return active Database module
     */
    fun getActiveDbModule(): DatabaseAdminModule? {
        // Logged in needs cookies, a cached userdb module and a JS scope, so it can be false even
        // with cookies present.
        return if (isUserLoggedIn) {
            getUserDbModule()
        } else {
            getAppDbModule()
        }
    }

    /**
     * Check if we have user cookies and if user has any logged in credentials. If this check fails then user has logged out of app.
     *
     * @return true if user is logged in
     */
    val isUserLoggedIn: Boolean
        get() = !FileCookieStorage.cookies.isEmpty() && dbModules.containsKey("userdb") && JsScopeConfigurable.jsScope != null

    private fun cleanUpCblDatabases() {
        val fileList = FileManagerConfigurable.fileManager.fileList()
        // A null list means there is nothing to clean up.
        if (fileList != null) {
            for (fileName in fileList) {
                // Only files matching userdb_*.cblite are deleted, for example "userdb_1.cblite";
                // other files are kept.
                if (fileName.startsWith("userdb_") && fileName.endsWith(".cblite")) {
                    val appDir = File(FileManagerConfigurable.fileManager.getFilesDir(), fileName)
                    val success = appDir.delete()
                    Timber.d("Deleting database [" + fileName + "]" + ", success: " + success)
                }
            }
        }
    }

    /**
     * Loads the JS controller.
     *
     * @param controllerName format libName/controllerName, or a delimited path for controller in nested libraries ie, libName/nestedLibName/controllerName
     * @return stream of the controller, or null if it wasn't found
     */
    fun loadController(controllerName: String): InputStream? {
        // Each slash is tried as the split point; for "a/b/c" the pairs tried are ("a", "b/c") and
        // ("a/b", "c"), and the first one found wins.
        val charLocations: List<Int?> = StringUtils.getCharLocations(controllerName, '/')
        for (location in charLocations) {
            val library = controllerName.substring(0, location!!)
            val name = controllerName.substring(location + 1, controllerName.length)
            val js = loadController(library, name)
            if (js != null) {
                Timber.d("Loaded controller [$controllerName]")
                return js
            }
        }
        // Also reached when the name has no slash.
        return null
    }

    /**
     * Function that loads controller
     *
     * @param documentId   document the controller is attached to
     * @param attachmentId name of controller
     * @return stream of the controller, or null if it wasn't found
     */
    fun loadController(documentId: String, attachmentId: String): InputStream? {
        var attachmentId = attachmentId
        var result: InputStream? = null
        // Adds ".js" when missing, so "main" and "main.js" find the same attachment.
        if (!attachmentId.endsWith(".js")) {
            attachmentId = "$attachmentId.js"
        }
        try {
            //by default look for controller in the database
            val dbModule = getActiveDbModule()
            // When there is no active module the result is null rather than an error.
            if (dbModule != null) {
                result = dbModule.getAttachedJs(documentId, attachmentId)
            }
        } catch (e: NullPointerException) {
            //catches error when trying to retrieving non-existing database
            return null
        } catch (e: CouchbaseLiteException) {
            // Database and IO failures are rethrown as unchecked exceptions.
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
        return result
    }

    /**
     * Method for clearing USERDB and Logged in user's data.
     */
    fun clearDataForLogout() {
        val userDbModule = getUserDbModule()
        //Clear the stored login response.
        if (userDbModule != null) {
            // The login response must be cleared while the user module is still cached, before
            // clearUserDataBase drops it.
            userDbModule.clearLoginResponse()
        }
        //Clear user trash locally
        ConfigurationManager.clearUserDatabaseName()
        clearUserDataBase()
        ConfigurationManager.clearEnvironment()
        AppGlobalJs.reset()
    }

    fun clearUserDataBase() {
        // Fetch the app module before clearing so it can be put back; only userdb and other
        // modules are dropped.
        val appDbModule = getAppDbModule()
        dbModules.clear()
        dbModules[ConfigurationManager.getAppDatabaseName()] = appDbModule
    }

    fun resetDbReferences() {
        // Every cached module is dropped; the next lookup creates new ones.
        dbModules.clear()
    }
}
