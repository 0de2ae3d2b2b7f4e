package co.taltevio.weltalia.resource;

/**
 * Reports the result of loading an audio asset.
 */
public interface AudioLoadListener {

    void onAudioLoaded(String assetPath);
    void onError();
}
