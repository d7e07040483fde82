/*
 * Groups the bundle keys, response code, product types and payload string used for in-app billing
 * requests and for restoring earlier purchases.
 */
package com.melraren.homeworkoutsuite.purchase;

public class PurchaseItem {

    /**
     * PURCHASE VARIABLES
     */

    public static final int VERSION = 3;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_DETAILS = "ITEM_ID_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    /**
     * Any response code other than 0 means the billing request did not succeed.
     */
    public static final int RESPONSE_CODE_SUCCESS = 0;
    public static final String TYPE_SUBSCRIPTION = "subs";
    public static final String TYPE_INAPP = "inapp";

    public static final String PAYLOAD = "abs:XXXX:heliocratic";

    public static final boolean DEBUG = true;


    /**
     * RESTORE VARIABLES
     */

    static final String IN_APP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String PURCHASED_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String DETAILS_LIST = "DETAILS_LIST";

}
