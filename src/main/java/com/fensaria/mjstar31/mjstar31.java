package com.fensaria.mjstar31;

import android.content.Intent;
import android.os.Bundle;

import com.fensaria.SocialCenter.Yahoo;
import com.fensaria.mjstar31.liveactivity.AndroidLiveActivityManager;
import com.fensaria.mjstar31.liveactivity.UniversalCardRemote;
import com.fensaria.utility.AppDriverLaunch;
import com.fensaria.utility.AppsFlyerManager;
import com.fensaria.utility.GameAppBase;
import com.fensaria.utility.UrlConnect;

/**
 * The game's activity: GameAppBase does the work; this hands the activity to the parts that
 * need it, starts the GCM registration and passes each launch or new intent to the live-activity
 * router.
 */
public class mjstar31 extends GameAppBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // GameAppBase.onCreate consumes the launch link (setData(null)): keep a copy for the router
        Intent launch = new Intent(getIntent());
        super.onCreate(savedInstanceState);
        AppsFlyerManager.Initialize(this, "YOUR_APPSFLYER_DEV_KEY");
        startService(new Intent(this, GCMIntentService.class));
        Yahoo.Init(this);
        AppDriverLaunch.Init(this);
        UniversalCardRemote.rememberEnvironment(this, UrlConnect.GetEnvironmentStr());
        AndroidLiveActivityManager.initialize(this);
        AndroidLiveActivityManager.captureIntent(launch);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AndroidLiveActivityManager.captureIntent(intent);
    }
}
