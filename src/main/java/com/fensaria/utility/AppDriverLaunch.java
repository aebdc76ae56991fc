/*
 * Static bridge to the AppDriver ad SDK. Init stores a Context, requestAppDriver registers with
 * the tracker, and the open methods start the SDK's promotion or cross-promotion activities.
 * Activity launches and the tracker request are posted to one shared Handler. They therefore run
 * later on that handler's thread and read the static fields as they are at that moment. Init must
 * have run before any posted task runs, or context is null.
 */
package com.fensaria.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import net.jalnedor.appdriver.sdk.asia.AppDriverFactory;
import net.jalnedor.appdriver.sdk.asia.AppDriverTracker;

public class AppDriverLaunch {
	private static AppDriverLaunch instance = null;

	/**
	 * Created when the class is first initialized, so it binds to that thread's Looper;
	 * initializing the class on a thread without a Looper makes this constructor fail.
	 */
	private final static Handler handler = new Handler();

	private static int siteId = 323;
	private static String siteKey = "YOUR_APPDRIVER_SITE_KEY";
	private static int mediaId = 146;				//廣告 id
	private static int promotionId = 5; 	//跨廣告 id

	private static android.content.Context context = null;

	public static void Init(android.content.Context ctx)
	{
		context = ctx;
	}

	/**
	 * Each construction overwrites the shared instance; getInstance returns null until one has
	 * been built.
	 */
	public AppDriverLaunch() {
		instance = this;
	}

	public static AppDriverLaunch getInstance() {
		return instance;
	}

	public static void childActionComplete(String paramString)
	{
		Log.d("call ", "childActionComplete");
	}

	public static void openPromotionDetail(final String identifier)
	{
		Log.d("call ", "openPromotionDetail");

		handler.post(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(context, AppDriverFactory.getPromotionClass(context));
				intent.putExtra("MEDIA_ID", mediaId);
				intent.putExtra("IDENTIFIER", identifier);
				intent.putExtra("PROMOTION_ID", promotionId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Builds the same intent as openPromotionDetail but without PROMOTION_ID.
	 */
	public static void openPromotionList(final String identifier)
	{
		Log.d("call ", "openPromotionList");

		handler.post(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(context, AppDriverFactory.getPromotionClass(context));
				intent.putExtra("MEDIA_ID", mediaId);
				intent.putExtra("IDENTIFIER", identifier);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Adds CLICK_PROMOTION=true on top of the extras that openPromotionDetail sends.
	 */
	public static void openPromotionStore(final String identifier)
	{
		Log.d("call ", "openPromotionStore");

		handler.post(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(context, AppDriverFactory.getPromotionClass(context));
				intent.putExtra("MEDIA_ID", mediaId);
				intent.putExtra("IDENTIFIER", identifier);
				intent.putExtra("PROMOTION_ID", promotionId);
				intent.putExtra("CLICK_PROMOTION", true);
				context.startActivity(intent);
			}
		});
	}

	public static void openShotappInterstitial()
	{
		Log.d("call ", "openShotappInterstitial");

		handler.post(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(context, AppDriverFactory.getCrossPromotionClass(context));
				intent.putExtra("CROSS_MEDIA_ID", 0);
				context.startActivity(intent);
			}
		});

	}

	public static void openShotappList()
	{
		Log.d("call ", "openShotappList");

		handler.post(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(context, AppDriverFactory.getCrossPromotionClass(context));
				intent.putExtra("CROSS_MEDIA_ID", 0);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * The fields are written before posting, and the task reads the fields, not the parameters, so
	 * the newest call wins if two calls happen before the handler runs. For example,
	 * requestAppDriver(10, "k", 20) also makes later open* intents carry MEDIA_ID 20.
	 */
	public static void requestAppDriver(int siteId, String siteKey, int mediaId)
	{
		Log.d("call ", "requestAppDriver");

		AppDriverLaunch.siteId = siteId;
		AppDriverLaunch.siteKey = siteKey;
		AppDriverLaunch.mediaId = mediaId;

		handler.post(new Runnable()
		{
			public void run()
			{
				AppDriverTracker.requestAppDriver(context, AppDriverLaunch.siteId, AppDriverLaunch.siteKey);
			}
		});
	}

	/**
	 * Unlike the open methods, the tracker settings below are applied at once on the calling
	 * thread and are not posted.
	 */
	public static void setDevelopmentMode(final boolean mode)
	{
		Log.d("call ", "setDevelopmentMode" + mode);

		AppDriverTracker.setDevMode(mode);
	}

	public static void setRefresh(int appId, String appKey)
	{
		Log.d("call ", "setRefresh");

		AppDriverTracker.setRefresh(appId, appKey);
	}

	public static void setTestMode(final boolean mode)
	{
		Log.d("call ", "setTestMode" + mode);

		AppDriverTracker.setTestMode(mode);
	}


	public static void setVerboseMode(boolean mode)
	{
		Log.d("call ", "setVerboseMode" + mode);

		AppDriverTracker.setVerboseMode(mode);
	}

	public static void targetComplete(String paramString)
	{
		Log.d("call ", "targetComplete");
	}

	/**
	 * No-argument form that turns development mode on.
	 */
	public static void setDevelopmentMode()
	{
		setDevelopmentMode(true);
	}
}
