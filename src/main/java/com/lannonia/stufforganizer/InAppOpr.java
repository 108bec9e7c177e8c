/*
 * Asks the Play in-app billing service whether the given product id is among the purchases owned
 * by this app's package.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class InAppOpr  {

    public static boolean isPurchased(IInAppBillingService mService, String item_sku, Context context) {
        boolean skuFound = false;
        ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add(item_sku);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            // Queries purchases with API version 3, type inapp and no continuation token. Only a
            // RESPONSE_CODE of 0 (success) leads to a scan of the owned-id list, which returns
            // true on the first exact match. Any other code, no match or a RemoteException gives
            // false.
            Bundle purchases = mService.getPurchases(3, context.getPackageName(), "inapp", null);
            int response = purchases.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                for (int i = 0; i < ownedSkus.size(); ++i) {
                    String sku = ownedSkus.get(i);
                    if (sku.equals(item_sku)) {
                        return true;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return skuFound;
    }
}
