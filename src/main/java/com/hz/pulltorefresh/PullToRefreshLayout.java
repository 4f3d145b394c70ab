/*
 * Wraps one child that must implement Pullable and adds a 60 dp header bar above it and a footer
 * bar below it. Every touch passes through dispatchTouchEvent, which adds finger movement to
 * offset, scrolls the whole layout through move, and on release either enters REFRESHING or
 * LOADING and calls the listener, or springs back. While not IDLE, drags are ignored until
 * refreshFinish or loadmoreFinish posts close, which returns to IDLE and scrolls back to zero. A
 * listener must be set before a pull is released past a bar height.
 */
package com.hz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局：布局里只放一个实现 Pullable 的内容视图，头部和尾部在代码里创建。
 * 内容在顶部时下拉超过头部高度松手开始刷新，在底部时上拉超过尾部高度松手开始加载。
 */
public class PullToRefreshLayout extends FrameLayout {

    /**
     * IDLE allows dragging; REFRESHING and LOADING hold the bar in view until close runs.
     */
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private OnRefreshListener mListener;
    private View content;
    private TextView header;
    private TextView footer;
    /**
     * Height in pixels of each bar and also the pull distance needed to trigger; at density 2 this
     * is 120.
     */
    private int barHeight;
    private int state = IDLE;
    // 大于0为下拉距离，小于0为上拉距离
    private float offset;
    /**
     * Y of the previous event, so each move adds only the change since then rather than the
     * distance from the down point.
     */
    private float lastY;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child from the layout file; the bars are added after it,
        // at indexes 1 and 2.
        content = getChildAt(0);
        header = bar("下拉刷新");
        footer = bar("上拉加载更多");
    }

    private TextView bar(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        return tv;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        // Children are placed by hand: only the content's measured height is used, and the bars
        // sit outside 0..h so they show only when scrolled in.
        int h = content.getMeasuredHeight();
        header.layout(0, -barHeight, w, 0);
        content.layout(0, 0, w, h);
        footer.layout(0, h, w, h + barHeight);
    }

    private void move(float y) {
        offset = y;
        // Scrolling by -y moves content down on a pull-down: offset 90 gives scrollY -90,
        // revealing the lower 90 px of the header.
        scrollTo(0, (int) -y);
        // Labels follow the distance only while idle, so the in-progress and result texts stay
        // until close.
        if (state == IDLE) {
            header.setText(offset >= barHeight ? "释放立即刷新" : "下拉刷新");
            footer.setText(-offset >= barHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (state != IDLE) {
                    break;
                }
                Pullable pullable = (Pullable) content;
                // A drag already under way continues in its direction; a new one starts only from
                // rest, in a matching direction the content allows. Clamping at 0 keeps one
                // gesture from crossing from pull-down into pull-up: offset 30 with dy -50 gives
                // max(0, -20) = 0.
                if (offset > 0 || offset == 0 && dy > 0 && pullable.canPullDown()) {
                    move(Math.max(0, offset + dy));
                } else if (offset < 0 || offset == 0 && dy < 0 && pullable.canPullUp()) {
                    move(Math.min(0, offset + dy));
                }
                if (offset != 0) {
                    // 拉动时内容不再接收这组触摸事件
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != IDLE) {
                    break;
                }
                // Released at 130 with barHeight 120, the header snaps to exactly 120 and stays
                // shown while refreshing; below the threshold either way, everything springs back
                // to 0.
                if (offset >= barHeight) {
                    state = REFRESHING;
                    move(barHeight);
                    header.setText("正在刷新");
                    mListener.onRefresh(this);
                } else if (-offset >= barHeight) {
                    state = LOADING;
                    move(-barHeight);
                    footer.setText("正在加载");
                    mListener.onLoadMore(this);
                } else {
                    move(0);
                }
                break;
        }
        // The event, possibly turned into a cancel, still reaches the children, and returning true
        // keeps this layout receiving the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * 刷新结束：0成功，1失败；显示结果后收起头部
     */
    public void refreshFinish(int refreshResult) {
        header.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
        // close runs on the UI thread 500 ms later so the result text stays visible briefly.
        postDelayed(close, 500);
    }

    /**
     * 加载结束：0成功，1失败；显示结果后收起尾部
     */
    public void loadmoreFinish(int loadResult) {
        footer.setText(loadResult == 0 ? "加载成功" : "加载失败");
        postDelayed(close, 500);
    }

    /**
     * Shared by both finish methods; state is reset before move so move restores the idle labels.
     */
    private Runnable close = new Runnable() {
        @Override
        public void run() {
            state = IDLE;
            move(0);
        }
    };
}
