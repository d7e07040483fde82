/*
 * Holds the store product ids for one-time full access and three subscriptions, plus string keys
 * for the workout categories.
 */
package com.melraren.homeworkoutsuite.purchase;

public class PurchaseConstants {

    public static String FULL_ACCESS = "com.example.fiveminuteabs.full";
    public static String SUBSCRIPTION_MONTH = "com.example.fiveminabs.monthly";
    public static String SUBSCRIPTION_YEAR = "com.example.fiveminabs.yearly";
    public static String SUBSCRIPTION_MONTH_WITH_TRIAL = "com.example.fiveminabs.monthly2";

    /**
     * Holds only the three subscription ids, in the order month, year, month with trial;
     * FULL_ACCESS is not in it. The array copies the field values when the class loads, so
     * assigning one of those fields later does not change the array.
     */
    public static String SUBSCRIPTIONS_LIST[] = new String[]{SUBSCRIPTION_MONTH, SUBSCRIPTION_YEAR, SUBSCRIPTION_MONTH_WITH_TRIAL};

    public static final String YOGA = "yoga";
    public static final String ABS = "abs";
    public static final String PILATES = "pilates";
    public static final String FAT_AND_LOSS = "fatLoss";
    public static final String CHEST_AND_ARMS = "chestAndArms";
    public static final String BUTT_AND_LEGS = "buttAndLegs";
    private static final String MAIN = "main";

}
