/*
 * A small red rounded TextView with white 10 sp text that displays a count. setBadgeCount sets the
 * number and hides the badge at zero or below; setTargetView attaches it at the top right of a
 * target, putting a FrameLayout wrapper in the target's place when the parent is another kind of
 * layout.
 */
package com.hz.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标：盖在目标视图的右上角
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Top-right gravity takes effect only inside a FrameLayout, which is why setTargetView
        // makes sure the badge lands in one.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int p = (int) (4 * density);
        setPadding(p, 0, p, 0);
        setMinWidth((int) (16 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // The 8 dp radius is half the 16 dp minimum width.
        bg.setCornerRadius(8 * density);
        setBackgroundDrawable(bg);
    }

    /**
     * 显示数量，0 及以下隐藏
     */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 放到目标视图上：目标的父布局不是 FrameLayout 时，用一个 FrameLayout 包住目标
     */
    public void setTargetView(View target) {
        // Detaching first lets a repeat call move the badge, since addView throws for a view that
        // already has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            // Added after the target, so the badge draws above it.
            parent.addView(this);
        } else if (parent != null) {
            // The wrapper takes the target's index and layout params so the surrounding layout
            // keeps its arrangement, and the target fills the wrapper; a target with no parent is
            // left alone.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, lp);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }
}
