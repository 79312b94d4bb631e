/*
 * Callbacks reporting initialization success or failure, and review completion.
 */
package com.cysavo.core.review;

public interface IReviewListener {
    void onInitSuccess();
    void onInitFail(int errorCode);
    void onReviewComplete();
}
