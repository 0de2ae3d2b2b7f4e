package co.taltevio.weltalia.resource;

import android.net.Uri;

/**
 * Reports the result of loading a document through a fallback path.
 */
public interface FallbackLoadListener {


    void onDocumentLoaded(Uri uri);

    void onError();
}
