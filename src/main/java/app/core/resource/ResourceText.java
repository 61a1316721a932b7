/*
 * Looks up strings, formatted strings and drawables through the MainApplication instance, so
 * callers need no Context; lookups use the application's configuration and theme rather than an
 * activity's.
 */
package app.core.resource;

import android.graphics.drawable.Drawable;

import com.mivivel.MainApplication;

/**
 * String and drawable lookup through the application's resources.
 */
public class ResourceText {

    public static String getString(int stringRes) {
        return MainApplication.getInstance().getString(stringRes);
    }

    /**
     * The arguments fill the string's format specifiers, as String.format does.
     */
    public static String getFormattedString(int stringRes, Object... args) {
        return MainApplication.getInstance().getString(stringRes, args);
    }

    public static Drawable getDrawable(int drawableRes) {
        return MainApplication.getInstance().getDrawable(drawableRes);
    }
}
