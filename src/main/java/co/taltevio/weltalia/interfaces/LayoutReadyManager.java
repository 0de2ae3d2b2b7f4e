package co.taltevio.weltalia.interfaces;

/**
 * Interface that should be used when Fragment should know when
 * UI is rendered and ready for use.
 *
 */
public interface LayoutReadyManager {
    /**
     * True once the UI is rendered and ready for use.
     */
    boolean isLayoutReady();
}
