/*
 * Stand-in for the CommonPullToRefresh library's classic layout (see PtrFrameLayout).
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The stand-in's header shows no last-update time, so the key object is not used.
    public void setLastUpdateTimeRelateObject(Object object) {
    }
}
