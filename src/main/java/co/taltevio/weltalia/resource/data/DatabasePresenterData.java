/*
 * Reads a database attachment reference out of a Configuration. The document id, attachment id and
 * database name are pulled once in the constructor and kept final, while the raw configuration map
 * stays available through getConfig. The database loaders cast their input to this type and use
 * the three values to select a read module and fetch one attachment.
 */
package co.taltevio.weltalia.resource.data;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.models.Configuration;

import java.util.Map;

public class DatabasePresenterData implements PresenterData {

    private static final String PROPERTY_DOCUMENT_ID = "docid";
    private static final String PROPERTY_ATTACHMENT = "attachment";
    private static final String PROPERTY_DB = "db";

    private final Configuration config;
    private final String documentId;
    private final String attachmentId;
    private final String databaseName;

    public DatabasePresenterData(Configuration config) {
        this.config = config;
        documentId = ConversionUtils.jsObjectToString(config.get(PROPERTY_DOCUMENT_ID), "");
        attachmentId = ConversionUtils.jsObjectToString(config.get(PROPERTY_ATTACHMENT), "");
        // Passes userdb as the default for the database name, whereas both ids are given an empty
        // string as their default.
        databaseName = ConversionUtils.jsObjectToString(config.get(PROPERTY_DB), "userdb");
    }

    public String attachmentId(){
        return attachmentId;
    }

    public String databaseName() {
        return databaseName;
    }

    public String documentId() {
        return documentId;
    }

    @Override
    public String getCacheKey() {
        // Only the document and attachment ids enter the key; for example, doc1 and cover.png give
        // database::doc1;cover.png.
        return String.format("database::%s;%s", documentId, attachmentId);
    }

    @Override
    public Map getConfig() {
        return config.getJsConfig();
    }
}
