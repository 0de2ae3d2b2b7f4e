/*
 * Pairs an attachment reference with its options as one immutable, serializable entry.
 * Serialization succeeds only if the options object is serializable too.
 */
package co.taltevio.weltalia.models;

import java.io.Serializable;

public class BackStackItem implements Serializable {
    private AttachmentReference mAttachmentReference;
    private Object mOptions;

    public BackStackItem(AttachmentReference attachmentReference, Object options) {
        mAttachmentReference = attachmentReference;
        mOptions = options;
    }

    public AttachmentReference getAttachmentReference() {
        return mAttachmentReference;
    }

    public Object getOptions() {
        return mOptions;
    }
}
