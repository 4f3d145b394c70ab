/*
 * Plays an add-to-cart fly effect: draws the start view into a bitmap, shows that image in the
 * activity's decor view and translates it toward the end view over 500 ms. When the animation ends
 * the image is removed and the static listener, if set, is notified. The listener is one field
 * shared by all calls, so setting a new one also affects any animation still running. The context
 * passed in must be an Activity.
 */
package com.hz.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 加入购物车动画：起点视图的一个副本从起点飞到终点
 */
public class GoodsAnimUtil {

    private static OnEndAnimListener mListener;

    public interface OnEndAnimListener {
        void onEndAnim();
    }

    public static void setOnEndAnimListener(OnEndAnimListener listener) {
        mListener = listener;
    }

    /**
     * 在 Activity 的 DecorView 里放一个起点视图的图片副本，平移到终点后移除并回调
     */
    public static void setAnim(Context context, View start, View end) {
        // The decor view is a FrameLayout, which is why FrameLayout params are used for the copy.
        final ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        int[] from = new int[2];
        int[] to = new int[2];
        start.getLocationInWindow(from);
        end.getLocationInWindow(to);
        // Clamped to 1 because createBitmap throws on a zero width or height, as with a view not
        // yet laid out.
        int w = Math.max(1, start.getWidth());
        int h = Math.max(1, start.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        start.draw(new Canvas(bitmap));
        final ImageView copy = new ImageView(context);
        copy.setImageBitmap(bitmap);
        decor.addView(copy, new FrameLayout.LayoutParams(w, h));
        // The copy sits at the decor's top-left, so absolute window coordinates serve as the
        // deltas: start at (40, 300) and end at (600, 50) move the image from one point to the
        // other.
        TranslateAnimation anim = new TranslateAnimation(from[0], to[0], from[1], to[1]);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so it happens after the current draw pass instead of inside
                // the animation callback.
                decor.post(new Runnable() {
                    @Override
                    public void run() {
                        decor.removeView(copy);
                    }
                });
                if (mListener != null) {
                    mListener.onEndAnim();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        copy.startAnimation(anim);
    }
}
