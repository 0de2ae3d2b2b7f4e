/*
 * Wraps one Couchbase Lite database for reading and exposes it to a Rhino JavaScript layer through
 * @JsInterface methods that report back via Callback objects. The constructor maps the logical
 * name ("userdb" becomes the configured user database, "udb_" names are refused), opens it through
 * the shared Manager and subscribes to a DatabaseChangeCounter shared per database name, so every
 * change calls refreshViews. Views come from design documents: on first lookup documentViewMap is
 * filled from each design document that has a "views" property, getDocumentView compiles the
 * JavaScript map/reduce into a Couchbase View, and generateQuery applies the options passed from
 * JavaScript. View lookups and query runs go through JsHelper.runOnOtherThread, and the calling
 * method returns what a ResultWaiter yields.
 */
package co.taltevio.weltalia.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import co.taltevio.weltalia.annotations.JsInterface;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.configurables.JsScopeConfigurable;
import co.taltevio.weltalia.helpers.ConfigurationManager;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.jsexposed.FunctionsHandler;
import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.threading.ResultWaiter;
import co.taltevio.weltalia.utils.Serializers;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryOptions;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Revision;
import com.couchbase.lite.View;
import com.couchbase.lite.ViewCompiler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

public class DatabaseReadModule implements DatabaseObserver {
    public static final String KEY_VIEWS = "views";
    public static final String KEY_MAP = "map";
    public static final String KEY_REDUCE = "reduce";
    public static final String LANGUAGE_JAVASCRIPT = "javascript";
    public static final String KEY_DOCUMENT_ID = "_id";
    public static final String KEY_DOCUMENT_REV = "_rev";
    /**
     * getLocalDocument returns only the value under this key, not the whole local document.
     */
    protected final static String KEY_CONTENT = "content";
    /**
     * Local document whose "content" string holds the login response as JSON.
     */
    protected final static String KEY_LOGIN_RESPONSE_DOC_ID = "_local/owner";
    /**
     * Holds the mapped name, so for the user database this is the configured name, not "userdb".
     */
    protected String dbName;
    protected Database database;
    protected Manager cblManager;
    public static final String USERDB = "userdb";

    /**
     * Examples: "userdb" gives the configured user database name, "udb_42" gives null (refused),
     * and "orders" comes back unchanged; the "userdb" check comes first, so that name is never
     * refused even if the configured name starts with "udb_".
     */
    protected static String mapDbName(@NonNull String dbName) {
        if (USERDB.equals(dbName)) {
            return ConfigurationManager.getUserDatabaseName();
        }

        if (dbName.startsWith("udb_")) {
            return null;
        }

        return dbName;
    }

    /**
     * Only the configured user database name is translated back, to "userdb"; all other names pass
     * through unchanged and are never null.
     */
    protected static String reverseMapDbName(@NonNull String dbName) {
        if (dbName.equals(ConfigurationManager.getUserDatabaseName())) {
            return USERDB;
        }

        return dbName;
    }

    /**
     * Lazily copied from DatabaseConfigurable.dbManager; while that is still null the getter
     * returns null and reads it again on the next call.
     */
    private static Manager readWriteManager;

    public static Manager getReadWriteManager() {
        if (readWriteManager == null) {
            readWriteManager = DatabaseConfigurable.dbManager;
        }

        return readWriteManager;
    }

    /**
     * Any exception from query.run() is logged and turned into a null result, so callers get null
     * instead of an exception.
     */
    protected static QueryEnumerator runQuery(final Query query) {
        final ResultWaiter<QueryEnumerator> queryEnumeratorResultWaiter = new ResultWaiter<>();

        JsHelper.runOnOtherThread(new Runnable() {

            @Override
            public void run() {
                try {
                    queryEnumeratorResultWaiter.setResult(query.run());
                } catch (Exception exception) {
                    Timber.e(exception);
                    queryEnumeratorResultWaiter.setResult(null);
                }
            }

        });

        return queryEnumeratorResultWaiter.getResult();
    }

    public String getDbName() {
        return dbName;
    }

    public Database getDatabase() {
        // Fails loudly instead of returning null, so callers never have to check the result.
        if (database == null) {
            throw new RuntimeException("Accessing database after calling dispose() on DatabaseManager.");
        } else {
            return database;
        }
    }

    public DatabaseReadModule(String dbName) {
        String mappedDbName = mapDbName(dbName);
        // A null mapping means a "udb_" name, which is refused before anything is opened.
        if (mappedDbName == null) {
            throw new RuntimeException(String.format("Can't open database %s. Looks like access is not allowed for this user.", dbName));
        }

        this.dbName = mappedDbName;

        try {
            this.cblManager = getReadWriteManager();
            this.database = cblManager.getDatabase(mappedDbName);

            if (this.database == null) {
                throw new RuntimeException("Something went wrong with opening db " + mappedDbName + "!");
            }
        } catch (CouchbaseLiteException exception) {
            throw new RuntimeException(exception);
        }

        DatabaseChangeCounter databaseChangeCounter;
        // One counter per Couchbase name, shared by every module opened on that database, so only
        // one change listener is registered for it however many modules exist.
        if (databaseChangeCounters.containsKey(database.getName())) {
            databaseChangeCounter = databaseChangeCounters.get(database.getName());
        } else {
            databaseChangeCounter = new DatabaseChangeCounter(database);
            databaseChangeCounters.put(database.getName(), databaseChangeCounter);
        }

        // The static counter keeps a reference to this module, and this module's refreshViews runs
        // on each change to the database.
        databaseChangeCounter.subscribe(this);
    }

    /**
     * Static and keyed by Couchbase database name, so all instances share it.
     */
    private static final Map<String, DatabaseChangeCounter> databaseChangeCounters = new ArrayMap<>();
    /**
     * Keys are "<design document id>/<view name>", for example "_design/app/appmodules"; values
     * map "map" and optionally "reduce" to JavaScript source. It is per instance and filled lazily
     * by getDocumentView.
     */
    protected Map<String, Map<String, String>> documentViewMap = new HashMap<>();
    protected FunctionsHandler functionsHandler = new FunctionsHandler();

    public LoginResponse getLoginResponse() {
        String rawLoginResponse = (String) getLocalDocument(KEY_LOGIN_RESPONSE_DOC_ID);
        // If the local document is absent the raw string is null, and Gson's fromJson returns null
        // for null input, so callers must handle a null login response.
        return Serializers.INSTANCE.getGSON().fromJson(rawLoginResponse, LoginResponse.class);
    }

    public InputStream getAttachedJs(String fullDocName, String content) throws CouchbaseLiteException, IOException {
        return database.getDocument(fullDocName).getCurrentRevision().getAttachment(content).getContent();
    }

    public Attachment getAttachment(String id, String name) throws CouchbaseLiteException, IOException {
        return database.getDocument(id).getCurrentRevision().getAttachment(name);
    }

    public boolean documentExists(String id) {
        return getDatabase().getExistingDocument(id) != null;
    }

    /**
     * The "app/appmodules" query runs first because its view lookup fills documentViewMap when it
     * is still empty, so that queryAllViews then finds entries to walk.
     */
    public void refreshViews() {
        JsHelper.runOnJsThread(new JsRunnable() {
            @Override
            public void runInContext(Context ctx) {
                // query only to force view index generation; the returned values
                // aren't needed, therefore setting limit to 1

                ArrayMap<String, Object> options = new ArrayMap<>();
                options.put("LIMIT", 1);

                query("app/appmodules", options);

                queryAllViews();
            }
        });
    }

    private void queryAllViews() {
        for (Map.Entry<String, Map<String, String>> entry : documentViewMap.entrySet()) {
            String viewUri = entry.getKey();

            // substring from after the design doc name to avoid including that piece in the viewpath
            int index = viewUri.indexOf("/");
            // For "_design/app/appmodules" the first "/" is at index 7, giving "app/appmodules",
            // and generateQuery puts "_design/" back in front.
            String viewPath = viewUri.substring(index + 1);

            ArrayMap<String, Object> options = new ArrayMap<>();
            options.put("LIMIT", 1);

            query(viewPath, options);
        }
    }

    @JsInterface
    public static String methodResultToJson(Object object, String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = object.getClass().getMethod(methodName);
        Object result = method.invoke(object);
        return Serializers.INSTANCE.getGSON().toJson(result);
    }

    @JsInterface
    public String getName() {
        // Gives JavaScript the logical name, "userdb" for the user database.
        return reverseMapDbName(database.getName());
    }

    /**
     * Rhino may pass string values as ConsString, so this overload turns them into a String for
     * the overload below.
     */
    public synchronized void get(ConsString uri, Callback callback) {
        get(uri.toString(), callback);
    }

    @JsInterface
    public synchronized void get(String uri, Callback callback) {
        Revision revision = null;
        try {
            Document document = database.getDocument(uri);
            revision = document.getCurrentRevision();
            // The "_deleted" flag is written into this same properties map before it goes to the
            // callback.
            Map<String, Object> result = revision.getProperties();

            if (document.isDeleted()) {
                result.put("_deleted", true);
            }

            callback.onSuccess(result);
        } catch (Exception exception) {
            // For a document that has no current revision, getProperties throws before revision is
            // set, so a plain miss reports 404 without logging, and only failures after a revision
            // was found are logged.
            if (revision != null) {
                Timber.e(exception);
            }
            callback.onFail(databaseError(404, "not_found", "missing"));
        }
    }

    @JsInterface
    public FunctionsHandler changes() {
        if (database != null) {
            // Each call adds another listener that triggers on the same functionsHandler, so after
            // two calls every document change fires "change" twice.
            database.addChangeListener(new Database.ChangeListener() {
                @Override
                public void changed(Database.ChangeEvent event) {
                    if (event != null && event.getChanges() != null) {
                        for (DocumentChange change : event.getChanges()) {
                            // A deletion made by remove() has no body: the function gets null.
                            functionsHandler.trigger("change", change.getAddedRevision().getProperties());
                        }
                    }
                }
            });
        }

        // The handler is returned so JavaScript can register its "change" function on it.
        return functionsHandler;
    }

    @JsInterface
    public synchronized void getLocal(String id, Callback callback) {
        try {
            Map<String, Object> result = database.getExistingLocalDocument(id);
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFail(databaseError(404, "not_found", "missing"));
            }
        } catch (Exception exception) {
            Timber.e(exception);
            callback.onFail(databaseError(404, "not_found", "missing"));
        }
    }

    public Object getLocalDocument(String id) {
        Map<String, Object> result = database.getExistingLocalDocument(id);

        if (result == null)
            return null;

        return result.get(KEY_CONTENT);
    }

    @JsInterface
    public synchronized void getAttachment(String id, final String name, final QueryOptions options, final Callback callback) {
        try {
            Document doc = database.getDocument(id);
            Attachment attachment = doc.getCurrentRevision().getAttachment(name);

            // The whole attachment is read into memory and decoded as UTF-8; any failure,
            // including a missing document or attachment, ends in onFail(null) rather than the 404
            // object that get() sends.
            String attachmentContent = StringUtils.fromInputStream(attachment.getContent(), "UTF-8");
            callback.onSuccess(attachmentContent);
        } catch (Exception exception) {
            Timber.e(exception);
            callback.onFail(null);
        }
    }

    /**
     * Used by refreshViews only to bring the view index up to date; the result is discarded, and a
     * missing view or failed run is just logged.
     */
    private synchronized void query(Object view, Map options) {
        Query query = generateQuery(view, options);

        if (query == null) {
            Timber.e("View does't exist = {%s}", view);
            return;
        }

        try {
            runQuery(query);
        } catch (Exception exception) {
            Timber.e(exception);
        }
    }

    @JsInterface
    public synchronized void query(Object view, Callback callback) {
        query(view, null, callback);
    }

    @JsInterface
    public synchronized void query(Object view, Map options, @NonNull final Callback callback) {
        try {
            Query query = generateQuery(view, options);

            if (query == null) {
                callback.onFail("View doesn't exist.");
                return;
            }

            callback.onSuccess(Context.javaToJS(runQuery(query), JsScopeConfigurable.INSTANCE.getJsScope()));
        } catch (Exception exception) {
            Timber.e(exception);
            callback.onFail(null);
        }
    }

    @Nullable
    private Query generateQuery(Object viewObject, Map options) {
        // The view name from JavaScript lacks the design prefix, so "app/appmodules" becomes
        // "_design/app/appmodules", matching documentViewMap keys.
        String view = "_design/" + viewObject;

        // create view/query
        View cblView = getDocumentView(view);
        if (cblView == null) {
            // the given view doesn't have a usable map/reduce function
            return null;
        }

        Query query = cblView.createQuery();

        // handle options hash that came from JS
        if (options != null) {
            for (String key : (Set<String>) options.keySet()) {
                Object value = options.get(key);
                Timber.d("checking option: " + key);
                // Keys are upper-cased, so "limit", "Limit" and "LIMIT" all take the same branch;
                // any unknown key is logged and skipped.
                switch (key.toUpperCase()) {
                    case "KEYS":
                        // Expects a List and copies its elements into the key list; any other type
                        // throws ClassCastException to the caller.
                        query.setKeys(Arrays.asList(((List)value).toArray()));
                        break;

                    case "KEY":
                        // A single key becomes a one-element key list, which is why it uses
                        // setKeys rather than a start/end range.
                        query.setKeys(Arrays.asList(value));
                        break;

                    case "STARTKEY":
                        query.setStartKey(value);
                        break;

                    case "ENDKEY":
                        query.setEndKey(value);
                        break;

                    case "INCLUDE_DOCS":
                        // Prefetch is switched on for any value, including false.
                        query.setPrefetch(true);
                        break;

                    case "LIMIT":
                        // Going through String and double accepts both 10.0 and "10" as 10; a
                        // fractional value like 2.7 is cut to 2, and a non-numeric string throws
                        // NumberFormatException.
                        query.setLimit((int)Double.parseDouble(String.valueOf(value)));
                        break;

                    case "SKIP":
                        query.setSkip((int)Double.parseDouble(String.valueOf(value)));
                        break;

                    case "DESCENDING":
                        // Boolean.valueOf(String) is true only for "true" in any case, so any
                        // other value means ascending.
                        query.setDescending(Boolean.valueOf(String.valueOf(value)));
                        break;

                    case "REDUCE":
                        // REDUCE true runs the reduce function (mapOnly false); any other value
                        // gives map-only results.
                        query.setMapOnly(!Boolean.valueOf(String.valueOf(value)));
                        break;

                    case "GROUP":
                        Timber.w("GROUP ignored, please set group_level to an explicit value");
                        break;

                    case "GROUP_LEVEL":
                        // Parsed the same way as LIMIT, so 2.0 becomes group level 2.
                        query.setGroupLevel((int)Double.parseDouble(String.valueOf(value)));
                        break;

                    default:
                        Timber.e("Please implement handling of %s option", key);
                }
                Timber.d("done with option: " + key);
            }

            Timber.d("done with all options");
        }
        return query;
    }

    public View getDocumentView(final String cblViewUri) {
        final ResultWaiter<View> viewResultWaiter = new ResultWaiter<>();

        JsHelper.runOnOtherThread(new Runnable() {
            @Override
            public void run() {
                // load the view definitions from the design documents on first use
                if (documentViewMap.isEmpty()) {
                    initDocumentViewsFromDesignDocument();
                }

                // check whether the view has a map function. reduce is optional.
                ViewCompiler compiler = View.getCompiler();

                // A view name with no definition gives null, which generateQuery reports as a
                // missing view.
                Map<String, String> functions = documentViewMap.get(cblViewUri);
                if (functions == null) {
                    // no map/reduce definitions for this view
                    viewResultWaiter.setResult(null);
                    return;
                }

                String map = functions.get(DatabaseReadModule.KEY_MAP);
                String reduce = functions.get(DatabaseReadModule.KEY_REDUCE);

                View view = database.getView(cblViewUri);

                try {
                    // The reduce function is compiled only when the definition has a "reduce" key;
                    // otherwise the view is map-only.
                    if (functions.containsKey(KEY_REDUCE)) {
                        view.setMapReduce(
                                compiler.compileMap(map, LANGUAGE_JAVASCRIPT),
                                compiler.compileReduce(reduce, LANGUAGE_JAVASCRIPT),
                                String.valueOf((map + reduce).hashCode())
                        );
                    } else {
                        view.setMap(compiler.compileMap(map, LANGUAGE_JAVASCRIPT),
                                String.valueOf(map.hashCode()));
                    }
                    viewResultWaiter.setResult(view);
                }
                catch (Exception exception) {
                    Timber.e(exception);
                    viewResultWaiter.setResult(null);
                }
            }
        });

        return viewResultWaiter.getResult();
    }

    protected void putDocumentView(String designDocument, Map<String, String> functions) {
        // A later definition under the same path replaces the earlier one.
        documentViewMap.put(designDocument, functions);
    }

    protected void initDocumentViewsFromDesignDocument() {
        Query query = database.createAllDocumentsQuery();
        // Document ids from "_design" up to "_e" cover every id that starts with "_design/", since
        // "e" sorts after "d"; the "views" check below skips anything else in that range.
        query.setStartKey("_design");
        query.setEndKey("_e");

        try {
            QueryEnumerator results = query.run();
            while (results.hasNext()) {
                QueryRow row = results.next();
                Document document = row.getDocument();

                if (document.getProperties().containsKey(KEY_VIEWS)) {
                    createDocumentViews(document);
                }
            }
        } catch (CouchbaseLiteException e) {
            // A failed run is only logged and leaves documentViewMap as far as it got; if it stays
            // empty, the next lookup tries to load it again.
            Timber.e(e);
        }
    }

    protected void createDocumentViews(Document document) {
        // design documents can contain view definitions, so for each view in the
        // design doc store its map/reduce functions in documentViewMap
        Map<String, Object> views = (Map<String, Object>) document.getProperties()
                .get(KEY_VIEWS);

        Set<Map.Entry<String, Object>> viewEntries = views.entrySet();
        for (Map.Entry<String, Object> viewEntry : viewEntries) {
            String viewName = viewEntry.getKey();
            Map<String, String> functions = (Map<String, String>) viewEntry.getValue();
            // For document "_design/app" with view "appmodules" the key becomes
            // "_design/app/appmodules", the same string generateQuery builds from
            // "app/appmodules".
            String case_sensitive_path = document.getId() + "/" + viewName;
            putDocumentView(case_sensitive_path, functions);
        }
    }

    static protected NativeObject databaseResponse() {
        // Builds the JavaScript object {ok: true} for successful operations.
        org.mozilla.javascript.NativeObject obj = JsHelper.newNativeObject();
        JsHelper.addProperty(obj, "ok", true);
        return obj;
    }

    static protected NativeObject databaseError(int status, String error, String what) {
        // For example databaseError(404, "not_found", "missing") yields {error: true, status: 404,
        // name: "not_found", message: "missing"}, the object the read methods send for a missing
        // document.
        org.mozilla.javascript.NativeObject obj = JsHelper.newNativeObject();
        JsHelper.addProperty(obj, "error", true);
        JsHelper.addProperty(obj, "status", status);
        JsHelper.addProperty(obj, "name", error);
        JsHelper.addProperty(obj, "message", what);
        return obj;
    }
}
