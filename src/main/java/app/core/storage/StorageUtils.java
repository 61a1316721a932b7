package app.core.storage;

import com.mivivel.MainApplication;

import java.io.File;

/**
 * Where the app keeps its working audio: the app's own folder on external storage, or its
 * internal files folder when there is none.
 */
public class StorageUtils {

    /** The root folder, ending with "/". */
    public static String getRootPath() {
        File dir = MainApplication.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = MainApplication.getInstance().getFilesDir();
        }
        return dir.getPath() + "/";
    }

    public static void makeDirs(String path) {
        new File(path).mkdirs();
    }

    /** Deletes everything inside the folder and keeps the folder. */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                clearDir(f);
            }
            f.delete();
        }
    }
}
