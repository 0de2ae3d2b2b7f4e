/*
 * Logs in before each test, then drives replications, batch imports and HTTP calls through script
 * functions. Results are checked on both sides: in the local user database, and on the backend
 * through server and open, which send the admin header. The setup defines a script helper log that
 * subscribes to named events of a replication and appends each one to the array seen, which
 * waitForSeen polls. Document ids carry the per-test run suffix so they never clash with data
 * earlier tests left on the server. After each test the script stops the replications before the
 * app itself is stopped.
 */
package co.taltevio.weltalia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;

import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.dialogs.OnScreen;
import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.utils.Serializers;

import com.couchbase.lite.Database;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Replication, batch import and HTTP calls from scripts in the logged-in app, against the backend
 * stand-in (stubs/backend, -Dweltalia.backend); the server's side is read and written as its admin.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplicationTest {

    /** Unique per test, since the stand-in keeps its databases while it runs. */
    private final String run = Long.toString(System.nanoTime(), 36);
    /**
     * The local user database opened by the login, used to check which documents pulls brought in.
     */
    private Database userdb;

    @Before
    public void logIn() {
        TestApp.launch();
        OnScreen.logIn();
        userdb = DatabaseConfigurable.INSTANCE.getUserDbModule().getDatabase();
        // log returns the replication so calls can chain. A change event is recorded as the event
        // name, ':' and the document's _id, or the value itself when it has no _id, as in batch
        // import's change:2/2.
        TestApp.js("var seen = []; function log(r, events) { events.split(' ').forEach(function (e) {"
                + " r.on(e, function (x) { seen.push(e + (e == 'change' ? ':' + (x._id || x) : '')); }); }); return r; }");
    }

    @After
    public void stop() {
        // Stops replications through the script while the app is still up, before TestApp.stop
        // ends it.
        TestApp.js("_db.stopReplications()");
        TestApp.stop();
    }

    @Test
    public void pullBringsServerDocumentsTheScriptsFilterLets() throws Exception {
        // The filter compares each document's owner with the owner query parameter. The pull
        // passes owner demo, so mine-<run> arrives and theirs-<run> stays on the server.
        server("PUT", "/db/userdb_demo/_design/sync" + run, "{\"filters\": {\"owned\":"
                + " \"function (doc, req) { return doc.owner == req.query.owner; }\"}}");
        server("PUT", "/db/userdb_demo/mine-" + run, "{\"owner\": \"demo\"}");
        server("PUT", "/db/userdb_demo/theirs-" + run, "{\"owner\": \"eve\"}");

        // Arguments as used in this class: target 'userdb', false for a pull, false for a one-shot
        // run, the filter name and its query parameters.
        TestApp.js("log(_db.startReplication('userdb', false, false, 'sync" + run + "/owned', {owner: 'demo'}), 'started completed stopped')");
        // The events arrive as started, stopped, completed, and waitForSeen requires them in that
        // order as a substring of the joined list.
        waitForSeen("started,stopped,completed");
        assertEquals("demo", userdb.getExistingDocument("mine-" + run).getProperty("owner"));
        assertNull(userdb.getExistingDocument("theirs-" + run));
    }

    @Test
    public void pushSendsAppDocumentsTheUserDbFilterLets() throws Exception {
        // The note reaches the server. The document whose pshMeta item type is core/setting is
        // held back by the toUserDb filter, so the server answers 404 for it.
        TestApp.js("_db.put({type: 'note'}, 'note-" + run + "', null, {onSuccess: function () {}});"
                + "_db.put({pshMeta: {itemType: {name: 'core/setting'}}}, 'core-" + run + "', null, {onSuccess: function () {}});"
                + "log(_db.startReplication('userdb', true, false, 'toUserDb', null), 'completed')");
        waitForSeen("completed");
        assertEquals("note", new JSONObject(server("GET", "/db/userdb_demo/note-" + run, null)).getString("type"));
        assertEquals(404, open("GET", "/db/userdb_demo/core-" + run).getResponseCode());
    }

    @Test
    public void continuousPullDeliversALaterServerChange() throws Exception {
        // Its handlers are added after the replication started: the first events still reach them.
        TestApp.js("var r = log(_db.startReplication('userdb', false, true, null, null), 'started change stopped')");
        waitForSeen("started");
        // A continuous replication reports type CONTINUOUS and is the only active one.
        assertEquals("CONTINUOUS|1", TestApp.js("r.getType() + '|' + _db.getActiveReplications().length"));
        server("PUT", "/db/userdb_demo/later-" + run, "{\"v\": 1}");
        waitForSeen("change:later-" + run);

        TestApp.js("_db.stopReplications()");
        waitForSeen("stopped");
        // Numbers come back from the script as doubles, hence 0.0.
        assertEquals(0.0, TestApp.js("_db.getActiveReplications().length"));

        // Stopped at once, before its thread has started the Couchbase replication.
        TestApp.js("seen = []; log(_db.startReplication('userdb', false, true, null, null), 'started stopped'); _db.stopReplications()");
        waitForSeen("started,stopped");
    }

    @Test
    public void replicationsStopInTheBackgroundAndRestartInTheForeground() throws Exception {
        // The process lifecycle registry is driven by hand: ON_START puts the app in the
        // foreground and ON_STOP in the background.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        TestApp.js("log(_db.startReplication('userdb', false, true, null, null), 'started stopped')");
        waitForSeen("started");

        // Going to the background stops the continuous replication and empties the active list.
        // The next ON_START brings a continuous one back, shown by its type and by a new server
        // document arriving locally.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        waitForSeen("started,stopped");
        assertEquals(0.0, TestApp.js("_db.getActiveReplications().length"));

        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertEquals("CONTINUOUS", TestApp.js("_db.getActiveReplications()[0].getType()"));
        server("PUT", "/db/userdb_demo/back-" + run, "{\"v\": 1}");
        TestApp.waitUntil(() -> userdb.getExistingDocument("back-" + run) != null);
    }

    @Test
    public void batchImportBringsNewerExportsAndSkipsOlderOnes() throws Exception {
        String cls = "cls" + run;
        // Two exports of one class are created. The first export's exportedAt is passed to
        // batchImport, so its single item is skipped while the later export with two documents is
        // imported. Progress is logged as change:2/2, and the completed items report SKIPPED, then
        // IMPORTED.
        String older = new JSONObject(server("POST", "/_test/exports/*/" + cls, "[{\"_id\": \"old-" + run + "\"}]"))
                .getJSONObject("item").getString("exportedAt");
        server("POST", "/_test/exports/*/" + cls, "[{\"_id\": \"new1-" + run + "\"}, {\"_id\": \"new2-" + run + "\"}]");

        TestApp.js("var done; log(_db.batchImport('" + cls + "', '" + older + "'), 'change error')"
                + ".on('completed', function (items) { done = items.map(function (i) { return i.getStatus(); }); })");
        TestApp.waitUntil(() -> TestApp.js("done") != null);
        assertEquals("change:2/2|SKIPPED,IMPORTED", TestApp.js("seen + '|' + done"));
        assertNull(userdb.getExistingDocument("old-" + run));
        assertNotNull(userdb.getExistingDocument("new1-" + run));
        assertNotNull(userdb.getExistingDocument("new2-" + run));
        // The finished import stays registered; stopping the replications passes over it.
        TestApp.js("_db.stopReplications()");
    }

    @Test
    public void httpRequestsCarryHeadersBodyAndCookies() {
        // The stand-in's echo sets a cookie on the GET; the POST carries it and the login's.
        TestApp.js("var got = []; function send(o) { _httpRequest(o, {onSuccess: function (code, message, body) {"
                + " got.push([code, JSON.parse(body)]); }, onFail: function (e) { got.push(e); }}); }"
                + "send({url: '" + TestApp.backend() + "/_test/echo?setCookie=visit=1', headers: {'X-Trace': 't1'}})");
        TestApp.waitUntil(() -> Boolean.TRUE.equals(TestApp.js("got.length == 1")));
        TestApp.js("send({url: '" + TestApp.backend() + "/_test/echo?status=201', type: 'POST', data: {n: 2}})");
        TestApp.waitUntil(() -> Boolean.TRUE.equals(TestApp.js("got.length == 2")));
        // In order, the fields are: the GET's status and method, the X-Trace header it sent, the
        // app's environment and language headers, Accept-Language, and whether the login's
        // AuthSession cookie came along. Then come the POST's status 201 as requested by ?status,
        // its method, the JSON content type its data object was sent with, the body's n, the visit
        // cookie from the first response, and AuthSession again.
        assertEquals("200|GET|t1|prod|en|en|true|201|POST|application/json; charset=utf-8|2|1|true",
                TestApp.js("var g = got[0][1], p = got[1][1]; [got[0][0], g.method, g.headers['x-trace'], g.headers['x-psh-env'],"
                        + " g.headers['x-psh-lang'], g.headers['accept-language'], !!g.cookies.AuthSession, got[1][0], p.method,"
                        + " p.headers['content-type'], p.body.n, p.cookies.visit, !!p.cookies.AuthSession].join('|')"));
    }

    @Test
    public void anUnreachableServerReachesTheErrorCallbacks() throws Exception {
        String down;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // at that address.
        try (ServerSocket socket = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + socket.getLocalPort();
        }
        // The server the login named has gone.
        DatabaseAdminModule user = DatabaseConfigurable.INSTANCE.getUserDbModule();
        Gson gson = Serializers.INSTANCE.getGSON();
        // Rewrites the stored login response through JSON, replacing every occurrence of the
        // backend URL with the closed address. Calls that take the server from the login then go
        // there.
        user.saveLoginResponse(gson.fromJson(gson.toJson(user.getLoginResponse()).replace(TestApp.backend(), down), LoginResponse.class));

        TestApp.js("_httpRequest({url: '" + down + "/x'}, {onSuccess: function () { seen.push('success'); },"
                + " onFail: function (e) { seen.push(e); }});");
        // The HTTP fail callback receives the string "Failure!", and the batch import then emits
        // error after it.
        waitForSeen("Failure!");
        TestApp.js("log(_db.batchImport('sample', null), 'error completed')");
        waitForSeen("Failure!,error");
    }

    /** Waits until the script has seen these events in a row. */
    private void waitForSeen(String events) {
        try {
            // On a timeout, the assertion is rethrown with the events actually seen, and the
            // original is kept as its cause.
            TestApp.waitUntil(() -> ((String) TestApp.js("seen.join(',')")).contains(events));
        } catch (AssertionError e) {
            throw new AssertionError("seen: " + TestApp.js("seen.join(',')"), e);
        }
    }

    /** A request to the stand-in as its admin; returns the body. */
    private static String server(String method, String path, String json) throws IOException {
        // Writes a body only when JSON is given. HttpURLConnection throws an IOException from
        // getInputStream for error statuses, so a failing admin call ends the test instead of
        // returning an error body.
        HttpURLConnection connection = open(method, path);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static HttpURLConnection open(String method, String path) throws IOException {
        // Only opens and configures the connection with the admin header. Callers read the
        // response code directly, as in the 404 check, or go through server.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestApp.backend() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Admin-Token", "stub-admin-token");
        return connection;
    }
}
