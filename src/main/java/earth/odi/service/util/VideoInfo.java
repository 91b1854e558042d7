/*
 * Checks a video for audio by opening it with MediaExtractor and reading each track's MIME type.
 */
package earth.odi.service.util;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.IOException;

public class VideoInfo {
    /** Whether the video has an audio track; false when it can't be read. */
    public boolean haveSound(Context context, Uri uri) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // A track such as "audio/mp4a-latm" counts. Video and other tracks are skipped.
                if (mime != null && mime.startsWith("audio/")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return from inside the loop.
            extractor.release();
        }
        return false;
    }
}
