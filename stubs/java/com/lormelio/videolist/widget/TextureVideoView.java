// Stand-in for the video-list library's TextureVideoView: only named as a return type by the app, so a bare TextureView.
package com.lormelio.videolist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureVideoView extends TextureView {
    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
