/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * The signed-in store account: it holds no purchases and no history (unpaid). Only test code may
 * add to these lists.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

class StoreAccount {
    static final List<Purchase> purchases = new ArrayList<>();
    static final List<PurchaseHistoryRecord> history = new ArrayList<>();
}
