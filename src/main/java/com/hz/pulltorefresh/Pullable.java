/*
 * Content views report whether a pull up or pull down may start.
 */
package com.hz.pulltorefresh;

public interface Pullable {
    /**
     * 是否可以上拉（ListView、ScrollView滑动到底部，不能在继续上拉）
     */
    boolean canPullUp();

    /**
     * 是否可以下拉 (ListView、ScrollView滑动到顶部，不能在继续下拉)
     */
    boolean canPullDown();
}
