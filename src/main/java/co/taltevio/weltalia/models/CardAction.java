/*
 * A card action that JavaScript can configure with an id, a title, an icon and a placement. It
 * also holds a Java click listener and an optional RecyclerView adapter. Changing the title or
 * icon posts notifyDataSetChanged to the main handler so the list redraws; changing the id or
 * location does not.
 */
package co.taltevio.weltalia.models;

import android.support.v7.widget.RecyclerView;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.OnItemClickListener;
import co.taltevio.weltalia.resource.FilePresenter;

import com.google.gson.annotations.SerializedName;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

@CustomWrap
public class CardAction {

    /**
     * transient keeps Gson from serializing the adapter.
     */
    transient RecyclerView.Adapter adapter;

    /**
     * In JSON this field appears as "name".
     */
    @SerializedName("name")
    private String id;
    private String title;
    private FilePresenter icon;

    private Location location;

    private OnItemClickListener<CardAction> onItemClickListener;

    @ExposeToJs
    public FilePresenter getIcon() {
        return icon;
    }

    @ExposeToJs
    public String getId() {
        return id;
    }

    /**
     * Never returns null: an unset location counts as DEFAULT.
     */
    public Location getJavaLocation() {
        return location == null ? Location.DEFAULT : location;
    }

    @ExposeToJs
    public Object getLocation() {
        // Scripts see the lowercase enum name, or an empty string when no location is set.
        return location != null ? location.name().toLowerCase() : "";
    }

    public OnItemClickListener<CardAction> getOnItemClickListener() {
        return onItemClickListener;
    }

    @ExposeToJs
    public String getTitle() {
        return title;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setClickListener(OnItemClickListener<CardAction> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @ExposeToJs
    public void setIcon(FilePresenter icon) {
        this.icon = icon;
        dataChanged();
    }

    @ExposeToJs
    public void setId(String id) {
        this.id = id;
    }

    @ExposeToJs
    public void setLocation(Object location) {
        // Values that are not recognised, including empty ones, become DEFAULT.
        this.location = Location.fromString(ConversionUtils.jsObjectToString(location, ""));
    }

    @ExposeToJs
    public void setTitle(String title) {
        this.title = title;
        dataChanged();
    }

    /**
     * Posts to the main handler because the setters may run off the UI thread. If no adapter is
     * attached, nothing happens.
     */
    private void dataChanged() {
        if (adapter != null) {
            JsHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public enum Location {
        DEFAULT,
        FAB;

        /**
         * Matching ignores case, and an unknown name yields DEFAULT.
         */
        public static Location fromString(String from) {
            for (Location location : values()) {
                if (location.name().equalsIgnoreCase(from)) {
                    return location;
                }
            }
            return DEFAULT;
        }
    }
}
