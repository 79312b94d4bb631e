/*
 * Stand-in for the AppLovin MAX SDK's ad format; only the rewarded format is served.
 */
package com.applovin.mediation;

public enum MaxAdFormat {
    REWARDED
}
