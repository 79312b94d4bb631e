/*
 * Distinguishes billing failures: internal, Play connection lost, or bad order data.
 */
package com.cysavo.core.billing;

public enum EBillingErrorCode {
    InnerError,//sdk内部错误
    GooglePlayDisconnected,
    InvalidOrderInfo
}
