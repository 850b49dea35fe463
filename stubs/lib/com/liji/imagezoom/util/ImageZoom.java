/*
 * Stand-in for the ImageZoom library, which no registry here serves; only the member the app calls.
 * Shows the image at url full screen, loaded with Universal Image Loader; a tap closes it. The other
 * urls are not paged through.
 */
package com.liji.imagezoom.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageZoom {

    public static void show(Context context, String url, List<String> urls) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        ImageLoader.getInstance().displayImage(url, image);
        dialog.show();
    }
}
