package com.fensaria.mjstar31;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.fensaria.utility.LogMgr;

import java.io.IOException;

/**
 * Runs on an IntentService worker thread, one intent at a time. It fetches the token and
 * subscribes to topics.
 */
public class GCMIntentService extends IntentService
{
    private static final String[] TOPICS = {"global"};
	private static final String senderID = "YOUR_GCM_SENDER_ID";
	private static final String contentTitle = "明星三缺一";
	
    public GCMIntentService() 
	{
        // The name only labels the worker thread.
        super(senderID);
    }
	
    @Override
    public void onHandleIntent(Intent intent) 
	{
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try 
		{
            InstanceID instanceID = InstanceID.getInstance(this);
            // The sender ID comes from a string resource looked up by name at runtime. If it is
            // missing, getIdentifier returns 0, getString throws, and the catch below handles it.
            String token = instanceID.getToken(getString(getResources().getIdentifier("YOUR_GCM_SENDER_ID", "string", getPackageName())),
                    "GCM", null);

			LogMgr.LogDebug("GCMIntentService", "onHandleIntent");
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);
        }
        catch (Exception e)
		{
			// Only a failure clears the flag and broadcasts "registrationComplete". Success does
			// neither.
			LogMgr.LogDebug("GCMIntentService", "Failed to complete token refresh");
            // Mark the token as not sent to the server.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            // Notify listeners that registration has ended.
            Intent registrationComplete = new Intent("registrationComplete");
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }
	
    /**
     * Hook for sending the registration token to a server; currently does nothing.
     *
     * @param token The new token.
	 */
    private void sendRegistrationToServer(String token)
	{
    }
	/**
	 * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
	 *
	 * @param token GCM token
	 * @throws IOException if unable to reach the GCM PubSub service
	 */
	private void subscribeTopics(String token) throws IOException
	{
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			// "global" becomes "/topics/global". One failed subscribe skips the remaining topics.
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
}
