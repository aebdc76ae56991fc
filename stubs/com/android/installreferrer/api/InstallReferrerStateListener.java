// Stand-in for the Play Install Referrer library's InstallReferrerStateListener (not served by any
// registry here): told when the connection is set up or lost.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
