/*
 * Message with no content beyond its fixed msgType tag of 300.
 */
package com.cysavo.api.sdkmsg;

/**
 * 评论的流程结束后
 */
public class MSDKReviewComplete {
    public int msgType = 300;
}
