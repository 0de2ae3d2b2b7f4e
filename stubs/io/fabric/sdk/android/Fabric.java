/*
 * Stand-in for Fabric, written for this project (Fabric can't be had here), so the app builds and
 * runs here. with() only records that it was set up and with which kits; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = Collections.unmodifiableList(kits);
    }

    /**
     * The context is ignored, whereas Fabric uses it to start the kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric(Arrays.asList(kits));
            }
            return singleton;
        }
    }

    /** True once with() has been called (as in Fabric). */
    public static boolean isInitialized() {
        return singleton != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
