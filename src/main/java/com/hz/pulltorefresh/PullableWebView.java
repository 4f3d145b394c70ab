/*
 * Lets PullToRefreshLayout pull down only at scroll 0 and pull up once scroll reaches the scaled
 * content height minus the view height.
 */
package com.hz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可下拉刷新、上拉加载的 WebView：滚到顶部可下拉，滚到底部可上拉
 */
public class PullableWebView extends WebView implements Pullable {

    public PullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        // getContentHeight is unscaled, so it is multiplied by getScale before the comparison.
        return getScrollY() >= getContentHeight() * getScale() - getHeight();
    }
}
