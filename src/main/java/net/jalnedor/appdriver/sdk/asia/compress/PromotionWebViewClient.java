package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.TreeMap;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class PromotionWebViewClient extends WebViewClient
{
    /**
     * Returns false on status 401 or on any protocol or I/O failure, which also clears
     * DeviceInfo.trackingFlag, and true for every other status. The client is shut down in all
     * cases.
     */
    static Boolean fetchUrlStatus( String url ) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);

        AppDriverUtil.logInfo("schemeNameUrl: ", url);

        try {
            HttpResponse response = httpclient.execute(httpget);
            int responseCode = response.getStatusLine().getStatusCode();
            if ( responseCode == 401 ) {
            	return false;
			}
        } catch ( ClientProtocolException e ) {
            DeviceInfo.trackingFlag = null;
            AppDriverUtil.logException( "AppDriverPromotionLayout", "ClientProtocolException", e );
            return false;
        } catch ( IOException e ) {
            DeviceInfo.trackingFlag = null;
            AppDriverUtil.logException( "AppDriverPromotionLayout", "IOException", e );
            return false;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return true;
    }

    // ---------------------------------------------------------------------
    // instance fields
    // ---------------------------------------------------------------------
    private AppDriverPromotionLayout layout;

    // ---------------------------------------------------------------------
    // constructor
    // ---------------------------------------------------------------------
    public PromotionWebViewClient( AppDriverPromotionLayout layout )
    {
        super();
        this.layout = layout;
    }

    // ---------------------------------------------------------------------
    // super methods override
    // ---------------------------------------------------------------------
    public final void onLoadResource( WebView view, String url ) {
        String campaignId = null;
        String uri = null;
        String packageName = null;
        Boolean isTracking = null;
        // Only track.gif beacons are acted on; every other resource loads without further
        // handling.
        if ( url.indexOf( "track.gif" ) != -1 ) {
            Uri uriData = Uri.parse(url);
            campaignId = uriData.getQueryParameter("campaign_id");
            uri = uriData.getQueryParameter("uri");
            packageName = uriData.getQueryParameter("package");

            if ( campaignId != null ) {
                // The package name takes precedence over uri; with neither present, isTracking
                // stays null and nothing is sent.
                if ( packageName != null && !"".equals(packageName) ) {
                    isTracking = layout.isInstalledApp( AppDriverPromotionLayout.getOwnerContext(layout), packageName );
                } else if ( uri != null && !"".equals(uri) ) {
                    isTracking = AppDriverPromotionLayout.isUriAvailable( AppDriverPromotionLayout.getOwnerContext(layout), uri );
                }

                if (Boolean.TRUE.equals(isTracking)) {
                     // The TreeMap keeps keys sorted, so buildSignedParams always receives the
                     // parameters in key order.
                     TreeMap<String, String> params = new TreeMap<String, String>();
                     params.put("advertisement", "track");
                     AppDriverPromotionLayout.addBaseParams( layout, params );
                     AppDriverPromotionLayout.addExtraParams( layout, params );

                     params.put( "CAMPAIGN_ID".toLowerCase(), campaignId );

                     params.put( "sdk", "1.0.3" );
                     params.put( "app", DeviceInfo.appVersion );

                     final String paramsData = AppDriverUtil.buildSignedParams(params, DeviceInfo.secretKey);
                     final StringBuilder requestSb = new StringBuilder();
                     // The URL has the shape <server>3.1.<appId>n?<signed params>; for example,
                     // appId 42 gives <server>3.1.42n?....
                     requestSb.append( AppDriverUtil.getServerUrl() )
                     .append( "3.1" )
                     .append( "." )
                     .append( DeviceInfo.appId )
                     .append( "n" )
                     .append( "?" )
                     .append( paramsData );

                     // The request runs in the background, and its Boolean result is not read
                     // here.
                     new TrackingRequestTask(this).execute(requestSb);
                }
            }
        }
    }
    public final boolean shouldOverrideUrlLoading( WebView view, String url )
    {
        boolean isHandled = false;
        Intent intent = new Intent();
        AppDriverUtil.logInfo("exitUrl", url);
        // Only an exact match counts; the exit command is consumed and never loaded.
        if (url.equals("command://exit")) {
            AppDriverPromotionLayout.closePromotion(layout);
            isHandled = true;
        } else {
            final Uri uri = Uri.parse(url);
            final String cmd = uri.getQueryParameter("handler");
            if ((cmd != null && cmd.equals("internal:detect_uri")) ||
                    url.startsWith("appdriver://") ||
                    url.startsWith("appdrivers://")) {

                String httpUrl = null;

                if ( url.startsWith("appdriver://") ) {
                    url = url.replace( "appdriver://", "http://" );
                    httpUrl = url;
                } else if ( url.startsWith("appdrivers://") ) {
                    url = url.replace( "appdrivers://", "https://" );
                    httpUrl = url;
                } else {
                    final Uri httpUri = Uri.parse(url);
                    final String httpCmd = httpUri.getQueryParameter("handler");
                    if ( httpCmd != null && httpCmd.equals("internal:detect_uri") ) {
                        httpUrl = url;
                    } else {
                        AppDriverUtil.logError( "Invalid URL: ", url );
                        httpUrl = null;
                    }
                }

                // All three cases are consumed: the URL opens with ACTION_VIEW in whichever app
                // handles it, started from the layout's owner context.
                isHandled = true;
                intent.setAction( Intent.ACTION_VIEW );
                Uri data = Uri.parse( httpUrl );
                intent.setData( data );
                AppDriverPromotionLayout.getOwnerContext(layout).startActivity( intent );
            }
        }
        // Returning false lets the WebView load ordinary URLs itself.
        return isHandled;
    }
}
