/*
 * Deprecated holder of a raw origin string and source map, exposed to script code through the
 * wrapper annotations. FilePresenter builds one from each src map, and getConfig copies both
 * values into a fresh script object.
 */
package co.taltevio.weltalia.resource;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.Map;

import org.mozilla.javascript.NativeObject;

@CustomWrap
@Deprecated
public class FileResource {

    private String origin;
    private Map src;

    public FileResource() {
    }

    /**
     * Reads src and origin from the given configuration, converting the origin with an empty
     * default.
     */
    public FileResource(Configuration config) {
        setSource((Map) config.get("src"));
        setOrigin(config.get("origin"));
    }

    public Map getConfig() {
        NativeObject config = JsHelper.newNativeObject();

        JsHelper.addProperty(config, "origin", origin);
        JsHelper.addProperty(config, "src", src);

        return config;
    }

    @ExposeToJs
    public Object getOrigin() {
        return origin;
    }

    @ExposeToJs
    public Map getSource() {
        return src;
    }

    @ExposeToJs
    public void setOrigin(Object origin) {
        this.origin = ConversionUtils.jsObjectToString(origin, "");
    }

    @ExposeToJs
    public void setSource(Map source) {
        this.src = source;
    }
}
