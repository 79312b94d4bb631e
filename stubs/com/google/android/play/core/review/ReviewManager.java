/*
 * Stand-in for the Play in-app review API's ReviewManager: requestReviewFlow succeeds later with a
 * ReviewInfo for the app; launchReviewFlow completes later (the store never says whether a review
 * was written).
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private final String packageName;

    ReviewManager(String packageName) {
        this.packageName = packageName;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.finishLater(new ReviewInfo(packageName), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.finishLater(null, null);
    }
}
