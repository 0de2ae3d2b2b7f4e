/*
 * Represents one row of a script-driven list as a Rhino scriptable object whose properties
 * JavaScript reads and writes through the JSGetter and JSSetter methods. Array-valued properties
 * are stored twice: the raw JS array is kept so the getter hands the same object back, and a
 * converted Java list feeds the view code. Almost every setter pushes a ChangeEvent into one
 * shared subject, and the two icon presenters are wired into that subject as well, so a renderer
 * subscribed through getObservable hears about any edit. Rows order by sortKey and can absorb
 * another row whose merge type they list.
 */
package co.taltevio.weltalia.models;

import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.enums.ListViewType;
import co.taltevio.weltalia.feature.multiselect.MultiselectItem;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.js.ListAble;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class ListItem extends ScriptableObject implements Comparable<ListItem>, ListAble, MultiselectItem {

    /**
     * Java copy of the merge types this row accepts; it starts empty, so acceptsMerge is false
     * until a script sets the list.
     */
    private List<String> acceptMergeType = new ArrayList<>(0);
    private List<String> multiselectActions;
    private Label banner;
    private List<Label> labels = new ArrayList<>();
    private List<List<Cell>> table = new ArrayList<>();
    /**
     * Raw script arrays returned unchanged by the matching JS getters, while the converted lists
     * beside them serve Java callers.
     */
    private NativeArray jsAcceptMergeType;
    private NativeArray jsLabels;
    private NativeArray jsTableConfig;
    private NativeArray nativeMultiselect;
    private String content;
    private String footer;
    private String heading;
    private String id;
    private String mergeType;
    private String preheading;
    private String sortKey;
    private transient FilePresenter primaryFilePresenter;
    private transient FilePresenter secondaryFilePresenter;
    /**
     * Every property change is emitted here; getObservable is the only public way to listen, and
     * it throttles events and moves delivery to the main thread.
     */
    private transient PublishSubject<ChangeEvent> itemChangeSubject = PublishSubject.create();

    {
        // Starts the text fields as empty strings so getters never hand null to scripts and
        // compareTo has a sort key to compare before any setter runs.
        footer = "";
        this.content = "";
        this.heading = "";
        this.preheading = "";
        this.mergeType = "";
        this.sortKey = "";
        this.id = "";
    }

    /**
     * Defaults to the common row layout until a script sets itemType.
     */
    private ListViewType listViewType = ListViewType.COMMON;

    /**
     * Exact, case-sensitive list membership: a row with merge type "note" is accepted only if
     * "note" appears in acceptMergeType.
     */
    public boolean acceptsMerge(ListItem other) {
        return acceptMergeType.contains(other.getMergeType());
    }

    @Override
    public int compareTo(ListItem another) {
        // Plain lexicographic String order, so sort key "10" comes before "9"; numeric order holds
        // only for keys of equal width, such as "09" and "10".
        return sortKey.compareTo(another.getSortKey());
    }

    public Label getBanner() {
        return banner;
    }

    @JSGetter
    public String getContent() {
        return content;
    }

    @JSGetter
    public String getFooter() {
        // Scripts read an empty string whenever StringUtils.isOptionPresent rejects the stored
        // footer, matching what hasFooter reports.
        return StringUtils.isOptionPresent(footer) ? footer : "";
    }

    @JSGetter
    public String getHeading() {
        return heading;
    }

    @JSGetter
    public String getId() {
        return id;
    }

    @JSGetter
    public int getItemType() {
        // Scripts see the enum's numeric view type; setItemType maps the number back through
        // ListViewType.fromViewType.
        return listViewType.viewType();
    }

    @JSGetter("nativePrimaryIcon")
    public FilePresenter getJsPrimaryIcon() {
        return primaryFilePresenter;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public ListViewType getListViewType() {
        return listViewType;
    }

    @JSGetter
    public String getMergeType() {
        return mergeType;
    }

    @Override
    public List<String> getMultiselectActions() {
        return multiselectActions;
    }

    public Observable<ChangeEvent> getObservable() {
        // throttleLast keeps only the last event of each 16 ms window, so five setter calls inside
        // one window reach subscribers as a single event on the Android main thread.
        return itemChangeSubject.throttleLast(16, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    @JSGetter
    public String getPreheading() {
        return preheading;
    }

    public FilePresenter getPrimaryIcon() {
        // Java callers always get an icon: without a primary presenter the factory is asked for
        // the local image_placeholder on each call, whereas the nativePrimaryIcon getter returns
        // null in that case.
        return primaryFilePresenter != null ? primaryFilePresenter : getPlaceholderIcon();
    }

    @JSGetter("nativeSecondaryIcon")
    public FilePresenter getSecondaryIcon() {
        return secondaryFilePresenter;
    }

    @JSGetter
    public String getSortKey() {
        return sortKey;
    }

    public List<List<Cell>> getTable() {
        return table;
    }

    public boolean hasBanner() {
        return banner != null;
    }

    public boolean hasContent() {
        return StringUtils.isOptionPresent(content);
    }

    public boolean hasFooter() {
        return StringUtils.isOptionPresent(footer);
    }

    public boolean hasHeading() {
        return StringUtils.isOptionPresent(heading);
    }

    public boolean hasLabels() {
        return labels.size() > 0;
    }

    public boolean hasPreheading() {
        return StringUtils.isOptionPresent(preheading);
    }

    public boolean hasPrimaryIcon() {
        return primaryFilePresenter != null;
    }

    public boolean hasSecondaryIcon() {
        return secondaryFilePresenter != null;
    }

    public boolean hasTable() {
        return table != null;
    }

    @JSGetter("acceptMergeType")
    public NativeArray jsAcceptMergeType() {
        return jsAcceptMergeType;
    }

    @JSGetter("banner")
    public NativeObject jsBanner() {
        // Scripts get the banner's config object rather than the Label itself, or null when no
        // banner is set.
        return banner != null ? banner.config() : null;
    }

    @JSGetter("labels")
    public NativeArray jsLabels() {
        return jsLabels;
    }

    @JSGetter("multiselect")
    public NativeArray jsMultiselectActions() {
        return nativeMultiselect;
    }

    @JSGetter("table")
    public NativeArray jsTable() {
        return jsTableConfig;
    }

    @JSSetter
    public void setAcceptMergeType(NativeArray newVal) {
        // A null array replaces only the script-side copy; the Java list used by acceptsMerge
        // keeps its previous entries. Each element is cast to String, so non-string entries fail
        // here.
        jsAcceptMergeType = newVal;
        if (jsAcceptMergeType != null) {
            acceptMergeType = new ArrayList<>();
            for (Object item : jsAcceptMergeType) {
                acceptMergeType.add((String) item);
            }
        }
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter
    public void setBanner(NativeObject nativeObject) {
        // Builds a Label from a non-null argument; a null argument clears the banner, so hasBanner
        // turns false.
        banner = nativeObject != null ? new Label(nativeObject) : null;
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter
    public void setContent(final String content) {
        this.content = content;
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter
    public void setFooter(final String footer) {
        this.footer = footer;
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter
    public void setHeading(final String heading) {
        this.heading = heading;
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter
    public void setId(final String id) {
        this.id = id;
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter
    public void setItemType(int newVal) {
        // Stores the enum resolved from the script's number; rendering code reads it back through
        // getListViewType.
        listViewType = ListViewType.fromViewType(newVal);
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter("nativePrimaryIcon")
    public void setJsPrimaryIcon(NativeJavaObject nativeJavaObject) {
        // Unwraps the script's wrapper into the underlying FilePresenter and routes through
        // setPrimaryIcon, so font style and change wiring match those of a Java caller.
        setPrimaryIcon((FilePresenter) JsHelper.jsToJava(nativeJavaObject, FilePresenter.class));
    }

    @JSSetter("nativeSecondaryIcon")
    public void setJsSecondaryIcon(NativeJavaObject nativeJavaObject) {
        setSecondaryIcon((FilePresenter) JsHelper.jsToJava(nativeJavaObject, FilePresenter.class));
    }

    @JSSetter
    public void setLabels(NativeArray newVal) {
        jsLabels = newVal;
        labels = new ArrayList<>();
        // Rebuilds the list from scratch, so labels from an earlier call are dropped; every
        // element must be a script object for the Label constructor.
        for (Object item : newVal) {
            labels.add(new Label((NativeObject) item));
        }
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter
    public void setMergeType(String mergeType) {
        this.mergeType = mergeType;
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @Override
    @JSSetter("multiselect")
    public void setMultiselectActions(NativeArray nativeMultiselect) {
        this.nativeMultiselect = nativeMultiselect;
        // Unlike the other setters this one emits no change event; the converted list is what the
        // multiselect feature reads through getMultiselectActions.
        multiselectActions = (List) JsHelper.jsToJava(nativeMultiselect, ArrayList.class);
    }

    @JSSetter
    public void setPreheading(String newVal) {
        preheading = newVal;
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    public void setPrimaryIcon(final FilePresenter filePresenter) {
        primaryFilePresenter = filePresenter;
        // The presenter's circle flag picks between the circular and default primary font styles,
        // so that flag must already be set on the presenter passed in.
        FontStyle fontStyle = primaryFilePresenter.getCircle() ? FontStyle.LIST_ITEM_PRIMARY_CIRCULAR : FontStyle.LIST_ITEM_PRIMARY_DEFAULT;
        primaryFilePresenter.setFontStyle(fontStyle);
        // Feeds the icon's own change stream into this row's subject, so an icon update reaches
        // row subscribers; by RxJava rules a completion or error from that stream would also end
        // the subject.
        primaryFilePresenter.getObservable().subscribe(itemChangeSubject);
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    public void setSecondaryIcon(final FilePresenter filePresenter) {
        secondaryFilePresenter = filePresenter;
        FontStyle fontStyle = secondaryFilePresenter.getCircle() ? FontStyle.LIST_ITEM_SECONDARY_CIRCULAR : FontStyle.LIST_ITEM_SECONDARY_DEFAULT;
        secondaryFilePresenter.setFontStyle(fontStyle);
        secondaryFilePresenter.getObservable().subscribe(itemChangeSubject);
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @JSSetter
    public void setTable(NativeArray newVal) {
        jsTableConfig = newVal;
        table = new ArrayList<>();
        // Builds rows of cells from a script array of arrays: each row is iterated as a List and
        // each cell object is wrapped in a Configuration before becoming a Cell; rows from an
        // earlier call are discarded.
        for (Object r : newVal) {
            List<Cell> row = new ArrayList<>();
            for (Object c : (List) r) {
                row.add(new Cell(new Configuration((NativeObject) c)));
            }
            table.add(row);
        }
        itemChangeSubject.onNext(ChangeEvent.getInstance());
    }

    @Override
    public String toString() {
        return this.content;
    }

    private FilePresenter getPlaceholderIcon() {
        return FilePresenterFactory.createFromLocal("image_placeholder");
    }

    @Override
    public String getClassName() {
        // Name Rhino reports as this scriptable object's class.
        return "ListItem";
    }

}
