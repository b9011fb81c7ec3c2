package com.obririx.android.jubeat;

import android.app.Activity;
import android.content.Intent;

/** SKELETON: written for real under issue 5. */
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

	public static class IABResult {
		public boolean isSuccess() {
			return false;
		}

		public boolean isFailure() {
			return true;
		}
	}

	public static class Inventory {
	}

	public static class Purchase {
	}

	public JubeatServiceManager(Activity activity) {
	}

	public void Init(OnIABFinishedListener listener) {
	}

	public void SetUserParam(String locale, String hash, String model, String os) {
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public int GetPayloadClearFlg() {
		return 0;
	}

	public void SetPayloadClearFlg(int flg) {
	}

	public void launchGiftFlow(String itemName) {
	}

	public void destroy() {
	}
}
