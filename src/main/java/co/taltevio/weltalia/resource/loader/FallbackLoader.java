/*
 * Contract for resolving presenter data into a document Uri, which is reported through a listener
 * callback.
 */
package co.taltevio.weltalia.resource.loader;

import co.taltevio.weltalia.resource.FallbackLoadListener;
import co.taltevio.weltalia.resource.data.PresenterData;

public interface FallbackLoader {
    void loadDocument(PresenterData data, FallbackLoadListener listener);
}
