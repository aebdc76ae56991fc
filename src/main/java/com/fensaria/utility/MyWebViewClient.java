package com.fensaria.utility;

import android.webkit.WebViewClient;

/**
 * The WebViewClient of WebviewMgr's web view: pages and the links in them load inside the view.
 */
public class MyWebViewClient extends WebViewClient {
}
