/*
 * The platform SDK delegate of this game. A "Pay" call looks its "price" up in
 * SyConfig.appstore_ids and buys the product from the app store, sending SDKPlatform/PayResult/1
 * when paid and /0 otherwise; "GetChannel" answers SyConfig.channel.
 */
package com.dravirel.xldl;

import Common.EngineActivity;
import Common.EngineCallback;
import Common.PlatformBase;

import billing.AppStore;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDelegate extends PlatformBase {

    private EngineActivity mActivity;

    @Override
    public void Init(EngineActivity activity) {
        mActivity = activity;
    }

    @Override
    public void callMethodCallback(String func, String json) {
        if (!func.equals("Pay")) {
            return;
        }
        String price = "";
        try {
            price = new JSONObject(json).getString("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The rows are not in price order, so every row is scanned.
        for (String[] row : SyConfig.appstore_ids) {
            if (row[0].equals(price)) {
                AppStore.purchase(mActivity, row[1], (productId, paid) ->
                        EngineCallback.Do("SDKPlatform", "PayResult", paid ? "1" : "0"));
                return;
            }
        }
        EngineCallback.Do("SDKPlatform", "PayResult", "0");
    }

    @Override
    public String CallStringFunc(String func, String json) {
        if (func.equals("GetChannel")) {
            return SyConfig.channel;
        }
        return "";
    }
}
