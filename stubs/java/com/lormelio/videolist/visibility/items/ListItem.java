// Stand-in for the video-list library's ListItem: a list row that can be made the active (playing) one.
package com.lormelio.videolist.visibility.items;

import android.view.View;

public interface ListItem {
    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
