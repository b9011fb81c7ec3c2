/*
 * Runs an online device-support check: it sends a request carrying a fresh one-time key, polls the
 * network task on the Handler bound to the constructing thread's Looper, and turns the JSON reply
 * into a support code passed to the callback. When the reply lists this device as supported, it
 * also pushes the default offset, promotions, knit colours and, on the first success, encrypted
 * JBT data into native code, and sets a native auth flag. That flag later lets a start count as
 * supported when verification fails and the callback's network check returns false. An unsupported
 * result clears the flag.
 */
package com.obririx.android.jubeat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JubeatSignatureCheck {

    private final static String TAG = JubeatSignatureCheck.class.getSimpleName();

    private final static int METHOD_CODE_CHECK_DEVICE = 0;
    private final static int METHOD_CODE_CHECK_DEVICE_2 = 1;

    private Context mContext;
    private JubeatCallback mJubeatCallback;
    private AsyncNetworkTask mAsyncNet;
    private Handler mHandler;
    /**
     * Counts polls that did not handle a result. A result is handled only once this reaches 15, so
     * the reply is processed no sooner than about 1.5 s after the first poll, even if the task
     * finishes earlier.
     */
    private int mWaitCount;

    public JubeatSignatureCheck(Context context, JubeatCallback callback) {
        mContext = context;
        mJubeatCallback = callback;
        mHandler = new Handler();
        mWaitCount = 0;
    }

    /**
     * Closes popup 3, shows popup 1, and starts the request with method code 1 and API code 15.
     * The outcome arrives later through setSupportCallback, and popup 1 is closed when a finished
     * reply is handled.
     */
    public void checkDevice() {
        mJubeatCallback.closePopupCallback(3);
		mJubeatCallback.showPopupCallback(1);
        connect(METHOD_CODE_CHECK_DEVICE_2, 15);
    }

	/**
	 * Each call replaces mAsyncNet. The polling closure reads that field on every tick, not a
	 * captured copy, and the task is started before the first poll is posted.
	 */
	private void connect(int methodCode, int apiCode, Object...args) {
		VerificationData verificationData = new VerificationData(methodCode, args);
        mAsyncNet = new AsyncNetworkTask(Util.getJubeatApiUrl(apiCode), verificationData.getParameter(), 1);
        mAsyncNet.checkHeader();
        mAsyncNet.execute();
        mHandler.post(checkRunnable(methodCode, verificationData));
	}

    private Runnable checkRunnable(final int methodCode, final VerificationData verificationData) {
        return new Runnable(){
            @Override
            public void run() {
                if (mAsyncNet == null) {
                    setConnectError();
                }
                else if (mAsyncNet.isCancelled()) {
                    mAsyncNet = null;
                    setConnectError();
                }
                else if (mAsyncNet.getStatus() == AsyncTask.Status.FINISHED &&
                        mWaitCount >= 15) {
					mJubeatCallback.closePopupCallback(1);
                    try {
                        // get() returns at once here because the task has FINISHED. A reply that
                        // is not a JSONObject, or any other exception in this block, ends in
                        // setConnectError.
                        JSONObject jsonObject = (JSONObject)mAsyncNet.get();
                        boolean checkVerification = checkVerification(jsonObject, verificationData);
						switch(methodCode) {
						case METHOD_CODE_CHECK_DEVICE:
						case METHOD_CODE_CHECK_DEVICE_2:
						{
						    // 0:対応 1:非対応 2:オンライン非対応 99:エラー
						    int result;
                            SDCard sdcard = new SDCard();
						    if(!Util.isApiLevelAbove10()){
						        // check API Level
						        result = 1;
						    }else if(!sdcard.IsMount())
						    {
						        // Not Mount
                                mJubeatCallback.setErrorPopupCallback(1, -7000);
						        result = 99;
						    } else if (checkVerification) {
								result = check(jsonObject);
							} else {
                                // When verification fails and the callback's network check returns
                                // false, the stored native auth flag decides between offline use
                                // and an error. When the network check returns true, the failure
                                // is reported as a verification error.
                                if (!mJubeatCallback.NetworkConnectCheckCallback()) {
                                    if (hasAuthFlg()) {
                                        // オフライン許可
                                        result = 0;
                                        setPromotion(null);
                                    } else {
                                        // オフラインエラー
                                        result = 99;
                                        mJubeatCallback.setErrorPopupCallback(-10000, -30);
                                    }
                                } else {
                                    // verificationエラー
                                    result = 99;
                                    mJubeatCallback.setErrorPopupCallback(-10000, -40);
                                }
							}
						    // Clearing the auth flag here means a later start with failed
						    // verification and no network gets the offline error instead of result
						    // 0.
						    if(result == 1 || result == 2) {
                                setAuthFlg(0);
						    }
						    mJubeatCallback.setSupportCallback(result);
							break;
                        }
						default:
						    setConnectError();
						    break;
                        }
					}
                    catch (Exception e) {
                        setConnectError();
                    }
				}
				else {
					// Not ready yet: the tick is counted, and a new Runnable with the same method
					// code and key data polls again in 100 ms.
					mWaitCount++;
					mHandler.postDelayed(checkRunnable(methodCode, verificationData), 100);
				}
			}

			// Scans DeviceList for entries whose Model equals Build.MODEL and that have a Status.
			// With no list the result is 99; with a list but no match it is 1; a later matching
			// entry overrides an earlier one. For example, a match with Status 1 gives 0, Status 0
			// gives 2, and Status 3 gives 1. getJSONObject throws on a non-object entry, which the
			// caller turns into a connect error.
			private int check(JSONObject jsonObject) throws JSONException {
				int result = 99;
				JSONArray jsonArrayDeviceList = jsonObject.optJSONArray("DeviceList");
				if(jsonArrayDeviceList != null) {
					result = 1;
					for(int i = 0; i < jsonArrayDeviceList.length(); i++) {
						JSONObject jsonObjectDeviceList = jsonArrayDeviceList.getJSONObject(i);
						if(jsonObjectDeviceList != null) {
						    String model = jsonObjectDeviceList.optString("Model");
						    if(model != null) {
						    	if(jsonObjectDeviceList.has("Status"))
						    	{
							    	int status = jsonObjectDeviceList.optInt("Status");
								    if (model.equals(Build.MODEL)) {
								        if (status == 1) {
								            result = 0;
								            setAdjustDefaultOffset(jsonObjectDeviceList.optInt("Offset"));
								            setPromotion(jsonObject.optJSONArray("Promotion"));
								            setKnitColor(jsonObject.optJSONArray("KnitColor"));
                                             // 初回のオンラインのみ
                                            if (!hasAuthFlg()) {
                                                // Stores the values named by native check codes 1
                                                // and 2, encrypted, before the flag is set to 1, so
                                                // this happens once while the flag stays set.
                                                NativeManager.setJBTData(1,jsonObject);
                                                NativeManager.setJBTData(2,jsonObject);
                                                setAuthFlg(1);
                                            }
					                    } else if (status == 0) {
					                    	result = 2;
					                    } else {
					                    	result = 1;
					                    }
								    }
							    }
						    }
					    }
					}
			    }
			    return result;
        	}

        	// Closes popup 3 and shows error -10000/-40. For both device-check method codes it
        	// also reports support code 99; other codes get only the popup.
        	private void setConnectError() {
        		mJubeatCallback.closePopupCallback(3);
                mJubeatCallback.setErrorPopupCallback(-10000, -40);
				switch(methodCode) {
				case METHOD_CODE_CHECK_DEVICE:
				case METHOD_CODE_CHECK_DEVICE_2:
                    mJubeatCallback.setSupportCallback(99);
					break;
				default:
					break;
				}
        	}

			// Returns true only if the reply and key data exist, the task is FINISHED and the
			// reply has no Error field. The Key comparison runs only when the reply contains Key,
			// and any exception gives false.
			private boolean checkVerification(JSONObject jsonObject, VerificationData verificationData) {
                boolean result = false;
                if(jsonObject != null && verificationData != null) {
					try {
						if(mAsyncNet != null && mAsyncNet.getStatus() == AsyncTask.Status.FINISHED && !jsonObject.has("Error")) {
							if(jsonObject.has("Key")) {
								if(!verificationData.checkKey(jsonObject.optString("Key"))) {
							        return result;
								}
							}
                            result = true;
						}
					}
					catch (Exception e) {
					}
				}
				return result;
			}
        };
    }

    private void setAdjustDefaultOffset(int offset_level) {
        nativeAdjustDefaultOffset(offset_level);
    }

    /**
     * Passes each entry's ID and Status to native code. Non-object entries are skipped, missing
     * fields become 0, and a null array does nothing.
     */
    private void setPromotion(JSONArray promotion) {
        if (promotion != null) {
            for(int i = 0; i < promotion.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = promotion.getJSONObject(i);
                } catch (JSONException e) {}
                if(jsonObject != null) {
                    int id = jsonObject.optInt("ID");
                    int status = jsonObject.optInt("Status");
                    nativeSetPromotion(id, status);
                }
            }
        }
    }

    /**
     * Reads nine ints as three RGB triples for colour slots 0 to 2; for example,
     * [1,2,3,4,5,6,7,8,9] sets slot 1 to 4,5,6. A null array, fewer than nine values, or a value
     * that cannot be read as an int sets all three slots to the defaults, overwriting slots
     * already set.
     */
    private void setKnitColor(JSONArray knitcolor) {
        if (knitcolor != null) {
            try {
                int idx = 0;
                for (int i = 0; i < 3; i++) {
                    int[] knit_color = new int[3];
                    for (int j = 0; j < 3; j++) {
                        knit_color[j] = knitcolor.getInt(idx++);
                    }
                    nativeSetKnitColor(i,knit_color[0],knit_color[1],knit_color[2]);
                }
            }
            catch (Exception e) {
                setKnitDefaultColor();
            }
        }
        else {
            setKnitDefaultColor();
        }
    }

    private void setKnitDefaultColor() {
        // default
        nativeSetKnitColor(0, 0xFF, 0xFF, 0xFF);
        nativeSetKnitColor(1, 0x00, 0x00, 0x00);
        nativeSetKnitColor(2, 0xFC, 0xC8, 0x00);
    }

    private void setAuthFlg(int auth_flg) {
        nativeSetAuthFlg(auth_flg);
    }

    /**
     * Only the native value 1 counts as set.
     */
    private boolean hasAuthFlg() {
        return(nativeGetAuthFlg() == 1);
    }

    /**
     * Holds the request's method code, optional string args, and a one-time key built as hex from
     * 10 bytes of SecureRandom.getSeed. The same instance builds the query and later checks the
     * echoed Key.
     */
    private class VerificationData {
        private int methodCode;
        private String oneTimeKey;
        private ArrayList<String> args;

        public VerificationData(int methodCode, Object...args) {
            this.methodCode = methodCode;
            this.args = new ArrayList<String>();
            if (args != null) {
                for(int i = 0; i < args.length; i++){
                    // Each arg must be a String; any other type throws ClassCastException from the
                    // constructor.
                    String str = (String) args[i];
                    this.args.add(str);
                }
            }
            oneTimeKey = Util.toHexString(SecureRandom.getSeed(10));
        }

        private boolean checkKey(String key) {
            boolean result = false;
            if (key != null && oneTimeKey != null) {
                result = key.equals(oneTimeKey);
            }
            return result;
        }

        /**
         * Starts with target=JP and adds the URL-encoded key. Method code 1 also adds store=1, the
         * native check codes for 1 and 2, and the callback's parameter text as returned, without
         * encoding it here. Unknown codes send target only.
         */
        private String getParameter() {
            StringBuilder message = new StringBuilder();
            message.append("target=JP");
            switch(methodCode) {
                case METHOD_CODE_CHECK_DEVICE:
                {
                    message.append("&key=" + encode(oneTimeKey));
                    break;
                }
                case METHOD_CODE_CHECK_DEVICE_2:
                {
                    message.append("&key=" + encode(oneTimeKey));
                    message.append("&store=1");

                    message.append(NativeManager.getParam(1));
                    message.append(NativeManager.getParam(2));
                    message.append(mJubeatCallback.getParameter());
                    break;
                }
                default:
                {
                    break;
                }
            }
            return message.toString();
        }

        private String encode(String str) {
            String result = "";
            try {
                result = str == null ? "" : URLEncoder.encode(str, "UTF-8");
            }catch(UnsupportedEncodingException e) {
            }
            return result;
        }
    }

    private static native void nativeAdjustDefaultOffset(int offsetLevel);
    private static native void nativeSetPromotion(int itemID, int state);
    private static native void nativeSetKnitColor(int color_volt,int r,int g,int b);
    private static native void nativeSetAuthFlg(int flg);
    private static native int nativeGetAuthFlg();
}
