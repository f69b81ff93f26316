/*
 * Pairs a whole-number amount with a currency type string; amount starts at 0 and currencyType at
 * null until they are set.
 */
package com.brarinex.connectadsdk.models;

public class RewardItem {

    private long amount;
    private String currencyType;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }


}
