/*
 * Holds one file entry described by a script config map and hands it back to script code, tracking
 * its origin, source data, display fields and metadata. The constructor reads the map through
 * Configuration and passes each value through a setter. Origin is set first because both the
 * source-data and the mime-type choice switch on it. Several setters, and any change on the
 * attached badge, emit a ChangeEvent on a shared subject that observers receive on the main thread
 * through getObservable. getConfig rebuilds a script object from the current state, and delete
 * removes the backing file of file-origin entries and clears the fields.
 */
package co.taltevio.weltalia.resource;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.enums.IconSize;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.ListAble;
import co.taltevio.weltalia.models.Badge;
import co.taltevio.weltalia.models.ChangeEvent;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.resource.data.DatabasePresenterData;
import co.taltevio.weltalia.resource.data.FilePresenterData;
import co.taltevio.weltalia.resource.data.FontPresenterData;
import co.taltevio.weltalia.resource.data.LocalPresenterData;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.data.RemotePresenterData;
import co.taltevio.weltalia.resource.extractors.DatabaseMimeTypeExtractor;
import co.taltevio.weltalia.resource.extractors.FileMimeTypeExtractor;
import co.taltevio.weltalia.resource.extractors.FontMimeTypeExtractor;
import co.taltevio.weltalia.resource.extractors.LocalMimeTypeExtractor;
import co.taltevio.weltalia.resource.extractors.MimeTypeExtractor;
import co.taltevio.weltalia.resource.extractors.RemoteMimeTypeExtractor;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

/**
 * Wraps a file description from a JS config map. Fields marked transient are lost on Java
 * serialization and are null afterwards, except the change subject, which is recreated, and the
 * font style, which goes back to its default.
 */
public class FilePresenter implements Serializable, ListAble {

    /**
     * Keys read from the config map. The package-private ones are shared with
     * FilePresenterFactory, which builds its maps under the same names.
     */
    private static final String PROPERTY_RESOURCE = "resource";
    private static final String PROPERTY_PARENT_ID = "parentId";
    private static final String PROPERTY_CAPTION = "caption";
    private static final String PROPERTY_BADGE = "badge";
    static final String PROPERTY_FILE_NAME = "fileName";
    static final String PROPERTY_CONTENT_TYPE = "contentType";
    static final String PROPERTY_DURATION = "duration";
    static final String PROPERTY_SOURCE = "src";
    static final String PROPERTY_ORIGIN = "origin";
    static final String PROPERTY_LENGTH = "length";
    static final String PROPERTY_BIRTH_TIME = "birthTime";
    private static final String PROPERTY_TAGS = "tags";
    private static final String PROPERTY_CIRCLE = "circle";
    private static final String PROPERTY_SIZE = "size";
    private static final String PROPERTY_COLOR = "color";

    /**
     * Shared change stream fed by the setters and by the badge's observable; readObject recreates
     * it because it is transient.
     */
    private transient PublishSubject<ChangeEvent> fieldChangeSubject = PublishSubject.create();

    private transient Badge badge;
    private String color;
    /**
     * Origin-specific data chosen in fetchSourceData; null when no src map was given or the origin
     * is OTHER.
     */
    private transient PresenterData presenterData;
    private String caption;
    private Origin origin;
    private String fileName;
    private String mimeType;
    private Long length;
    private Long duration;
    private String parentId;
    private String birthTime;
    private List tags;
    private boolean circular;
    private IconSize size;

    /**
     * Rebuilt from the src map on every setPresenterData call, alongside presenterData.
     */
    private transient FileResource resource;
    /**
     * Style used when fetchSourceData builds font source data; set back to DEFAULT after
     * deserialization.
     */
    private transient FontStyle fontStyle = FontStyle.DEFAULT;

    /**
     * Order matters here. setOrigin runs before setPresenterData and extractMimeType, which both
     * switch on origin. Origin.fromString never yields null, so an unknown origin becomes OTHER
     * and produces no source data.
     */
    @SuppressLint("CheckResult")
    public FilePresenter(Map config) {
        Configuration configuration = new Configuration(config);
        this.setOrigin(configuration.get(PROPERTY_ORIGIN));
        this.setParentId(configuration.get(PROPERTY_PARENT_ID));
        this.setCaption(configuration.get(PROPERTY_CAPTION));
        this.setBirthTime(configuration.get(PROPERTY_BIRTH_TIME));
        this.setFileName(configuration.get(PROPERTY_FILE_NAME));
        this.setTags((List) configuration.get(PROPERTY_TAGS));
        this.setCircle(configuration.get(PROPERTY_CIRCLE));
        this.setSize(configuration.get(PROPERTY_SIZE));
        this.setColor(configuration.get(PROPERTY_COLOR));

        // A missing badge map still yields an empty Badge, so the badge field is non-null once the
        // constructor finishes.
        Map badgeMap = (Map) configuration.get(PROPERTY_BADGE);
        if (badgeMap != null) {
            this.setBadge(new Badge(new Configuration(badgeMap)));
        } else {
            this.setBadge(new Badge(""));
        }

        setDuration(configuration.get(PROPERTY_DURATION));
        setLength(configuration.get(PROPERTY_LENGTH));
        setPresenterData((Map) configuration.get(PROPERTY_SOURCE));

        // The configured content type is stored first and then replaced by whatever the extractor
        // emits. For an OTHER origin, Single.just("") emits at once and leaves an empty mime type.
        // If an extractor's Single completes later, the mime type and its ChangeEvent arrive after
        // the constructor returns. Extraction errors are logged, and the value is reset through
        // setMimeType(null).
        setMimeType(configuration.get(PROPERTY_CONTENT_TYPE));
        extractMimeType()
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull String contentType) {
                        setMimeType(contentType);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Timber.d(e);
                        setMimeType(null);
                    }
                });
    }

    /**
     * Acts only on FILE origin. It deletes the path stored under the source config's reference key
     * if that path exists, and warns if nothing was deleted. It clears the fields whether or not
     * deletion succeeded. Afterwards origin is null, so a second call does nothing.
     */
    public void delete() {
        if (this.origin == Origin.FILE) {
            boolean deleted = false;
            if (presenterData != null) {
                String path = (String) presenterData.getConfig().get("reference");
                File file = new File(path);
                deleted = file.exists() && file.delete();
            }
            if (!deleted) {
                Timber.w("File not deleted");
            }
            reset();
        }
    }

    @NonNull
    public Single<String> extractMimeType() {
        MimeTypeExtractor mimeTypeExtractor = getMimeTypeExtractor();
        return mimeTypeExtractor != null ?
                mimeTypeExtractor.extractMimeType(presenterData) : Single.just("");
    }

    public Badge getBadge() {
        return badge;
    }

    public String getBirthTime() {
        return birthTime == null ? "" : birthTime;
    }

    /**
     * Prefers the source data's own key; without source data, a file name is generated from the
     * mime type instead.
     */
    public String getCacheKey() {
        return presenterData != null ? presenterData.getCacheKey() :
                FileHelper.generateFileName(getMimeType());
    }

    public String getCaption() {
        return caption == null ? "" : caption;
    }

    public boolean getCircle() {
        return circular;
    }

    public String getColor() {
        return color;
    }

    /**
     * origin, src and badge are added only when set. The remaining keys always appear, with "" or
     * 0 in place of unset values, and tags may be null. Color, circle and size are not written
     * back.
     */
    public Map getConfig() {
        NativeObject config = JsHelper.newNativeObject();

        if (origin != null) {
            JsHelper.addProperty(config, "origin", origin.toString());
        }

        if (presenterData != null) {
            JsHelper.addProperty(config, "src", presenterData.getConfig());
        }

        if (badge != null) {
            JsHelper.addProperty(config, "badge", badge.getConfig());
        }

        JsHelper.addProperty(config, "parentId", getParentId());
        JsHelper.addProperty(config, "caption", getCaption());
        JsHelper.addProperty(config, "birthTime", getBirthTime());
        JsHelper.addProperty(config, "fileName", getFileName());

        JsHelper.addProperty(config, "duration", getDuration());
        JsHelper.addProperty(config, "length", getLength());
        JsHelper.addProperty(config, "contentType", getMimeType());
        JsHelper.addProperty(config, "tags", getTags());

        return config;
    }

    /**
     * Same value as getMimeType: the stored mime type, or "" when it is null.
     */
    public String getContentType() {
        return mimeType == null ? "" : mimeType;
    }

    public long getDuration() {
        return duration != null ? duration : 0L;
    }

    public String getFileName() {
        return fileName == null ? "" : fileName;
    }

    public Badge getJavaBadge() {
        return badge;
    }

    public IconSize getJavaSize() {
        return size;
    }

    public long getLength() {
        return length != null ? length : 0L;
    }

    public String getMimeType() {
        return mimeType == null ? "" : mimeType;
    }

    /**
     * observeOn hands delivery to the main thread's queue, so subscribers get events there, after
     * the setter that emitted them has run.
     */
    public Observable<ChangeEvent> getObservable() {
        return fieldChangeSubject
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Origin getOrigin() {
        return origin;
    }

    public String getParentId() {
        return parentId == null ? "" : parentId;
    }

    public PresenterData getPresenterData() {
        return presenterData;
    }

    public FileResource getResource() {
        return resource;
    }

    /**
     * Lower-cased name of the IconSize constant, or "" when no size is set.
     */
    public Object getSize() {
        return size != null ? size.name().toLowerCase() : "";
    }

    /**
     * Unlike getConfig, has no null check, so it requires presenterData to be set.
     */
    public Map getSrc() {
        return presenterData.getConfig();
    }

    public List getTags() {
        return tags;
    }

    /**
     * True only when a badge exists and its formatted value is non-empty.
     */
    public boolean hasBadge() {
        return badge != null && !badge.getFormattedValue().isEmpty();
    }

    /**
     * Subscribes the shared subject to the badge's observable so badge changes reach presenter
     * observers. A null badge is swapped for an empty one through a recursive call, which emits
     * one ChangeEvent inside that call and another on return.
     */
    public void setBadge(Badge badge) {
        if (badge != null) {
            this.badge = badge;
            this.badge.getObservable().subscribe(fieldChangeSubject);
        } else
            this.setBadge(new Badge(""));
        fieldChangeSubject.onNext(ChangeEvent.getInstance());
    }

    /**
     * Unlike setCaption, this setter emits no ChangeEvent; nor do setColor, setDuration,
     * setLength, setOrigin, setParentId or setTags.
     */
    public void setBirthTime(Object birthTime) {
        this.birthTime = ConversionUtils.jsObjectToString(birthTime, "");
    }

    public void setCaption(Object caption) {
        this.caption = ConversionUtils.jsObjectToString(caption, "");
        fieldChangeSubject.onNext(ChangeEvent.getInstance());
    }

    public void setCircle(Object circle) {
        circular = ConversionUtils.jsObjectToBoolean(circle, false);
        fieldChangeSubject.onNext(ChangeEvent.getInstance());
    }

    public void setColor(Object color) {
        this.color = ConversionUtils.jsObjectToString(color, "");
    }

    public void setDuration(Object duration) {
        this.duration = ConversionUtils.jsObjectToLong(duration, 0L);
    }

    public void setFileName(Object fileName) {
        this.fileName = ConversionUtils.jsObjectToString(fileName, "");
        fieldChangeSubject.onNext(ChangeEvent.getInstance());
    }

    /**
     * For font source data, the data object is rebuilt from its own config with the new style, and
     * the fontStyle field keeps its old value. For any other data, only the field changes, and it
     * takes effect the next time fetchSourceData builds font data.
     */
    public void setFontStyle(FontStyle fontStyle) {
        if (presenterData instanceof FontPresenterData) {
            presenterData = new FontPresenterData(new Configuration(presenterData.getConfig())
                    , fontStyle);
        } else {
            this.fontStyle = fontStyle;
        }
    }

    public void setLength(Object length) {
        this.length = ConversionUtils.jsObjectToLong(length, 0L);
    }

    public void setMimeType(Object mimeType) {
        this.mimeType = ConversionUtils.jsObjectToString(mimeType, "");
        fieldChangeSubject.onNext(ChangeEvent.getInstance());
    }

    /**
     * Goes through Origin.fromString, so null or unknown text becomes OTHER and bundled becomes
     * LOCAL.
     */
    public void setOrigin(Object type) {
        this.origin = Origin.fromString(ConversionUtils.jsObjectToString(type, ""));
    }

    public void setParentId(Object id) {
        this.parentId = ConversionUtils.jsObjectToString(id, "");
    }

    /**
     * Builds both the deprecated resource wrapper and the origin-specific data from the same src
     * map, so origin must already be set; a null map leaves presenterData null.
     */
    public void setPresenterData(Map config) {
        resource = new FileResource(new Configuration(config));
        this.presenterData = fetchSourceData(config);
        fieldChangeSubject.onNext(ChangeEvent.getInstance());
    }

    public void setSize(Object size) {
        this.size = IconSize.Companion.fromString(ConversionUtils.jsObjectToString(size, ""));
        fieldChangeSubject.onNext(ChangeEvent.getInstance());
    }

    /**
     * Keeps the caller's list reference as given.
     */
    public void setTags(List tags) {
        this.tags = tags;
    }

    /**
     * Runs after default deserialization. Field initializers do not run at that point, so the
     * transient subject and font style are restored here. Observers subscribed before
     * serialization are not carried over.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        fieldChangeSubject = PublishSubject.create();
        fontStyle = FontStyle.DEFAULT;
    }

    /**
     * LOCAL and BUNDLED share LocalPresenterData, FONT uses the current fontStyle field, and OTHER
     * falls to the default branch and gives null.
     */
    private PresenterData fetchSourceData(Map config) {
        if (config == null) {
            return null;
        }

        Configuration configuration = new Configuration(config);
        switch (origin) {
            case LOCAL:
            case BUNDLED:
                return new LocalPresenterData(configuration);

            case REMOTE:
                return new RemotePresenterData(configuration);

            case DATABASE:
                return new DatabasePresenterData(configuration);

            case FONT:
                return new FontPresenterData(configuration, fontStyle);

            case FILE:
                return new FilePresenterData(configuration);

            default:
                return null;
        }
    }

    /**
     * Mirrors the grouping in fetchSourceData, so each origin gets the extractor matching its
     * source data. OTHER gets null, which extractMimeType turns into an empty mime type.
     */
    private MimeTypeExtractor getMimeTypeExtractor() {
        switch (origin) {
            case LOCAL:
            case BUNDLED:
                return new LocalMimeTypeExtractor();
            case REMOTE:
                return new RemoteMimeTypeExtractor();
            case DATABASE:
                return new DatabaseMimeTypeExtractor();
            case FONT:
                return new FontMimeTypeExtractor();
            case FILE:
                return new FileMimeTypeExtractor();

            default:
                return null;
        }
    }

    /**
     * Clears the content fields, setting duration and length to 0 rather than null. Color,
     * circular, size, parentId, resource and fontStyle keep their values, and no ChangeEvent is
     * emitted.
     */
    private void reset() {
        badge = null;
        presenterData = null;
        caption = null;
        origin = null;
        fileName = null;
        mimeType = null;
        birthTime = null;
        duration = 0L;
        length = 0L;
        tags = null;
    }
}
