/*
 * Common shape of loader input: a cache key plus the raw configuration map.
 */
package co.taltevio.weltalia.resource.data;

import java.util.Map;

public interface PresenterData {

    String getCacheKey();

    Map getConfig();
}
