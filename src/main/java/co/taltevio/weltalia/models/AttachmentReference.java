/*
 * Holds an attachment's host, document id and attachment name as JavaScript sees them. Rhino
 * annotations let scripts construct it and read or write each field as a property. toString
 * renders it as JSON through the shared Gson instance.
 */
package co.taltevio.weltalia.models;

import co.taltevio.weltalia.utils.Serializers;

import java.io.Serializable;
import java.util.Map;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

/**
 * Mirroring attachment properties from js reference
 */
public class AttachmentReference implements Serializable {
    /**
     * Each field starts as an empty string, but the three-argument constructor and setters can
     * replace it with null.
     */
    public String host = "";

    public String docid = "";

    public String attachment = "";

    @JSConstructor
    public AttachmentReference() {
    }

    /**
     * Used by fromMap and Java callers; the no-argument constructor is the one exposed to scripts.
     */
    public AttachmentReference(String host, String docid, String attachment) {
        this.host = host;
        this.docid = docid;
        this.attachment = attachment;
    }

    @Override
    public String toString() {
        return Serializers.INSTANCE.getGSON().toJson(this);
    }

    @JSGetter
    public String getHost() {
        return host;
    }

    @JSSetter
    public void setHost(String host) {
        this.host = host;
    }

    @JSGetter
    public String getDocid() {
        return docid;
    }

    @JSSetter
    public void setDocid(String docid) {
        this.docid = docid;
    }

    @JSGetter
    public String getAttachment() {
        return attachment;
    }

    @JSSetter
    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    /**
     * Each value is cast to String. A missing key yields null rather than the empty default.
     */
    public static AttachmentReference fromMap(Map map) {
        return new AttachmentReference(
                (String) map.get("host"),
                (String) map.get("docid"),
                (String) map.get("attachment"));
    }

}
