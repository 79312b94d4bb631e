/*
 * Stand-in for the AppLovin MAX SDK's MaxReward; the placeholder ad's unit has no reward set up, so
 * its reward is an empty label and amount 0.
 */
package com.applovin.mediation;

public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
