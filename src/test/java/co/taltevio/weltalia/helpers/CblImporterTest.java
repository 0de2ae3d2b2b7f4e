/*
 * Tests CblImporter on zips built in memory and on a bundled asset, then reads the results back
 * from Couchbase Lite databases got through DatabaseConfigurable.dbManager. The checks cover
 * document counts, revision histories and attachment content. setUp clears a static Manager field
 * in DatabaseReadModule before each test, so no test reuses a Manager left from an earlier one.
 */
package co.taltevio.weltalia.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.database.DatabaseReadModule;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.SavedRevision;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Import of a zip of JSON documents as the app's first run and the batch import do it.
 */
@RunWith(RobolectricTestRunner.class)
public class CblImporterTest {

    @Before
    public void setUp() throws Exception {
        // Each test runs a new app (files dir, Couchbase Manager); drop the Manager the previous one
        // left in a static field.
        Field manager = DatabaseReadModule.class.getDeclaredField("readWriteManager");
        // setAccessible lets the write succeed even if the field is not public; for a static
        // field, Field.set ignores its first argument, so null is passed there.
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void importsDocumentsFromZipWithAndWithoutRevisions() throws Exception {
        // The attachment's data sits inline in the JSON as Base64; the test later expects the
        // decoded script text back from the attachment.
        String script = Base64.getEncoder().encodeToString("module.exports = 1;".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("app.json"));
            // _revisions lists ids newest first from generation 3, so ccc, bbb and aaa stand for
            // 3-ccc, 2-bbb and 1-aaa.
            out.write(("{\"_id\": \"_design/app\", \"_rev\": \"3-ccc\", \"_revisions\": {\"start\": 3, \"ids\": [\"ccc\", \"bbb\", \"aaa\"]},"
                    + " \"_attachments\": {\"commonjs/one.js\": {\"content_type\": \"application/javascript\", \"data\": \"" + script + "\"}}}")
                    .getBytes(StandardCharsets.UTF_8));
            // A bare directory entry: the expected count of 3 (the design document plus a and b)
            // shows it adds no document.
            out.putNextEntry(new ZipEntry("docs/"));
            out.putNextEntry(new ZipEntry("docs/all.json"));
            // An array file gives one document per element; neither element has _revisions, so
            // each keeps only its given _rev.
            out.write("[{\"_id\": \"a\", \"_rev\": \"1-a1\", \"v\": 1}, {\"_id\": \"b\", \"_rev\": \"2-b2\", \"v\": 2}]"
                    .getBytes(StandardCharsets.UTF_8));
        }
        Database db = DatabaseConfigurable.dbManager.getDatabase("appdb");

        // The third argument false is the mode that throws on a bad file in the next test, where
        // true stops the import quietly instead.
        assertEquals(3, CblImporter.importDocumentsFromZip(db, new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())), false));

        Document design = db.getExistingDocument("_design/app");
        // The history is read oldest first, so the full chain from _revisions survives the import.
        assertEquals("[1-aaa, 2-bbb, 3-ccc]", ids(design.getRevisionHistory()));
        assertEquals("module.exports = 1;", StringUtils.fromInputStream(
                design.getCurrentRevision().getAttachment("commonjs/one.js").getContent(), "UTF-8"));
        // Without _revisions, b keeps the single revision 2-b2 and gets no made-up 1- ancestor.
        assertEquals("[2-b2]", ids(db.getExistingDocument("b").getRevisionHistory()));
        // This compares as Objects against Integer 2, so it also requires the JSON number to come
        // back as an Integer.
        assertEquals(2, db.getExistingDocument("b").getProperty("v"));
    }

    /** A file that is not JSON ends a batch import there and fails the app database's import. */
    @Test
    public void anInvalidFileStopsOrFailsTheImport() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a.json"));
            out.write("[{\"_id\": \"a\", \"_rev\": \"1-a1\", \"v\": 1}]".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("b.json"));
            // Truncated JSON placed between two valid files.
            out.write("{\"_id\": \"b\", \"_rev\": ".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("c.json"));
            out.write("[{\"_id\": \"c\", \"_rev\": \"1-c1\", \"v\": 3}]".getBytes(StandardCharsets.UTF_8));
        }
        Database batch = DatabaseConfigurable.dbManager.getDatabase("batchdb");
        // In batch mode the import stops at b.json and returns 1, the count from a.json; c.json is
        // never read.
        assertEquals(1, CblImporter.importDocumentsFromZip(batch, new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())), true));
        assertNull(batch.getExistingDocument("c"));

        Database app = DatabaseConfigurable.dbManager.getDatabase("appdb");
        try {
            // In app mode the bad file surfaces as an IOException, and c is still absent
            // afterwards; whether a was kept is not checked.
            CblImporter.importDocumentsFromZip(app, new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())), false);
            fail("an invalid file is reported");
        } catch (IOException expected) {
            assertNull(app.getExistingDocument("c"));
        }
    }

    /** The asset appdb.json.zip as the build makes it: the app's modules come from its _design/app. */
    @Test
    public void importsTheAppDatabaseAsset() throws Exception {
        // The lookup afterwards opens "appdb", so this test depends on getAppDatabaseName giving
        // that name.
        CblImporter.importDatabase("appdb.json.zip", ConfigurationManager.getAppDatabaseName());

        Document design = DatabaseConfigurable.dbManager.getExistingDatabase("appdb").getExistingDocument("_design/app");
        assertNotNull(design.getCurrentRevision().getAttachment("commonjs/preloginSession.js"));
    }

    /**
     * Joins revision ids in list order in List.toString form, e.g. "[1-aaa, 2-bbb, 3-ccc]".
     */
    private static String ids(List<SavedRevision> revisions) {
        List<String> ids = new ArrayList<>();
        for (SavedRevision revision : revisions) {
            ids.add(revision.getId());
        }
        return ids.toString();
    }
}
