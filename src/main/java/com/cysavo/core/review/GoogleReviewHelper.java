/*
 * Wraps the Play in-app review API. init creates the ReviewManager and asynchronously requests a
 * ReviewInfo, which launchReviewFlow needs later to show the review dialog. Results are reported
 * through one static listener, which must be set before the request completes to receive the init
 * callback. A flag keeps a single review flow running at a time.
 */
package com.cysavo.core.review;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GoogleReviewHelper {
    private static ReviewManager mManager;

    private static ReviewInfo mReviewInfo;

    /**
     * Set when a flow is launched and cleared only in that flow's completion callback.
     */
    private static boolean mIsReviewing;
    private static IReviewListener mReviewListener;


    public static void init(Application application){
        mManager = ReviewManagerFactory.create(application);
        mIsReviewing = false;

        Task<ReviewInfo> request = mManager.requestReviewFlow();
        // Runs later, on completion, so mReviewInfo stays null until then. launchReviewFlow calls
        // made before that just log and return.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                mReviewInfo = task.getResult();
                Log.i("[KaboomSDK-Unity]", "GoogleReviewHelper init success, " + mReviewInfo);
                if (mReviewListener != null) {
                    mReviewListener.onInitSuccess();
                }
            } else {
                try {
                    // The cast assumes the failure is a ReviewException. Any other exception, or a
                    // null one, lands in the catch, where only its text is logged and no listener
                    // is called.
                    int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
                    Log.e("[KaboomSDK-Unity]", "GoogleReviewHelper init fail, errorCode = " + reviewErrorCode);
                    if (mReviewListener != null) {
                        mReviewListener.onInitFail(reviewErrorCode);
                    }
                } catch (Exception e) {
                    Log.e("[KaboomSDK-Unity]", e.toString());
                }
            }
        });
    }

    public static void setReviewListener(IReviewListener reviewListener) {
        mReviewListener = reviewListener;
    }

    public static void launchReviewFlow(Activity activity) {
        try {
            if (mManager == null) {
                Log.e("[KaboomSDK-Unity]", "GoogleReviewHelper launchReviewFlow fail, mManager == null");
                return;
            }

            if (mReviewInfo == null) {
                Log.e("[KaboomSDK-Unity]", "GoogleReviewHelper launchReviewFlow fail, mReviewInfo == null");
                return;
            }

            if (mIsReviewing) {
                Log.i("[KaboomSDK-Unity]", "GoogleReviewHelper launchReviewFlow cancel, mIsReviewing == true");
                return;
            }

            mIsReviewing = true;
            Task<Void> flow = mManager.launchReviewFlow(activity, mReviewInfo);
            // Completion fires whether or not the user left a review, so the listener only learns
            // that the flow ended. The flag is reset first, so a new flow can be started from
            // inside the callback.
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    mIsReviewing = false;
                    Log.i("[KaboomSDK-Unity]", "GoogleReviewHelper launchReviewFlow complete");
                    if (mReviewListener != null) {
                        mReviewListener.onReviewComplete();
                    }
                }
            });
        } catch (Exception e) {
            Log.v("[KaboomSDK-Unity]", e.toString());
        }
    }
}
