/*
 * Adds write operations to the Couchbase Lite access inherited from DatabaseReadModule, working
 * through the inherited database field. The JS-exposed methods report their outcome through a
 * Callback instead of returning or throwing, and most build success payloads from
 * databaseResponse() with "id" and "rev" properties. All JS-exposed methods are synchronized, so
 * writes through one module object run one at a time. Login data is kept as a local document under
 * "_local/owner", holding its text in a "content" property.
 */
package co.taltevio.weltalia.database;

import android.support.annotation.NonNull;

import co.taltevio.weltalia.annotations.JsInterface;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.Origin;
import co.taltevio.weltalia.resource.data.FilePresenterData;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.internal.Body;
import com.couchbase.lite.internal.RevisionInternal;

import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

/**
 * This module is used for reading and writing to database.
 */
public class DatabaseReadWriteModule extends DatabaseReadModule {

    public DatabaseReadWriteModule(String databaseName) {
        super(databaseName);
    }

    /**
     * Stores the toString() form of the response; a null loginResponse throws
     * NullPointerException, and database errors propagate to the caller.
     */
    public void saveLoginResponse(LoginResponse loginResponse) throws CouchbaseLiteException {
        saveLocalDocument("_local/" + "owner", loginResponse.toString());
    }

    public void clearLoginResponse() {
        // Unlike saving, any exception raised while deleting is only logged and never reaches the
        // caller.
        try {
            database.deleteLocalDocument("_local/" + "owner");
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Wraps the value in a one-entry map under "content"; the id goes to the database unchanged.
     */
    public void saveLocalDocument(String id, String value) throws CouchbaseLiteException {
        Map<String, Object> properties = new HashMap<>();
        properties.put("content", value);
        database.putLocalDocument(id, properties);
    }

    /**
     * With no explicit id or revision, the "_id" inside object picks the target document.
     */
    public synchronized void put(Map object, Callback callback) {
        put(object, null, null, callback);
    }

    /**
     * Save document
     *
     * @param object   document data
     * @param docId    document id; if empty, the "_id" of the document data is used
     * @param revision revision to set as "_rev", if not empty
     * @param callback callback
     */
    public synchronized
    @JsInterface
    void put(Map object, String docId, String revision, Callback callback) {
        // Works on a shallow copy, so adding "_id" or "_rev" below leaves the caller's map
        // untouched.
        HashMap properties = new HashMap(object);
        String id;
        try {
            // With a null or empty docId, the id comes from the data's "_id"; if that key is
            // missing, toString() throws NullPointerException, which the catch turns into onFail.
            if (docId == null || docId.isEmpty()) {
                id = properties.get("_id").toString();
            } else {
                id = docId;
                // An explicit docId also overwrites any "_id" in the data, so the stored
                // properties match the target document.
                properties.put("_id", docId);
            }

            // "_rev" is only added when a revision is given; otherwise the copied data keeps
            // whatever "_rev" it already had.
            if (revision != null && !revision.isEmpty()) {
                properties.put("_rev", revision);
            }
            final Document document = id != null ? database.getDocument(id) : database.createDocument();

            // The response is read from the saved revision, so "rev" is the new revision id, not
            // the one passed in.
            SavedRevision savedRev = document.putProperties(properties);

            // create response
            org.mozilla.javascript.NativeObject result = databaseResponse();
            JsHelper.addProperty(result, "id", savedRev.getDocument().getId());
            JsHelper.addProperty(result, "rev", savedRev.getId());

            callback.onSuccess(result);

        } catch (Exception e) {
            // Every failure, whether a missing "_id" or a database error, produces the same plain
            // message string.
            Timber.e(e);
            callback.onFail("Failed to put document");
        }
    }

    /**
     * Remove document.
     *
     * @param docId    Document id.
     * @param revision Document revision.
     * @param callback Callback.
     */
    public synchronized
    @JsInterface
    void remove(String docId, String revision, Callback callback) {
        try {
            SavedRevision rev = database.getDocument(docId).getRevision(revision);

            // Deleting produces a new deletion revision, and the response reports that revision's
            // id.
            rev = rev.deleteDocument();

            // create response
            org.mozilla.javascript.NativeObject result = databaseResponse();

            JsHelper.addProperty(result, "id", rev.getDocument().getId());
            JsHelper.addProperty(result, "rev", rev.getId());

            callback.onSuccess(result);

        } catch (Exception e) {
            // Any exception, whatever its cause, is reported as a 404 not_found error.
            Timber.e(e);
            callback.onFail(databaseError(404, "not_found", "missing"));
        }
    }

    /**
     * Save document if its lack in DB.
     *
     * @param object Document.
     */
    public synchronized
    @JsInterface
    void forceOrPut(Map object, Callback callback) {
        // The lookup and the debug log run before the try block, and only CouchbaseLiteException
        // is caught, so other failures never reach the callback.
        String id = (String) object.get("_id");
        final Document document = database.getDocument(id);

        SavedRevision result;

        Timber.d("forceOrPut ID: " + document.getId() +
                 " rev: " + document.getCurrentRevisionId() +
                 " is del " + document.isDeleted() +
                 " cur rev:" + document.getCurrentRevision());

        try {
            // For a deleted document, "_rev" is removed from the caller's own map, which is not
            // copied here, before new properties are written over the deleted state.
            if (document.isDeleted()) {
                object.remove("_rev");
                result = document.putProperties(object);
            } else {
                // A live document is kept as is; object is ignored, and the callback gets the
                // stored properties.
                result = document.getCurrentRevision();

                // For a document with no revision, the body is force-inserted as given, with null
                // history and source, and the current revision is read again.
                if (result == null) {
                    Body body = new Body(object);
                    RevisionInternal rev = new RevisionInternal(body);
                    database.forceInsert(rev, null, null);
                    result = document.getCurrentRevision();
                }
            }

            Timber.d("result: " + result.toString());
            // The success payload is the revision's properties map, not an id/rev response like
            // put's.
            callback.onSuccess(result.getProperties());
        } catch (CouchbaseLiteException e) {
            Timber.e(e);
            callback.onFail(e);
        }
    }

    /**
     * Purging documents is not allowed, this always throws.
     */
    public synchronized
    @JsInterface
    void purge(String doc, org.mozilla.javascript.NativeObject object) throws Exception {
        throw new Exception("Verboten!");
    }

    /**
     * Put local document into database.
     *
     * @param id       Document id.
     * @param document Document body.
     * @param callback Callback for success or failure.
     */
    public synchronized
    @JsInterface
    void putLocal(String id, Map document, Callback callback) {
        // The caller's map is passed to the database directly, and success carries null.
        try {
            database.putLocalDocument(id, document);
            callback.onSuccess(null);
        } catch (Exception e) {
            Timber.e(e);
            callback.onFail("Failed to put local document");
        }
    }

    /**
     * Writes to the user database module from DatabaseConfigurable, not to this instance's
     * database. A new document gets its first revision; an existing one gets a revision on top of
     * its current one.
     */
    @ExposeToJs
    public synchronized void saveResource(FilePresenter filePresenter,
                                          @NonNull String documentName, @NonNull String attachmentName, Callback callback) {
        try {
            // Only file-backed presenters are stored; for any other origin the failure callback is
            // called.
            if (Origin.FILE == filePresenter.getOrigin()) {
                FilePresenterData filePresenterData = (FilePresenterData) filePresenter.getPresenterData();
                DatabaseReadWriteModule userDb = DatabaseConfigurable.INSTANCE.getUserDbModule();
                // getExistingDocument returns null when no such document exists, which picks the
                // branch that creates it.
                Document existingDocument = userDb.getDatabase().getExistingDocument(documentName);

                if (existingDocument == null) {
                    UnsavedRevision revision = userDb.getDatabase().getDocument(documentName).createRevision();
                    revision.setAttachment(attachmentName, filePresenter.getMimeType(), new FileInputStream(new File(filePresenterData.filePath())));
                    revision.save();
                    callback.onSuccess(filePresenter);
                } else {
                    try {
                        UnsavedRevision revision = existingDocument.getCurrentRevision().createRevision();
                        revision.setAttachment(attachmentName, filePresenter.getMimeType(),
                                new FileInputStream(filePresenterData.filePath()));
                        revision.save();
                        callback.onSuccess(filePresenter);
                    } catch (Exception e) {
                        // If updating the existing document fails, the document is fetched again
                        // and the update is tried once more. A second failure falls to the outer
                        // catch.
                        UnsavedRevision save =
                                userDb.getDatabase().getDocument(documentName).getCurrentRevision().createRevision();
                        save.setAttachment(attachmentName, filePresenter.getMimeType(),
                                new FileInputStream(filePresenterData.filePath()));
                        save.save();
                        callback.onSuccess(filePresenter);
                    }
                }
            } else {
                callback.onFail("Unsupported resource origin");
            }
        } catch (Exception e) {
            Timber.e(e);
            // Only the exception's message is passed on, which may be null.
            callback.onFail(e.getMessage());
        }
    }

    /**
     * Adds the attachment as a new revision on the document's current revision. Any
     * CouchbaseLiteException is reported as an update conflict, and any other exception as an
     * unknown error.
     */
    @JsInterface
    public synchronized void putAttachment(InputStream in, final String contentType, String attachmentName,
                                           String docId, String attachmentRevision, Callback callback) {
        org.mozilla.javascript.NativeObject result;

        try {
            final Document documentById = database.getDocument(docId);
            UnsavedRevision newRevision = documentById.getCurrentRevision().createRevision();
            newRevision.setAttachment(attachmentName, contentType, in);
            newRevision.save();

            result = databaseResponse();
            JsHelper.addProperty(result, "id", docId);
            // The revision id is read from the document after saving, so it is the revision that
            // holds the new attachment.
            JsHelper.addProperty(result, "rev", documentById.getCurrentRevisionId());

            callback.onSuccess(result);
            Timber.d("putAttachment() SUCCESS");
        } catch (CouchbaseLiteException e) {
            result = databaseResponse();
            JsHelper.addProperty(result, "error", "conflict");
            JsHelper.addProperty(result, "reason", "Document update conflict.");

            callback.onFail(result);
            Timber.e("putAttachment() FAIL");
        } catch (Exception e) {
            result = databaseResponse();
            JsHelper.addProperty(result, "error", "unknown error");
            JsHelper.addProperty(result, "reason", "Unknown error occurred.");

            callback.onFail(result);
            Timber.e("putAttachment() FAIL");
        }
    }
}
