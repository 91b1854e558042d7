// Stand-in for the video-list library's ItemsPositionGetter: the laid-out child views of a list and their positions.
package com.lormelio.videolist.visibility.scroll;

import android.view.View;

public interface ItemsPositionGetter {
    int getChildCount();

    View getChildAt(int index);

    /** The adapter position of a child view, or -1. */
    int getPosition(View child);
}
