/*
 * Renders text strings into font resources on a background AsyncTask thread, and a mode value
 * chooses which set. Mode 0 renders the root system messages. Mode 1 renders the music and store
 * texts at tablet or phone sizes. Mode 19 does both, root first, and each batch ends with a JNI
 * call. Any other mode renders one caller-supplied string, but only after a native check no longer
 * returns 1, all while holding the Util.nativeLockKey monitor. Every path builds a new
 * ResourcesManager from the stored Context, and the task always returns true.
 */
package com.obririx.android.jubeat;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Takes no parameters and publishes no progress; its Boolean result goes to an onPostExecute that
 * does nothing with it.
 */
public class AsyncFontLoader extends AsyncTask<Void, Void, Boolean> {

	/**
	 * 0 selects the root messages, 1 the music and store texts, and 19 both; any other value
	 * renders _str alone.
	 */
	int _mode;
	/**
	 * Used only in single-string mode, where a null or empty value makes the task render nothing.
	 */
	String _str;
	/**
	 * This field and the next two are passed unchanged to FontDataJBT, only in single-string mode;
	 * the batch modes use fixed sizes and colours.
	 */
	int _font_size;
	int _font_color;
	int _font_type;
	/**
	 * Handed to a new ResourcesManager each time doInBackground runs.
	 */
	Context _context = null;

	/**
	 * Only stores the arguments; nothing is rendered until the task is executed.
	 */
	public AsyncFontLoader(int mode, Context context ,String str ,int font_size ,int font_color ,int font_type) {
		_mode = mode;
		_context = context;
		_str = str;
		_font_size = font_size;
		_font_color = font_color;
		_font_type = font_type;
	}

    @Override
    protected Boolean doInBackground(Void... params) {
    	ResourcesManager res = new ResourcesManager( _context );

        if( _mode == 0 || _mode == 19 ){
        	// Each constant's toString text is rendered at the size given beside it.
        	JubeatSystemFont font = new JubeatSystemFont();

        	// This overload takes a size and a colour, and every call here passes 0xff000000; the
        	// FontDataJBT4Root calls further down pass only a size.
        	res.FontDataJBT4RootSpr( 35, 0xff000000, font.ROOT_DEVICE_CHECK.toString() );
        	res.FontDataJBT4RootSpr( 22, 0xff000000, font.ROOT_DEVICE_NETWORK_ERROR.toString() );
        	res.FontDataJBT4RootSpr( 22, 0xff000000, font.ROOT_DEVICE_FUTURE_UPDATE.toString() );
        	res.FontDataJBT4RootSpr( 35, 0xff000000, font.ROOT_DO_NOT_PLAY_GAME_1.toString() );
        	res.FontDataJBT4RootSpr( 35, 0xff000000, font.ROOT_LOADING.toString() );
        	res.FontDataJBT4RootSpr( 35, 0xff000000, font.ROOT_APP_END.toString() );
        	res.FontDataJBT4RootSpr( 32, 0xff000000, font.ROOT_FILE_DOWNLOAD.toString() );
        	res.FontDataJBT4RootSpr( 35, 0xff000000, font.ROOT_FILE_UPDATE.toString() );
        	res.FontDataJBT4RootSpr( 32, 0xff000000, font.ROOT_FILE_CRASH.toString() );
        	res.FontDataJBT4RootSpr( 35, 0xff000000, font.ROOT_NO_CONNECT.toString() );
        	res.FontDataJBT4RootSpr( 35, 0xff000000, font.ROOT_DELETE_FILE.toString() );
        	res.FontDataJBT4RootSpr( 35, 0xff000000, font.ROOT_DO_NOT_PLAY_GAME_2.toString() );
        	res.FontDataJBT4RootSpr( 33, 0xff000000, font.ROOT_WAIT_MARKET.toString() );
        	res.FontDataJBT4RootSpr( 19, 0xff000000, font.ROOT_WAIT_RESTORE.toString() );
        	res.FontDataJBT4RootSpr( 19, 0xff000000, font.ROOT_HAVE_ITEM.toString() );
        	res.FontDataJBT4RootSpr( 19, 0xff000000, font.ROOT_NOTBUY_ITEM.toString() );
        	res.FontDataJBT4RootSpr( 19, 0xff000000, font.ROOT_STORE_ERROR.toString() );
        	res.FontDataJBT4RootSpr( 19, 0xff000000, font.ROOT_STORE_ERROR2.toString() );
        	res.FontDataJBT4RootSpr( 19, 0xff000000, font.ROOT_STORE_ERROR3.toString() );
        	res.FontDataJBT4RootSpr( 22, 0xff000000, font.ROOT_LOW_MEMORY.toString() );
        	res.FontDataJBT4RootSpr( 35, 0xff000000, font.ROOT_BLUETOOTH_CONNECT.toString() );
        	res.FontDataJBT4RootSpr( 24, 0xff000000, font.ROOT_BLUETOOTH_CONNECT_MISS.toString() );
        	res.FontDataJBT4RootSpr( 24, 0xff000000, font.ROOT_BLUETOOTH_CONNECT_END.toString() );
        	// From here on the root strings use the overload without a colour argument.
        	res.FontDataJBT4Root( 28, font.ROOT_BLUETOOTH_CONNECT_CHECK.toString() );
        	res.FontDataJBT4Root( 28, font.ROOT_BLUETOOTH_CONNECT_WAIT.toString() );
        	res.FontDataJBT4Root( 21, font.ROOT_BLUETOOTH_CONNECT_CCHECK.toString() );
        	res.FontDataJBT4Root( 21, font.ROOT_BLUETOOTH_CONNECT_CANCEL.toString() );
        	res.FontDataJBT4Root( 28, font.ROOT_BLUETOOTH_STARTWAIT.toString() );
        	res.FontDataJBT4Root( 24, font.ROOT_BLUETOOTH_END.toString() );
        	res.FontDataJBT4Root( 28, font.ROOT_BLUETOOTH_SENDDATA_CHECK.toString() );
        	res.FontDataJBT4Root( 28, font.ROOT_BLUETOOTH_SENDDATA_NOW.toString() );
        	res.FontDataJBT4Root( 28, font.ROOT_BLUETOOTH_SENDDATA_GET.toString() );
        	res.FontDataJBT4Root( 24, font.ROOT_BLUETOOTH_SENDDATA_END.toString() );
        	res.FontDataJBT4Root( 24, font.ROOT_BLUETOOTH_SENDDATA_ERROR.toString() );
        	res.FontDataJBT4Root( 22, font.ROOT_BLUETOOTH_SENDDATA_CANCEL.toString() );
        	res.FontDataJBT4Root( 20, font.ROOT_RESTRICT.toString() );
        	res.FontDataJBT4Root( 20, font.ROOT_AFFILIATE_LINK.toString() );
        	res.FontDataJBT4Root( 35, font.ROOT_GIFT_TERMS.toString() );
        	res.FontDataJBT4Root( 20, font.ROOT_GIFT_UPDATE.toString() );
        	res.FontDataJBT4Root( 28, font.ROOT_GIFT_DOWNLOAD_NG.toString() );
        	res.FontDataJBT4Root( 35, font.ROOT_GIFT_JSON.toString() );
        	res.FontDataJBT4Root( 28, font.ROOT_LICENSE_AGREEMENT.toString() );
            res.FontDataJBT4Root( 28, font.ROOT_RETRY.toString() );
            res.FontDataJBT4Root( 28, font.ROOT_CONNECT_FAILED.toString() );
            res.FontDataJBT4Root( 28, font.ROOT_DATA_FAILED.toString() );
            res.FontDataJBT4Root( 28, font.ROOT_APPLICATION_ERROR.toString() );
            res.FontDataJBT4Root( 28, font.ROOT_STRAGE_UNMOUNT.toString() );

        	// Reached only after every root string above has been rendered, so the native side is
        	// told once per root batch.
        	nativeSetRootSytemFontCreating();
        }
        if( _mode == 1 || _mode == 19 ){
        	JubeatSystemFont font = new JubeatSystemFont();

        	// The tablet test picks one of the two size tables below, and the s variables carry
        	// those sizes into the calls that follow.
        	boolean flg = Util.isTabletDevice();
        	int s1,s2,s3,s4,s5,s6,s7,s8,s9,s00,s10,s11,s12,s13,s14,s15;

        	// Tablet sizes are mostly smaller than phone sizes: for example LOADING gets s1 = 32
        	// on a tablet but 48 on a phone.
        	if( flg == true ){
        		//タブレットなサイズ
        		s1 = 32;
        		s2 = 19;
        		s3 = 20;
        		s4 = 24;
        		s5 = 19;
        		s6 = 26;
        		s7 = 30;
        		s8 = 30;
        		s9 = 30;
        		s00 = 15;
        		s10 = 20;
        		s11 = 20;
        		s12 = 24;
        		s13 = 24;
        		s14 = 18;
        		s15 = 24;
        	}else{
        		//スマートフォンサイズ
        		s1 = 48;
        		s2 = 27;
        		s3 = 29;
        		s4 = 48;
        		s5 = 36;
        		s6 = 44;
        		s7 = 60;
        		s8 = 44;
        		s9 = 34;
        		s00 = 34;
        		s10 = 28;
        		s11 = 26;
        		s12 = 30;
        		s13 = 30;
        		s14 = 30;
        		s15 = 30;
        	}

        	// SELECTED uses a fixed 22 on both device types.
        	res.FontDataJBT4Music( 22, font.SELECTED.toString() );
        	res.FontDataJBT4Music( s1, font.LOADING.toString() );
        	res.FontDataJBT4Music( s2, font.NEWS.toString() );

        	// HOW_TO_PLAY_1_3rd to 3_3rd and the five _5th parts below all use s3, which is 20 on
        	// a tablet and 29 on a phone.
        	res.FontDataJBT4Music( s3, font.HOW_TO_PLAY_1_3rd.toString() );
        	res.FontDataJBT4Music( s3, font.HOW_TO_PLAY_2_3rd.toString() );
        	res.FontDataJBT4Music( s3, font.HOW_TO_PLAY_3_3rd.toString() );

        	res.FontDataJBT4Music( s4, font.SHOW_COMBOS.toString() );

        	if( flg == true ){
        		res.FontDataJBT4Music( s4, font.TOUCH_AREA.toString() );
        		res.FontDataJBT4Music( s4, font.RATING_CHIP.toString() );
        		res.FontDataJBT4Music( s4, font.DECISION_TIMING.toString() );
        		res.FontDataJBT4Music( s4, font.HOW_TO_PLAY.toString() );
        		res.FontDataJBT4Music( s4, font.CREDITS.toString() );
        	}else{
        		res.FontDataJBT4Music( s4, font.TOUCH_AREA.toString() );
        		res.FontDataJBT4Music( s4, font.RATING_CHIP.toString() );
        		res.FontDataJBT4Music( s4, font.DECISION_TIMING.toString() );
                res.FontDataJBT4Music( s4, font.HOW_TO_PLAY.toString() );
                res.FontDataJBT4Music( s4, font.CREDITS.toString() );
        	}

        	res.FontDataJBT4Music( s5, font.TOUCH_AREA_EXPLAIN.toString() );
        	res.FontDataJBT4Music( s5, font.DECISION_TIMING_EXPLAIN.toString() );
        	res.FontDataJBT4Music( s3, font.HOW_TO_PLAY_1_5th.toString() );
        	res.FontDataJBT4Music( s3, font.HOW_TO_PLAY_2_5th.toString() );
        	res.FontDataJBT4Music( s3, font.HOW_TO_PLAY_3_5th.toString() );
        	res.FontDataJBT4Music( s3, font.HOW_TO_PLAY_4_5th.toString() );
        	res.FontDataJBT4Music( s3, font.HOW_TO_PLAY_5_5th.toString() );

        	res.FontDataJBT4Music( s4, font.THEME.toString() );
        	res.FontDataJBT4Music( s4, font.BG_COLOR.toString() );
        	// Each background colour label is rendered twice, once at s6 and once at s7: 44 then
        	// 60 on a phone, 26 then 30 on a tablet.
        	res.FontDataJBT4Music( s6, font.BG_COLOR_GREEN.toString() );
        	res.FontDataJBT4Music( s6, font.BG_COLOR_BLUE.toString() );
        	res.FontDataJBT4Music( s6, font.BG_COLOR_LEMON.toString() );
        	res.FontDataJBT4Music( s6, font.BG_COLOR_DARK.toString() );
        	res.FontDataJBT4Music( s7, font.BG_COLOR_GREEN.toString() );
        	res.FontDataJBT4Music( s7, font.BG_COLOR_BLUE.toString() );
        	res.FontDataJBT4Music( s7, font.BG_COLOR_LEMON.toString() );
        	res.FontDataJBT4Music( s7, font.BG_COLOR_DARK.toString() );
        	res.FontDataJBT4Music( s6, font.THEME_CLASSIC.toString() );
        	res.FontDataJBT4Music( s6, font.THEME_RIPPLES.toString() );
        	res.FontDataJBT4Music( s6, font.THEME_KNIT.toString() );
        	res.FontDataJBT4Music( s6, font.RATING_CHIP_NONE.toString() );
        	res.FontDataJBT4Music( s6, font.RATING_CHIP_PLAYED.toString() );
        	res.FontDataJBT4Music( s6, font.RATING_CHIP_ALL.toString() );
        	res.FontDataJBT4Music( s4, font.DATA_MANAGE.toString() );
        	// The data-manage messages share s5, which is 19 on a tablet and 36 on a phone.
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_EXPLAIN.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_SAVE_SELECT_ACCOUNT.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_SAVE_START.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_SAVE_OVERWRITE.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_SAVE_WORKING.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_SAVE_FINISH.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_SAVE_ERROR_NO_ACCOUNT.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_LOAD_START.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_LOAD_WORKING.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_LOAD_FINISH.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_LOAD_ERROR_NO_ACCOUNT.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_LOAD_ERROR_FILE_CORRUPT.toString() );
        	res.FontDataJBT4Music( s5, font.DATA_MANAGE_LOAD_ERROR_FILE_NONE.toString() );
        	res.FontDataJBT4Music( s4, font.GAME_EFFECT.toString() );

        	// The Bluetooth settings texts use s10 except BLUETOOTH_NOPAIR, which uses s11: 28 and
        	// 26 on a phone, 20 and 20 on a tablet.
        	res.FontDataJBT4Music( s10, font.BLUETOOTH_ONOFF.toString() );
        	res.FontDataJBT4Music( s10, font.BLUETOOTH_PAIRSELECT.toString() );
        	res.FontDataJBT4Music( s11, font.BLUETOOTH_NOPAIR.toString() );
        	res.FontDataJBT4Music( s10, font.BLUETOOTH_SELECTMESS.toString() );
        	res.FontDataJBT4Music( s10, font.BLUETOOTH_SETTING.toString() );
        	res.FontDataJBT4Music( s10, font.BLUETOOTH_SETTINGMESS.toString() );

        	// Within this branch only the colour depends on the device: a tablet passes 0xff000000
        	// and a phone 0xffffffff. The sizes still come from that device's table.
        	if( flg == true ){
            	res.FontDataJBT4Music( s9, 0xff000000, font.BILLING_CHECK.toString() );
            	res.FontDataJBT4Music( s12, 0xff000000, font.BILLING_CHECKMESS.toString() );
        	}else{
            	res.FontDataJBT4Music( s9, 0xffffffff, font.BILLING_CHECK.toString() );
            	res.FontDataJBT4Music( s12, 0xffffffff, font.BILLING_CHECKMESS.toString() );
        	}

            // The age-limit texts use the overload without a colour.
            res.FontDataJBT4Music( s9, font.BILLING_LIMIT_OVER18.toString() );
            res.FontDataJBT4Music( s9, font.BILLING_LIMIT_OVER15.toString() );
            res.FontDataJBT4Music( s9, font.BILLING_LIMIT_UNDER15.toString() );

        	// Store texts go through FontDataJBT4Store, and each one gets its own colour.
        	// STORE_LINK uses s00, which is 15 on a tablet and 34 on a phone.
        	res.FontDataJBT4Store( s8, 0xff000000, font.STORE_CONNECTING.toString() );
        	res.FontDataJBT4Store( s9, 0xff000000, font.STORE_NOITEM.toString() );
        	res.FontDataJBT4Store( s8, 0xffffffff, font.STORE_JUBEATSTORE.toString() );
        	res.FontDataJBT4Store( s8, 0xffffffff, font.STORE_PURCHASE.toString() );
        	res.FontDataJBT4Store( s8, 0xffffffff, font.STORE_MANAGE.toString() );
        	res.FontDataJBT4Store( s8, 0xffffffff, font.STORE_GIFT.toString() );
        	res.FontDataJBT4Store( s00, 0xff888888, font.STORE_LINK.toString() );
        	res.FontDataJBT4Store( s9, 0xff888888, font.STORE_NOCONNECT.toString() );
        	res.FontDataJBT4Store( s9, 0xff000000, font.STORE_ITEM_ERROR.toString() );
        	res.FontDataJBT4Store( s9, 0xff888888, font.STORE_GENRE.toString() );
        	res.FontDataJBT4Store( s9, 0xff888888, font.STORE_SELECT.toString() );

        	// The gift-hide texts use s13 to s15, which are 24, 18 and 24 on a tablet and 30 each
        	// on a phone.
        	res.FontDataJBT4Store( s13, 0xff000000, font.STORE_GIFT_HIDE_NAME.toString() );
        	res.FontDataJBT4Store( s14, 0xff000000, font.STORE_GIFT_HIDE_ARTIST.toString() );
        	res.FontDataJBT4Store( s15, 0xff000000, font.STORE_GIFT_HIDE_LEVEL.toString() );
        	// STORE_TEMPLATE_ERROR uses a fixed 22 whatever the device type.
        	res.FontDataJBT4Store( 22, 0xff000000, font.STORE_TEMPLATE_ERROR.toString() );

        	// Called after the last store string, so it follows every music and store render in
        	// this branch.
        	nativeSetALLSytemFontCreating();
        }

        // Leaves out all three batch modes, so single-string work never shares a run with a batch.
        if( _mode != 0 && _mode != 1 && _mode != 19 ){
        	if( _str != null ){
        		if( res != null ){
        			if( _str.length() > 0 ){
        	        	// The monitor is held through the whole wait and render, so any other code
        	        	// that synchronizes on Util.nativeLockKey blocks until this string is
        	        	// done.
        	        	synchronized (Util.nativeLockKey) {
        	        		boolean created = false;
        	        		// 他のフォント生成が終わるまで待つ
	        	        	do{
	        	        		// Polls without sleeping: the loop repeats while
	        	        		// nativeCheckFontCreating returns 1, and any other value leads to
	        	        		// exactly one render. For example, returns of 1, 1 and 0 mean
	        	        		// three polls and one render.
	        	        		if( 1 != nativeCheckFontCreating() ){
	        	        			// The start is signalled before FontDataJBT renders the
	        	        			// string, not after it.
	        	        			nativeSetFontCreatStart();
	        	        			res.FontDataJBT( _str, _font_size, _font_color, _font_type );
	        	        			// This is the only place created becomes true, so the loop
	        	        			// ends right after the single render.
	        	        			created = true;
	        	        		}
	        	        	}while(created == false);
        	        	}
        			}
        		}
        	}
        }

        return true;
    }

    /**
     * Nothing is prepared on the UI thread before the background work starts.
     */
    @Override
    protected void onPreExecute() {
    }

    /**
     * Never invoked, because doInBackground does not call publishProgress.
     */
    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    /**
     * The result is discarded, so callers cannot learn through this task when rendering has
     * finished.
     */
    @Override
    protected void onPostExecute(Boolean flg) {
    }

    // JNIのメソッドを定義
    private native static int     nativeCheckFontCreating();
    /**
     * These static JNI bindings need their native library loaded before the first call, or Java
     * throws UnsatisfiedLinkError; nativeCheckFontCreating is the one polled by the single-string
     * wait loop.
     */
    private native static void    nativeSetFontCreatStart();
    /**
     * Called once at the end of the root batch, in modes 0 and 19.
     */
    private native static void    nativeSetRootSytemFontCreating();
    /**
     * Called once at the end of the music and store batch, in modes 1 and 19.
     */
    private native static void    nativeSetALLSytemFontCreating();
}
