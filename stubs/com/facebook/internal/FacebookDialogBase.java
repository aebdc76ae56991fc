// Stand-in for the Facebook SDK's FacebookDialogBase (not served by any registry here): the base
// of ShareDialog, holding the activity that starts it.
package com.facebook.internal;

import android.app.Activity;

public abstract class FacebookDialogBase<CONTENT> {
    private final Activity activity;

    protected FacebookDialogBase(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("Argument 'activity' cannot be null");
        }
        this.activity = activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    public abstract void show(CONTENT content);
}
