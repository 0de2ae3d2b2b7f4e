/*
 * Builds FilePresenter instances from script config maps, either taken as given or assembled here
 * for a file on disk, a font key, a local name or a remote URL. Each builder fills a config
 * object, plus a nested source object, with the keys FilePresenter reads. It then passes that
 * config to the constructor, which derives the origin-specific data from it.
 */
package co.taltevio.weltalia.resource;

import android.media.MediaMetadataRetriever;

import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.StringUtils;

import java.io.File;
import java.util.Map;

import org.mozilla.javascript.NativeObject;
import org.threeten.bp.Instant;

import timber.log.Timber;

public final class FilePresenterFactory {
    /**
     * Throws even when reached by reflection, so the class is used only through its static
     * methods.
     */
    private FilePresenterFactory() {
        throw new IllegalAccessError("FilePresenterFactory is utility class");
    }

    /**
     * A null map is logged and gives null rather than a presenter.
     */
    public static FilePresenter create(Map config) {
        if (config == null) {
            Timber.e("FilePresenterFactory#create [NULL] config");
            return null;
        }

        return new FilePresenter(config);
    }

    /**
     * The source holds the absolute path under reference, which FilePresenter.delete later reads.
     * Duration is filled only for video or audio types. Length is the size in bytes, and birth
     * time is the ISO-8601 text of the last-modified instant.
     */
    public static FilePresenter createFromFile(File file) {
        NativeObject config = JsHelper.newNativeObject();

        NativeObject source = JsHelper.newNativeObject();
        JsHelper.addProperty(source, "reference", file.getAbsolutePath());

        JsHelper.addProperty(config, FilePresenter.PROPERTY_ORIGIN, Origin.FILE.toString());
        JsHelper.addProperty(config, FilePresenter.PROPERTY_SOURCE, source);

        String contentType = StringUtils.getMimeType(file.getName());

        JsHelper.addProperty(config, FilePresenter.PROPERTY_CONTENT_TYPE, contentType);
        JsHelper.addProperty(config, FilePresenter.PROPERTY_FILE_NAME, file.getName());

        if (contentType.startsWith("video") || contentType.startsWith("audio")) {
            JsHelper.addProperty(config, FilePresenter.PROPERTY_DURATION, getMediaLength(file));
        }

        JsHelper.addProperty(config, FilePresenter.PROPERTY_LENGTH, file.length());
        JsHelper.addProperty(config, FilePresenter.PROPERTY_BIRTH_TIME, Instant
                .ofEpochMilli(file.lastModified()).toString());
        JsHelper.addProperty(config, FilePresenter.PROPERTY_ORIGIN, Origin.FILE.toString());

        return new FilePresenter(config);
    }

    public static FilePresenter createFromFont(String key) {
        NativeObject config = JsHelper.newNativeObject();
        NativeObject source = JsHelper.newNativeObject();

        JsHelper.addProperty(source, "key", key);

        JsHelper.addProperty(config, FilePresenter.PROPERTY_ORIGIN, Origin.FONT.toString());
        JsHelper.addProperty(config, FilePresenter.PROPERTY_SOURCE, source);

        return new FilePresenter(config);
    }

    public static FilePresenter createFromLocal(String name) {
        NativeObject config = JsHelper.newNativeObject();
        NativeObject source = JsHelper.newNativeObject();

        JsHelper.addProperty(source, "name", name);

        JsHelper.addProperty(config, FilePresenter.PROPERTY_ORIGIN, Origin.LOCAL.toString());
        JsHelper.addProperty(config, FilePresenter.PROPERTY_SOURCE, source);

        return new FilePresenter(config);
    }

    /**
     * Reads the duration metadata, which the platform gives in milliseconds as text, for example
     * "5300" for a 5.3 second clip. Missing metadata or any failure yields "0".
     */
    private static String getMediaLength(File file) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getPath());

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();

            return time == null ? "0" : time;
        } catch (Exception e) {
            Timber.d(e);
            return "0";
        }
    }

    /**
     * The URL goes under the same name key the local builder uses; only the origin differs.
     */
    public static FilePresenter createFromRemote(String url) {
        NativeObject config = JsHelper.newNativeObject();
        NativeObject source = JsHelper.newNativeObject();

        JsHelper.addProperty(source, "name", url);

        JsHelper.addProperty(config, FilePresenter.PROPERTY_ORIGIN, Origin.REMOTE.toString());
        JsHelper.addProperty(config, FilePresenter.PROPERTY_SOURCE, source);

        return new FilePresenter(config);
    }
}
