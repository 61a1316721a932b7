package app.permission.notify;

/**
 * Told when the float-window permissions are granted. No screen of the app waits for it.
 */
public class PermissionNotifier {
    private static final PermissionNotifier INSTANCE = new PermissionNotifier();

    public static PermissionNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyGranted() {
    }
}
