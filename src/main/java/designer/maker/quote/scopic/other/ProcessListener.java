/*
 * Like LoadListener, except that success carries the resulting bitmap and a path string.
 */
package designer.maker.quote.scopic.other;

import android.graphics.Bitmap;

/**
 * Progress of an image process task, on the main thread.
 */
public interface ProcessListener {
    void onStart();

    void onSuccess(Bitmap result, String path);

    void onFailure();
}
