/*
 * Imports JSON documents from a zip in assets into a newly created database. Each non-directory
 * entry holds one document object or an array of them. Each entry is inserted in its own
 * transaction with forceInsert, so stored revision ids are kept. Parse and insert errors roll back
 * that entry's transaction and are rethrown to the caller.
 */
package co.taltevio.weltalia.helpers;

import android.content.res.AssetManager;

import co.taltevio.weltalia.configurables.AssetsConfigurable;
import co.taltevio.weltalia.database.DatabaseAdminModule;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.TransactionalTask;
import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

public class CblImporter {

    public static final String REVISION_ID_FORMAT = "%d-%s";
    public static final String KEY_IDS = "ids";
    public static final String KEY_START = "start";
    public static final String KEY_REVISIONS = "_revisions";

    private static ObjectMapper objectMapper;
    private static JsonFactory jsonFactory;

    static {
        objectMapper = new ObjectMapper();
        jsonFactory = objectMapper.getFactory();
    }

    public static void importDatabase(final String cblZipFileAssetPath, final String databaseName) throws IOException, CouchbaseLiteException {
        // Creates the target database by name before any entry is read.
        Database database = DatabaseAdminModule.createDatabase(databaseName).getDatabase();
        AssetManager assetManager = AssetsConfigurable.INSTANCE.getAssetManagerProvider().getAssets();
        final InputStream assetInputStream = assetManager.open(cblZipFileAssetPath);
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(assetInputStream));
        // Passes false, so the first invalid entry makes the whole import throw.
        final int importedDocs = CblImporter.importDocumentsFromZip(database, zipInputStream, false);
        Timber.d("Imported %d docs from file %s into db %s.", importedDocs, cblZipFileAssetPath, databaseName);
        zipInputStream.close();
    }

    /**
     * Imports Couchbase documents from a zip file in ZipInputStream format into a database in Database format
     *
     * @param db  Destination database
     * @param zis ZipInputStream containing JSON documents - each file in the Zip is parsed as multiple JSON documents
     * @return The number of imported documents
     * @throws IOException
     * @throws CouchbaseLiteException
     */

    public static int importDocumentsFromZip(Database db, ZipInputStream zis, boolean stopOnInvalidInputFile) throws IOException, CouchbaseLiteException {
        ZipEntry zipEntry;
        int numberOfImportedDocuments = 0;

        while ((zipEntry = zis.getNextEntry()) != null) {
            Timber.d("CblImporter: importing file %s", zipEntry.getName());

            if (!zipEntry.isDirectory()) {
                try {
                    // The parser reads straight from zis, which is positioned at the current
                    // entry's data.
                    numberOfImportedDocuments += importDocumentsFromJson(db, zis);
                } catch (Exception e) {
                    // When the flag is false the error is rethrown. When it is true the loop stops
                    // and the documents counted from earlier entries are returned.
                    if (!stopOnInvalidInputFile) {
                        throw e;
                    } else {
                        break;
                    }
                }
            }
        }

        return numberOfImportedDocuments;
    }

    /**
     * Imports Couchbase documents from an InputStream into a database
     *
     * @param db    Destination database
     * @param jsonInputStream InputStream containing either a single JSON formatted as a map or an array of JSON maps
     * @return The number of imported documents
     * @throws IOException
     * @throws CouchbaseLiteException
     */
    public static int importDocumentsFromJson(final Database db, final InputStream jsonInputStream) throws IOException, CouchbaseLiteException {
        // One-element arrays let the anonymous task write results that are read after
        // runInTransaction returns.
        final int[] numberOfImportedDocuments = {0};
        final boolean[] succesfullTransaction = {false};
        final Exception[] failure = {null};
        db.runInTransaction(new TransactionalTask() {
            @Override
            public boolean run() {
                try {
                    final JsonParser parser = jsonFactory.createParser(jsonInputStream);
                    final JsonToken currentToken = parser.nextToken();
                    if (currentToken == JsonToken.START_OBJECT) {
                        // if there's only one document, import it
                        final Map<String, Object> doc = objectMapper.readValue(parser, Map.class);
                        insertDocument(db, doc);
                        numberOfImportedDocuments[0] = 1;
                    } else if (currentToken == JsonToken.START_ARRAY) {
                        // if the Json file has an array at the root, import each document independently
                        while (parser.nextToken() == JsonToken.START_OBJECT) {
                            final Map<String, Object> doc = objectMapper.readValue(parser, Map.class);
                            insertDocument(db, doc);
                            numberOfImportedDocuments[0]++;
                        }
                    } else {
                        throw new RuntimeException("The json file needs to be either a single document or an array of documents!");
                    }
                    succesfullTransaction[0] = true;
                    return true;
                } catch (Exception e) {
                    Timber.e(e, "CblImporter: failed to import documents");
                    failure[0] = e;
                    succesfullTransaction[0] = false;
                    // Returning false rolls back the transaction, so no documents from this entry
                    // remain.
                    return false;
                }
            }
        });

        // The stored failure is rethrown with IOException and CouchbaseLiteException kept as they
        // are; any other exception is wrapped in a RuntimeException.
        if (failure[0] instanceof IOException) throw (IOException) failure[0];
        if (failure[0] instanceof CouchbaseLiteException) throw (CouchbaseLiteException) failure[0];
        if (failure[0] != null) throw new RuntimeException(failure[0]);
        return succesfullTransaction[0] ? numberOfImportedDocuments[0] : 0;
    }

    private static void insertDocument(Database db, Map<String, Object> doc) throws CouchbaseLiteException {
        RevisionInternal revisionInternal = new RevisionInternal(doc);
        if (doc.containsKey(KEY_REVISIONS)) {
            final Map<String, Object> revisionProperties = (Map<String, Object>) doc.get(KEY_REVISIONS);
            // The cast works because Jackson maps small whole numbers to Integer.
            int revisionPrefix = (int) revisionProperties.get(KEY_START);
            final List<String> revisionIds = (List<String>) revisionProperties.get(KEY_IDS);
            final ListIterator<String> listIterator = revisionIds.listIterator();
            while (listIterator.hasNext()) {
                final String revisionId = listIterator.next();
                // With start 3 and ids ["c", "b", "a"], the list becomes ["3-c", "2-b", "1-a"],
                // newest first, and is rewritten in place inside the document map.
                String fullRevisionId = String.format(REVISION_ID_FORMAT, revisionPrefix, revisionId);
                listIterator.set(fullRevisionId);
                revisionPrefix--;
            }
            db.forceInsert(revisionInternal, revisionIds, null);
        } else {
            db.forceInsert(revisionInternal, null, null);
        }
    }
}
