/*
 * Stand-in for the CommonPullToRefresh library's refresh handler (see PtrFrameLayout).
 */
package com.chanven.lib.cptr;

public abstract class PtrDefaultHandler {

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
