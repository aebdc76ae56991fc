// Stand-in for the Facebook SDK's CallbackManager (not served by any registry here): the host
// activity forwards its activity results to it, and only so do login results reach their callback.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
