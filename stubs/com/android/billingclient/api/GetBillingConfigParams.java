/*
 * Stand-in for Play Billing's GetBillingConfigParams (it carries nothing).
 */
package com.android.billingclient.api;

public class GetBillingConfigParams {
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        public GetBillingConfigParams build() { return new GetBillingConfigParams(); }
    }
}
