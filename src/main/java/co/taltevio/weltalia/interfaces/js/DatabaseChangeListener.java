/*
 * Couchbase Lite database change listener, redeclared in the js package without new members.
 */
package co.taltevio.weltalia.interfaces.js;

import com.couchbase.lite.Database;

public interface DatabaseChangeListener extends Database.ChangeListener {
}
