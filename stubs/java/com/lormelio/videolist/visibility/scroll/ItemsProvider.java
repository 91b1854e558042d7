// Stand-in for the video-list library's ItemsProvider: the list's rows as ListItems.
package com.lormelio.videolist.visibility.scroll;

import com.lormelio.videolist.visibility.items.ListItem;

public interface ItemsProvider {
    /** Null when the row at this position is no ListItem. */
    ListItem getListItem(int position);

    int listItemSize();
}
