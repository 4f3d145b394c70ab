/*
 * Three display helpers that differ only in the BitmapDisplayer they pass to options: plain,
 * rounded corners or circle. Each one turns on memory and disk caching and hands the URL and view
 * to the shared ImageLoader.
 */
package com.xinbo.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Universal Image Loader 显示图片（ImageLoader 由 Application 初始化）
 */
public class UILUtils {

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options(new SimpleBitmapDisplayer()));
    }

    /**
     * 圆角图片，radius 为圆角像素
     */
    public static void displayImageWithRounder(String url, ImageView imageView, int radius) {
        // radius goes straight to RoundedBitmapDisplayer as the corner radius in pixels.
        ImageLoader.getInstance().displayImage(url, imageView, options(new RoundedBitmapDisplayer(radius)));
    }

    /**
     * 圆形图片
     */
    public static void displayCircleImage(String url, ImageView imageView) {
        // CircleBitmapDisplayer draws the bitmap clipped to a circle.
        ImageLoader.getInstance().displayImage(url, imageView, options(new CircleBitmapDisplayer()));
    }

    /**
     * Builds new options on every call; only the displayer changes between the three helpers.
     */
    private static DisplayImageOptions options(BitmapDisplayer displayer) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(displayer)
                .build();
    }
}
