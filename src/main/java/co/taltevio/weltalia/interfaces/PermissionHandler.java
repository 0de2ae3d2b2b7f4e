package co.taltevio.weltalia.interfaces;

/**
 * An interface that can handle permissions
 */
public interface PermissionHandler {

    /**
     * Requests permission and provides a consumer for result
     *
     * @param permission Permission code
     * @param consumer   Permission consumer
     */
    void requestPermission(String permission, PermissionConsumer consumer);
}
