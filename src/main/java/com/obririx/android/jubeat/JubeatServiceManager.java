package com.obririx.android.jubeat;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's in-app billing manager over the store's billing service (API 3, product type
 * "inapp"). Every listener fires exactly once per flow, failures included: setup and purchases
 * on the calling thread or the UI thread, inventory queries on the UI thread. The payload clear
 * flag is 1 once a purchase flow that carried a payload has ended, until SetPayloadClearFlg(0).
 */
public class JubeatServiceManager {
	public interface OnIABFinishedListener {
		void onIABFinished(IABResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IABResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IABResult result, Purchase purchase);
	}

	// The service's response code for success, and the manager's own (negative) codes.
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_SETUP_NOT_DONE = -1009;
	private static final int IABHELPER_FLOW_IN_PROGRESS = -1010;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/** The request code gift flows use; purchases use the one their caller gives. */
	private static final int GIFT_REQUEST_CODE = 10000;

	public static class IABResult {
		private final int mResponse;
		private final String mMessage;

		public IABResult(int response, String message) {
			mResponse = response;
			mMessage = message + " (response: " + response + ")";
		}

		public boolean isSuccess() {
			return mResponse == BILLING_RESPONSE_RESULT_OK;
		}

		public boolean isFailure() {
			return !isSuccess();
		}

		@Override
		public String toString() {
			return "IABResult: " + mMessage;
		}
	}

	/** The products the account owns, as the service listed them. */
	public static class Inventory {
		private final List<Purchase> mPurchases = new ArrayList<Purchase>();

		public List<Purchase> getAllPurchases() {
			return Collections.unmodifiableList(mPurchases);
		}
	}

	/** One purchase, as the service's purchase data gives it. */
	public static class Purchase {
		private final String mSku;
		private final String mDeveloperPayload;
		private final String mOriginalJson;

		Purchase(String json) throws JSONException {
			JSONObject o = new JSONObject(json);
			mSku = o.getString("productId");
			mDeveloperPayload = o.optString("developerPayload");
			mOriginalJson = json;
		}

		public String getSku() {
			return mSku;
		}

		public String getDeveloperPayload() {
			return mDeveloperPayload;
		}

		@Override
		public String toString() {
			return "Purchase: " + mOriginalJson;
		}
	}

	private final Activity mActivity;
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private InAppBillingService mService;
	private boolean mSetupDone = false;

	// The user the flows run for, as the activity gives it; the service's calls take none of it.
	private String mLocale;
	private String mUserHash;
	private String mModel;
	private String mOS;

	// The purchase flow waiting for its activity result (one at a time).
	private boolean mPurchasePending = false;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	private boolean mPurchaseHasPayload;

	// Read every frame from the GL thread.
	private volatile int mPayloadClearFlg = 0;

	public JubeatServiceManager(Activity activity) {
		mActivity = activity;
	}

	/** Connects to the billing service and checks that it sells in-app products. */
	public void Init(OnIABFinishedListener listener) {
		IABResult result;
		mService = InAppBillingService.bind(mActivity);
		int response = mService.isBillingSupported(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP);
		if (response == BILLING_RESPONSE_RESULT_OK) {
			mSetupDone = true;
			result = new IABResult(response, "Setup successful.");
		} else {
			mService = null;
			result = new IABResult(response, "Error checking for billing support.");
		}
		Util.Log.d("IAB", result.toString());
		if (listener != null) listener.onIABFinished(result);
	}

	public void SetUserParam(String locale, String hash, String model, String os) {
		mLocale = locale;
		mUserHash = hash;
		mModel = model;
		mOS = os;
	}

	/**
	 * Opens the service's purchase screen for sku. Its answer comes back through the activity's
	 * onActivityResult to handleActivityResult, which ends the flow. The screen is started on the
	 * UI thread, as the purchase may be asked for from the GL thread.
	 */
	public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
			final OnIabPurchaseFinishedListener listener, final String payload) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startPurchase(act, sku, requestCode, listener, payload);
			}
		});
	}

	private void startPurchase(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		if (mPurchasePending) {
			// Another flow is waiting for its screen; this one ends here, leaving that one be.
			finish(listener, payload != null,
					new IABResult(IABHELPER_FLOW_IN_PROGRESS, "Another purchase is in progress."), null);
			return;
		}
		if (!mSetupDone || mService == null) {
			finish(listener, payload != null,
					new IABResult(IABHELPER_SETUP_NOT_DONE, "Billing is not set up."), null);
			return;
		}
		Bundle buy = mService.getBuyIntent(API_VERSION, act.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
		int response = buy.getInt("RESPONSE_CODE");
		PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
		if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
			finish(listener, payload != null, new IABResult(response, "Unable to buy item " + sku + "."), null);
			return;
		}
		mPurchasePending = true;
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mPurchaseHasPayload = payload != null;
		try {
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			endPurchase(new IABResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/** Ends the waiting purchase flow with the screen's answer; false for any other result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mPurchasePending || requestCode != mRequestCode) return false;

		if (data == null) {
			endPurchase(new IABResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null) {
				endPurchase(new IABResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "No purchase data in the result."), null);
				return true;
			}
			try {
				Purchase purchase = new Purchase(purchaseData);
				endPurchase(new IABResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				endPurchase(new IABResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			endPurchase(new IABResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			endPurchase(new IABResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			endPurchase(new IABResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	private void endPurchase(IABResult result, Purchase purchase) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		boolean hasPayload = mPurchaseHasPayload;
		mPurchasePending = false;
		mPurchaseListener = null;
		finish(listener, hasPayload, result, purchase);
	}

	private void finish(OnIabPurchaseFinishedListener listener, boolean hasPayload, IABResult result,
			Purchase purchase) {
		Util.Log.d("IAB", "Purchase finished: " + result + ", " + purchase);
		// The payload was spent on this flow, so the view may drop it.
		if (hasPayload) mPayloadClearFlg = 1;
		if (listener != null) listener.onIabPurchaseFinished(result, purchase);
	}

	/**
	 * Lists the owned products on a worker thread (the service's call blocks) and hands them to
	 * the listener on the UI thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final InAppBillingService service = mSetupDone ? mService : null;
		final String packageName = mActivity.getPackageName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				final IABResult result = queryPurchases(service, packageName, inventory);
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}, "IAB inventory").start();
	}

	private static IABResult queryPurchases(InAppBillingService service, String packageName, Inventory inventory) {
		if (service == null) return new IABResult(IABHELPER_SETUP_NOT_DONE, "Billing is not set up.");
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) return new IABResult(response, "Error refreshing inventory.");
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			if (dataList == null) return new IABResult(IABHELPER_BAD_RESPONSE, "Bad response listing purchases.");
			try {
				for (String purchaseData : dataList) {
					inventory.mPurchases.add(new Purchase(purchaseData));
				}
			} catch (JSONException e) {
				return new IABResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && !continueToken.isEmpty());
		return new IABResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public int GetPayloadClearFlg() {
		return mPayloadClearFlg;
	}

	public void SetPayloadClearFlg(int flg) {
		mPayloadClearFlg = flg;
	}

	/**
	 * Takes the gift item through the service's purchase screen, under the product id purchases
	 * use ("jbt_" and the item id). No payload goes with it, and no caller listens for its end.
	 */
	public void launchGiftFlow(final String itemName) {
		launchPurchaseFlow(mActivity, "jbt_" + itemName, GIFT_REQUEST_CODE, null, null);
	}

	/** Drops the service. A flow still waiting for its screen ends as a failure. */
	public void destroy() {
		mSetupDone = false;
		mService = null;
		if (mPurchasePending) {
			endPurchase(new IABResult(IABHELPER_SETUP_NOT_DONE, "Billing was shut down."), null);
		}
	}
}
