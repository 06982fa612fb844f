package app.map.marker;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.proxy.Logger;

/**
 * Copies a custom map style file (e.g. custom_map_light.sty) from the app's assets into its files
 * directory, where the map reads it, off the main thread. The callback gets the copied file's path,
 * or "" when the copy failed.
 */
public class CopyStyleFileTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "CopyStyleFileTask";

    public interface ResultCallback {
        void onResult(String path);
    }

    private final Context context;
    private final String fileName;
    private volatile ResultCallback callback;

    public CopyStyleFileTask(Context context, String fileName, ResultCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fileName = fileName;
        this.callback = callback;
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Drops the callback, so a copy still running reports to nobody. */
    public void clearCallback() {
        callback = null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        File target = new File(context.getFilesDir(), fileName);
        File temp = new File(context.getFilesDir(), fileName + ".tmp");
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return "";
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.error(TAG, "copy " + fileName + " failed: " + e);
            temp.delete();
            return "";
        }
        return temp.renameTo(target) ? target.getAbsolutePath() : "";
    }

    @Override
    protected void onPostExecute(String path) {
        ResultCallback cb = callback;
        if (cb != null) {
            cb.onResult(path);
        }
    }
}
