/*
 * Each test starts from a fresh application: setUp clears the database references left in static
 * fields and rebuilds the JS scope, and only then does a test touch a module. Most tests expose
 * the active module as `_db` and run one script through TestApp.js. That script is prefixed with
 * CALL and returns its findings joined into a single string, so one assertEquals checks a whole
 * sequence of calls. The other tests create the user database the way the login does, or build
 * documents through Couchbase directly, and then check the result from Java. CALL's helper only
 * captures a result that the callback delivers before `f` returns.
 */
package co.taltevio.weltalia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.configurables.JsScopeConfigurable;
import co.taltevio.weltalia.helpers.ConfigurationManager;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.utils.Serializers;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The database jobs through DatabaseAdminModule as the program uses it: from scripts as the `_db`
 * global with callback objects, from Java where LoginPresenterImpl and DatabaseConfigurable call it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAdminModuleTest {

    /** call(f) hands f a callback object as the app's scripts write them and returns what it got. */
    private static final String CALL = "function call(f) { var r; f({onSuccess: function (d) { r = d; },"
            + " onFail: function (e) { r = {failed: e}; }}); return r; }\n";

    /**
     * The clearing has to happen before initJs. Otherwise this test's modules would reuse the
     * Couchbase manager and database handles of the previous test's application, whose files
     * directory no longer applies.
     */
    @Before
    public void setUp() throws Exception {
        // Each test runs a new app (files dir, Couchbase Manager); drop what the previous one left
        // in static fields.
        Field manager = DatabaseReadModule.class.getDeclaredField("readWriteManager");
        // The field is set through reflection, as TestApp does for the same field, because it is
        // not reachable from here.
        manager.setAccessible(true);
        manager.set(null, null);
        DatabaseConfigurable.INSTANCE.resetDbReferences();
        // This waits for the JS thread to be free, then drops the old scope and builds a new one
        // for this test's application.
        TestApp.initJs();
    }

    /** Registers the object in the JS scope under the name, as AppGlobalJs.registerJavaObject does. */
    private static void expose(final String name, final Object javaObject) {
        // putProperty has to run on the JS thread with a Rhino Context. The runnable is only
        // queued here.
        JsHelper.runOnJsThread(new JsRunnable() {
            @Override
            public void runInContext(Context cx) {
                ScriptableObject.putProperty(JsScopeConfigurable.INSTANCE.getJsScope(), name,
                        Context.javaToJS(javaObject, JsScopeConfigurable.INSTANCE.getJsScope()));
            }
        });
        // Waiting here means the caller's next script, and any Java check, already sees the name
        // in the scope.
        TestApp.settle();
    }

    /** `_db` as BaseActivity registers it: the active module (appdb before login). */
    private static DatabaseAdminModule exposeActiveDb() {
        // `_db` is whichever module DatabaseConfigurable reports as active at this moment.
        // Creating the user database later does not rebind it.
        DatabaseAdminModule db = DatabaseConfigurable.INSTANCE.getActiveDbModule();
        expose("_db", db);
        return db;
    }

    /**
     * With the prefix, every script can use call(...) without defining it.
     */
    private static Object js(String script) {
        return TestApp.js(CALL + script);
    }

    /** The user database as the login makes it (LoginPresenterImpl). */
    private static DatabaseAdminModule createUserDb(String name) throws Exception {
        // The name must be set first: createDatabase("userdb") takes the real database name from
        // the configuration. In the first test, "userdb" is created as "u_alice".
        ConfigurationManager.setUserDatabaseName(name);
        DatabaseAdminModule.createDatabase("userdb");
        DatabaseConfigurable.INSTANCE.createUserDbModule();
        return DatabaseConfigurable.INSTANCE.getUserDbModule();
    }

    @Test
    public void createsListsAndDeletesDatabases() throws Exception {
        assertFalse(DatabaseAdminModule.existsDatabase("notes"));
        DatabaseAdminModule notes = DatabaseAdminModule.createDatabase("notes");
        assertTrue(DatabaseAdminModule.existsDatabase("notes"));

        // "userdb" works as an alias. existsDatabase and getDatabases report it under that alias,
        // not under "u_alice".
        ConfigurationManager.setUserDatabaseName("u_alice");
        assertFalse(DatabaseAdminModule.existsDatabase("userdb"));
        assertEquals("u_alice", DatabaseAdminModule.createDatabase("userdb").getDatabase().getName());
        assertTrue(DatabaseAdminModule.existsDatabase("userdb"));

        // getDatabases hands its result over on the main thread; the test thread keeps that going.
        final AtomicReference<List<String>> names = new AtomicReference<>();
        // getDatabases is called off the test thread because it waits for the main thread. Called
        // here, it would block the very looper that waitUntil keeps running.
        new Thread(() -> names.set(DatabaseAdminModule.getDatabases())).start();
        TestApp.waitUntil(() -> names.get() != null);
        // Sorting keeps the check independent of the order in which the names come back.
        List<String> sorted = new ArrayList<>(names.get());
        Collections.sort(sorted);
        assertEquals("[notes, userdb]", sorted.toString());

        notes.delete();
        assertFalse(DatabaseAdminModule.existsDatabase("notes"));
    }

    @Test
    public void putsGetsAndRemovesDocuments() {
        exposeActiveDb();
        // Trace of the expected string: the create returns ok, id n1 and a "1-" revision. The
        // update on that revision gives "2-". A put with the now stale "1-" revision fails. get
        // returns n = 2 with the "2-" revision. remove yields a "3-" tombstone, after which
        // documentExists is false and get fails with 404 / not_found.
        assertEquals("true|n1|1-|2-|Failed to put document|2|true|true|n1|3-|false|404|not_found",
                js("var c = call(function (cb) { _db.put({type: 'note', n: 1}, 'n1', null, cb); });"
                        + "var u = call(function (cb) { _db.put({type: 'note', n: 2}, 'n1', c.rev, cb); });"
                        + "var stale = call(function (cb) { _db.put({type: 'note', n: 3}, 'n1', c.rev, cb); });"
                        + "var g = call(function (cb) { _db.get('n1', cb); });"
                        + "var d = call(function (cb) { _db.remove('n1', u.rev, cb); });"
                        + "var gone = call(function (cb) { _db.get('n1', cb); });"
                        + "[c.ok, c.id, c.rev.substring(0, 2), u.rev.substring(0, 2), stale.failed, g.n, g._rev == u.rev,"
                        + " d.ok, d.id, d.rev.substring(0, 2), _db.documentExists('n1'), gone.failed.status, gone.failed.name].join('|')"));
    }

    @Test
    public void forceOrPutInsertsKeepsAndRecreates() {
        exposeActiveDb();
        // Trace: f1 is stored with the given revision "1-aaa". A second forceOrPut with the same
        // revision keeps the stored v = 1 rather than overwriting it. After the remove, that
        // revision is deleted, so f3 recreates the document with v = 3 at generation "3-", after
        // "1-aaa" and the "2-" deletion.
        assertEquals("1-aaa|1|1|3|3-",
                js("var f1 = call(function (cb) { _db.forceOrPut({_id: 'f1', _rev: '1-aaa', v: 1}, cb); });"
                        + "var f2 = call(function (cb) { _db.forceOrPut({_id: 'f1', _rev: '1-aaa', v: 2}, cb); });"
                        + "call(function (cb) { _db.remove('f1', '1-aaa', cb); });"
                        + "var f3 = call(function (cb) { _db.forceOrPut({_id: 'f1', _rev: '1-aaa', v: 3}, cb); });"
                        + "[f1._rev, f1.v, f2.v, f3.v, f3._rev.substring(0, 2)].join('|')"));
    }

    @Test
    public void putsAndGetsLocalDocuments() throws Exception {
        DatabaseAdminModule db = exposeActiveDb();
        // putLocal hands its callback null. getLocal of a key never stored fails with status 404
        // rather than succeeding with null.
        assertEquals("null|de|404",
                js("var p = call(function (cb) { _db.putLocal('settings', {lang: 'de'}, cb); });"
                        + "var l = call(function (cb) { _db.getLocal('settings', cb); });"
                        + "var m = call(function (cb) { _db.getLocal('nothing', cb); });"
                        + "[String(p), l.lang, m.failed.status].join('|')"));

        // This round trip runs through Java as LoginPresenterImpl uses it, not through `_db`.
        db.saveLoginResponse(Serializers.INSTANCE.getGSON().fromJson("{\"name\": \"alice\"}", LoginResponse.class));
        assertEquals("alice", db.getLoginResponse().getName());
    }

    @Test
    public void putsAndGetsAttachmentsAndSavesFiles() throws Exception {
        exposeActiveDb();
        // `_db` stays bound to the app module. The final check still reads the saved resource back
        // through the user module, so saveResource is expected to store it there.
        DatabaseAdminModule user = createUserDb("u_carol");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file body".getBytes(StandardCharsets.UTF_8));
        }
        // The script's saveResource needs the file presenter as a JS value, so it is exposed under
        // the name "presenter".
        expose("presenter", FilePresenterFactory.createFromFile(file));

        // Trace: putAttachment on the "1-" document returns ok, id att1 and a "2-" revision.
        // getAttachment's callback receives the attachment's text, "hello". saveResource's
        // callback receives an object whose getFileName() is the source file's name.
        assertEquals("true|att1|2-|hello|photo.txt",
                js("var doc = call(function (cb) { _db.put({type: 'a'}, 'att1', null, cb); });"
                        + "var pa = call(function (cb) { _db.putAttachment(new java.io.ByteArrayInputStream("
                        + "new java.lang.String('hello').getBytes('UTF-8')), 'text/plain', 'note.txt', 'att1', doc.rev, cb); });"
                        + "var ga = call(function (cb) { _db.getAttachment('att1', 'note.txt', null, cb); });"
                        + "var sr = call(function (cb) { _db.saveResource(presenter, 'res1', 'photo', cb); });"
                        + "[pa.ok, pa.id, pa.rev.substring(0, 2), ga, sr.getFileName()].join('|')"));
        assertEquals("file body", StringUtils.fromInputStream(user.getAttachment("res1", "photo").getContent(), "UTF-8"));
    }

    @Test
    public void queriesJavaScriptViews() {
        exposeActiveDb();
        assertEquals("false true 2 10 \"a\" \"b\" \"B\" [1] [1,2] {\"a\":1}\n"
                        + "\"c\" \"a\"\n"
                        + "\"b\" \"c\"\n"
                        + "\"c\" \"b\"\n"
                        + "null=15\n"
                        + "[\"x\",\"a\"]=1\n"
                        + "[\"x\"]=3 [\"y\"]=12",
                js("call(function (cb) { _db.put({views: {"
                        + " byKey: {map: 'function (doc) { if (doc.k !== undefined) emit(doc.k, null); }'},"
                        + " byName: {map: 'function (doc) { if (doc.type == \"p\") emit(doc.name, doc.n); }'},"
                        + " total: {map: 'function (doc) { if (doc.type == \"p\") emit([doc.cat, doc.name], doc.n); }',"
                        + "   reduce: 'function (keys, values) { var s = 0; for (var i = 0; i < values.length; i++) s += values[i]; return s; }'}"
                        + "}}, '_design/t', null, cb); });"
                        + "var ks = [{a: 1}, [1, 2], [1], 'b', 'B', 'a', 10, 2, true, false];"
                        + "for (var i = 0; i < ks.length; i++) call(function (cb) { _db.put({k: ks[i]}, 'k' + i, null, cb); });"
                        + "var ps = [['x', 'a', 1], ['x', 'b', 2], ['y', 'c', 4], ['y', 'd', 8]];"
                        + "for (var i = 0; i < ps.length; i++) call(function (cb) {"
                        + "  _db.put({type: 'p', cat: ps[i][0], name: ps[i][1], n: ps[i][2]}, 'p' + i, null, cb); });"
                        + "function rows(view, options, withValues) {"
                        + "  var res = call(function (cb) { options ? _db.query(view, options, cb) : _db.query(view, cb); });"
                        + "  return res.rows.map(function (row) { return JSON.stringify(row.key) + (withValues ? '=' + row.value : ''); }).join(' '); }"
                        + "[rows('t/byKey'),"
                        + " rows('t/byName', {keys: ['c', 'a']}),"
                        + " rows('t/byName', {startkey: 'b', endkey: 'c'}),"
                        + " rows('t/byName', {descending: true, skip: 1, limit: 2}),"
                        + " rows('t/total', {}, true),"
                        + " rows('t/total', {reduce: false, limit: 1}, true),"
                        + " rows('t/total', {group_level: 1}, true)].join('\\n')"));
    }

    @Test
    public void notifiesChanges() {
        exposeActiveDb();
        // The listener only records; the script itself does not wait for the notifications.
        js("var seen = []; _db.changes().on('change', function (doc) { seen.push(doc._id + ':' + doc.v); });"
                + "var c = call(function (cb) { _db.put({v: 1}, 'c1', null, cb); });"
                + "call(function (cb) { _db.put({v: 2}, 'c1', c.rev, cb); });");
        // Change notifications arrive later, so the test polls. Each poll runs a script on the JS
        // thread while waitUntil keeps the main looper going.
        TestApp.waitUntil(() -> "c1:1,c1:2".equals(TestApp.js("seen.join(',')")));
    }

    @Test
    public void copiesAllDocumentsWithHistoryAndAttachments() throws Exception {
        // The source document is built through Couchbase directly. The properties save gives it
        // one revision and the attachment save a second, so the copy has both a history and an
        // attachment to carry over.
        Database app = DatabaseConfigurable.INSTANCE.getAppDbModule().getDatabase();
        Document doc = app.getDocument("c1");
        doc.putProperties(Collections.<String, Object>singletonMap("v", 1));
        UnsavedRevision withAttachment = doc.getCurrentRevision().createRevision();
        withAttachment.setAttachment("a.txt", "text/plain", new ByteArrayInputStream("attached".getBytes(StandardCharsets.UTF_8)));
        withAttachment.save();

        DatabaseAdminModule user = createUserDb("u_dave");
        assertTrue(user.copyAllDocumentsFrom(ConfigurationManager.getAppDatabaseName()));

        Document copy = user.getDatabase().getExistingDocument("c1");
        // The revision ids must match one for one, so copying only the latest revision under a new
        // id would fail.
        assertEquals(ids(doc.getRevisionHistory()), ids(copy.getRevisionHistory()));
        assertEquals("attached", StringUtils.fromInputStream(
                copy.getCurrentRevision().getAttachment("a.txt").getContent(), "UTF-8"));
    }

    /**
     * Revision ids are compared as plain strings because SavedRevision objects from two databases
     * are not compared here by identity.
     */
    private static List<String> ids(List<SavedRevision> revisions) {
        List<String> ids = new ArrayList<>();
        for (SavedRevision revision : revisions) {
            ids.add(revision.getId());
        }
        return ids;
    }

    @Test
    public void compactsAwayReplacedAttachments() {
        DatabaseAdminModule db = exposeActiveDb();
        // Trace: put d1 at revision 1. Attaching 'two' gives revision 2. Attaching 'one' on top of
        // revision 2 gives revision 3. Both bodies now sit in the attachment store, and compaction
        // removes 'two', which only the older revision references.
        js("var d = call(function (cb) { _db.put({v: 1}, 'd1', null, cb); });"
                + "function att(text, rev) { return call(function (cb) { _db.putAttachment(new java.io.ByteArrayInputStream("
                + "new java.lang.String(text).getBytes('UTF-8')), 'text/plain', 'a.txt', 'd1', rev, cb); }); }"
                + "att('one', att('two', d.rev).rev);");
        assertEquals(2, db.getDatabase().getAttachmentStore().allKeys().size());
        js("_db.compact()");
        assertEquals(1, db.getDatabase().getAttachmentStore().allKeys().size());
    }

    @Test
    public void toUserDbPushFilterKeepsCoreAndConfigurationLocal() throws Exception {
        DatabaseAdminModule user = createUserDb("u_erin");
        // Cases below: no pshMeta, or an item type such as "notes/x" or "config", is pushed.
        // "core" and "conf/app" stay local. An explicit userdb true pushes even a core type, and
        // userdb false keeps even "notes" local.
        ReplicationFilter filter = user.getDatabase().getFilter("toUserDb");
        assertTrue(pushes(user, filter, "{}"));
        assertTrue(pushes(user, filter, "{\"pshMeta\": {\"itemType\": {\"name\": \"notes/x\"}}}"));
        assertTrue(pushes(user, filter, "{\"pshMeta\": {\"itemType\": {\"name\": \"config\"}}}"));
        assertFalse(pushes(user, filter, "{\"pshMeta\": {\"itemType\": {\"name\": \"core\"}}}"));
        assertFalse(pushes(user, filter, "{\"pshMeta\": {\"itemType\": {\"name\": \"conf/app\"}}}"));
        assertTrue(pushes(user, filter, "{\"pshMeta\": {\"itemType\": {\"name\": \"core/x\"}, \"userdb\": true}}"));
        assertFalse(pushes(user, filter, "{\"pshMeta\": {\"itemType\": {\"name\": \"notes\"}, \"userdb\": false}}"));
    }

    private static boolean pushes(DatabaseAdminModule db, ReplicationFilter filter, String json) throws Exception {
        // Each case saves a real document in the user database and passes its revision to the
        // filter with null parameters.
        Map<String, Object> properties = new ObjectMapper().readValue(json, Map.class);
        return filter.filter(db.getDatabase().createDocument().putProperties(properties), null);
    }
}
