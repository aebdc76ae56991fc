/*
 * Manages one WebView laid over an Android activity, driven mostly through static WithJava entry
 * points that forward to a lazily built singleton. SetActivity must run first: it attaches a web
 * layer and a full-size button layer to the activity, builds the WebView, a close button and
 * file-chooser handling, then shrinks the view to zero size. Later calls load a page or image,
 * move and resize the view, or hide it, each posting its view work to the UI thread. Post
 * requests, create, remove and visibility calls and the view tag go to Cocos2dxWebViewHelper
 * rather than to this view. File-chooser results come back through onActivityResult.
 */
package com.fensaria.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;

@SuppressWarnings("unused")
public class WebviewMgr 
{
	private final static String			LogTag  	= "WebviewMgr";
	/**
	 * Created on the first GetInstance call; every static entry point goes through it.
	 */
	private static WebviewMgr       	g_webviewMgr	= null;  //单一对象

	/**
	 * Static, so the static methods can read it without an instance; set on each SetActivity call.
	 */
	private static Activity				m_activity;
	private RelativeLayout  			m_webviewLayer     = null;
	private RelativeLayout  			m_buttonviewLayer     = null;
	/**
	 * Recomputed on each LoadUrlAndPostDataWithJava call from whether the URL equals the
	 * configured purchase post URL; it only decides whether failures are reported.
	 */
	private static boolean				m_isPurchase;
	/**
	 * Null until the first SetActivity; every view method below dereferences it, so SetActivity
	 * must come before any load, show or hide call.
	 */
	private static WebView  			web        = null;//webView的实例
	private ImageView  					closeButton   			   = null;//close的实例
	/**
	 * Pending callback from the legacy openFileChooser path; while it is non-null, further legacy
	 * requests are ignored.
	 */
	private ValueCallback<Uri> 			mUploadMessage 			   = null;
	/**
	 * Request code that both chooser paths pass to startActivityForResult, so onActivityResult can
	 * pick out their results.
	 */
	private static final int FILECHOOSER_REQUESTCODE = 185120; 
	/**
	 * Pending callback from onShowFileChooser, answered and cleared in onActivityResult.
	 */
	private ValueCallback<Uri[]> uploadMessage;
	
	private WebviewMgr()
	{
	}

	public static WebviewMgr GetInstance()
	{   
		// Double-checked: the unsynchronized test skips the lock once the instance exists; the
		// second test stops two threads that both saw null from each creating one.
		if (g_webviewMgr == null)
		{
			synchronized (WebviewMgr.class)
			{
				if (g_webviewMgr == null)
				{
					g_webviewMgr = new WebviewMgr();
					g_webviewMgr.Init();
				}
			}
		}
		return g_webviewMgr;
	}

	private void Init()
	{
	}
	
	/**
	 * Builds the layers and the WebView only once; later calls only replace m_activity and keep
	 * the views attached to the first activity.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void SetActivity(Activity activity)
	{
		m_activity = activity;
		
		if(null == m_webviewLayer)
    	{
			m_webviewLayer = new RelativeLayout(m_activity);

    		// The web layer wraps its content so the WebView's own layout params decide its size
    		// and position.
    		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		lp.leftMargin = 0;
    		lp.topMargin = 0;
    		m_activity.addContentView(m_webviewLayer, lp);
    		
    		// The same params object is then set to fill the parent for the button layer, whose
    		// right gravity places the close button at the top right.
    		lp.height = LayoutParams.MATCH_PARENT;
    		lp.width = LayoutParams.MATCH_PARENT;
    		
    		m_buttonviewLayer = new RelativeLayout(m_activity);    		
    		m_buttonviewLayer.setLayoutParams(lp);
    		m_buttonviewLayer.setHorizontalGravity(Gravity.RIGHT);
    		m_activity.addContentView(m_buttonviewLayer, lp);

    	}
		
		//---设置WebView-可见范围用Activity
		if(null == web)
		{
			closeButton = new ImageView(m_activity);
			// Hidden until LoadWeb opens a full-screen page.
			closeButton.setVisibility(View.INVISIBLE);

			Bitmap bitmap = null;
			AssetManager am = m_activity.getAssets();
			// If the asset cannot be opened, the error is only printed and the button stays
			// without an image but still responds to touch.
			try
			{
			  InputStream ims = am.open("CommonResource/Activity/ActivityPanel_CloseBtn_Push.png");        
			  bitmap = BitmapFactory.decodeStream(ims);
			  ims.close();
			  closeButton.setImageBitmap(bitmap);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
    		
    		// Fixed 100 by 100 pixel touch target.
    		LayoutParams llp = new LayoutParams(100, 100);
    		closeButton.setLayoutParams(llp);

			closeButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Every touch event on the button, from press to release, calls HideWebView;
					// returning false leaves the event unconsumed.
					if(view.equals(closeButton))
					{
						HideWebView();
					}
					return false;
				}
			});

			m_buttonviewLayer.addView(closeButton);
			
			web = new WebView(m_activity);
			m_webviewLayer.addView(web);
			web.setWebViewClient(new MyWebViewClient());
			web.setWebChromeClient(new WebChromeClient() {
	 		    @Override
	 		    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		    	   // Kept so onActivityResult can hand the chosen files back.
		    	   uploadMessage = filePathCallback;
	 		    	Intent intent = fileChooserParams.createIntent();
	 		    	// If no app can handle the intent, the callback is dropped and false returned
	 		    	// so the WebView treats the chooser as not shown.
	 		    	try {
	 		    		m_activity.startActivityForResult(intent, FILECHOOSER_REQUESTCODE);
	 		    	} catch (ActivityNotFoundException e) {
	 		    		uploadMessage = null;
	 		    		return false;
	 		    	}
	 		    	return true;
	 		    }

	 		    // Legacy file chooser callbacks
	 		    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	 		    	// While an earlier legacy request still awaits its result, a new one is
	 		    	// ignored.
	 		    	if (mUploadMessage != null) {
	 		    		return;
	 		    	}
	 		    	mUploadMessage = uploadMsg; 
	 		    	// acceptType is not used; the chooser always asks for openable image content.
	 		    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	 		    	intent.addCategory(Intent.CATEGORY_OPENABLE);
	 		    	intent.setType("image/*");
	 		    	m_activity.startActivityForResult(Intent.createChooser(intent, "choose image"), FILECHOOSER_REQUESTCODE);
	 		    }

	 		    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	 		    	openFileChooser(uploadMsg, "");
	 		    }

	 		    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	 		    	openFileChooser(uploadMsg, acceptType);
	 		    }
	 		});

			web.getSettings().setJavaScriptEnabled(true);// 设置可以支持javaScript，方便App和JS之间的交互 
			
			// Starts at zero size, so IsShowWebWithJava reports it hidden until
			// ShowWebViewWithJava or a full-screen LoadWeb gives it room.
			ShowWebView(0, 0, 0, 0);
			
			//long press popup 
			web.setOnLongClickListener(
					new OnLongClickListener() 
					{
						@Override
						public boolean onLongClick(View view)
						{
							// Consuming the long press keeps it from reaching the WebView's own
							// long-press handling.
							return true;
						}
					});

			//---将js对象与提供给js的一个java方法绑定，两个参数缺一不可，hippo是在js调用该方法所引的方法名
			web.addJavascriptInterface(new JavaScriptInterface(m_activity), "hippo");
		}  

	}
	
	public static void SetJavaScript(final String callbacks)
	{
	}
	
	public static boolean IsShowWebWithJava()
	{
	    // Visibility is judged by measured height: after ShowWebView(0,0,0,0), as in SetActivity
	    // and HideWebView, the height is 0 and this returns false.
	    if(web != null)
	    {
	    	if( web.getMeasuredHeight() > 0)
	    	{
		    	return true;
	    	}
	    	return false;
	    }
	    return false;
		
	}
	
	public static void OpenSclaeFitWithJava(final int setting)
	{
		GetInstance().OpenSclaeFit(setting);
	}
	
	public static void LoadWebWithJava(final String url, final boolean needScrollbars)
	{
		GetInstance().LoadWeb(url, needScrollbars, false);
	}
	
	public static void LoadWebWithJavaFullScreen(final String url)
	{
		GetInstance().LoadWeb(url, false, true);
	}
	
	public static void HideWebViewWithJava()
	{
		GetInstance().HideWebView();
	}

	public void HideWebView()	
	{
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				// JavaScript stays off while hidden; only the non-image branch of LoadWeb turns it
				// back on.
				web.getSettings().setJavaScriptEnabled(false);
				web.loadUrl("about:blank");
				web.freeMemory();
				// Already on the UI thread here, so ShowWebView's runnable runs at once and
				// shrinks the view to 0 by 0.
				ShowWebView(0,0,0,0);
				closeButton.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public static synchronized void LoadUrlAndPostDataWithJava(String url,String data)
	{
		// The method is synchronized, so concurrent calls cannot mix one call's purchase flag with
		// another call's reports.
		if(GameConfig.GetInstance().IAP_POST_URL.equals(url))
			m_isPurchase = true;
		else
			m_isPurchase = false;
		
		try {
			if(m_isPurchase)
				UrlConnect.SendWebErrorCodeByJava("WebViewMgr.java LoadUrlAndPostDataWithJava");
			GetInstance().LoadUrlAndPostData(url, data);

		}
		 catch (ClientProtocolException e) 
		{
			 if(m_isPurchase)
				 UrlConnect.SendWebErrorCodeByJava("WebViewMgr.java LoadUrlAndPostDataWithJava ClientProtocolException e = ");
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			if(m_isPurchase)
				UrlConnect.SendWebErrorCodeByJava("WebViewMgr.java LoadUrlAndPostDataWithJava IOException e = ");
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			if(m_isPurchase)
				UrlConnect.SendWebErrorCodeByJava("WebViewMgr.java LoadUrlAndPostDataWithJava Exception e = ");
			e.printStackTrace();
		}
	}
	
	public static void LoadUrlWithJava(int page,String url)
	{
		LogMgr.LogDebug(LogTag, "No Use");
	}
	
	public static void ShowWebViewWithJava(int x,int y,int width,int height)
	{
		GetInstance().ShowWebView(x, y, width, height);
	}
	
	public static void clearCookieWithJava()
	{
		GetInstance().clearCookie();
	}

	/**
	 * Posts to the UI thread and returns at once; the load goes to the Cocos2dxWebViewHelper view
	 * at nowLoadingIndex, not to web.
	 */
	public void LoadUrlAndPostData(final String url,final String data) throws Exception, IOException, ClientProtocolException
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
					Cocos2dxWebViewHelper.loadUrlAndPostData(Cocos2dxWebViewHelper.nowLoadingIndex, url , EncodingUtils.getBytes(data, "BASE64"));
			}
		});
	}
	
	public void ShowWebView(final int x,final int y, final int width, final int height)
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				web.setVisibility(View.VISIBLE);
				// Sizes are in pixels and x and y become margins inside the web layer, so
				// (10,20,300,200) places a 300 by 200 view 10 across and 20 down.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
				lp.leftMargin = x;
				lp.topMargin = y;
				m_webviewLayer.updateViewLayout(web, lp);
			}
		});
		
	}
	
	public void OpenSclaeFit(final int setting)
	{
	}
	
	
	public void LoadWeb(final String url, final boolean needScrollbars, final boolean fullScreen)
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				String content = url;
				// A URL containing .jpg, .png or .gif anywhere, such as a.png?v=2, is shown as an
				// image wrapped in an HTML page at full width.
				if(url.indexOf(".jpg")!=-1 || url.indexOf(".png")!=-1 || url.indexOf(".gif")!=-1)
				{
					content = "<html><body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\"><img id=\"resizeImage\" src=\"" + content +"\" width=\"100%\" alt=\"\" align=\"middle\" /></body></html>";
					web.loadDataWithBaseURL(url, content, "text/html", "utf-8",null);
				}	
				else
				{ 
					// Needed because HideWebView disables JavaScript; the image branch leaves it
					// as last set.
					web.getSettings().setJavaScriptEnabled(true);// 设置可以支持javaScript，方便App和JS之间的交互 
					web.loadUrl(content);
				}
				
				// Scrollbars and zoom are switched on or off together by needScrollbars.
				web.setVerticalScrollBarEnabled(needScrollbars);
				web.setHorizontalScrollBarEnabled(needScrollbars);
				web.getSettings().setBuiltInZoomControls(needScrollbars);//support zoom turn on
				web.getSettings().setSupportZoom(needScrollbars);//support zoom turn on
				
				if(true == fullScreen)
				{
					// Full screen replaces any size set by ShowWebView; otherwise the current size
					// and position are kept, so LoadWebWithJava callers size the view with
					// ShowWebViewWithJava.
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					web.setLayoutParams(lp);
					closeButton.setVisibility(View.VISIBLE);	
				}
				else
				{
					closeButton.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

    
    public void LoadSMS(String tel,String textBody)
    {

    	// tel goes into an sms: URI and textBody into the sms_body extra; startActivity throws
    	// ActivityNotFoundException when no app handles it.
    	Intent smsIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:" + tel)); 
		
    	smsIntent.putExtra("sms_body", textBody); 
    	m_activity.startActivity(smsIntent);
    }
	
	/**
	 * This and the next three methods act on Cocos2dxWebViewHelper's own web views, chosen by
	 * index, not on web.
	 */
	public void CreateWebView()
	{
		Cocos2dxWebViewHelper.createWebView();
	}
	
	public void RemoveWebView(int index)
	{
		Cocos2dxWebViewHelper.removeWebView(index);
	}
	
	public void SetVisible(int index, boolean visible)
	{
		Cocos2dxWebViewHelper.setVisible(index, visible);
	}
	
	public int GetWebViewTag() 
	{
		return Cocos2dxWebViewHelper.viewTag;
    }
	public void clearCookie() {
		CookieManager.getInstance().removeAllCookie();
	}
	/**
	 * The host activity's results must reach this method to finish file choosing; each callback is
	 * cleared after it is answered so later requests can start.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
            Intent data) { 
 		if(requestCode == FILECHOOSER_REQUESTCODE && mUploadMessage != null) {
 			// The legacy path gets the single chosen Uri, or null when cancelled or when no data
 			// came back.
 			mUploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
 			mUploadMessage = null;
 		}
 		if(requestCode != FILECHOOSER_REQUESTCODE ||  uploadMessage == null) {
 			return;
 		}
 		// The newer path gets an array of one Uri built from the data string, or null on cancel;
 		// either way the callback is answered.
 		Uri[] uris = null;
 		if(resultCode == Activity.RESULT_OK && data != null) {
 			String result = data.getDataString();
 			if(result != null) {
 				uris = new Uri[]{Uri.parse(result)};
 			}
 		}
 		uploadMessage.onReceiveValue(uris);
 		uploadMessage = null;
 	}
}
