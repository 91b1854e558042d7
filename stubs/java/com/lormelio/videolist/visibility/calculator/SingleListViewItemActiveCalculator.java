// Stand-in for the video-list library's SingleListViewItemActiveCalculator: keeps the most visible row of a list active.
package com.lormelio.videolist.visibility.calculator;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormelio.videolist.visibility.items.ListItem;
import com.lormelio.videolist.visibility.scroll.ItemsPositionGetter;
import com.lormelio.videolist.visibility.scroll.ItemsProvider;

public class SingleListViewItemActiveCalculator {
    private final ItemsProvider mItemsProvider;
    private final ItemsPositionGetter mPositionGetter;
    private int mActivePosition = -1;
    private View mActiveView;
    private ListItem mActiveItem;

    public SingleListViewItemActiveCalculator(ItemsProvider itemsProvider, ItemsPositionGetter positionGetter) {
        mItemsProvider = itemsProvider;
        mPositionGetter = positionGetter;
    }

    public void onScrollStateIdle() {
        calculateActiveItem();
    }

    /** Skipped during a fling; the idle state that follows settles it. */
    public void onScrolled(int scrollState) {
        if (scrollState != RecyclerView.SCROLL_STATE_SETTLING)
            calculateActiveItem();
    }

    /** Activates the child with the largest visible share of its area and deactivates the one before. */
    private void calculateActiveItem() {
        Rect visible = new Rect();
        View best = null;
        int bestPosition = -1;
        float bestShare = 0;
        for (int i = 0; i < mPositionGetter.getChildCount(); i++) {
            View child = mPositionGetter.getChildAt(i);
            int position = child == null ? -1 : mPositionGetter.getPosition(child);
            if (position < 0 || position >= mItemsProvider.listItemSize() || child.getWidth() == 0 || child.getHeight() == 0
                    || !child.getLocalVisibleRect(visible))
                continue;
            float share = (float) visible.width() * visible.height() / ((float) child.getWidth() * child.getHeight());
            if (share > bestShare) {
                bestShare = share;
                best = child;
                bestPosition = position;
            }
        }
        if (best == null || bestPosition == mActivePosition)
            return;
        // The item kept from activation is told even when its row has left the list since.
        if (mActiveItem != null)
            mActiveItem.deactivate(mActiveView, mActivePosition);
        mActiveItem = mItemsProvider.getListItem(bestPosition);
        if (mActiveItem != null)
            mActiveItem.setActive(best, bestPosition);
        mActivePosition = bestPosition;
        mActiveView = best;
    }
}
