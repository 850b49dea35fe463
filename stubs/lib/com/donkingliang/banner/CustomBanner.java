/*
 * Stand-in for the CustomBanner library, which no registry here serves; only the members the app
 * calls. A ViewFlipper holds one page per item, made by the ViewCreator, and turns them by itself
 * when there are several.
 */
package com.donkingliang.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.List;

public class CustomBanner<T> extends ViewFlipper {

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPages(ViewCreator<T> creator, List<T> data) {
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            View page = creator.createView(getContext(), 0);
            addView(page);
            creator.updateUI(getContext(), page, i, data.get(i));
        }
        // Starts turning unasked; the library waits for startTurning.
        if (data.size() > 1) {
            startFlipping();
        }
    }

    public interface ViewCreator<T> {
        View createView(Context context, int viewType);

        void updateUI(Context context, View view, int position, T data);
    }
}
