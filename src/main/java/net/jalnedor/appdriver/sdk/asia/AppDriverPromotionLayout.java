/*
 * The view of a promotion screen: a WebView that shows the promotion page of the SDK server for
 * the values the screen sets (media, campaign, identifier, item), with PromotionWebViewClient
 * handling the page's links and tracking pixels. The request is the signed query that
 * PromotionWebViewClient's tracking also uses (base URL, 3.1.<appId>n), with
 * advertisement=promotion.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.TreeMap;

import net.jalnedor.appdriver.sdk.asia.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.asia.compress.DeviceInfo;
import net.jalnedor.appdriver.sdk.asia.compress.PromotionWebViewClient;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class AppDriverPromotionLayout extends FrameLayout {

    private final WebView webView;

    private String orientation;
    private int mediaId;
    private int crossMediaId;
    private boolean crossWall;
    private boolean interstitial;
    private int campaignId;
    private boolean clickCampaign;
    private String identifier;
    private String itemIdentifier;
    private int itemPrice;
    private String itemName;
    private String itemImage;

    public AppDriverPromotionLayout(Context context) {
        super(context);
        webView = new WebView(context);
        webView.setWebViewClient(new PromotionWebViewClient(this));
        addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setCrossMediaId(int crossMediaId) {
        this.crossMediaId = crossMediaId;
    }

    public void setCrossWall(boolean crossWall) {
        this.crossWall = crossWall;
    }

    public void setInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public void setClickCampaign(boolean clickCampaign) {
        this.clickCampaign = clickCampaign;
    }

    public boolean getClickCampaign() {
        return clickCampaign;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setItemIdentifier(String itemIdentifier) {
        this.itemIdentifier = itemIdentifier;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemImage(String itemImage) {
        this.itemImage = itemImage;
    }

    /**
     * Loads the promotion page into the WebView; a click campaign opens it outside the app
     * instead, since its screen is not shown.
     */
    public void showPromotionView() {
        String url = promotionUrl(this);
        if (clickCampaign) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            webView.loadUrl(url);
        }
    }

    public boolean isInstalledApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when some activity can view the URI.
     */
    public static boolean isUriAvailable(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static Context getOwnerContext(AppDriverPromotionLayout layout) {
        return layout.getContext();
    }

    public static void closePromotion(AppDriverPromotionLayout layout) {
        ((Activity) layout.getContext()).finish();
    }

    /**
     * Who asks: the media and the identifier, and the screen's orientation.
     */
    public static void addBaseParams(AppDriverPromotionLayout layout, TreeMap<String, String> params) {
        if (layout.mediaId != 0) {
            params.put("media_id", String.valueOf(layout.mediaId));
        }
        if (layout.crossMediaId != 0) {
            params.put("cross_media_id", String.valueOf(layout.crossMediaId));
        }
        if (layout.identifier != null) {
            params.put("identifier", layout.identifier);
        }
        if (layout.orientation != null) {
            params.put("orientation", layout.orientation);
        }
    }

    /**
     * What is asked for: the form, the campaign and the item.
     */
    public static void addExtraParams(AppDriverPromotionLayout layout, TreeMap<String, String> params) {
        if (layout.crossWall) {
            params.put("crosswall", "1");
        }
        if (layout.interstitial) {
            params.put("interstitial", "1");
        }
        if (layout.campaignId != 0) {
            params.put("campaign_id", String.valueOf(layout.campaignId));
        }
        if (layout.clickCampaign) {
            params.put("click", "1");
        }
        if (layout.itemIdentifier != null) {
            params.put("item_identifier", layout.itemIdentifier);
        }
        if (layout.itemPrice != 0) {
            params.put("item_price", String.valueOf(layout.itemPrice));
        }
        if (layout.itemName != null) {
            params.put("item_name", layout.itemName);
        }
        if (layout.itemImage != null) {
            params.put("item_image", layout.itemImage);
        }
    }

    /**
     * Fetches the promotion page in the background (LayoutDataTask, PromotionFetchTask): its
     * text, or null when it cannot be fetched.
     */
    public static Object loadPromotion(AppDriverPromotionLayout layout) {
        return fetchText(promotionUrl(layout));
    }

    private static String promotionUrl(AppDriverPromotionLayout layout) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("advertisement", "promotion");
        addBaseParams(layout, params);
        addExtraParams(layout, params);
        return buildRequestUrl(params);
    }

    static String buildRequestUrl(TreeMap<String, String> params) {
        params.put("sdk", "1.0.3");
        params.put("app", DeviceInfo.appVersion);
        return AppDriverUtil.getServerUrl() + "3.1." + DeviceInfo.appId + "n?"
                + AppDriverUtil.buildSignedParams(params, DeviceInfo.secretKey);
    }

    static String fetchText(String url) {
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            AppDriverUtil.logException("AppDriverPromotionLayout", "IOException", e);
            return null;
        }
    }
}
