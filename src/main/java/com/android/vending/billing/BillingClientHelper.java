package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingClientHelper implements PurchasesUpdatedListener
{
	private static final String TAG = "BillingClientHelper";

	private BillingClient billingClient = null;
	private Activity activity = null;

	private static String mCurrencyCode =  "TWD";
	private static boolean mDisposed = false;

	public BillingClientHelper(Activity activity)
	{
		this.activity = activity;
	}

	public void startSetup(final OnBillingSetupFinishedListener setupListener)
	{
		// mDisposed is static and becomes true only after a successful connection, so a second
		// setup on any instance is skipped until dispose clears it.
		if(mDisposed) return;

		billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(BillingClientHelper.this).build();
		billingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				Log.e(TAG, "connected.");

				int responseCode = billingResult.getResponseCode();
				if(responseCode != BillingClient.BillingResponseCode.OK)
				{
					return;
				}

				// Set only on an OK response; on any other code the setup listener is never called
				// and no currency lookup runs.
				BillingClientHelper.mDisposed = true;

				if(setupListener != null)
				{
					setupListener.onBillingSetupFinished(billingResult);
				}

				List<String> skuList = new ArrayList<>();
				skuList.add("com.fensaria.mjstar31.diamond_90");
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
				billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,  List<SkuDetails> skuDetailsList) {
						// Process the result.
						if (skuDetailsList == null) {
							return;
						}
						for (SkuDetails skuDetails : skuDetailsList) {
							// The last entry in the list sets the currency; with one requested SKU
							// there is at most one entry.
							BillingClientHelper.mCurrencyCode = skuDetails.getPriceCurrencyCode();
						}
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				Log.e(TAG, "disconnected.");
			}
		});
	}

	public void dispose()
	{
		// After this, every method that uses billingClient needs startSetup to run again first.
		billingClient.endConnection();
		billingClient = null;

		// Clearing the shared flag lets the next startSetup build a new client.
		mDisposed = false;
	}

	/**
	 * Receives the result of a flow started by launchPurchaseFlow, through onPurchasesUpdated.
	 */
	public static abstract interface OnBillingPurchaseFinishedListener 
	{
		public abstract void onBillingPurchaseFinished(BillingResult billingResult, Purchase purchase);
	}
	OnBillingPurchaseFinishedListener mPurchaseListener;
	/**
	 * 購買 flow
	 * 
	 * @param productSku 道具唯一編號
	 * @param listener 購買後callback
	 * @param extraData 自訂資訊, 前半為 account id, 後半為 profile id
	 */
	public void launchPurchaseFlow(final Activity activity, final String productSku, OnBillingPurchaseFinishedListener listener, final String extraData)
	{
		// Kept in a field because the result arrives later in onPurchasesUpdated, not in this
		// call.
		mPurchaseListener = listener;

		List<String> skuList = new ArrayList<>();
		skuList.add(productSku);

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		// Any SKU whose name contains "subscription" is queried as a subscription; all others are
		// queried as one-time products.
		if(productSku.indexOf("subscription") >= 0)
		{
			params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		}
		else
		{
			params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		}

		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult,  List<SkuDetails> skuDetailsList) {
				// Process the result.
				if (skuDetailsList == null) {
					return;
				}

				// launch flow
				for (SkuDetails skuDetails : skuDetailsList)
				{
					if(skuDetails.getSku().equals(productSku))
					{
						// The first half goes to the account id and the rest to the profile id.
						// For example, length 7 gives 3 and 4 characters, and an odd extra
						// character goes to the profile id.
						String obfuscatedAccountId = extraData.substring(0, extraData.length() / 2);
						String obfuscatedProfileId = extraData.substring(extraData.length() / 2);

						BillingFlowParams flowParams = BillingFlowParams.newBuilder()
								.setObfuscatedAccountId(obfuscatedAccountId)
								.setObfuscatedProfileId(obfuscatedProfileId)
								.setSkuDetails(skuDetails)
								.build();

						billingClient.launchBillingFlow(activity, flowParams);
						// Only the first matching SKU starts a billing flow.
						break;
					}
				}
			}
		});
	}

	public static abstract interface QueryInventoryFinishedListener 
	{
		public abstract void onQueryInventoryFinished(int responseCode , List<Purchase> inventory);
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		if(listener == null)
		{
			return;
		}
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list)
			{
				// The response code is passed through unchanged, so callers must check it before
				// using the list.
				listener.onQueryInventoryFinished(billingResult.getResponseCode(), list);
			}
		});
	}
	public void queryInventorySubAsync(final QueryInventoryFinishedListener listener)
	{
		if(listener == null)
		{
			return;
		}
		billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list)
			{
				listener.onQueryInventoryFinished(billingResult.getResponseCode(), list);
			}
		});
	}

	public static abstract interface OnConsumeFinishedListener 
	{
		public abstract void onConsumeFinished(Purchase purchase, BillingResult billingResult);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		ConsumeResponseListener responseListener = new ConsumeResponseListener()
		{
			@Override
			public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s)
			{
				if(listener != null)
				{
					listener.onConsumeFinished(purchase, billingResult);
				}
			}
		};
		billingClient.consumeAsync(consumeParams, responseListener);
	}

	public static abstract interface onAcknowledgePurchaseListener
	{
		public abstract void onAcknowledgePurchase(BillingResult billingResult);
	}
	public void acknowledgePurchase(final Purchase purchase, final onAcknowledgePurchaseListener listener)
	{
		AcknowledgePurchaseParams  acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();

		AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
		{
			@Override
			public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult)
			{
				if(listener != null)
				{
					listener.onAcknowledgePurchase(billingResult);
				}
			}
		};
		billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
	}

	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list)
	{
		// Only the first purchase is forwarded, even when the update holds several.
		Purchase purchase = (list != null && !list.isEmpty()) ? list.get(0) : null;
		// This needs launchPurchaseFlow to have set mPurchaseListener before any update
		// arrives.
		mPurchaseListener.onBillingPurchaseFinished(billingResult, purchase);
	}

	public static abstract interface OnBillingSetupFinishedListener
	{
		public abstract void onBillingSetupFinished(BillingResult billingResult);
	}

	public static String GetCurrencyCode()
	{
		return BillingClientHelper.mCurrencyCode;
	}
	/**
	 * This returns true while a successful setup is active, not after dispose.
	 */
	public static boolean GetDisposed()
	{
		return BillingClientHelper.mDisposed;
	}
}
