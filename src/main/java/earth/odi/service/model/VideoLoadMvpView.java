/*
 * Callback contract for video loading: signals start, ready resource path, prepared MediaPlayer
 * and stop, and supplies the TextureVideoView to drive.
 */
package earth.odi.service.model;

import android.media.MediaPlayer;

import com.lormelio.videolist.widget.TextureVideoView;

public interface VideoLoadMvpView {
    void videoBeginning();

    void videoResourceReady(String resourcePath);

    void videoPrepared(MediaPlayer mp);

    void videoStopped();

    TextureVideoView getVideoView();
}
