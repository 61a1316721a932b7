package app.core.util;

import android.content.Context;

import com.mivivel.business.audio.AudioFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Extension without the dot, "" when there is none. */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** File name without folder and extension. */
    public static String getFileBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static byte[] readBytes(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
        }
        return data;
    }

    /** Copies the file into dir under its own name; the copy's path, or "" on failure. */
    public static String copyToDir(File file, String dir) {
        File target = new File(dir, file.getName());
        try (InputStream in = new FileInputStream(file)) {
            copy(in, target);
            return target.getPath();
        } catch (IOException e) {
            return "";
        }
    }

    /** A bundled sound (asset) by name, as a file in the cache folder. */
    public static File getCacheFile(Context context, String name) {
        return getAssetFile(context, name);
    }

    /** Copies the asset out to the cache folder once and returns that file. */
    public static File getAssetFile(Context context, String asset) {
        File target = new File(context.getCacheDir(), asset);
        if (!target.exists()) {
            try (InputStream in = context.getAssets().open(asset)) {
                copy(in, target);
            } catch (IOException e) {
                target.delete();
            }
        }
        return target;
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** A synthesized clip's file: a full path as is, a bare name in the app's speech folder. */
    public static String resolveEffectFile(String fileName) {
        if (fileName == null || fileName.startsWith("/")) return fileName;
        return AudioFileManager.getSpeechFilePath() + "/" + fileName;
    }

    public static boolean renameFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        return new File(from).renameTo(target);
    }

    private static void copy(InputStream in, File target) throws IOException {
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }
}
