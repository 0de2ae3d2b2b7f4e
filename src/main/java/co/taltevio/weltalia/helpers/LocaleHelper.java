package co.taltevio.weltalia.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Makes a context resolve resources in a given locale.
 */
public class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * Sets the locale as the default and returns a context whose configuration uses it; the
     * context itself when the locale is null.
     */
    public static Context applyLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return context;
        }
        // This changes the default for the whole process, not just the returned context.
        // String.format without a locale picks it up too.
        Locale.setDefault(locale);

        // Works on a copy, so the passed context's own resources keep their configuration.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // LocaleList and setLocales exist from N on; older releases only have setLocale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }
        return context.createConfigurationContext(configuration);
    }
}
