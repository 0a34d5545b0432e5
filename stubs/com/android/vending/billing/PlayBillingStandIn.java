// Stand-in for Google Play's in-app billing service (a host that cannot be had here). The real
// billing library (anjlab iab v3) binds to it. It answers from a catalogue of products it is given,
// owns nothing, and takes no payment: a purchase request is refused, or answered "already owned"
// (as Play does) for an item a test's own call to setOwned marked as bought; nothing else does.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final Map<String, String> owned = new LinkedHashMap<>();

    /** Adds an item to the catalogue; type is "inapp" or "subs", period e.g. "P1M" for subs. */
    public PlayBillingStandIn addProduct(String sku, String type, String title, String description, long priceMicros, String currency, String period) {
        try {
            // The price string is the currency code and a number, while Play gives a formatted
            // price with the currency symbol.
            JSONObject o = new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("title", title)
                    .put("description", description)
                    .put("price", String.format(java.util.Locale.US, "%s %.2f", currency, priceMicros / 1000000.0))
                    .put("price_amount_micros", priceMicros)
                    .put("price_currency_code", currency);
            if (period != null) {
                o.put("subscriptionPeriod", period);
            }
            catalogue.put(sku, o);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** For tests only: records the item as bought. */
    public void setOwned(String sku, String type) {
        owned.put(sku, type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        List<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids != null) {
            for (String id : ids) {
                JSONObject o = catalogue.get(id);
                if (o != null && type.equals(o.optString("type"))) {
                    details.add(o.toString());
                }
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String> e : owned.entrySet()) {
            if (e.getValue().equals(type)) {
                try {
                    data.add(new JSONObject()
                            .put("orderId", "local." + e.getKey())
                            .put("packageName", packageName)
                            .put("productId", e.getKey())
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("purchaseToken", "token." + e.getKey())
                            .put("autoRenewing", "subs".equals(type))
                            .toString());
                } catch (JSONException ex) {
                    throw new IllegalStateException(ex);
                }
                // An empty signature, while Play signs each purchase data string so that the app
                // can verify it.
                signatures.add("");
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        // Gives only what is owned now, while Play's history also keeps consumed and expired
        // purchases.
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return buyResponse(sku);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return buyResponse(sku);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return buyResponse(newSku);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String sku : owned.keySet()) {
            if (purchaseToken.equals("token." + sku)) {
                owned.remove(sku);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** No payment is taken: an owned item is reported as already owned, anything else refused. */
    private Bundle buyResponse(String sku) {
        // No BUY_INTENT is ever returned, while Play answers RESULT_OK with a BUY_INTENT pending
        // intent that opens its purchase screen.
        return response(owned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE);
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
