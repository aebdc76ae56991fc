// Stand-in for the cocos2d-x engine's Cocos2dxWebViewHelper: real WebViews in the activity's
// frame layout, each under the tag it was created with; removing the newest gives its tag back.
package org.cocos2dx.lib;

import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;

public class Cocos2dxWebViewHelper {
    public static int viewTag = 0;
    public static int nowLoadingIndex = 0;
    private static final SparseArray<WebView> webViews = new SparseArray<WebView>();

    public static int createWebView() {
        final int index = viewTag++;
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webViews.put(index, webView);
        activity.getFrameLayout().addView(webView);
        nowLoadingIndex = index;
        return index;
    }

    public static void removeWebView(int index) {
        WebView webView = webViews.get(index);
        if (webView != null) {
            webViews.remove(index);
            ((Cocos2dxActivity) Cocos2dxActivity.getContext()).getFrameLayout().removeView(webView);
            webView.destroy();
            if (index == viewTag - 1) {
                viewTag = index;
            }
        }
    }

    public static void setVisible(int index, boolean visible) {
        WebView webView = webViews.get(index);
        if (webView != null) {
            webView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void loadUrlAndPostData(int index, String url, byte[] postData) {
        WebView webView = webViews.get(index);
        if (webView != null) {
            webView.postUrl(url, postData);
        }
    }
}
