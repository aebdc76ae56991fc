/*
 * Fetches a tracking URL in the background for PromotionWebViewClient: the first StringBuilder
 * argument is turned into a string and passed to fetchUrlStatus, whose Boolean becomes the task
 * result.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class TrackingRequestTask extends AsyncTask<StringBuilder, Void, Boolean>
{
    private PromotionWebViewClient client;

    TrackingRequestTask(PromotionWebViewClient client) {
        super();
        this.client = client;
    }

    protected final Boolean doInBackground(StringBuilder[] params) {
        final String url = (params != null) ? params[0].toString() : "";
        return PromotionWebViewClient.fetchUrlStatus(url);
    }
}
