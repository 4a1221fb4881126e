/*
 * Builds a titleless dialog from dialog_webview, sizes it to the activity's display, sets its
 * title, loads the url into its web view and shows it; the close button only dismisses it.
 */
package com.lk.webviewplugin;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows an agreement page in a dialog: type 1 is the user agreement, 0 the privacy policy.
 */
public class WebViewPluginTool {

    /**
     * Any type other than 1, not just 0, gets the privacy policy title.
     */
    public void ShowWebViewDialog(Activity activity, String url, int type) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested.
        dialog.setContentView(R.layout.dialog_webview);
        // The page takes the whole screen, so the web view has room before and after it loads.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(type == 1 ? "用户协议" : "隐私政策");
        ((WebView) dialog.findViewById(R.id.webView)).loadUrl(url);
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
