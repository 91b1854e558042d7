/*
 * Wraps MediaScannerConnection.scanFile for one path with no MIME type and no completion callback,
 * so the call returns before the scan finishes.
 */
package earth.odi.service.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Hands a path to the media scanner so the gallery sees it. */
public class MediaScanner {
    private final Context mContext;

    private MediaScanner(Context context) {
        mContext = context;
    }

    public static MediaScanner newInstance(Context context) {
        return new MediaScanner(context);
    }

    public void mediaScanning(String path) {
        // A null path is skipped instead of being passed to the scanner.
        if (path != null) {
            MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
        }
    }
}
