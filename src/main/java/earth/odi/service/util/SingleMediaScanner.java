/*
 * Scans the given file as a side effect of construction, and the object itself holds nothing.
 */
package earth.odi.service.util;

import android.content.Context;

import java.io.File;

/** Hands a file or folder to the media scanner as it is made. */
public class SingleMediaScanner {
    public SingleMediaScanner(Context context, File file) {
        MediaScanner.newInstance(context).mediaScanning(file.getAbsolutePath());
    }
}
