package co.taltevio.weltalia.interfaces;

/**
 * An interface for components that need to be validated
 *
 */
public interface Validatable {

    /**
     * Validates component
     *
     * @return True if validation passed, otherwise false
     */
    public boolean validate();
}
