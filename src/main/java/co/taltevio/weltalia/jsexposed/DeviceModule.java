package co.taltevio.weltalia.jsexposed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import co.taltevio.weltalia.annotations.JsInterface;

import java.util.Locale;

/**
 * Facts about the device, for JS as the global "device".
 */
@JsInterface
public class DeviceModule {

    private final Context context;

    public DeviceModule(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The Android id of this device and app signing key; "" when it can't be read.
     */
    public String getId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public boolean isTablet() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
