/*
 * Static helpers used across the program: device capability flags, store API address building,
 * version and date parsing, hashing, AES string encryption, storage paths and stack-trace text.
 * Each capability flag is a static int where -1 means undecided and 0 or 1 is the answer.
 * setJubeatDevice sets most of them from the screen configuration, the SDK level and a native bit
 * mask. setDoubleScreenDevice and then setTabletDevice only adjust the tablet flag, so they have
 * to run after it, in that order.
 */
package com.obririx.android.jubeat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

public class Util
{
	/**
	 * Every level goes through println, which returns 0 and writes nothing, so these calls produce
	 * no output.
	 */
	public static class Log
	{
		public static int v(String tag, String msg)
		{
			return println(android.util.Log.VERBOSE, tag, msg);
		}

		public static int d(String tag, String msg)
		{
			return println(android.util.Log.DEBUG, tag, msg);
		}

		public static int i(String tag, String msg)
		{
			return println(android.util.Log.INFO, tag, msg);
		}

		public static int w(String tag, String msg)
		{
			return println(android.util.Log.WARN, tag, msg);
		}

		public static int e(String tag, String msg)
		{
			return println(android.util.Log.ERROR, tag, msg);
		}

		public static int a(String tag, String msg)
		{
			return println(android.util.Log.ASSERT, tag, msg);
		}

		public static int println(int priority, String tag, String msg)
		{
			return 0;
		}
	}

	private static native int nativeIsUniqueDevice(char[] model, int length);
	private static native String GetUpdateType();
	private static native boolean nativeIsDoubleScreenMode();
	private static native boolean nativeIsTabletDevice();
    
    // NativeLockKey用のオブジェクト作成
    public static Object nativeLockKey = new Object();
    
    /**
     * The getters compare against 1, so a flag still at -1 reads as false.
     */
    private static int isJubeatDevice = -1;
    private static int isTabletDevice = -1;
    private static int isDoubleScreenDevice = -1;
    private static int isSmoothingDevice = -1;
    private static int isSidewaysDevice = -1;
    private static int isFullScreenDevice = -1;
    private static int isSoundSkipDevice = -1;

	public static void setJubeatDevice( Context context, int w, int h )
    {
        // Starts undecided and ends at 0 or 1. Only devices that pass the API check, report a
        // large or extra-large screen and use one of the listed densities become tablets.
        isTabletDevice = -1;
        int densityDpi = -1;
        
        if( isJubeatDevice() )
        {
            Resources	res = context.getResources();
            boolean		isTabDev = ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            if( isTabDev )
            {
                DisplayMetrics	dm = res.getDisplayMetrics();
                densityDpi = dm.densityDpi;
                if( (densityDpi == DisplayMetrics.DENSITY_MEDIUM)  || // 160
                    (densityDpi == DisplayMetrics.DENSITY_HIGH) ||
                    (densityDpi == DisplayMetrics.DENSITY_XHIGH)||
                    (densityDpi == DisplayMetrics.DENSITY_XXHIGH)||
                    (densityDpi == DisplayMetrics.DENSITY_XXXHIGH)||
                    (densityDpi == DisplayMetrics.DENSITY_TV) )
                {
                    isTabletDevice = 1;
                }
                else
                {
                    isTabletDevice = 0;
                }
            }
            else
            {
                isTabletDevice = 0;
            }
        }
        else
        {
            isTabletDevice = 0;
        }

        char[] model = android.os.Build.MODEL.toCharArray();
        // The native result is a bit mask read with checkORFlg: bit 0 cancels the tablet flag, bit
        // 1 turns smoothing off, bit 2 turns sideways on, and bit 3 blocks the TV-density
        // full-screen case.
        int uniqueFlg = nativeIsUniqueDevice( model, model.length );

        if( (isTabletDevice == 1) && checkORFlg( uniqueFlg, 1<<0 ) )
        {
            isTabletDevice = 0;
        }
        
        isSmoothingDevice = 1;
        if( checkORFlg( uniqueFlg, 1<<1 ) )
        {
            isSmoothingDevice = 0;
        }
        
        isSidewaysDevice = 0;   // 常に縦画面表示に
        if( checkORFlg( uniqueFlg, 1<<2 ) )
        {
            isSidewaysDevice = 1;
        }
        
        isFullScreenDevice = 0; // タブレットの全画面表示判定
        // Needs the tablet flag as left after the bit 0 check, then either SDK 17 or later, or TV
        // density without bit 3; e.g. a TV-density tablet on SDK 16 with bit 3 set stays 0.
        if( isTabletDevice() )
        {
            if( (android.os.Build.VERSION.SDK_INT >= 17)
            ||
	           ( (densityDpi == DisplayMetrics.DENSITY_TV) && 
	             !checkORFlg( uniqueFlg, 1<<3 )) )
            {
                isFullScreenDevice = 1;
            }
        }

        isSoundSkipDevice = 0;
        // Depends only on the SDK level, not on the native mask.
        if( android.os.Build.VERSION.SDK_INT >= 21 )
        {
            isSoundSkipDevice = 1;
        }
    }
    public static void setDoubleScreenDevice()
    {
        // Writing 0 here is what lets setTabletDevice act, since it does nothing while this flag
        // is -1 or 1; a double-screen answer also forces the tablet flag off.
        isDoubleScreenDevice = 0;
        if( Util.nativeIsDoubleScreenMode() )   // ネイティブで確認
        {
            isDoubleScreenDevice = 1;
            isTabletDevice = 0;                 // タブレット判定を無効化
        }
    }
    public static void setTabletDevice()
    {
        if( isDoubleScreenDevice == 0 )
        {
            // Can only raise the flag; a native false keeps the earlier answer.
            if( nativeIsTabletDevice() )     // ネイティブの持つ判定に変更
            {
                isTabletDevice = 1;
            }
        }
    }
    public static void setTabletDisable()
    {
        isTabletDevice = 0;
    }
    

	public static boolean isApiLevelAbove10()
	{
		return (android.os.Build.VERSION.SDK_INT >= 10);
	}
	public static boolean isJubeatDevice()
	{
		// Decided on the first call and cached; later calls never check the SDK level again.
		if( isJubeatDevice == 0 )
		{
			return false;
		}
		else
		if( isJubeatDevice == 1 )
		{
			return true;
		}
		else
		if( isApiLevelAbove10() )
		{
			isJubeatDevice = 1;
			return true;
		}
		else
		{
			isJubeatDevice = 0;
			return false;
		}
	}

	public static boolean isTabletDevice()
	{
        return (isTabletDevice==1);
	}

	public static boolean isFullScreenDevice()
	{
        return (isFullScreenDevice==1);
	}

	public static boolean isSmoothingDevice()
	{
        return (isSmoothingDevice==1);
	}

	public static boolean isSidewaysDeviceR()
	{
        return (isSidewaysDevice==1);
	}

	public static boolean isDoubleScreenDevice()
	{
        return (isDoubleScreenDevice==1);
	}

	public static int useStraightenDevice()
	{
        // Returns 1 when either double-screen or sideways applies, and 0 only when neither does.
        return (!Util.isDoubleScreenDevice() && !Util.isSidewaysDeviceR()) ? 0 : 1;
	}

	public static boolean isSoundSkipDevice()
	{
        return (isSoundSkipDevice==1);
	}

	/** The system property that points the store API elsewhere; unset, the address below is used. */
	public static final String API_URL_SETTING = "jubeat.api.url";

	public static final String getJubeatApiUrl(int type)
	{
		// The result is base + "v3/" + endpoint + "/", with the base taken from the system
		// property named by API_URL_SETTING or its built-in default; e.g. type 9 ends in
		// "v3/genre/", while a type outside 1..19 gets no endpoint and ends in "v3//".
		String url = "";
		if( (15 == type) ||
			(17 == type) ||
			(18 == type) ||
			(19 == type) )
		{
			url += System.getProperty(API_URL_SETTING, "https://shop-api.example/anx/main/cgi/");
		}
		else
		{
			url += System.getProperty(API_URL_SETTING, "https://shop-api.example/anx/main/cgi/");
		}
		url += "v3/";
		StringBuilder sb = new StringBuilder(url);
		switch(type)
		{
		case 1:
			sb.append("news");
			break;
		case 2:
			sb.append("packlist");
			break;
		case 3:
			sb.append("packinfo");
			break;
		case 4:
			sb.append("musicinfo");
			break;
		case 5:
			sb.append("optional_packlist");
			break;
		case 6:
			sb.append("search_pack");
			break;
		case 7:
			sb.append("promotion_list");
			break;
		case 8:
			sb.append("verification");
			break;
		case 9:
			sb.append("genre");
			break;
		case 10:
			sb.append("device");
			break;
		case 11:
			sb.append("verification/v3/payload");
			break;
		case 12:
			sb.append("verification/v3");
			break;
		case 13:
			sb.append("verification/v3/restore");
			break;
		case 14:
			sb.append("musiclistfree_secure");
			break;
		case 15:
			sb.append("device");
			break;
		case 16:
			sb.append("news");
			break;
		case 17:
			sb.append("campaign/list");
			break;
		case 18:
			sb.append("campaign/verify");
			break;
		case 19:
			sb.append("campaign/fetch");
			break;
		}
		sb.append("/");
		return sb.toString();
	}
	public static void openWebSite(Activity activity,String url)
    {
        // If no activity handles ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        activity.startActivity(it);        
    }

	public static String getTarget()
	{
		return "target=JP";
	}

	public static final int storeSeed()
	{
		return 1;
	}

	public static String getItemId(int item_id)
	{
		return String.format("%d", item_id);
	}

	public static String getJubeatFilePath(int item_id)
	{
		// e.g. 42 gives "42.jbt".
		return String.format("%d.jbt", item_id);
	}

	public static boolean checkORFlg(int TargetFlg, int checkFlg)
	{
		// True only when every bit of checkFlg is set in TargetFlg: checkORFlg(5, 4) is true,
		// checkORFlg(1, 3) is false, and a checkFlg of 0 is always true.
		if( (TargetFlg & checkFlg)==checkFlg )
		{
			return true;
		}
		return false;
	}

	public static String convertLevelText(JSONArray level)
	{
		String levelText = "";
		if( level == null )
			return levelText;
		// Only a three-entry array is formatted, e.g. [3, 7, 10] becomes "LEVEL: 3/7/10"; null,
		// any other length or a JSONException gives the empty string.
		if( level.length() != 3 )
			return levelText;
		try
		{
			StringBuffer buff = new StringBuffer();
			
			buff.append("LEVEL: ");
			for( int i = 0; i < level.length(); i++ )
			{
				buff.append(level.get(i));
				if( i < level.length() - 1 )
					buff.append("/");
			}
			levelText = buff.toString();
		}
		catch( JSONException ex )
		{
			ex.printStackTrace();
			return levelText;
		}
		return levelText;
	}

	public static String getJubeatVersionName(Context context)
	{
		String version = "";
		try
		{
			// A lookup failure leaves the empty string; a null versionName is returned as is.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
        		context.getPackageName(), PackageManager.GET_META_DATA);
			if( pi != null )
				version = pi.versionName;
		}
		catch(android.content.pm.PackageManager.NameNotFoundException e)
		{
		}
		return version;
	}
	// バージョン名称を数値に変換（.を除去してから数値パース）
	// 変換エラーの場合、0を返す
	public static int convertVersionInteger(String version)
	{
		int versionInteger = 0;
		try
		{
			if( version == null )
				versionInteger = 0;
			else
				versionInteger = Integer.parseInt(version.replaceAll("\\.", ""));
		}
		catch( Exception e )
		{
			versionInteger = 0;
		}
		return versionInteger;
	}
	public static int convertVersionInteger(Context context)
	{
		return convertVersionInteger( Util.getJubeatVersionName( context ) );
	}

	public static long currentTimeMillis()
	{
		// 日本ロケールで現在時刻を取得
		Locale jp = new Locale("ja", "JP");
		Calendar tempCal = new GregorianCalendar(jp);
		// The locale only picks calendar conventions; getTimeInMillis is always milliseconds since
		// the epoch in UTC.
		return tempCal.getTimeInMillis();
	}

	public static long currentTimeMillis(String time)
	{
		// Only the digit positions are read and the separator characters are never checked, so any
		// 19-character string with digits in those places is parsed.
		if (time == null || time.length() != 19)
		{
			return 0;
		}
		// 日時文字列をミリ秒に変換する。
		// YYYY-MM-DD HH:mm:ss
		// 0123456789012345678
		try
		{
			int year = Integer.parseInt(time.substring(0, 4));
			int month = Integer.parseInt(time.substring(5, 7));
			int day = Integer.parseInt(time.substring(8, 10));
			int hour = Integer.parseInt(time.substring(11, 13));
			int minute = Integer.parseInt(time.substring(14, 16));
			int second = Integer.parseInt(time.substring(17, 19));
			Calendar tempCal = Calendar.getInstance();
			// Non-lenient mode makes getTimeInMillis reject out-of-range fields such as month 13
			// or minute 60, and the catch turns that into 0; the fields are read in the default
			// time zone from getInstance.
			tempCal.setLenient(false);
			tempCal.clear();
			tempCal.set(year, month - 1, day);
			tempCal.set(Calendar.HOUR_OF_DAY, hour);
			tempCal.set(Calendar.MINUTE, minute);
			tempCal.set(Calendar.SECOND, second);
			return tempCal.getTimeInMillis();
		}
		catch (Exception e)
		{
		}
		return 0;
	}

	public static String getSDPath(Context activity, String userCommand)
    {
		// Gives external storage + "/Android/" + userCommand + package name + "/"; userCommand is
		// inserted as given, so a subfolder prefix needs its own trailing slash, e.g. "data/".
		String path = Environment.getExternalStorageDirectory().getPath()
						+ "/Android/" + userCommand + activity.getPackageName() + '/'; 
		return path;
	}
	public static String getSDPath(Context activity)
	{
		return getSDPath(activity, "");
	}

	public static String getSDPath(Context activity, String prePath, String coutryPath)
	{
		// Appends coutryPath and one more slash to the two-argument path.
		return Util.getSDPath(activity, prePath) + coutryPath + "/";
	}

	public static boolean isEmpty(String str)
	{
		if (str == null || str.equals(""))
		{
			return true;
		}
		return false;
	}

	public static final boolean canShowSystemData()
	{
		return false;
	}

	public static String toHexString(final byte[] _hash)
	{
		String hexString = null;
		if(_hash == null) return hexString;
		StringBuilder hash_buf = new StringBuilder(_hash.length*2);
		for(int i=0; i<_hash.length; i++)
		{
			// Bytes up to 0x0f get a leading zero, so each byte is exactly two lowercase hex
			// digits, e.g. 0x0a gives "0a"; the & 0xff keeps negative bytes from sign-extending.
			if((((int)_hash[i]) & 0xff) <= 0x0f)
			{
				hash_buf.append("0").append(Integer.toHexString(((int)_hash[i])&0xff));
			}
			else
			{
				hash_buf.append(Integer.toHexString(((int)_hash[i])&0xff));
			}

		}
		hexString = hash_buf.toString();
		return hexString;
	}

	public static byte[] getDigest(String _str, String _encode, String _algorithm)
	{
		MessageDigest md = null;
		try
		{
			// Unlike CreateHash, an unknown algorithm or charset here is rethrown as
			// RuntimeException instead of being swallowed.
			md = MessageDigest.getInstance(_algorithm);
			md.update(_str.getBytes(_encode));
		} 
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
		byte[] hash = md.digest();
		return hash;
	}

	public static String getDigestByString(String _str, String _encode, String _algorithm)
	{
		return toHexString(getDigest(_str,_encode,_algorithm));
	}

	public static String getDigestByString(String _str, String _algorithm)
	{
		return getDigestByString(_str,"UTF-8",_algorithm);
	}

	public static String getDigestByString(String _str)
	{
		// The algorithm name is whatever string the native GetUpdateType returns, and the input is
		// encoded as UTF-8.
		return getDigestByString(_str,GetUpdateType());
	}

	public static String CreateHash(byte[] data, String algorithm)
	{
	    StringBuffer buf = new StringBuffer();
		try
		{
			// MD5やSHA-1、SHA-256を指定できます
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(data);
			byte[] digest = md.digest();

			for( int i = 0; i < digest.length; ++i )
			{
				// For a byte argument, %02x prints the unsigned value, so the text matches
				// toHexString; an unknown algorithm leaves the buffer empty and returns "".
				buf.append( String.format("%02x", digest[i]) );
			}

		}
		catch (NoSuchAlgorithmException e)
		{
		}

	    return buf.toString();
	}
	public static String CreateHash(byte[] data)
	{
		return CreateHash(data,GetUpdateType());
	}

	public static String encrypt(String text, String key)
	{
		String encrypt = crypt(text, key, Cipher.ENCRYPT_MODE);
		return encrypt;
	}

	public static String decrypt(String text, String key)
	{
		String decrypt = crypt(text, key, Cipher.DECRYPT_MODE);
		return decrypt;
	}

	public static String crypt(String text, String key,int cryptMode)
	{
		String str="";
		try
		{
			byte[] src = null;
			// Encryption reads the text as UTF-8; decryption expects URL-safe Base64 without
			// padding or line breaks, the same form that encryption produces.
			if(cryptMode == Cipher.ENCRYPT_MODE)
			{
				src = text.getBytes("UTF-8");
			}
			else
			{
	            src = Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING | Base64.NO_CLOSE);
			}
			// The key's UTF-8 bytes are used directly as the AES key, so they must be 16, 24 or 32
			// bytes long; any other length fails in init and the method returns "".
			final byte[] bkey = key.getBytes("UTF-8");
			final Key skey = new SecretKeySpec(bkey, "AES");

			final Cipher cipher = Cipher.getInstance("AES");
			cipher.init(cryptMode, skey);
			final byte[] result = cipher.doFinal(src);
			if(cryptMode == Cipher.ENCRYPT_MODE)
			{
				String base64_str = Base64.encodeToString(result, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING | Base64.NO_CLOSE);
				str = base64_str;
			}
			else
			{
				str = new String(result,"UTF-8");
			}
		}
		catch (Exception e)
		{
			// Every failure, whether bad Base64, a wrong key or bad padding, becomes the empty
			// string.
			str="";
		}
		return str;
	}

	public static void trace()
	{
	}

	public static void trace(String str)
	{
	}

	public static void trace(String format, Object ...args)
	{
	}

	/**
	 * A level past the end of the stack throws ArrayIndexOutOfBoundsException; the result looks
	 * like "TouchData#update() file:TouchData.java, line:N", with the package stripped from the
	 * class name.
	 */
	public static String getCallInfo(int level)
	{
	    // level  0:getStackTrace()        java.lang.Thread#getStackTrace()
	    // level  1:getCallInfo()          Util#getCallInfo()
	    // level  2:呼び出し元のメソッド    
	    // level  3:さらにその前の呼び出し元のメソッド
	    // level  n:level指定で取得したい階層のメソッド

	    // スレッドStackTrace
	    StackTraceElement[] strace_elms = Thread.currentThread().getStackTrace();
	    // 任意のレベルのStackTraceElement
	    StackTraceElement stack_element = strace_elms[level]; 
	    // 任意のレベルのクラス名(ドメイン付き)
	    String full_class_name = stack_element.getClassName();
	    // ドメイン削除(クラス名)
	    String class_name = full_class_name.substring(full_class_name.lastIndexOf(".")+1);
	    // 任意のレベルのメソッド名
	    String method_name = stack_element.getMethodName();
	    // 任意のレベルのファイル名
	    String file_name = stack_element.getFileName();
	    // 任意のレベルの呼び出し行
	    int line = stack_element.getLineNumber();
	    // フォーマット済みテキストを作成
	    return String.format("%s#%s() file:%s, line:%d", class_name, method_name, file_name, line );
	}
}
