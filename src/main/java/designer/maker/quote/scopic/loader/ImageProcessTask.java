/*
 * Applies a tone-curve filter loaded from an asset file to a bitmap on a worker thread with
 * GPUImage. Then, on the UI thread, it empties the external Cache folder and hands the filtered
 * bitmap and the curve path to the listener. onPreExecute calls onStart, doInBackground sets
 * result and success, and onPostExecute chooses onSuccess or onFailure from success.
 */
package designer.maker.quote.scopic.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import designer.maker.quote.scopic.other.ProcessListener;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class ImageProcessTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private Bitmap bitmap;
    private String path;
    /**
     * The filtered copy. It stays null when the curve file fails to load.
     */
    private Bitmap result;
    private ProcessListener listener;
    private boolean success;


    public ImageProcessTask(Context context, String path, Bitmap bitmap) {
        this.context = context;
        this.path = path;
        this.bitmap = bitmap;
    }

    /**
     * Deletes each entry directly inside <external storage>/Cache. A non-empty subfolder stays,
     * since File.delete fails on it. Nothing happens when the folder is absent.
     */
    private void clearCacheDirectory() {
        File cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Cache");
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            for (String name : cacheDir.list()) {
                new File(cacheDir, name).delete();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        GPUImage gpuImage = new GPUImage(context);
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        try {
            // path is relative to the app's assets. A missing or unreadable curve file lands in
            // the catch, and onFailure is reported.
            filter.setFromCurveFileInputStream(context.getAssets().open(path));
            gpuImage.setFilter(filter);
            result = gpuImage.getBitmapWithFilterApplied(bitmap);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return null;
    }

    public void setListener(ProcessListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The cache is emptied on both success and failure, and before the listener runs.
        clearCacheDirectory();
        if (listener != null) {
            if (success) {
                // The path comes back with the bitmap, so the caller can match the bitmap to the
                // curve asset it came from.
                listener.onSuccess(result, path);
            } else {
                listener.onFailure();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }
}
