/*
 * Stand-in for the Play in-app review API's ReviewInfo: permission to show the review flow for an app.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    private final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ReviewInfo{" + packageName + "}";
    }
}
