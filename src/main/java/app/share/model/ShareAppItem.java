package app.share.model;

import android.graphics.drawable.Drawable;

/**
 * One app of the share row: its package name ("more" for the add slot) and its icon.
 */
public class ShareAppItem {
    private final String packageName;
    private final Drawable icon;

    public ShareAppItem(String packageName, Drawable icon) {
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getAppIcon() {
        return icon;
    }

    /** The "more" slot is built with the more-drawable as its icon. */
    public Drawable getMoreIcon() {
        return icon;
    }
}
