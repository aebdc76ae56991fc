/*
 * Handles the result of an outgoing SMS top-up message. On RESULT_OK the sendMessage receiver
 * raises a native alert and asks CPlusConnect to load the pay page at the configured "SMSSuccess"
 * URL. On any other result it shows a failure alert and loads a different configured URL.
 * CreateSMSBroadcast only calls the constructor.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SMSBroadcast {
	private final String LogTag = "SMSBroadcast";
	public final static String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	public final static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

 	private BroadcastReceiver sendMessage = new BroadcastReceiver() {
 		@Override
		public void onReceive(Context context, Intent intent) {
  			// getResultCode holds the code the SMS send result was broadcast with, and any value
  			// other than RESULT_OK counts as failure.
  			if (getResultCode() == Activity.RESULT_OK) {
  				UrlConnect.ShowAlert("SMS儲值簡訊發送成功", "SMS儲值簡訊發送成功");
  				Log.d(LogTag, "SMS儲值簡訊發送成功");
  				CPlusConnect.GetInstance().CallLoadPayWebWithUrl(CPlusConnect.GetInstance().CallGetConfigValue("SMSSuccess"));
			} else {
				UrlConnect.ShowAlert("請確認手機功能是否正常", "SMS儲值簡訊發送失敗");
	 			Log.d(LogTag, "SMS儲值簡訊發送失敗");

	 			CPlusConnect.GetInstance().CallLoadPayWebWithUrl(CPlusConnect.GetInstance().CallGetConfigValue(""));
			}
		}
	};

 	private BroadcastReceiver receiver = new BroadcastReceiver() {
 		@Override
		public void onReceive(Context context, Intent intent) {
 			Log.d(LogTag, "") ;
 		}
 	};
	
	public SMSBroadcast(Activity activity) {
	}

	public static SMSBroadcast CreateSMSBroadcast(Activity activity) {
		return new SMSBroadcast(activity);
	}
	
	
}
