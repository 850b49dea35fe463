/*
 * Stand-in for the LoadingDialog library, which no registry here serves; only the members the app
 * calls. A modal ProgressDialog shows the text while a request runs.
 */
package com.xiasuhuei321.loadingdialog.view;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public LoadingDialog setLoadingText(String text) {
        dialog.setMessage(text);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }
}
