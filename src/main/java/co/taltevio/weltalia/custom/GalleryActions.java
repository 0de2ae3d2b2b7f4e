/*
 * Holds a list of supported action patterns of the form action:type and checks an action and a
 * type against them. The list travels through a Parcel as a string list.
 */
package co.taltevio.weltalia.custom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Locale;

public class GalleryActions implements Parcelable {

    private static final String actionFormat = "%s:%s";
    private final List<String> actions;

    public GalleryActions(List<String> actions) {
        this.actions = actions;
    }

    public boolean isActionSupported(Action action, String type) {
        // Example: CROP with type image/png is tested as crop:image/png.
        String testedAction = String.format(actionFormat, action.toString(), type);

        for (String actionRegex : actions) {
            // regex sample ends with a wildcard - check the first part of the string
            if (actionsMatch(actionRegex, testedAction)) return true;
        }
        return false;
    }

    public List<String> getActions() {
        return actions;
    }

    private boolean actionsMatch(String regex, String tested) {
        String beforeWildcard = regex.replace("/*", "");
        String testedReplaced = tested.replace("/*", "");
        return testedReplaced.startsWith(beforeWildcard);
    }

    public enum Action {
        ADD, DELETE, CROP, OCR, BARCODE;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.getDefault());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.actions);
    }

    protected GalleryActions(Parcel in) {
        // Reads back the list written by writeToParcel, as an ArrayList.
        this.actions = in.createStringArrayList();
    }

    public static final Parcelable.Creator<GalleryActions> CREATOR = new Parcelable.Creator<GalleryActions>() {
        @Override
        public GalleryActions createFromParcel(Parcel source) {
            return new GalleryActions(source);
        }

        @Override
        public GalleryActions[] newArray(int size) {
            return new GalleryActions[size];
        }
    };
}
