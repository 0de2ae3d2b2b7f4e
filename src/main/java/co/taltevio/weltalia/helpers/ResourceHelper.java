package co.taltevio.weltalia.helpers;

import android.content.res.Resources;

import co.taltevio.weltalia.configurables.PackageManagerConfigurable;
import co.taltevio.weltalia.configurables.ResourcesConfigurable;

import timber.log.Timber;

/**
 * Looks up the app's resources by name.
 */
public class ResourceHelper {

    private static final String R_CLASS = "co.taltevio.weltalia.R";

    private ResourceHelper() {
    }

    /**
     * The id of the resource of that type and name, 0 when there is none. A leading "@type/" is
     * dropped, so "@color/primary" and "primary" give the same id.
     */
    public static int getResourceId(String name, String defType) {
        if (name == null || defType == null) {
            return 0;
        }
        String resourceName = name.trim();
        // "@color/primary" becomes "color/primary" here; the slash step then leaves "primary".
        if (resourceName.startsWith("@")) {
            resourceName = resourceName.substring(1);
        }
        int slash = resourceName.indexOf('/');
        if (slash >= 0) {
            // The type written before the slash is dropped; only defType decides the type.
            resourceName = resourceName.substring(slash + 1);
        }
        if (resourceName.isEmpty()) {
            return 0;
        }

        Resources resources = getResources();
        String packageName = getPackageName();
        if (resources != null && packageName != null) {
            // getIdentifier gives 0 for an unknown name, which falls through to the R class.
            int id = resources.getIdentifier(resourceName, defType, packageName);
            if (id != 0) {
                return id;
            }
        }
        return getIdFromRClass(resourceName, defType);
    }

    /**
     * Null while the provider is not configured; the caller then goes to the R class.
     */
    private static Resources getResources() {
        try {
            return ResourcesConfigurable.INSTANCE.getResourceProvider().getResources();
        } catch (RuntimeException e) {
            // Not configured yet.
            return null;
        }
    }

    private static String getPackageName() {
        try {
            return PackageManagerConfigurable.INSTANCE.getPackageManagerProvider().getPackageName();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The generated R class, for when the resources or the package name are not at hand.
     */
    private static int getIdFromRClass(String name, String defType) {
        try {
            // Resource types are nested classes, e.g. R$color for defType "color".
            Class<?> typeClass = Class.forName(R_CLASS + "$" + defType);
            // Static field, so it is read with a null instance.
            return typeClass.getField(name).getInt(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return 0;
        } catch (RuntimeException e) {
            Timber.d(e);
            return 0;
        }
    }
}
