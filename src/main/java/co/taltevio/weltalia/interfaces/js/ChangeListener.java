/*
 * Couchbase Lite document change listener, redeclared in the js package without new members.
 */
package co.taltevio.weltalia.interfaces.js;

import com.couchbase.lite.Document;

public interface ChangeListener extends Document.ChangeListener {
}
