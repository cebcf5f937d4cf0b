/*
 * Maps banner ids to local file paths for promotion assets. download starts a background task that
 * reuses a file on disk if it is younger than maxAgeMillis, otherwise fetches the URL with
 * HttpRequest. Either way the path is then put in entries, which get reads; until that happens get
 * returns null. Network downloads report success or failure to CrossPromo listeners.
 */
package chin.chin.adlib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class DownloadCache {

    /**
     * Synchronized because background tasks write it while other threads read it through get.
     */
    private Map<String, String> entries;
    /**
     * Static, so each new cache overwrites it and getCacheDir returns the directory of the most
     * recently built one.
     */
    private static File cacheDir;
    private long maxAgeMillis;

    private class DownloadTask extends AsyncTask<String, Long, File> {

        /**
         * Expects params[0] as banner id and params[1] as asset URL. Returns the file, or null when
         * any step throws; failures also notify listeners and delete what was written.
         */
        protected File doInBackground(String... params) {
            File file = null;
            try {
                file = buildFile(params[0], params[1]);

                // A fresh file on disk is reused without calling notifyLoaded; listeners hear
                // onLoaded only after a network download.
                if (isFresh(file)) {
                    Logger.debug("Cache", params[0] + " loaded from cache");
                    entries.put(params[0], file.getAbsolutePath());
                } else {
                    HttpRequest request = HttpRequest.get(params[1]);
                    // Only a 200 response body is written to the file; any other status fails.
                    if (request.isOk()) {
                        request.receiveToFile(file);
                        // Called once after the whole body is written, so the progress log shows
                        // the final file size.
                        publishProgress(file.length());
                    } else {
                        throw new IOException("HTTP " + request.getCode());
                    }
                    Logger.debug("Cache", params[0] + " loaded");
                    entries.put(params[0], file.getAbsolutePath());
                    CrossPromo.notifyLoaded(params[0]);
                }
            } catch (Exception e) {
                Logger.logError("Cache", e);
                if (file != null) {
                    // Deleting a partial file keeps isFresh from treating it as a valid cached
                    // asset on the next load.
                    file.delete();
                }
                CrossPromo.notifyFailed(params[0]);
                file = null;
            }
            return file;
        }

        protected void onProgressUpdate(Long... progress) {
            Logger.debug("Cache", "Downloaded bytes: " + progress[0]);
        }

        protected void onPostExecute(File result) {
            if (result != null) {
                Logger.debug("Cache", "Downloaded file to: " + result.getAbsolutePath());
            } else {
                Logger.debug("Cache", "Download failed");
            }
        }
    }

    DownloadCache(Context context, long maxAgeMillis) {
        Logger.debug("Cache", "new cache");

        entries = Collections.synchronizedMap(new HashMap<>());

        cacheDir = isExternalStorageMounted() ? context.getExternalCacheDir() : context.getCacheDir();
        this.maxAgeMillis = maxAgeMillis;
    }

    void download(String bannerId, String assetUrl) {
        Logger.debug("Cache", "download(" + bannerId + ", " + assetUrl + ")");
        // AsyncTask.execute must be called on the main thread and runs tasks one after another on
        // its default serial executor.
        new DownloadTask().execute(bannerId, assetUrl);
    }

    void clear(String bannerId) {
        Logger.debug("Cache", "clear(" + bannerId + ")");
        // Only the mapping is removed; the file stays on disk and can be reused as fresh by a
        // later download.
        entries.remove(bannerId);
    }

    static File getCacheDir() {
        return cacheDir;
    }

    String get(String bannerId) {
        return entries.containsKey(bannerId) ? entries.get(bannerId) : null;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean isFresh(File file) {
        // With a 12-hour age limit, a file modified 13 hours ago is stale and is fetched again; a
        // missing file is never fresh, and a limit of 0 or less makes every file stale.
        return file.exists() && System.currentTimeMillis() - file.lastModified() < maxAgeMillis;
    }

    private File buildFile(String bannerId, String url) {
        // The file name is the id plus the extension of the URL's last segment, e.g. "b1" and
        // ".../a.mp4" give "b1.mp4". A last segment with no dot gives the id alone.
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new File(cacheDir, bannerId + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
    }
}
