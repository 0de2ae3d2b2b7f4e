/*
 * Receives Couchbase Lite events: local database changes and change events of push and pull
 * replications.
 */
package co.taltevio.weltalia.interfaces;

import com.couchbase.lite.Database;
import com.couchbase.lite.replicator.Replication;

public interface CouchbaseEventInterface {

    void onDatabaseChangeEvent(Database.ChangeEvent changeEvent);

    void onPushReplicationEvent(Replication.ChangeEvent changeEvent);

    void onPullReplicationEvent(Replication.ChangeEvent changeEvent);
}
