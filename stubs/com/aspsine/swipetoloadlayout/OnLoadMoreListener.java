// Stand-in for SwipeToLoadLayout (com.github.Aspsine:SwipeToLoadLayout), which no served package provides.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
