/*
 * Adds admin operations on top of the read/write database wrapper: creating, listing, checking,
 * compacting, deleting and bulk-copying databases, and starting and stopping replications. Running
 * replications are tracked in a static map from Couchbase database name to a list, shared by every
 * instance; the start methods add to it, while stopReplications cancels a database's replications
 * and drops its entry. Each call to the five-argument startReplication also records a
 * ReplicationState in a public static list, so a saved state can later be replayed through the
 * second overload. Constructing an instance opens the mapped database through the parent class and
 * then compacts it.
 */
package co.taltevio.weltalia.database;

import android.support.annotation.NonNull;

import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.models.LoginResponse;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class DatabaseAdminModule extends DatabaseReadWriteModule {

    /**
     * Keyed by database.getName(), which is the mapped name (for example the configured user
     * database name, not "userdb"), so every lookup here must use that same name.
     */
    private static Map<String, List<DatabaseReplication>> activeReplications = new HashMap<>();
    /**
     * One entry is added for each five-argument startReplication call; batchImport adds none.
     */
    public static final List<ReplicationState> activeReplicationStates = new ArrayList<>();

    public static void addActiveReplication(String dbName, DatabaseReplication replication) {
        if (activeReplications.containsKey(dbName)) {
            // Appends without a duplicate check, so registering the same replication twice leaves
            // it listed twice.
            activeReplications.get(dbName).add(replication);
        } else {
            List<DatabaseReplication> replications = new ArrayList<>();
            replications.add(replication);
            activeReplications.put(dbName, replications);
        }
    }

    public static void removeActiveReplication(String dbName, DatabaseReplication replication) {
        // List.remove drops only the first equal entry, and a list emptied this way stays in the
        // map under its name.
        if (activeReplications.containsKey(dbName) && activeReplications.get(dbName).contains(replication)) {
            activeReplications.get(dbName).remove(replication);
        } else {
            Timber.w(String.format("Replication not found in the list of active replications for database %s, so not removed.", dbName));
        }
    }

    public static DatabaseAdminModule createDatabase(String dbName) throws CouchbaseLiteException {
        // The logical name is mapped only so the database exists before the constructor runs; the
        // constructor receives the unmapped name and maps it again in the parent.
        String mappedDbName = mapDbName(dbName);
        // Manager.getDatabase opens the database or creates it when absent; the returned handle is
        // not kept.
        getReadWriteManager().getDatabase(mappedDbName);
        return new DatabaseAdminModule(dbName);
    }

    public static List<String> getDatabases() {
        // Blocks the caller until the whole list is built, and returns the logical names, so the
        // configured user database shows up as "userdb".
        return Observable
                .fromIterable(DatabaseReadModule.getReadWriteManager().getAllDatabaseNames())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String dbName) throws Exception {
                        return reverseMapDbName(dbName);
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@NonNull String s) throws Exception {
                        return s != null;
                    }
                })
                .toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .blockingGet();
    }

    public static boolean existsDatabase(String dbName) {
        try {
            String mappedDbName = mapDbName(dbName);
            // A "udb_" name maps to null and so reports false without touching the manager;
            // otherwise getExistingDatabase decides.
            return mappedDbName != null && DatabaseReadModule.getReadWriteManager().getExistingDatabase(mappedDbName) != null;
        } catch (CouchbaseLiteException e) {
            Timber.e(e);
            return false;
        }
    }

    public DatabaseAdminModule(String dbName) {
        super(dbName);
        // The RxJava chain in compact() has no subscribeOn, so the compaction itself runs on the
        // thread that constructs this object.
        compact();
    }

    public DatabaseReplication startReplication(String remoteDbUrl, boolean isPush, boolean isContinuous, String filterName, Map<String, Object> queryParams) {
        // The login response is read fresh on each start, so the replication uses whatever
        // credentials are stored at that moment.
        LoginResponse loginResponse = DatabaseConfigurable.INSTANCE.getUserDbModule().getLoginResponse();

        DatabaseReplication replication;
        // The state is recorded before the replication object is built and started, so it is
        // listed even if start() throws.
        activeReplicationStates.add(new ReplicationState(database, remoteDbUrl, loginResponse, isPush, isContinuous, filterName, queryParams));

        replication = new CblReplication(database, remoteDbUrl, loginResponse, isPush, isContinuous, filterName, queryParams);
        replication.start();
        // Registered under the Couchbase name so that getActiveReplications and stopReplications
        // of any instance on the same database find it.
        addActiveReplication(database.getName(), replication);
        return replication;
    }

    public DatabaseReplication startReplication(ReplicationState replicationState) {
        DatabaseReplication replication = startReplication(
            replicationState.getRemoteDb(),
            replicationState.isPushReplication(),
            replicationState.isContinuous(),
            replicationState.getFilterName(),
            replicationState.getQueryParams()
        );
        // The overload above has already added a new ReplicationState; List.remove then drops the
        // passed-in state by equals, so the list ends up holding the new record instead of the
        // replayed one.
        activeReplicationStates.remove(replicationState);
        return replication;
    }

    /**
     * Returns the shared live list when one exists, not a copy, and an immutable empty list
     * otherwise, so callers must not add to the result.
     */
    @NonNull
    public List<DatabaseReplication> getActiveReplications() {
        if (activeReplications.containsKey(database.getName()))
        {
            return activeReplications.get(database.getName());
        }
        return Collections.emptyList();
    }

    public void stopReplications() {
        // Iterates over a copy, so any removal from the shared list while cancel() runs cannot
        // disturb the loop.
        List<DatabaseReplication> currentReplications = new ArrayList<>(getActiveReplications());
        for (DatabaseReplication replication : currentReplications) {
            replication.cancel();
        }

        // Drops the whole entry after cancelling, so the next start for this database begins a
        // fresh list.
        activeReplications.remove(database.getName());
        Timber.d("Replications stopped.");
    }

    /**
     * Unlike startReplication, no ReplicationState is recorded, so a batch import cannot be
     * replayed from activeReplicationStates.
     */
    public DatabaseReplication batchImport(String sourceDocumentId, String targetReceiverId) {
        LoginResponse loginResponse = DatabaseConfigurable.INSTANCE.getUserDbModule().getLoginResponse();

        DatabaseReplication replication = new BatchImportReplication(database, loginResponse, sourceDocumentId, targetReceiverId);
        replication.start();
        addActiveReplication(database.getName(), replication);
        return replication;
    }

    public void delete() {
        try {
            // A failed delete is only logged; callers get no signal, and replications tracked for
            // this name stay in the map.
            database.delete();
        } catch (CouchbaseLiteException e) {
            Timber.e(e);
        }
    }

    public void compact() {
        // Single.just emits immediately on subscribe, so the map (and the compact) runs
        // synchronously on the subscribing thread; observeOn moves only the success or error log
        // to the computation scheduler.
        Single.just(database)
                .map(new Function<Database, String>() {
                    @Override
                    public String apply(Database database) throws Exception {
                        database.compact();
                        // The empty string only gives the Single a non-null value to emit, since
                        // RxJava 2 forbids null.
                        return "";
                    }
                })
                .observeOn(Schedulers.computation())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        Timber.i("Compact finished [%s]", dbName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.i(e);
                    }
                });
    }

    /**
     * The source name is used as given, without mapDbName, so "userdb" is not translated here.
     * Answers whether the copy was committed; on false nothing of it was kept.
     */
    public boolean copyAllDocumentsFrom(String sourceDbName) {
        try {
            // Manager.getDatabase creates the source when it does not exist yet, so an unknown
            // name opens a new empty database rather than failing.
            Database sourceDb = getReadWriteManager().getDatabase(sourceDbName);
            CopyAllDocumentsTransactionTask transactionTask =
                    new CopyAllDocumentsTransactionTask(sourceDb, database);
            // runInTransaction runs the task inside a transaction on the target database and
            // passes on its boolean result.
            return database.runInTransaction(transactionTask);
        } catch (CouchbaseLiteException e) {
            Timber.e(e);
            return false;
        }
    }
}
