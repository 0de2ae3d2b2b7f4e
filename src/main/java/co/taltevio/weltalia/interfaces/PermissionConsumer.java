/*
 * Receives a permission result; getRequestCode gives the code that identifies the request.
 */
package co.taltevio.weltalia.interfaces;

public interface PermissionConsumer {

    void onPermissionResult(boolean granted);

    int getRequestCode();
}
