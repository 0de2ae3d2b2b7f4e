/*
 * Copies every live document from src into dst, inlining attachment data and keeping revision ids.
 * For each current, non-deleted revision it builds a body with each attachment marked as a
 * non-stub and carrying its base64 bytes. It then force-inserts that body into dst together with
 * the document's revision ids. A CouchbaseLiteException ends the copy and makes run return false,
 * and otherwise run returns true.
 */
package co.taltevio.weltalia.database;

import android.util.Base64;

import com.couchbase.lite.BlobKey;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.TransactionalTask;
import com.couchbase.lite.internal.Body;
import com.couchbase.lite.internal.RevisionInternal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Transaction task for copying all documents from source database to destination database.
 * It also copies all attachments.
 */
public class CopyAllDocumentsTransactionTask implements TransactionalTask {

    private final Database src;
    private final Database dst;

    public CopyAllDocumentsTransactionTask(Database src, Database dst) {
        this.src = src;
        this.dst = dst;
    }

    @Override
    public boolean run() {
        try {
            Query allDocs = src.createAllDocumentsQuery();
            QueryEnumerator allDocsEnum = allDocs.run();
            while (allDocsEnum.hasNext()) {
                QueryRow row = allDocsEnum.next();
                Document doc = row.getDocument();
                SavedRevision rev = doc.getCurrentRevision();
                // Documents with no current revision, or whose current revision is a deletion, are
                // not copied.
                if (rev != null && !rev.isDeletion()) {
                    Body body = new Body(rev.getProperties());
                    RevisionInternal internal = new RevisionInternal(body);
                    // handle attachments manually
                    Map<String, Object> attachments = internal.getAttachments();
                    if (attachments != null) {
                        for (Map.Entry<String, Object> attachment : attachments.entrySet()) {
                            Map<String, Object> attMeta = (Map<String, Object>) attachment.getValue();
                            // Marking the attachment as a non-stub and adding inline data makes
                            // the revision carry the attachment bytes. dst then takes the bytes
                            // from the revision instead of needing the blob already present.
                            attMeta.put("stub", false);
                            // extract attachment data from source database
                            String digestStr = (String) attMeta.get("digest");
                            BlobKey digest = new BlobKey(digestStr);
                            // The bytes are read from the source attachment store by the digest
                            // recorded in the metadata.
                            byte[] data = src.getAttachmentStore().blobForKey(digest);
                            // put it to meta map
                            String dataBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
                            attMeta.put("data", dataBase64);
                        }
                    }
                    List<SavedRevision> revisions = doc.getRevisionHistory();
                    List<String> revisionIds = new ArrayList<>(revisions.size());
                    // reverse order for insert
                    for (int i = revisions.size() - 1; i >= 0; i--) {
                        SavedRevision rev1 = revisions.get(i);
                        revisionIds.add(rev1.getId());
                    }
                    // The source URL is null for this insert.
                    dst.forceInsert(internal, revisionIds, null);
                }
            }
        } catch (CouchbaseLiteException e) {
            Timber.e(e);
            return false;
        }

        return true;
    }

}
