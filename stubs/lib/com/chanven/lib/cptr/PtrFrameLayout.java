/*
 * Stand-in for the pull-to-refresh layout of the CommonPullToRefresh library, which no registry here
 * serves; only the members the app calls. The served SwipeRefreshLayout does the pull gesture, and
 * reaching the end of the wrapped RecyclerView asks for the next page.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends SwipeRefreshLayout {

    private PtrDefaultHandler ptrHandler;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnable;
    private boolean loadingMore;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(event);
        // A pull released past the trigger distance turns refreshing on: the refresh begins then.
        if (!wasRefreshing && isRefreshing()) {
            ptrHandler.onRefreshBegin(this);
        }
        return handled;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (loadMoreEnable && !loadingMore && !recyclerView.canScrollVertically(1)) {
                        loadingMore = true;
                        onLoadMoreListener.loadMore();
                    }
                }
            });
        }
    }

    public void setPtrHandler(PtrDefaultHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void autoRefresh(boolean atOnce) {
        setRefreshing(true);
        ptrHandler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
        loadingMore = false;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        loadMoreEnable = loadMoreEnable && hasMore;
    }

    // The header's feel is SwipeRefreshLayout's own; these settings are taken and not used.
    public void setResistance(float resistance) {
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
    }

    public void setDurationToClose(int duration) {
    }

    public void setDurationToCloseHeader(int duration) {
    }

    public void setPullToRefresh(boolean pullToRefresh) {
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
    }
}
