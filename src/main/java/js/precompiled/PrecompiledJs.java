/*
 * Static registry mapping CommonJS-style module paths to instances of precompiled classes, filled
 * once when the class initializes.
 */
package js.precompiled;

import java.util.HashMap;
import java.util.Map;

public class PrecompiledJs {
    /**
     * Values are typed as Object, so callers cast to whatever type they expect.
     */
    public final static Map<String, Object> PRECOMPILED_MODULES = new HashMap<>();

    static {
        PRECOMPILED_MODULES.put("commonjs/jjv", new commonjs$jjv());
        PRECOMPILED_MODULES.put("commonjs/moment/locale/fr", new commonjs$moment$locale$fr());
        PRECOMPILED_MODULES.put("commonjs/moment/locale/de", new commonjs$moment$locale$de());
        PRECOMPILED_MODULES.put("commonjs/moment/moment", new commonjs$moment$moment());
        PRECOMPILED_MODULES.put("commonjs/LodashJs", new commonjs$LodashJs());
        PRECOMPILED_MODULES.put("commonjs/minimatch", new commonjs$minimatch());
    }
}
