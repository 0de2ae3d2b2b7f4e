package co.taltevio.weltalia.models;

import co.taltevio.weltalia.feature.multiselect.MultiselectItem;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.ListAble;
import co.taltevio.weltalia.resource.FilePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

import timber.log.Timber;

/**
 * Grid and carousel entry exposed to Rhino scripts as PresenterItem: an image, an optional overlay
 * image drawn over it, and the multiselect actions it allows. Setting an image, or a change of
 * either image, is reported through getItemChangeObservable.
 */
public class PresenterItem extends ScriptableObject implements ListAble, MultiselectItem {

    private transient FilePresenter image;
    private transient FilePresenter overlayImage;
    private transient Disposable imageSubscription;
    private transient Disposable overlayImageSubscription;
    private NativeArray nativeMultiselect;
    private List<String> multiselectActions;
    private transient PublishSubject<ChangeEvent> itemChangeSubject = PublishSubject.create();

    public PresenterItem() {
    }

    @JSGetter("image")
    public FilePresenter getImage() {
        return image;
    }

    @JSGetter("overlayImage")
    public FilePresenter getOverlayImage() {
        return overlayImage;
    }

    /**
     * Accepts a FilePresenter or a presenter config object; null or undefined clears the image.
     */
    @JSSetter("image")
    public void setJsImage(Object value) {
        image = JsHelper.jsToJava(value, FilePresenter.class);
        // The old image's subscription is disposed first, so a replaced image stops reporting
        // changes.
        imageSubscription = observe(image, imageSubscription);
        // Emitted on every set, even when the same presenter is set again or the image is cleared.
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter("overlayImage")
    public void setJsOverlayImage(Object value) {
        overlayImage = JsHelper.jsToJava(value, FilePresenter.class);
        overlayImageSubscription = observe(overlayImage, overlayImageSubscription);
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    /**
     * Bursts of changes within 16 ms collapse into the last one, delivered on the main thread.
     */
    public Observable<ChangeEvent> getItemChangeObservable() {
        // throttleLast runs on a computation scheduler, hence observeOn. Each call builds a new
        // chain over the same subject.
        return itemChangeSubject.throttleLast(16, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public List<String> getMultiselectActions() {
        return multiselectActions;
    }

    @JSGetter("multiselect")
    public NativeArray jsMultiselectActions() {
        return nativeMultiselect;
    }

    @Override
    @JSSetter("multiselect")
    public void setMultiselectActions(NativeArray nativeMultiselect) {
        this.nativeMultiselect = nativeMultiselect;
        // Both forms are kept: scripts read back the same NativeArray, Java code reads the
        // converted list.
        multiselectActions = JsHelper.jsToJava(nativeMultiselect, List.class);
    }

    /**
     * Forwards the presenter's changes as item changes, replacing the previous image's
     * subscription.
     */
    private Disposable observe(FilePresenter filePresenter, Disposable previous) {
        if (previous != null) {
            previous.dispose();
        }
        if (filePresenter == null) {
            return null;
        }
        return filePresenter.getObservable().subscribe(new Consumer<ChangeEvent>() {
            @Override
            public void accept(ChangeEvent changeEvent) {
                // Presenter changes go through the same subject as the setters' events, so they
                // share the throttling.
                itemChangeSubject.onNext(changeEvent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Only logged; after an error this presenter's changes are no longer forwarded.
                Timber.e(throwable);
            }
        });
    }

    @Override
    public String getClassName() {
        return "PresenterItem";
    }
}
