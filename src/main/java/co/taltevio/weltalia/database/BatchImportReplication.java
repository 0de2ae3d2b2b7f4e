/*
 * Downloads and imports a server-side export for one database and one document class, and reports
 * progress through events. run sets the active flag and queues an asynchronous request for the
 * JSON manifest. The callback parses the manifest into a list of items and hands it to
 * onManifestFetched on the HTTP client's callback thread. That method totals the expected
 * documents and downloads every zip newer than since into the cache directory, one after another.
 * It then imports each downloaded zip, deletes the temporary files and fires "change" events for
 * progress, followed by "completed" with every item and its final status.
 */
package co.taltevio.weltalia.database;

import android.util.Pair;

import co.taltevio.weltalia.configurables.FileManagerConfigurable;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.helpers.CblImporter;
import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.network.HttpModule;
import co.taltevio.weltalia.network.RequestUtil;
import co.taltevio.weltalia.utils.Serializers;

import com.couchbase.lite.Database;
import com.couchbase.lite.replicator.Replication;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.threeten.bp.OffsetDateTime;

import timber.log.Timber;

public class BatchImportReplication extends DatabaseReplication {

    private final Database database;
    private final LoginResponse loginResponse;
    private final String documentClass;
    private final OffsetDateTime since;

    private final OkHttpClient okHttpClient;

    /**
     * Volatile because the HTTP callback thread writes it while getStatus reads it from other
     * threads. It stays true after run returns, until the asynchronous work ends.
     */
    private volatile boolean active;

    /**
     * Every failure path, whether a network failure, a non-2xx response or a parse exception,
     * clears active and fires "error" with a message. Only a parsed list continues to the import.
     */
    private Callback manifestCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            active = false;
            triggerEvent("error", e.getMessage());
            Timber.w("Failed to fetch batch import manifest!");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                try {
                    // The TypeToken keeps the generic element type, so Gson builds BatchImportItem
                    // objects rather than maps.
                    List<BatchImportItem> manifest = Serializers.INSTANCE.getGSON()
                            .fromJson(response.body().charStream(),
                                    new TypeToken<List<BatchImportItem>>() {}.getType());
                    onManifestFetched(manifest);
                } catch (Exception e) {
                    active = false;
                    triggerEvent("error", e.getMessage());
                }
            } else {
                active = false;
                response.close();
                triggerEvent("error", response.message());
            }
        }
    };

    public BatchImportReplication(Database database, LoginResponse loginResponse, String documentClass,
                                  String lastSeen) {
        this.database = database;
        this.loginResponse = loginResponse;
        this.documentClass = documentClass;
        // Only items whose exportedAt is strictly after this time are downloaded and counted.
        this.since = ConversionUtils.jsObjectToDateTime(lastSeen);
        this.okHttpClient = HttpModule.INSTANCE.getOkHttpClient();
    }

    @Override
    public void cancel() {
        // A batch import cannot be stopped once it has begun: it runs to its end.
    }

    @Override
    public String getStatus() {
        // isAlive covers the thread while run executes. active covers the asynchronous fetch and
        // import that go on after run has returned.
        if (isAlive() || active) {
            return Replication.ReplicationStatus.REPLICATION_ACTIVE.toString();
        }
        return Replication.ReplicationStatus.REPLICATION_STOPPED.toString();
    }

    @Override
    public String getType() {
        return Type.BATCH.toString();
    }

    @Override
    public void run() {
        // Set before the request is queued, so getStatus never reports stopped between run
        // returning and the callback firing.
        active = true;
        fetchManifest();
    }

    private void fetchManifest() {
        // With bulk URL B, database "people" and class "Person", this requests
        // B/people/Person.json.
        String url = String.format("%s/%s/%s.json", loginResponse.getBulkImportUrl(), database.getName(), documentClass);
        Request request = RequestUtil.addStandardHeaders(new Request.Builder().url(url)).build();
        okHttpClient.newCall(request).enqueue(manifestCallback);
    }

    private File getCacheDir() {
        return FileManagerConfigurable.fileManager.getCacheDir();
    }

    private void onManifestFetched(List<BatchImportItem> manifest) {
        Observable<BatchImportItem> items = Observable.fromIterable(manifest);

        // Sums numberOfDocuments over the newer items only. For newer items of 100 and 50
        // documents and an older one of 30, the total is 150. On an empty or fully skipped
        // manifest, reduce has no value and blockingGet(0) gives 0.
        final int numberOfDocsToImport = items
                .filter(new Predicate<BatchImportItem>() {
                    @Override
                    public boolean test(@NonNull BatchImportItem item) throws Exception {
                        return item.getExportedAt().isAfter(since);
                    }
                })
                .map(new Function<BatchImportItem, Integer>() {
                    @Override
                    public Integer apply(@NonNull BatchImportItem item) throws Exception {
                        return item.getNumberOfDocuments();
                    }
                })
                .reduce(new BiFunction<Integer, Integer, Integer>() {
                    @Override
                    public Integer apply(@NonNull Integer count1, @NonNull Integer count2) throws Exception {
                        return count1 + count2;
                    }
                })
                .blockingGet(0);

        // toList().blockingGet() makes every download, done sequentially on this thread, finish
        // before the first import starts. fromIterable then streams the downloaded pairs again.
        Observable.fromIterable(items
                .map(new Function<BatchImportItem, Pair<BatchImportItem, HttpUrl>>() {
                    @Override
                    public Pair<BatchImportItem, HttpUrl> apply(@NonNull BatchImportItem item)
                            throws Exception {
                        // Zip files sit next to the manifest: B/people/<filename>.
                        String url = String.format("%s/%s/%s",
                                loginResponse.getBulkImportUrl(), database.getName(), item.getFilename());
                        return Pair.create(item, HttpUrl.parse(url));
                    }
                })
                // download zip
                .map(new Function<Pair<BatchImportItem, HttpUrl>, Pair<BatchImportItem, File>>() {
                    @Override
                    public Pair<BatchImportItem, File> apply(
                            @NonNull Pair<BatchImportItem, HttpUrl> itemUrlPair) throws Exception {
                        // Uses the same test as the total above, so the progress count and the
                        // total cover the same items.
                        if (itemUrlPair.first.getExportedAt().isAfter(since)) {
                            Request request = RequestUtil.addStandardHeaders(new Request.Builder()
                                    .url(itemUrlPair.second)).build();
                            try {
                                Response response = okHttpClient.newCall(request).execute();
                                if (response.isSuccessful()) {
                                    Timber.d("batchImport: fetched zip %s", itemUrlPair.second.toString());
                                    // Each zip gets a unique temporary file in the cache
                                    // directory, which the import step deletes.
                                    File dest = File.createTempFile("batchReplication_", ".zip", getCacheDir());
                                    writeInputStreamToFile(response.body().byteStream(), dest);
                                    response.body().close();
                                    Timber.d("batchImport: wrote zip %s", dest.toString());
                                    return Pair.create(itemUrlPair.first, dest);
                                } else {
                                    Timber.w("batchImport: Error while fetching zip file: %s (%s)",
                                            itemUrlPair.second, response.message());
                                    // A failed download carries a null file and status ERROR, so
                                    // the import step passes it by.
                                    itemUrlPair.first.setStatus(BatchImportItem.Status.ERROR);
                                    response.close();
                                    return Pair.create(itemUrlPair.first, null);
                                }
                            } catch (Exception e) {
                                Timber.w(e, "batchImport: Exception while fetching zip file: %s",
                                        itemUrlPair.second);
                                itemUrlPair.first.setStatus(BatchImportItem.Status.ERROR);
                                return Pair.create(itemUrlPair.first, null);
                            }

                        } else {
                            Timber.d("batchImport: skipped zip %s", itemUrlPair.second.toString());
                            // Skipped items also carry a null file, and the progress counter
                            // leaves them out.
                            itemUrlPair.first.setStatus(BatchImportItem.Status.SKIPPED);
                            return Pair.create(itemUrlPair.first, null);
                        }
                    }
                })
                .toList()
                .blockingGet())
                .map(new Function<Pair<BatchImportItem, File>, BatchImportItem>() {
                    @Override
                    public BatchImportItem apply(
                            @NonNull Pair<BatchImportItem, File> itemFilePair) throws Exception {
                        // Only items the download step left at UNPROCESSED reach here. Those are
                        // exactly the ones with a downloaded file, because every other download
                        // path sets a status.
                        if (itemFilePair.first.getStatus() == BatchImportItem.Status.UNPROCESSED) {
                            int imported = 0;
                            try {
                                ZipInputStream zip = new ZipInputStream(
                                        new FileInputStream(itemFilePair.second));
                                Timber.d("batchImport: opened zip %s", itemFilePair.second.toString());
                                // import
                                imported = CblImporter.importDocumentsFromZip(database, zip, true);
                                zip.close();
                                // Compares the import count with the manifest. For a manifest
                                // count of 100, importing 100 gives IMPORTED, 0 gives ERROR and 40
                                // gives PARTIAL. When the manifest count is 0 and nothing is
                                // imported, the first branch matches and the item is IMPORTED.
                                if (imported == itemFilePair.first.getNumberOfDocuments()) {
                                    itemFilePair.first.setStatus(BatchImportItem.Status.IMPORTED);
                                    Timber.d("batchImport: imported all %d docs from %s", imported,
                                            itemFilePair.first.getFilename());
                                } else if (imported == 0) {
                                    itemFilePair.first.setStatus(BatchImportItem.Status.ERROR);
                                    Timber.d("batchImport: no docs imported from %s",
                                            itemFilePair.first.getFilename());
                                } else {
                                    itemFilePair.first.setStatus(BatchImportItem.Status.PARTIAL);
                                    Timber.d("batchImport: imported %d/%d docs from %s", imported,
                                            itemFilePair.first.getNumberOfDocuments(),
                                            itemFilePair.first.getFilename());
                                }
                            } catch (Exception e) {
                                // If importDocumentsFromZip itself threw, imported is still 0 and
                                // the status is ERROR. A throw from close after a successful
                                // import leaves imported above 0, giving PARTIAL.
                                if (imported > 0) {
                                    itemFilePair.first.setStatus(BatchImportItem.Status.PARTIAL);
                                } else {
                                    itemFilePair.first.setStatus(BatchImportItem.Status.ERROR);
                                }
                                Timber.w(e, "batchImport: Exception while importing zip file %s",
                                        itemFilePair.first.getFilename());
                            }
                        }
                        // The temporary zip is deleted whatever the import outcome. Items that
                        // never downloaded have no file.
                        if (itemFilePair.second != null) {
                            itemFilePair.second.delete();
                        }
                        return itemFilePair.first;
                    }
                })
                .doOnNext(new Consumer<BatchImportItem>() {
                    // A running total per subscription of the manifest counts of handled items,
                    // including ERROR and PARTIAL ones. It therefore measures items processed, not
                    // documents actually imported.
                    public int count = 0;

                    @Override
                    public void accept(@NonNull BatchImportItem item) throws Exception {
                        Timber.i("batch import processed: %s", item.toString());
                        if (item.getStatus() != BatchImportItem.Status.SKIPPED) {
                            count += item.getNumberOfDocuments();
                            // Sends progress such as "100/150" against the total computed above.
                            triggerEvent("change", count + "/" + numberOfDocsToImport);
                        }
                    }
                })
                .toList()
                .subscribe(new SingleObserver<List<BatchImportItem>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull List<BatchImportItem> importItems) {
                        Timber.i("Batch import completed!");
                        active = false;
                        // The event carries the full list of items, so a listener can read each
                        // final status.
                        triggerEvent("completed", importItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears active but only logs, without firing an event.
                        active = false;
                        Timber.e(e);
                    }
                });
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The caller closes the response
     * body afterwards.
     */
    private void writeInputStreamToFile(InputStream stream, File dest) throws IOException {
        OutputStream outputStream = new FileOutputStream(dest);
        int read;
        byte[] buffer = new byte[1024];
        while ((read = stream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.close();
    }

}
