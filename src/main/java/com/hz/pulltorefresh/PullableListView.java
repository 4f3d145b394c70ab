/*
 * Tells PullToRefreshLayout whether the list sits at either end by comparing the first or last
 * attached child's edge with the list bounds; an empty list allows both pulls.
 */
package com.hz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView：在顶部可下拉，在底部可上拉（空列表两者皆可）
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // At position 0 a top at or below 0 means nothing is scrolled off above.
        return getChildCount() == 0
                || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        return getChildCount() == 0
                || getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
    }
}
