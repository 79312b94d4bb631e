/*
 * Lists four logger categories: None, Billing, Analytics and Ad.
 */
package com.cysavo.core.log;

public enum EFuncModLoggerType
{
    None,
    Billing,
    Analytics,
    Ad
}
