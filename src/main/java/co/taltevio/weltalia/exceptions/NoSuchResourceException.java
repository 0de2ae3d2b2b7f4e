/*
 * Checked exception for a named local resource that does not exist.
 */
package co.taltevio.weltalia.exceptions;

import java.util.Locale;

public class NoSuchResourceException extends Exception {

    public NoSuchResourceException(String resourceName) {
        super(String.format(Locale.US, "Local resource [%s] doesn't exist.", resourceName));
    }
}
