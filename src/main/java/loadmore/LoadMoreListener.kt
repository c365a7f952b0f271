package loadmore

/** SwipeToLoadLayout's load-more listener under the app's name. */
typealias LoadMoreListener = com.aspsine.swipetoloadlayout.OnLoadMoreListener
