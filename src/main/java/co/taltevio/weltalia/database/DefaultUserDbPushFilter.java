/*
 * Decides whether a revision of the user database is pushed during replication. A "userdb" flag
 * inside "pshMeta" decides first. Otherwise the item name at pshMeta.itemType.name decides: it is
 * read as "" when any part of that path is missing.
 */
package co.taltevio.weltalia.database;

import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.internal.database.util.TextUtils;

import java.util.Map;

import timber.log.Timber;

public class DefaultUserDbPushFilter implements ReplicationFilter{
    @Override
    public boolean filter(SavedRevision revision, Map<String, Object> params) {
        final String itemName = getItemName(revision);
        Map<String, Object> properties = revision.getProperties();
        if(properties.containsKey("pshMeta")){
            final Map pshMeta = (Map) properties.get("pshMeta");
            if(pshMeta.containsKey("userdb")){
                return (Boolean) pshMeta.get("userdb");
            }
        }
        return filter(itemName);
    }


    protected boolean filter(String name) {
        // Example: "" and "config" pass, while "core" and "conf/a" are held back; the "conf/"
        // prefix needs the slash.
        return TextUtils.isEmpty(name) || (!name.startsWith("core") && !name.startsWith("conf/"));
    }

    protected final String getItemName(SavedRevision revision) {
        Timber.d("UDBPush " + revision.toString());
        try {
            return (String) ((Map) ((Map) revision.getProperties().get("pshMeta")).get("itemType")).get("name");
        } catch (NullPointerException e) {
            Timber.d("UDBPush catch");
            return "";
        }
    }
}
