/*
 * Immutable row model of an icon, a title and a description. It is parcelable so it can travel in
 * a Bundle or Intent.
 */
package tv.galritec.iptv.listViewAdapters;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Only title and description are parcelled, so an item read back from a parcel has a null icon.
 */
public class OperationListItem implements Parcelable {
    public final Drawable icon;
    public final String title;
    public final String description;
    /**
     * Parcelable requires this public static field named CREATOR; Parcel uses it to rebuild items
     * and arrays of items.
     */
    public static final Parcelable.Creator<OperationListItem> CREATOR = new Parcelable.Creator<OperationListItem>() {
        // Java evaluates constructor arguments left to right, so the first readString fills title,
        // matching writeToParcel.
        public OperationListItem createFromParcel(Parcel in) {
            Log.d("PlayListListItem", "createFromParcel.begin");
            // Reads must follow write order, title then description.
            OperationListItem item = new OperationListItem(null, in.readString(), in.readString());
            Log.d("PlayListListItem", "createFromParcel.end");
            return item;
        }

        public OperationListItem[] newArray(int size) {
            return new OperationListItem[size];
        }
    };

    public OperationListItem(Drawable icon, String title, String description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.d("PlayListListItem", "writeToParcel.begin");
        // The Drawable is not Parcelable, so only the two strings are written, in the order
        // createFromParcel reads them.
        dest.writeString(title);
        dest.writeString(description);
        Log.d("PlayListListItem", "writeToParcel.end");
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }
}
