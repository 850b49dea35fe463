/*
 * Stand-in for the CommonPullToRefresh library's load-more listener (see PtrFrameLayout).
 */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
