// Stand-in for Play Core's ReviewManager (not served by any registry here): a review flow can
// always be requested; launching it shows nothing, logs "launchReviewFlow" (tag ReviewManager)
// and completes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "launchReviewFlow");
        return Tasks.forResult(null);
    }
}
