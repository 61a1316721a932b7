package shared.core.module.launcher.model;

/**
 * A tile of the real-time launcher.
 */
public abstract class AppItem {

    /** Tiles the app ships with cannot be removed; the stand-in space has none. */
    public boolean isBuiltIn() {
        return false;
    }

    public abstract String getName();
}
