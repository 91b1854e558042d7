// Stand-in for the HorizonSDK camera engine's HVTView: the preview view. No renderer stands behind it, so it is a plain View and its display settings change nothing.
package com.garmevel.horizonSDK;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HVTView extends View {
    public enum ViewType { LEVELED }

    public enum FillMode { ASPECT_FIT }

    public HVTView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewType(ViewType viewType) {
    }

    public void setFillMode(FillMode fillMode) {
    }

    public void setDoubleTapToChangeFillMode(boolean enabled) {
    }
}
