// Stand-in for Google Play's in-app billing service (the Play Store app's IInAppBillingService,
// API 3, and its purchase screen), which no device of these runs has. It answers as an account
// that pays nothing: every purchase screen ends with the purchase not made (user cancelled), and
// nothing is owned. Only test code may switch it to paid (setPaid); then a purchase screen makes
// the purchase and the item is owned. It signs nothing: its answers carry no signature.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final InAppBillingService SERVICE = new InAppBillingService();

    private Context context;
    private boolean paid;
    /** Purchase data (the service's JSON) of each owned product, by product id. */
    private final Map<String, String> owned = new LinkedHashMap<>();

    private InAppBillingService() {
    }

    /** The service as a bound connection gives it (bindService and Stub.asInterface on a device). */
    public static InAppBillingService bind(Context context) {
        synchronized (SERVICE) {
            SERVICE.context = context.getApplicationContext();
        }
        return SERVICE;
    }

    /** Test code only: an account that pays (true) or one that pays nothing and owns nothing. */
    public static void setPaid(boolean paid) {
        synchronized (SERVICE) {
            SERVICE.paid = paid;
            if (!paid) SERVICE.owned.clear();
        }
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /** RESPONSE_CODE and, when it is BILLING_RESPONSE_RESULT_OK, BUY_INTENT: the purchase screen for the product. */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName,
            String sku, String type, String developerPayload) {
        Bundle out = new Bundle();
        int code = isBillingSupported(apiVersion, packageName, type);
        if (code == BILLING_RESPONSE_RESULT_OK && owned.containsKey(sku)) code = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
        out.putInt("RESPONSE_CODE", code);
        if (code == BILLING_RESPONSE_RESULT_OK) {
            Intent screen = new Intent(context, PurchaseScreen.class)
                    .putExtra("packageName", packageName)
                    .putExtra("productId", sku)
                    .putExtra("developerPayload", developerPayload);
            out.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return out;
    }

    /** RESPONSE_CODE and the owned products: ids and purchase data, in one page. */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle out = new Bundle();
        int code = isBillingSupported(apiVersion, packageName, type);
        out.putInt("RESPONSE_CODE", code);
        if (code == BILLING_RESPONSE_RESULT_OK) {
            out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
            out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        }
        return out;
    }

    /** Makes the purchase for a paying account; null when the purchase is not made. */
    private synchronized String purchase(String packageName, String sku, String payload) {
        if (!paid) return null;
        try {
            String data = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload == null ? "" : payload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            owned.put(sku, data);
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The purchase screen: it ends at once with the service's answer for its product. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            String data = SERVICE.purchase(in.getStringExtra("packageName"),
                    in.getStringExtra("productId"), in.getStringExtra("developerPayload"));
            Intent out = new Intent();
            if (data == null) {
                out.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
                setResult(RESULT_CANCELED, out);
            } else {
                out.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                out.putExtra("INAPP_PURCHASE_DATA", data);
                setResult(RESULT_OK, out);
            }
            finish();
        }
    }
}
