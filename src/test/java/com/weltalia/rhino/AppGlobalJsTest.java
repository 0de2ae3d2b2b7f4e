/*
 * Robolectric tests that evaluate script snippets with TestApp.js in the scope TestApp.initJs
 * prepares, which every test calls first, and read the results back as Java values. Asynchronous
 * work such as timers, HTTP answers, handler triggers and broadcasts is awaited with
 * TestApp.waitUntil or TestApp.settle, and Robolectric's main looper is advanced by hand wherever
 * timers are involved. serveModule stores require sources as attachments of the active database's
 * _design/app document. Tests that change shared state, such as planted Timber trees or the user
 * language, undo it in finally blocks.
 */
package com.weltalia.rhino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.configurables.LanguageConfigurable;
import co.taltevio.weltalia.wrappers.FunctionsHandlerWrapper;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.UnsavedRevision;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

/**
 * The globals of AppGlobalJs, the wrap factory and the objects of the scope, used from scripts
 * run in the scope JsScopeConfigurable.initJsBaseContext builds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGlobalJsTest {

    /**
     * A database module as scripts get _db (a database of its own, whose views no other test has
     * loaded).
     */
    private static final String DB = "var db = Packages.co.taltevio.weltalia.configurables.DatabaseConfigurable.INSTANCE"
            + ".getDbModule('bridgetest');";

    @Test
    public void requiresAnAssetModule() {
        TestApp.initJs();
        // modules/brace-expansion.js, which requires modules/concat-map.js and modules/balanced-match.js
        assertEquals("ab,ac", TestApp.js("require('brace-expansion')('a{b,c}').join()"));
    }

    @Test
    public void servesASecondRequireFromTheCache() {
        TestApp.initJs();
        // Strict equality holds only if the second require returns the very object the first one
        // built, so the module is cached and not evaluated again.
        assertEquals(true, TestApp.js("require('brace-expansion') === require('brace-expansion')"));
    }

    @Test
    public void missingModuleGivesUndefinedWithoutRereading() throws Exception {
        TestApp.initJs();
        assertEquals("undefined", TestApp.js("typeof require('lateModule')"));
        // The module is served only after the first miss, and the second require still answers
        // undefined, which shows a missing module is remembered rather than looked up again.
        serveModule("lateModule", "module.exports = {late: true};");
        assertEquals("undefined", TestApp.js("typeof require('lateModule')"));
    }

    @Test
    public void setTimeoutRunsLaterOnTheJsThreadAndClearTimeoutStopsIt() {
        TestApp.initJs();
        // The first timer is cleared before the clock moves, and neither callback runs during the
        // call that schedules it, so ran is still empty here.
        assertEquals(0, ((Number) TestApp.js("var ran = [];"
                + "var cleared = setTimeout(function () { ran.push('cleared'); }, 20);"
                + "setTimeout(function () { ran.push(String(java.lang.Thread.currentThread().getName())); }, 60);"
                + "clearTimeout(cleared);"
                + "ran.length")).intValue());
        // the timers' handler waits on Robolectric's clock, which moves when the test moves it
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Callbacks run on another thread, so the test polls instead of asserting right after
        // moving the clock.
        TestApp.waitUntil(() -> ((Number) TestApp.js("ran.length")).intValue() > 0);
        // Only the 60 ms callback ran, 'cleared' is absent, and the name it pushed shows it ran on
        // the thread named js-thread.
        assertEquals("js-thread", TestApp.js("ran.join()"));

        // a callback that sets itself again is stopped by clearing the id it got last
        TestApp.js("var ticks = 0, tick = setTimeout(function again() { ticks++; tick = setTimeout(again, 20); }, 20);");
        // 30 ms is past the first 20 ms delay, so the callback runs once and stores a new id in
        // tick.
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        TestApp.waitUntil(() -> ((Number) TestApp.js("ticks")).intValue() > 0);
        // Clearing tick cancels the rescheduled timer, and the 40 ms timer that sets done marks
        // when enough time has passed to judge the result.
        TestApp.js("clearTimeout(tick); var done = false; setTimeout(function () { done = true; }, 40);");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TestApp.waitUntil(() -> Boolean.TRUE.equals(TestApp.js("done")));
        // A chain left running would have ticked again during the 100 ms the clock moved, so a
        // count of 1 proves that clearing the latest id stopped it.
        assertEquals(1, ((Number) TestApp.js("ticks")).intValue());
    }

    @Test
    public void consoleLogsThroughTimber() {
        TestApp.initJs();
        final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
        // The tree records each call as "priority message", so the assertions below can check both
        // the level and the text.
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logs.add(priority + " " + message);
            }
        };
        Timber.plant(tree);
        try {
            TestApp.js("console.warn('low battery')");
            TestApp.js("console.log(null)");
        } finally {
            // Uprooting in finally keeps the tree from collecting logs in later tests, even when a
            // script throws.
            Timber.uproot(tree);
        }
        // contains is used because the logged message may carry more than the text passed to
        // console.warn.
        assertTrue(logs.toString(), logs.stream().anyMatch(l -> l.startsWith(Log.WARN + " ") && l.contains("low battery")));
        // console.log maps to Log.VERBOSE, and a null argument is logged as the text "null".
        assertTrue(logs.toString(), logs.contains(Log.VERBOSE + " null"));
    }

    @Test
    public void toastShowsAToast() {
        TestApp.initJs();
        TestApp.js("toast('Saved')");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setLangSetsTheUserLanguage() {
        TestApp.initJs();
        // LanguageConfigurable is a singleton shared by all tests, so the old language is saved
        // and restored afterwards.
        Locale before = LanguageConfigurable.INSTANCE.getUserLanguage();
        try {
            TestApp.js("setLang('fr')");
            assertEquals(Locale.FRENCH, LanguageConfigurable.INSTANCE.getUserLanguage());
        } finally {
            LanguageConfigurable.INSTANCE.setUserLanguage(before);
        }
    }

    @Test
    public void navigateToExternalUriStartsAnIntentOrAnswersFalse() {
        TestApp.initJs();
        Application app = RuntimeEnvironment.getApplication();
        // With no activity yet able to handle an https VIEW intent, the global answers false and
        // starts nothing.
        assertEquals(false, TestApp.js("navigateToExternalUri('https://example.org/a')"));
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Registering an activity with a VIEW, DEFAULT, https filter gives the intent something to
        // resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);

        assertEquals(true, TestApp.js("navigateToExternalUri('https://example.org/a')"));
        // The intent is recorded on the application's shadow. Android lets a non-activity context
        // start an activity only with FLAG_ACTIVITY_NEW_TASK, which is what the last assertion
        // checks.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/a", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void javaValuesReachScriptsAsWrappersOrNativeObjectsAndComeBackAsJava() throws Exception {
        TestApp.initJs();
        Database database = DatabaseConfigurable.INSTANCE.getDbModule("bridgetest").getDatabase();
        Map<String, Object> view = new HashMap<>();
        // The map function emits the document id with its tags, so the single tagged document
        // below yields exactly one row: id "tagged", value ["a","b"].
        view.put("map", "function (doc) { if (doc.tags) { emit(doc._id, doc.tags); } }");
        Map<String, Object> design = new HashMap<>();
        design.put("views", Collections.singletonMap("tags", view));
        database.getDocument("_design/bridge").putProperties(design);
        Map<String, Object> doc = new HashMap<>();
        doc.put("tags", Arrays.asList("a", "b"));
        database.getDocument("tagged").putProperties(doc);

        // result is read in the same evaluation as the query, so this depends on onSuccess having
        // run before db.query returns.
        Map<?, ?> back = (Map<?, ?>) TestApp.js(DB + "var result;"
                + "db.query('bridge/tags', null, {onSuccess: function (r) { result = r; }, onFail: function () {}});"
                + "({handler: String(db.changes().getClass().getName()),"
                + "  native: typeof result.hasOwnProperty === 'function' && Array.isArray(result.rows)"
                + "      && Array.isArray(result.rows[0].value),"
                + "  row: result.rows[0]})");

        // The handler keeps its Java class (getClass works on it), while the query result is a
        // native object whose rows and values are real script arrays.
        assertEquals(FunctionsHandlerWrapper.class.getName(), back.get("handler"));
        assertEquals(true, back.get("native"));
        // On the way back the native object becomes a Map and its arrays become Lists, so Java
        // equality against Arrays.asList holds.
        Map<?, ?> row = (Map<?, ?>) back.get("row");
        assertEquals("tagged", row.get("id"));
        assertEquals(Arrays.asList("a", "b"), row.get("value"));
    }

    @Test
    public void functionsHandlerCallsTheJsFunctionWithItsArgument() {
        TestApp.initJs();
        // on and off return the handler, which lets the calls chain. The listener is removed
        // before the second trigger, so only n: 1 is recorded.
        TestApp.js(DB + "var got = []; var handler = db.changes();"
                + "handler.on('ping', function (x) { got.push(x.n); }).trigger('ping', {n: 1});"
                + "handler.off('ping').trigger('ping', {n: 2});");
        TestApp.settle();
        assertEquals("1", TestApp.js("got.join()"));
    }

    @Test
    public void callbacksGetOnSuccessAndOnFail() throws Exception {
        TestApp.initJs();
        // Port 0 lets the system pick a free port, and every path answers 201 with the body
        // "hello".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int closedPort;
        // The socket is opened and closed at once to get a port that nothing is listening on, so
        // the second request fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            TestApp.js("var answers = [];"
                    + "function answer(name) { return {"
                    + "  onSuccess: function (code, message, body) { answers.push(name + ': ' + code + ' ' + message + ' ' + body); },"
                    + "  onFail: function (error) { answers.push(name + ' failed: ' + error); }}; }"
                    + "_httpRequest({url: 'http://127.0.0.1:" + server.getAddress().getPort() + "/x'}, answer('up'));"
                    + "_httpRequest({url: 'http://127.0.0.1:" + closedPort + "/x'}, answer('down'));");
            // Both requests answer asynchronously, so the test waits until there are two answers
            // before asserting.
            TestApp.waitUntil(() -> ((Number) TestApp.js("answers.length")).intValue() == 2);
            // Sorting removes any dependence on which request finishes first. onSuccess gets the
            // code, the status message and the body, while onFail gets the error text.
            assertEquals("down failed: Failure!,up: 201 Created hello", TestApp.js("answers.sort().join()"));
        } finally {
            // stop(0) in finally frees the port without waiting, whether or not the assertions
            // passed.
            server.stop(0);
        }
    }

    @Test
    public void connectionModuleSendsNetworkChangedToTheActiveController() throws Exception {
        TestApp.initJs();
        // The served controller's trigger records the event name, payload.type and
        // payload.identifier in the global networkEvents array.
        serveModule("networkController", "module.exports = function () {"
                + "  this.init = function () {};"
                + "  this.trigger = function (name, payload) {"
                + "    networkEvents.push(name + ' ' + payload.type + ' [' + payload.identifier + ']'); };"
                + "};");
        TestApp.js("var networkEvents = [];");
        // Constructing a SessionController with the module name makes that module the active
        // controller that receives network events.
        new SessionController("networkController");

        Application app = RuntimeEnvironment.getApplication();
        // An active, connected Wi-Fi network is set before the broadcast, so the module reads it
        // as the new state.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // the module passes on at most one change a second
        TestApp.waitUntil(() -> ((Number) TestApp.js("networkEvents.length")).intValue() > 0);
        // The payload carries the type "wifi" and an empty identifier.
        assertEquals("networkChanged wifi []", TestApp.js("networkEvents.join()"));
    }

    /**
     * Serves a module as the app's own modules are served: an attachment commonjs/NAME.js of the
     * active database's _design/app.
     */
    private static void serveModule(String name, String source) throws CouchbaseLiteException {
        // createRevision builds a new revision of _design/app on top of its current properties and
        // attachments.
        UnsavedRevision revision = DatabaseConfigurable.INSTANCE.getActiveDbModule().getDatabase()
                .getDocument("_design/app").createRevision();
        revision.setAttachment("commonjs/" + name + ".js", "application/javascript",
                new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)));
        // Until save runs, the attachment is only in the unsaved revision, and require cannot find
        // the module.
        revision.save();
    }
}
