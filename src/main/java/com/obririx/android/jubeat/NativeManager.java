/*
 * Wraps native calls for check codes and encrypted JBT data, serialising them on one shared lock
 * object. setJBTData looks up a JSON key supplied by native code, encrypts that value with a
 * native-supplied key, and hands it to native storage. getJBTData reverses this, decrypting the
 * value and stripping carriage returns and outer whitespace.
 */
package com.obririx.android.jubeat;

import org.json.JSONObject;

public class NativeManager {
    public static Object useNativeLockKey = new Object();
    
	public static String getJSON(int no) {
		String ret = "";
		// Read JBT用のJSONデータチェックコード取得
		synchronized (useNativeLockKey) {
			ret = nativeGetCheckCode(no, 102);
		}
		return ret;
	}
	
	public static String getParam(int no) {
		String ret = "";
		// Write JBT用のきーチェックコード取得
		synchronized (useNativeLockKey) {
			ret = nativeGetCheckCode(no, 101);
		}	
		return ret;
	}
	
	/**
	 * JSONから取得したデータを暗号化してネイティブへ渡す
	 */
	public static void setJBTData(int no,JSONObject jsonObject) {
	    // The key is fetched before taking the lock, since getJSON takes the same lock itself. A
	    // null or empty key, or an empty value, stores nothing.
	    String key = getJSON(no);
		synchronized (useNativeLockKey) {
	        if (key != null && !key.equals("")) {
		        String val = jsonObject.optString(key);
		        if (val != null && !val.equals("")) {
				    char[] enc = Util.encrypt(val, nativeGetErrorCheck()).toCharArray();
				    int len = enc.length;
				    nativeSetJBTData(no, enc, len);
		        }
			}
		}
		return;
	}
	
	public static String getJBTData(int no) {
		synchronized (useNativeLockKey) {
			String enc = nativeGetJBTData(no);
			String dec = Util.decrypt(enc, nativeGetErrorCheck());
			dec = dec.replaceAll("\r", "").trim();
			return dec;
		}
	}
	
	private static native void nativeSetJBTData(int no, char[] data, int length) ;
	private static native String nativeGetJBTData(int no) ;
	private static native String nativeGetCheckCode(int no,int code);
	private static native String nativeGetErrorCheck();
}
