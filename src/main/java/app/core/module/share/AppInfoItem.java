package app.core.module.share;

import android.graphics.drawable.Drawable;

/**
 * One app tile of the share grid and list; packageName is null for the "more" tile.
 */
public class AppInfoItem {
    private final String packageName;
    private final String name;
    private Drawable icon;

    public AppInfoItem(String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
