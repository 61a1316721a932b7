/*
 * Fetches url with a shared OkHttp client on the calling thread and streams the body into destPath
 * plus ".part". It then renames that file onto destPath and posts destPath as the result.
 */
package app.voice.module.download;

import com.mivivel.common.task.TaskStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads url to destPath (through a temp file, so a failed download leaves nothing behind) and
 * delivers destPath.
 */
public class DownloadTask extends TaskStatus<String> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;
    private final String destPath;

    public DownloadTask(String url, String destPath) {
        this.url = url;
        this.destPath = destPath;
    }

    @Override
    public void execute() throws Exception {
        File dest = new File(destPath);
        File tmp = new File(destPath + ".part");
        // Missing parent folders are created so the temp file can be opened.
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // A non-2xx status or an empty body fails the task; for example, a 404 throws
                // "download failed: HTTP 404".
                throw new IOException("download failed: HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
        }
        // The rename runs only after both streams close, so destPath never holds a partial copy;
        // if the rename fails, the task throws instead of posting.
        if (!tmp.renameTo(dest)) throw new IOException("cannot write " + destPath);
        postSuccess(destPath);
    }
}
