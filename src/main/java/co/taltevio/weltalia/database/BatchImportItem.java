/*
 * A single entry of a batch import manifest, read from JSON by Gson through the serialized names.
 * It carries the export time, the zip filename and the expected document count. Its status records
 * what the importer did with the entry, and toString renders the whole entry back as JSON for
 * logging.
 */
package co.taltevio.weltalia.database;

import co.taltevio.weltalia.utils.Serializers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

public class BatchImportItem implements Serializable {

    /**
     * UNPROCESSED means not yet handled. SKIPPED means older than the last sync. ERROR, IMPORTED
     * and PARTIAL record the outcome of the download and import.
     */
    enum Status { UNPROCESSED, IMPORTED, SKIPPED, ERROR, PARTIAL }

    @SerializedName("exportedAt")
    private OffsetDateTime exportedAt;
    @SerializedName("filename")
    private String filename;
    @SerializedName("numberOfDocuments")
    private int numberOfDocuments;
    @SerializedName("status")
    private Status status = Status.UNPROCESSED;

    public OffsetDateTime getExportedAt() {
        return exportedAt;
    }

    public String getFilename() {
        return filename;
    }

    public int getNumberOfDocuments() {
        return numberOfDocuments;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return Serializers.INSTANCE.getGSON().toJson(this);
    }

}
