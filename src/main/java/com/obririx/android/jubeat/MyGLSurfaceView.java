/*
 * Drives a native game engine from a GLSurfaceView that is also its own renderer. Each drawn frame
 * runs the startup and logo sequence, forwards touches and elapsed time, renders, and then handles
 * the store, gift and download work layered on top of the engine. Server requests are chosen in
 * GetJSONData from native and gift-controller state and sent through JubeatActivity async tasks.
 * Replies arrive through createJSONDataResult into five slots guarded by syncJSONDataTexCreate,
 * and a later frame drains them in JSONDataTexCreate to rebuild the pack, banner, news, genre and
 * music lists and queue font textures. Each download is tracked by a request index plus a load
 * flag: a frame starts one download, the public Load...Request or FailLoad...Request setters flip
 * the flag, and the next frame's Load...Texture step reports the outcome and clears both.
 */
package com.obririx.android.jubeat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * With RENDERMODE_WHEN_DIRTY set in the constructor, onDrawFrame runs only when a render is
 * requested or the surface is created or resized, so every per-frame step in this class advances
 * only at that pace.
 */
public class MyGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private static final String TAG = MyGLSurfaceView.class.getSimpleName();

	/** ファイル処理の排他用 */
	public static Object syncFileIO = new Object();

	/**
	 * Starts at 0, so the first frame's elapsed value is the whole System.nanoTime reading. It is
	 * overwritten every frame even before m_gamestate reaches 1, so the first elapsed value
	 * actually passed to nativesequenceUpdate is an ordinary frame delta.
	 */
	private long lasttime;	// 前回実行時刻

	/**
	 * Shared multi-touch state: onTouchEvent feeds raw events in, and onDrawFrame2 reads the
	 * resolved points back out once per frame.
	 */
	private TouchData mTouch = TouchData.getTouchData();

	/**
	 * Each list is individually synchronized, but every size-then-get sequence also takes a key
	 * object. Pack, banner and news lists use m_PackDataListKey, the two music lists use
	 * m_MusicPackDataListKey, and the genre list locks on itself. A bare synchronized list would
	 * not keep a checked index valid between the check and the get.
	 */
	private List<PackData> m_PackDataList = Collections.synchronizedList(new ArrayList<PackData>());
	private List<PackData> m_BannerDataList = Collections.synchronizedList(new ArrayList<PackData>());
	private List<PackData> m_NewsPackDataList = Collections.synchronizedList(new ArrayList<PackData>());
	/**
	 * Music items of the pack being viewed in the store (at most four from createMusicDataList),
	 * or gift items copied in by processGift. Each item's MusicBannerNum counts how many of its
	 * banner addresses have been fetched.
	 */
	private List<PackData> m_MusicDataList = Collections.synchronizedList(new ArrayList<PackData>());
	/**
	 * Items still to be downloaded as files in the current pack-download batch. The batch is built
	 * from m_MusicDataList or from a request-7 reply and is then scanned one file at a time.
	 */
	private List<PackData> m_MusicPackDataList = Collections.synchronizedList(new ArrayList<PackData>());
	private List<PackData> m_GenreDataList = Collections.synchronizedList(new ArrayList<PackData>());

	/**
	 * Set by JSONDataErrorCheck; onDrawFrame2 turns any text longer than one character into a font
	 * texture and then empties it.
	 */
	String m_error_str = "";

	/**
	 * At most one of these is true after an error check. They choose texture slot 82 or 83 instead
	 * of 80 for the error text.
	 */
	boolean isGiftListError = false;
	boolean isGiftDownloadError = false;

	/**
	 * Guards m_JsonRequest, m_JsonObject and m_JsonTexLoad, which are written by the reply path
	 * and read by the frame.
	 */
	private Object syncJSONDataTexCreate =  new Object();

	/**
	 * Cached copy of nativeGetGameState, refreshed after each render and -1 before the first. The
	 * font, gift and request methods read this cached value instead of calling native again. Value
	 * 5 is treated as the store screen, and values 1 and 2 get the music-select font work.
	 */
	private int current_game_state = -1;
	private Object m_MusicPackDataListKey = new Object();
	private Object m_PackDataListKey = new Object();

	/**
	 * INIT until the constructor finishes, RUN while frames may call into native code, and EXIT
	 * after Exit has destroyed the native side.
	 */
	private static enum NativeMode {
		INIT,
		RUN,
		EXIT,
	};


	/**
	 * Held for the whole of onDrawFrame and by Exit. nativeDestroy therefore never runs in the
	 * middle of a frame, and once the mode is EXIT no later frame touches native code.
	 */
	private Object m_NativeGurd = new Object();
	private NativeMode m_NativeMode = NativeMode.INIT;

	/**
	 * -1 when idle. Set to 0 when a pack file download starts, then counted up once per frame
	 * (capped at 30000) so that WorkReloadMusicList waits at least 60 frames after the start.
	 */
	private int m_dialog_wait_cnt = -1;
	/**
	 * Set by ReloadMusicList when a download has finished but the 60-frame wait is not over yet. A
	 * lost connection during that wait turns the finished download into a failure.
	 */
	private boolean	isFinishReloadMusicList = false;

	/**
	 * Startup step from 0 to 6. Step 0 loads title resources, 1 waits for native init files, and 2
	 * to 5 step the native logo animation. Step 6 means startup is done.
	 */
	private int m_logostate;
	/**
	 * Becomes 1 when startup ends. Only then does nativesequenceUpdate run, pack downloads proceed
	 * and canGame report true.
	 */
	private int m_gamestate;

	private float lastTouchX;
	private float lastTouchY;
	private float currentX;
	private float currentY;

	/**
	 * One slot per reply kind: 0 current date (request 1500), 1 banners (9), 2 news packs (51), 3
	 * gifts (16 or 61), and 4 everything else. An entry holds the request number, or -1 when the
	 * slot is empty.
	 */
	private int[] m_JsonRequest;
	private JSONObject[] m_JsonObject;
	/**
	 * Per-slot flag meaning that slot's data is ready. When all five are true, JSONDataTexCreate
	 * enables the native show effect. GetJSONData sets a slot back to false when it sends a fresh
	 * request for it.
	 */
	private boolean[] m_JsonTexLoad;

	/**
	 * Index of the pack whose detail was last requested, in the pack, banner or news list.
	 * Requests 2, 10 and 52 each set one of the three and reset the other two to -1.
	 */
	private int m_pack_no;
	private int m_banner_no;
	private int m_newspack_no;

	/**
	 * Makes LoadOBBTexture do its work only once.
	 */
	private int m_obb_init;

	/**
	 * Pairs like this one share a rule: the req field holds the list index of the single download
	 * in flight (-1 means none), and the load field becomes 1 once that download's result is ready
	 * for the next frame to process.
	 */
	private int m_artworkreq;
	private int m_artworkload;

	private int m_pack_art_workreq;
	private int m_pack_art_workload;

	/**
	 * Sound preview: load is 0 when idle, 1 once the activity task has started, and 2 once
	 * LoadSoundRequest reports completion.
	 */
	private int m_index_soundreq;
	private int m_index_soundload;

	/**
	 * Pack-file batch: load 0 means idle, 1 means scan for the next file needed, and 2 means a
	 * scan ran and either a download is in flight or the batch has ended. req is the
	 * m_MusicPackDataList index being downloaded.
	 */
	private int m_index_packreq;
	private int m_index_packload;

	/**
	 * m_packload_extend is 1 while the file in flight is an item's extension file.
	 * m_packload_extend_only makes the scan download only extension files, even ones already
	 * present. m_packload_extend_cur is the first index that scan may still fetch.
	 */
	private int m_packload_extend;
	private int m_packload_extend_only;
	private int m_packload_extend_cur;

	/**
	 * Re-download of a single song: load 0 means idle, 1 means music info requested, and 2 means
	 * the file download has started. req and req_ext are the song and extension IDs taken from the
	 * info reply.
	 */
	private int m_redownload_req;
	private int m_redownload_req_ext;
	private int m_redownload_req_ext_flag;
	private int m_redownload_load;

	private int m_store_bannerreq;
	private int m_store_bannerload;

	private int m_pack_bannerreq;
	private int m_pack_bannerload;

	/**
	 * Here req is a pending marker (set to 1 by createMusicTexture) rather than a list index.
	 */
	private int m_select_iconreq;
	private int m_select_iconload;

	/**
	 * m_marker_load 1 allows getMarker to run. m_marker_req 1 tells LoadMarker a marker is waiting
	 * to be handed to the gift controller.
	 */
	private int m_marker_req;
	private int m_marker_load;

	/**
	 * 0 lets startup proceed. 1 and 2 show native unsupported notices 2 and 3. A retry sets it to
	 * -1, which pauses the startup steps until SetSupport sets it again.
	 */
	private int m_support;

	/**
	 * Frame counter wrapping at 1000. Each logo step resets it to 0, so a test of 90 or more means
	 * 90 frames have passed since that step began.
	 */
	private int m_frame;

	/**
	 * Set once the first font and texture load tasks have been started after logo step 2.
	 */
	private int m_init_tex;
	/**
	 * Set by SetWidget. It skips the logo sequence and lets a finished pack list trigger another
	 * request in the same frame.
	 */
	private int m_widget;

	/**
	 * Set when a request-1 pack list arrives in widget mode. JSONDataTexCreate then calls
	 * GetJSONData again straight away.
	 */
	private int m_listload;

	/**
	 * Frames spent without a connection, capped at 301. A count above 300 triggers the
	 * no-connection reset in onDrawFrame2.
	 */
	int m_noconnect_cnt;

	/**
	 * Theme reload stage: 1 waits for native files to be rechecked, and 2 rebuilds fonts and
	 * texture tasks. It returns to 0 afterwards.
	 */
	int m_change_theme;

	/**
	 * Purchase token from the request-13 reply, passed to BuyItemToMarket. It is cleared when the
	 * activity raises its payload-clear flag.
	 */
	String mPayload;

	/**
	 * The context must be a JubeatActivity: every (JubeatActivity) cast of getContext() in this
	 * class depends on it. width and height are passed to setPadding.
	 */
	public MyGLSurfaceView(Context context,int width,int height) {
		// GLSurfaceView needs the config chooser set before setRenderer, so the 8-bit RGBA request
		// with no depth or stencil buffer comes first.
		super(context);
	    //-----RGBAの色のサイズ、デプスバッファのサイズ、ステンシルバッファのサイズを決める
	    super.setEGLConfigChooser(8, 8, 8, 8, 0, 0);

	    //-----Initialize
		m_logostate = 0;
		m_gamestate = 0;

		lastTouchX = 0.0f;
		lastTouchY = 0.0f;

		currentX = 0.0f;
		currentY = 0.0f;

		// All five reply slots start empty: no request number, no object, and not ready.
		synchronized (syncJSONDataTexCreate){
			m_JsonRequest = new int[5];
			m_JsonObject = new JSONObject[5];
			m_JsonTexLoad = new boolean[5];

			for(int i=0;i < 5;i++){
				m_JsonRequest[i] = -1;
				m_JsonObject[i] = null;
				m_JsonTexLoad[i] = false;
			}
		}

		m_pack_no = -1;
		m_banner_no = -1;
		m_newspack_no = -1;

		// -1 is neither 0 (normal startup) nor 1 or 2 (OBB textures). Until SetOBBDownload is
		// called, frames do only the first-frame title loading and rendering.
		m_obb_download = -1;

		m_obb_init = 0;
		m_sytem_init = 0;

		m_artworkreq = -1;
		m_artworkload = 0;

		m_pack_art_workreq = -1;
		m_pack_art_workload = 0;

		m_index_soundreq = -1;
		m_index_soundload = 0;

		m_index_packreq = -1;
		m_index_packload = 0;

		m_packload_extend = 0;
		m_packload_extend_only	= 0;
		m_packload_extend_cur = 0;

		m_redownload_req = -1;
		m_redownload_req_ext = -1;
		m_redownload_req_ext_flag = 0;
		m_redownload_load = 0;

		m_store_bannerreq = -1;
		m_store_bannerload    = 0;

		m_pack_bannerreq = -1;
		m_pack_bannerload    = 0;

		m_select_iconreq = -1;
		m_select_iconload    = 0;

		m_marker_req = -1;
		m_marker_load    = 0;

		m_support = 0;

		m_frame            = 0;

		m_page_max	=	0;
		m_create_page = -1;

		m_init_tex	= 0;
		m_widget    = 0;

		m_listload = 0;

		// Banner list and banner download state are reset together under the pack key, matching
		// how JSONDataTexCreateBanner rebuilds them.
		synchronized (m_PackDataListKey){
			m_BannerDataList.clear();
			m_pack_bannerreq = -1;
			m_pack_bannerload = 0;
		}

		m_noconnect_cnt = 0;

		m_change_theme = 0;

		mPayload = "";

		// The controllers are created before setRenderer, so the GL thread never sees them null.
		mBluetoothController = new BluetoothController(getContext());
		mNewsController = new NewsController(getContext());
		mGiftController = new GiftController(getContext());

		//-----ThreadをBeginする
	    super.setRenderer(this);
		super.setPadding(0,0,width,height );
	    super.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		m_dialog_wait_cnt = -1;
		isFinishReloadMusicList = false;
		m_show_dialog_error_category = -1;
		m_show_dialog_error_code = 0;
		// RUN is set last, after every field the frame reads has been given its starting value.
		m_NativeMode = NativeMode.RUN;
	}

	/**
	 * Widget mode skips the logo animation and jumps straight to game state 1 once native init
	 * files are ready.
	 */
	public void SetWidget(){
		m_widget = 1;
	}

	public void SetSupport(int err){
		m_support = err;
	}

	/**
	 * Takes the same lock as onDrawFrame, so this waits for any frame in progress. After it
	 * returns no further frame calls native code.
	 */
	public void Exit(){
		synchronized (m_NativeGurd){
			nativeDestroy();
			m_NativeMode = NativeMode.EXIT;
		}
	}


	// ユーザ情報
	String mLocale, mUserHash, mModel, mOS;

	/**
	 * The gift controller is rebuilt if missing, so it always gets the same user values as this
	 * view.
	 */
	public void SetUserParam(String locale, String hash, String model, String os) {
		mLocale = locale;
		mUserHash = hash;
		mModel = model;
		mOS = os;
		if (mGiftController == null) mGiftController = new GiftController(getContext());
		mGiftController.SetUserParam(locale, hash, model, os);
	}

	public void SetOSVersion(int osver){
		nativeSetOSVersion(osver);
	}

	/**
	 * Left empty: the size is sent to native in onSurfaceChanged and textures are loaded from
	 * onDrawFrame2.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

    /**
     * Creates the storage tree one level at a time, since each nativeCreateDir call makes a single
     * folder. It sends four paths to native by type: 0 external data folder, 1 internal app
     * folder, 2 OBB folder, 3 expected OBB file. With versionCode 7, type 3 is
     * ".../Android/obb/<package>/main.7.<package>.obb". The device's Android ID is passed last.
     */
    public void SetSetting(){
		synchronized(syncFileIO){
			//フォルダの作成
			String folder = Environment.getExternalStorageDirectory().getPath()+ "/Android/";
			nativeCreateDir(folder.toCharArray(),folder.toCharArray().length);

			folder = Environment.getExternalStorageDirectory().getPath()+ "/Android/data/";
			nativeCreateDir(folder.toCharArray(),folder.toCharArray().length);

			folder = Environment.getExternalStorageDirectory().getPath()+ "/Android/obb/";
			nativeCreateDir(folder.toCharArray(),folder.toCharArray().length);

			String path = Environment.getExternalStorageDirectory().getPath()+ "/Android/data/" + getContext().getPackageName() + "/";
			nativesendAddress(path.toCharArray(),path.toCharArray().length,0);
			nativeCreateDir(path.toCharArray(),path.toCharArray().length);

			path = Environment.getExternalStorageDirectory().getPath()+ "/Android/data/" + getContext().getPackageName() + "/save/";
			nativeCreateDir(path.toCharArray(),path.toCharArray().length);

			path = Environment.getExternalStorageDirectory().getPath()+ "/Android/data/" + getContext().getPackageName() + "/mkr/";
			nativeCreateDir(path.toCharArray(),path.toCharArray().length);

			// The parent of getFilesDir is the app's private data folder, so the path ends in the
			// package folder rather than in files/.
			path = getContext().getFilesDir().getParentFile().getPath() + "/";
			nativesendAddress(path.toCharArray(),path.toCharArray().length,1);
			nativeCreateDir(path.toCharArray(),path.toCharArray().length);

			path = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + getContext().getPackageName() + "/";
			nativesendAddress(path.toCharArray(),path.toCharArray().length,2);
			nativeCreateDir(path.toCharArray(),path.toCharArray().length);


			PackageInfo packageInfo = null;
			try {
				PackageManager packageManager = getContext().getPackageManager();
				packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
			}

			path = Environment.getExternalStorageDirectory().getPath()+ "/Android/obb/" + getContext().getPackageName() + "/main." + packageInfo.versionCode + "."  + getContext().getPackageName() + ".obb";
			nativesendAddress(path.toCharArray(),path.toCharArray().length,3);

			JubeatActivity activity = (JubeatActivity)this.getContext();

			String andoroidid = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
			nativeSetAndroidID(andoroidid.toCharArray(),andoroidid.length());
		}

	}

	// 画面をタッチした際に呼ばれる
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		mTouch.setTouchEvent(event);

        float x = 0;
		float y = 0;
		nativeSetTouchState(-1);
	    switch (event.getAction()) {
	    	// The press point is remembered so the release can compute the flick distance.
	    	case MotionEvent.ACTION_DOWN:
	    			lastTouchX = event.getX();
	    			lastTouchY = event.getY();
	    			nativeSetTouchState(0);
	       			break;
	    	case MotionEvent.ACTION_MOVE:
	       			break;
	    	// The flick is press minus release on each axis. A press at x=300 released at x=100
	    	// gives x=200, so movement left or up is positive, and equal positions give 0.
	    	case MotionEvent.ACTION_UP:
		     	currentX = event.getX();
	    		if (lastTouchX < currentX) {
	    			x = lastTouchX - currentX;
	    		}
	    		if (lastTouchX > currentX) {
	    			x = lastTouchX - currentX;
	    		}
	    		currentY = event.getY();
	    		if (lastTouchY < currentY) {
	    			y = lastTouchY - currentY;
	    		}
	    		if (lastTouchY > currentY) {
	    			y = lastTouchY - currentY;
	    		}
	    			nativeSetFlickScroll(x,y);
	    			nativeSetTouchState(1);
		   			break;
	    	// Cancel is handled exactly like a release, so an interrupted gesture still ends the
	    	// native touch and sends its flick.
	    	case MotionEvent.ACTION_CANCEL:
	    		currentX = event.getX();
	    		if (lastTouchX < currentX) {
	    			x = lastTouchX - currentX;
	    		}
	    		if (lastTouchX > currentX) {
	    			x = lastTouchX - currentX;
	    		}
	    		currentY = event.getY();
	    		if (lastTouchY < currentY) {
	    			y = lastTouchY - currentY;
	    		}
	    		if (lastTouchY > currentY) {
	    			y = lastTouchY - currentY;
	    		}
	    			nativeSetFlickScroll(x,y);
					nativeSetTouchState(1);
         			break;
	    }
		// Returning true keeps this view receiving the rest of the gesture's events.
		super.onTouchEvent(event);
        return true;
    }

	public void LoadEventTexture(){
	}

	/**
	 * Returns 1 only for MEDIA_MOUNTED. Read-only media and every other state, including unknown
	 * ones, return 0. The other branches only name the states.
	 */
	public int CheckSDCard(){

		int CheckSDCard = 0;

		final String state = Environment.getExternalStorageState();
	       if( state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) ) {
	           //マウント状態
	           //書き込み可能
		   	   CheckSDCard = 1;
	       } else if( state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY) ) {
	           //マウント状態
	           //読み込みのみ可能
	       } else if( state.equalsIgnoreCase(Environment.MEDIA_REMOVED) ) {
	           //SDカードなし
	       } else if( state.equalsIgnoreCase(Environment.MEDIA_SHARED) ) {
	           //SDカードにアクセスできない
	       } else if( state.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL) ) {
	           //マウントを解除せず取り外された
	       } else if( state.equalsIgnoreCase(Environment.MEDIA_CHECKING) ) {
	           //マウント処理中
	       } else if( state.equalsIgnoreCase(Environment.MEDIA_NOFS) ) {
	           //フォーマットされていないカード
	       } else if( state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE) ) {
	           //マウント出来ない
	       } else if( state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED) ) {
	           //アンマウント状態
	       }

	       return CheckSDCard;
	}

	/**
	 * -1 before SetOBBDownload, 0 for normal startup, and 1 or 2 to load the OBB download screen
	 * textures. 2 first asks native whether the init files are already present.
	 */
	private int m_obb_download;

	public void SetOBBDownload(int flg){

		m_obb_download = flg;
	}

	/**
	 * Does its work once, guarded by m_obb_init. With flag 1, the flag becomes 2 and the download
	 * textures load. With flag 2, the flag drops to 0, so the next frame takes the normal startup
	 * path. If nativeCheckInitFile returns 0, it returns before loading anything.
	 */
	public void LoadOBBTexture() {

		if(m_obb_download == 1 || m_obb_download == 2){
			if(m_obb_init == 0){
				m_obb_init = 1;

				if(m_obb_download == 2){
					m_obb_download = 0;

					int ret = nativeCheckInitFile();

					if(ret == 0){
						m_obb_download = 0;
						return;
					}
				}
				else{
					m_obb_download++;
				}

				ResourcesManager res = new ResourcesManager(getContext());


				final String[] res_name = new String[4];
				res_name[0]     = "download_base"   ;
				res_name[1]     = "download_bar01"   ;
				res_name[2]     = "download_bar02"   ;
				res_name[3]     = "download_icon"   ;

				final String[] res_name_tb = new String[4];
				res_name_tb[0]     = "download_basetb"   ;
				res_name_tb[1]     = "download_bar01"   ;
				res_name_tb[2]     = "download_bar02"   ;
				res_name_tb[3]     = "download_icon"   ;

				final int num = res_name.length;

				// Each GetResData is followed by one nativeLoadOBBPNG, so the four images reach
				// native in array order. Tablets swap only the base image. A failed read skips the
				// native load for that entry only.
				for(int i=0;i < num;i++){
					try {
						if(Util.isTabletDevice()){
							res.GetResData("drawable", res_name_tb[i]);
						}
						else{
							res.GetResData("drawable", res_name[i]);
						}

						nativeLoadOBBPNG();

					} catch (IOException e) {
					}
				}

				// The three download-screen captions are rendered as black 30-point text into
				// texture slot 30.
				JubeatSystemFont jsf = new JubeatSystemFont();

				res.FontDataJBT(jsf.OBB_DOWNLOAD.toString() , 30, Color.BLACK, 30);
				res.FontDataJBT(jsf.OBB_INSTALL.toString(), 30, Color.BLACK, 30);
				res.FontDataJBT(jsf.OBB_CHECK.toString(), 30, Color.BLACK, 30);
			}
		}
	}

	private int m_sytem_init;

	/**
	 * Runs on every frame but does its work only on the first: it loads the 18 shared drawables in
	 * array order, one native load per resource. A resource that fails to read is skipped without
	 * stopping the rest.
	 */
	public void LoadSystemTexture() {
		if(m_sytem_init == 0){
			m_sytem_init = 1;

			ResourcesManager res = new ResourcesManager(getContext());

			final String[] res_name = new String[18];
			res_name[0]     = "appli_kakunin";
			res_name[1]     = "appli_kakunin_00";
			res_name[2]     = "appli_no";
			res_name[3]     = "appli_yes";
			res_name[4]     = "btn_ok";
			res_name[5]     = "btn_cancel";

			res_name[6]     = "bar_01";
			res_name[7]     = "bar_02";
			res_name[8]     = "bar_03";

			res_name[9]     = "load_01";
			res_name[10]     = "load_02";
			res_name[11]     = "load_03";
			res_name[12]     = "load_04";
			res_name[13]     = "load_05";
			res_name[14]     = "load_06";
			res_name[15]     = "load_07";
			res_name[16]     = "load_08";

			res_name[17]     = "download_bar00";

			final int num = res_name.length;

			for(int i=0;i < num;i++){
				try {
					res.GetResData("drawable", res_name[i]);

					synchronized(syncFileIO){
						nativeLoadSystemPNG();
					}

				} catch (IOException e) {
				}
			}

		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Tablet status goes to native with the size. If Util considers the device a tablet but
		// native declines tablet layout, Util's tablet handling is turned off, which changes every
		// later Util.isTabletDevice choice of font size.
		nativeResize(width,height,Util.isTabletDevice()?1:0);

		Util.setDoubleScreenDevice();

		if(Util.isTabletDevice() && !nativeIsTablet()){
			Util.setTabletDisable();
		}
	}

	/**
	 * The lock is held for the entire frame, which is what makes Exit wait. Frames before RUN or
	 * after EXIT do nothing.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {

		synchronized (m_NativeGurd){
			if(m_NativeMode == NativeMode.RUN){
				onDrawFrame2(gl);
			}
		}
	}


    /**
     * One frame's work in this order: pending notices, first-frame loading, theme reload, startup
     * steps, touches, update and render, state-driven font and texture requests, exit and retry,
     * error text, then network requests and store downloads. Later steps read the game state that
     * nativeGetGameState returns after this frame's render.
     */
    public void onDrawFrame2(GL10 gl) {
		int initSend = nativeCheckRootSytemFontCreating();
		// Notices wait until native has created its root system font. An unsupported notice takes
		// priority over an error dialog. Error category 0 is sent once and cleared, while other
		// categories are sent again every frame until setErrorCode changes them.
		if(initSend == 1){

			if(m_support == 1 || m_support == 2){
				synchronized(syncFileIO){
					nativeSetNotSupport(m_support == 1 ? 2:3);
				}
			}
			else if(m_show_dialog_error_category != -1){
					synchronized(syncFileIO){
						nativeSetErrorDialog(m_show_dialog_error_category,m_show_dialog_error_code);
					}
					if(m_show_dialog_error_category == 0){
						m_show_dialog_error_category = -1;
						m_show_dialog_error_code = 0;
					}
			}
		}

		{
			LoadSystemTexture();

			// Heap sizes in kilobytes: a maxMemory of 268435456 bytes is sent as 262144.
			long maxmemory =  Runtime.getRuntime().maxMemory()/1024;
			long nowmemory =  Runtime.getRuntime().totalMemory()/1024;

			nativeSendMemorySize(maxmemory,nowmemory);

			JubeatActivity activity = (JubeatActivity)this.getContext();

			// ペアリング処理
			mBluetoothController.check(activity, current_game_state, m_gamestate);

			// ネットワーク接続判定
			boolean enable_connect = activity.NetworkConnectCheck();

			//ロゴ画像を読み込み
			if(m_logostate == 0){
				ResourcesManager res = new ResourcesManager(getContext());

				res.keyDataJBT();
				CreateMd5Code();

				for(int i=0;i < activity.GetAccountNum();i++){
					res.FontDataJBT(activity.GetAccountString(i), Util.isTabletDevice() ? 26 : 36, Color.WHITE,100);
				}

				String base_path = Environment.getExternalStorageDirectory().getPath()+ "/Android/data/" + getContext().getPackageName() + "/save/";
				res.FontDataJBT(base_path + "jubeat_save.dat", 26, Color.WHITE,110);
				res.FontDataJBT(base_path, 26, Color.WHITE,110);
				res.FontDataJBT("jubeat_save.dat", 26, Color.WHITE,110);

				synchronized(syncFileIO){
					CheckDefaultFile();

					nativeLoadTitlePNG();
				}

				activity.checkSupport();

				activity.DoAsyncFontLoadTask(0,null,0,Color.TRANSPARENT,0);
				m_logostate++;
				m_frame = 0;

				if(m_widget == 1){
					setLogoState(10);
				}
			}
			// A theme change reloads the theme images at once and sets stage 1. Stage 1 becomes 2
			// in the same frame when ReCheckInitFile returns 1, so the rebuild below can follow
			// without a frame gap.
			if(CheckChangeTheme() == 1){

				nativeCheckDefaultFile();
				nativeLoadMarkerList();
				nativeLoadTitlePNG();
				nativeLoadPNG();
				nativeLoadMSelectPNG();

				m_change_theme = 1;
			}

			if(m_change_theme == 1){
				int ret = ReCheckInitFile();

				if(ret == 1){
					m_change_theme = 2;
				}
			}

			if(m_change_theme == 2){
				// Resetting to -1 makes CreateSelectMusicPageFont rebuild every page-number
				// texture for the new theme.
				m_create_page = -1;

				ResourcesManager res = new ResourcesManager(getContext());

					for(int i=0;i < activity.GetAccountNum();i++){
						res.FontDataJBT(activity.GetAccountString(i), Util.isTabletDevice() ? 26 : 36, Color.WHITE,100);
					}

					String base_path = Environment.getExternalStorageDirectory().getPath()+ "/Android/data/" + getContext().getPackageName() + "/save/";
					res.FontDataJBT(base_path + "jubeat_save.dat", 26, Color.WHITE,110);
					res.FontDataJBT(base_path, 26, Color.WHITE,110);
					res.FontDataJBT("jubeat_save.dat", 26, Color.WHITE,110);

					// The running texture task 0 is cancelled before it is started again, so only
					// one load for the new theme is in progress.
					activity.CancelAsyncTexLoadTask(0);

					activity.DoAsyncTexLoadTask(0);

					activity.DoAsyncFontLoadTask(19,null,0,Color.TRANSPARENT,0);

					m_change_theme = 0;
				}

			// Startup runs only once OBB handling is finished (flag 0) and support is confirmed
			// (0). Each logo step waits for a native logo state, and some also wait 90 frames:
			// step 2 waits for 3 then sends 4, step 3 waits for 5 then sends 6, step 4 waits for 7
			// then sends 8, and step 5 waits for 10, then starts the game.
			if(m_obb_download == 0){
				if(m_support == 0){
					if(m_logostate == 1){
						int ret = checkInitFile();

						// Native files are ready, so the file list, logo, markers and all screen
						// images load together under the file lock before the logo animation
						// begins.
						if(ret == 1){
							//ロゴ画像を読み込み
							synchronized(syncFileIO){
								InitJubeatFileList();

								InitLogo();

								nativeLoadMarkerList();

								nativeLoadStorePNG();
								nativeLoadPNG();
								nativeLoadMSelectPNG();

								nativeOutputFile();
							}

							m_logostate++;
							m_frame = 0;

							// Widget mode starts the game now and parks the logo at step 5 with
							// native state 10 requested. Step 5 still waits for native to report
							// 10 and for 90 frames before moving to step 6.
							if(m_widget == 1){
								m_gamestate = 1;
								m_logostate = 5;
								setLogoState(10);
							}
						}
					}
					else if(m_logostate == 2){
	        			int logo_check = checkLogoState();
	        			if(logo_check == 3){
	        				if(m_frame >= 90){
			            		setLogoState(4);
			            		m_logostate++;
			            		m_frame = 0;
			            	}
			            }
					}
					else if(m_logostate == 3){
	        			int logo_check = checkLogoState();
	        			if(logo_check == 5){
			            	setLogoState(6);
			            	m_logostate++;
			            	m_frame = 0;
	        			}
					}
					else if(m_logostate == 4){
	        			int logo_check = checkLogoState();
	        			if(logo_check == 7){
	        				if(m_frame >= 90){
		            			setLogoState(8);
		            			m_logostate++;
		            			m_frame = 0;
		            		}
		            	}
	        		}
	        		else if(m_logostate == 5){
	        			int logo_check = checkLogoState();
	        			if(logo_check == 10){
	        				if(m_frame >= 90){
	        					m_gamestate = 1;
		            			m_logostate++;
		            		}
		            	}
	        		}
	        		// Runs once, as soon as the logo has reached step 2, so font and texture
	        		// loading overlap the logo animation.
	        		if(m_init_tex == 0){
                        if(m_logostate >= 2 ){
                            nativeInitPlayListCheck();
                            activity.DoAsyncFontLoadTask(1,null,0,Color.TRANSPARENT,0);
                            activity.DoAsyncTexLoadTask(0);
                            m_init_tex = 1;
                        }
	        		}
				}

			}
			else{
				LoadOBBTexture();
			}


			// マルチタッチ対応
			mTouch.Update(activity.CheckPaused());
			for( int i=0; i<mTouch.multiTouchNum; i++ ) {
				nativeOnTouch( i, mTouch.getPoint(i).x, mTouch.getPoint(i).y );
			}


	        // Nanoseconds since the previous frame: a previous reading of 1000000000 and a current
	        // one of 1016666667 give 16666667.
	        long target_time = System.nanoTime();
	        long elapsed = target_time - lasttime;

		    lasttime = target_time;

            if (m_gamestate == 1) {
				nativesequenceUpdate(elapsed);
			}

			// Rendering runs every frame, even before the game sequence starts updating.
			nativeRender();

	        //現在の状態を取得
	        int nowgame = nativeGetGameState();

	        if(nowgame != current_game_state){
	        	current_game_state = nowgame;
	        }

	        // The sensor is registered only for theme 2 in game state 1. In every other frame it
	        // is unregistered and disabled again.
	        if(GetSelectThema() == 2 && nowgame == 1){
	    		activity.setCanSensorManager(true);
	    		activity.registerSensor();
	    		activity.setRadian();
	        }
	        else{
	    		activity.unregisterSensor();
	    		activity.setCanSensorManager(false);
	        }

	        if(Util.isSmoothingDevice() == false) nativeSetKnitWaveSmoothFlg(0);

	        if(Util.isSoundSkipDevice()) nativeSetUnSoundSkip(1);



	        // States 1 and 2 get song, page and artist font work. Icon, tune and marker textures
	        // are requested in state 2 only. State 5 gets management fonts only while native
	        // reports store management.
	        if(nowgame == 2 || nowgame == 1){
	        	CreateSelectMusicPageFont();
	        	nativeCheckRemakePageIcon();
	        	CreateSelectMusicFont();
	        	CreateSelectArtistFont();
                if(nowgame == 2) {
                    CheckSelectIconTexture();
                    CheckSelectTuneTexture();
                    CheckMarkerBannerTexture();
                }
	        }
	        else if(nowgame == 5){
	        	if(nativeCheckIsStoreManage() == 1){
		        	CreateManageSelectMusicFont();
		        	CreateManageArtistFont();
	        	}
	        }

        	//GameExit
	        if(GameExitCheck() == 1){
                if(m_show_dialog_error_category <= 4){
                    activity.GameEnd();
                }
				setErrorCode(0,0);
	        }

	        // For categories up to 4, startup returns to step 1 so init files are checked and
	        // reloaded. Setting m_support to -1 holds those steps until SetSupport allows them
	        // again. retry is called in every case.
	        if(GameRetryCheck() == 1){
                if(m_show_dialog_error_category <= 4){
                    m_logostate = 1;
					m_support = -1;
                }
                    activity.retry();
	        }

	        if(activity.GetPayloadClearFlg() == 1){
	        	mPayload = "";
	        	activity.ClearPayloadClearFlg();
	        }

			// Error text shorter than two characters is ignored. Gift list errors go to slot 82,
			// clear the gift controller and mark the gift slot ready, so the all-ready check is
			// not blocked. Gift download errors go to slot 83, and any other error goes to slot
			// 80.
			if(m_error_str.length() > 1){
				ResourcesManager res = new ResourcesManager(getContext());
				int textSize = (Util.isTabletDevice() ? 22 : 20);
				int target_tex = 80;
				if(isGiftListError){
					target_tex = 82;
					mGiftController.clear();
					synchronized(syncJSONDataTexCreate){
						m_JsonTexLoad[3] = true;
					}
				}
				else if(isGiftDownloadError){
					target_tex = 83;
				}
				res.FontDataJBT(m_error_str, textSize, Color.BLACK, target_tex);
				m_error_str = "";
				isGiftListError = false;
				isGiftDownloadError = false;
			}

			checkTestMethod();

				// Store work needs both the device connection and native's store-connection flag.
				// When both hold, requests and queued replies are handled every frame.
				if(enable_connect && nativeStoreNetworkConnect() ){
					m_noconnect_cnt = 0;
					GetJSONData();

					JSONDataTexCreate();

					if(nowgame == 5){

						{
							processGift();
						}

						// Native supplies a pack index; it is checked against the list before the
						// pack's item ID is sent back for restoring.
						if(CheckRestoreItem() != 0){
							//RestoreItemSet
							synchronized (m_PackDataListKey){
								int packno = getRestorePackNo();
								if(packno >= 0 && m_PackDataList.size() > packno){
									PackData pd = m_PackDataList.get(packno);

									String packid = Util.getItemId(pd.ID);
									nativeRestorePack(packid.toCharArray(),packid.length());
								}
							}
						}

						// Same restore request. It also switches the pack-file scan to
						// extension-only mode starting from index 0, so extension files are
						// downloaded again even if they already exist.
						if(CheckExtendLoadItem() != 0){
							synchronized (m_PackDataListKey){
								int packno = getRestorePackNo();
								if(packno >= 0 && m_PackDataList.size() > packno){
									PackData pd = m_PackDataList.get(packno);

									String packid = Util.getItemId(pd.ID);
									nativeRestorePack(packid.toCharArray(),packid.length());
								}

								m_packload_extend_only = 1;
								m_packload_extend_cur = 0;
							}
						}

						// Starts at most one artwork download at a time: the first pack with
						// Artworkflg 0 when none is in flight. The loop continues, but the index
						// is no longer -1, so nothing else starts. work.png is deleted first, so
						// LoadPackARTWORKTexture can treat its existence as this download's
						// result.
						synchronized (m_PackDataListKey){
							for(int i=0;i < m_PackDataList.size();i++){
								if(m_artworkreq == -1 && m_PackDataList.get(i).Artworkflg == 0){
									File datadir = new File(getContext().getFilesDir().getParentFile().getPath() + "/");
									if(!datadir.exists()){
										datadir.mkdir();
									}

									File txtfile = new File(datadir, "work.png");
									synchronized(syncFileIO){
										if(txtfile.exists())txtfile.delete();
									}

									activity.DoAsyncFileTask(m_PackDataList.get(i).ArtworkURL,i);
									m_artworkreq = i;
								}
							}
						}

						synchronized (m_MusicPackDataListKey){
							for(int i=0;i < m_MusicDataList.size();i++){
								if(m_pack_art_workreq == -1 && m_MusicDataList.get(i).Artworkflg == 0){
									activity.DoAsyncPackIconTask(m_MusicDataList.get(i).ArtworkURL,i);
									m_pack_art_workreq = i;
								}
							}
						}

						// Banners are fetched one at a time across all music items. An item whose
						// MusicBannerNum is 1 of 3 addresses requests address 1 next.
						// LoadStoreIconTexture increments the count, which moves on to its next
						// banner.
						synchronized (m_MusicPackDataListKey){
							for(int i=0;i < m_MusicDataList.size();i++){
									if(m_store_bannerreq == -1 && m_MusicDataList.get(i).MusicBannerNum < m_MusicDataList.get(i).MusicBannerAddress.size()){
										int num = m_MusicDataList.get(i).MusicBannerNum;
										activity.DoAsyncStoreIconFileDownloadTask(m_MusicDataList.get(i).MusicBannerAddress.get(num),i);
										m_store_bannerreq = i;
									}
							}
						}

						// Pack banners hold a single address (index 0), so each banner is
						// requested once and is finished after its count reaches 1.
						synchronized (m_PackDataListKey){
							for(int i=0;i < m_BannerDataList.size();i++){
									if(m_pack_bannerreq == -1 && m_BannerDataList.get(i).MusicBannerNum < m_BannerDataList.get(i).MusicBannerAddress.size()){
										activity.DoAsyncBannerFileDownloadTask(m_BannerDataList.get(i).MusicBannerAddress.get(0),i);
										m_pack_bannerreq = i;
								}
							}
						}

						// Completion steps: each runs only after its setter has raised the load
						// flag, and each clears the request so the start loops above can begin the
						// next item.
						if(m_artworkload == 1){
							LoadPackARTWORKTexture();
						}

						if(m_pack_art_workload == 1){
							LoadARTWORKTexture();
						}

						if(m_store_bannerload == 1){
							LoadStoreIconTexture();
						}

						if(m_pack_bannerload == 1 && nowgame == 5){
							LoadBannerTexture();
						}

                        if(m_select_iconload == 1){
							LoadSelectIconTexture();
						}

						if(mGiftController.getCreditLoad() == 1){
							LoadGiftCreditTexture();
						}

						// 試聴音源のロード要求チェック
						m_index_soundreq = CheckLoadSoundRequest();
						if(m_index_soundreq != -1 && m_index_soundload == 0){
							synchronized (m_MusicPackDataListKey){
								if (m_MusicDataList.size() > m_index_soundreq && m_index_soundreq != -1) {
									String ItemName = m_MusicDataList.get(m_index_soundreq).SampleURL;
									activity.DoAsyncMusicIndexnTask(ItemName,m_index_soundreq);
									m_index_soundload  = 1;
								}
								else{
									m_index_soundload  = 0;
									m_index_soundreq = -1;
								}
							}
						}
						// A finished preview is handed to native, and both fields are reset so the
						// next request can start.
						if(m_index_soundload == 2){
							StoreLoadSoundRequest();

							m_index_soundload  = 0;
							m_index_soundreq = -1;
						}

						// Each scan starts at most one file download (dflg). A missing main file
						// is fetched unless in extension-only mode. Otherwise an existing main
						// file's extension is fetched if missing, or, in extension-only mode, if
						// its index is at least m_packload_extend_cur. For three items with
						// extensions in that mode, successive scans fetch items 0, 1 and 2, and
						// the fourth finds nothing.
						if(m_gamestate == 1){
							if(m_index_packload == 1 && m_index_packreq == -1){
								synchronized (m_MusicPackDataListKey){

									m_index_packload = 2;

									boolean dflg = false;

									for(int i=0;i < m_MusicPackDataList.size();i++){
										if(dflg == false){
											String ItemName = Util.getJubeatFilePath(m_MusicPackDataList.get(i).ID);

			                                File file_path = new File(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/" + getContext().getPackageName() +"/" + ItemName);
			                                // In extension-only mode an item whose main file is
			                                // missing matches neither branch and is skipped.
			                                if( file_path.exists() == false && m_packload_extend_only == 0   ){

			                                    activity.DoAsyncMusicFileDownloadTask(m_MusicPackDataList.get(i).ItemURL,ItemName,i);
			                                    nativeSetDownloadDialog();
												mGiftController.resetGiftSelectNum();
			                                    m_index_packreq = i;

			                                    m_packload_extend = 0;
			                                    
			                                    dflg = true;
												m_dialog_wait_cnt = 0;
												isFinishReloadMusicList = false;
			                                }
											else if(file_path.exists() == true && (m_MusicPackDataList.get(i).extID > 0)){
												String ItemNameExt = Util.getJubeatFilePath(m_MusicPackDataList.get(i).extID);
												file_path = new File(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/" + getContext().getPackageName() +"/" + ItemNameExt);

												if(file_path.exists() == false || true == ( m_packload_extend_only != 0 && m_packload_extend_cur <= i)){
													Util.Log.d(TAG,"Download ext jbt File. ID = "+ItemNameExt);
													activity.DoAsyncMusicFileDownloadTask(m_MusicPackDataList.get(i).extURL,ItemNameExt,i);
													nativeSetDownloadDialog();
													mGiftController.resetGiftSelectNum();
													m_index_packreq = i;
													m_packload_extend = 1;
		                                    		// Moving the cursor past this item stops the next
		                                    		// scan from fetching the same extension file again.
		                                    		m_packload_extend_cur = i+1;
		                                    		dflg = true;
													m_dialog_wait_cnt = 0;
													isFinishReloadMusicList = false;
												}
											}
										}
									}

									// Nothing left to fetch, so the batch ends: all pack download
									// state is reset and native is told the download is complete.
									if(dflg == false){
										m_index_packload = 0;
										m_index_packreq = -1;

										m_packload_extend = 0;
										m_packload_extend_only = 0;
										m_packload_extend_cur = 0;

										EndMusicPackDownload();
									}
								}

							}

	                        // Builds a new batch only when nothing is downloading. A
	                        // five-character name is compared with Util.getItemId of the selected
	                        // pack, news pack or banner, and the whole music list is copied in
	                        // when they match. Any other name is matched against single song IDs.
	                        // With no match the batch list stays empty, so the next scan ends it
	                        // at once.
	                        if(getShowEffect() && nativeCheckIsStoreManage() != 1 && CheckDownloadPackNum() > 0 && m_index_packload == 0){
	                            synchronized (m_MusicPackDataListKey){
	                                m_MusicPackDataList.clear();
	                                m_index_packload  = 1;
	                                m_index_packreq = -1;
	                                m_packload_extend = 0;
	                                m_packload_extend_cur = 0;
	                                String get_packid = null;
	                                if(GetDownloadPackName()!=null)get_packid = GetDownloadPackName().trim();
	                                if(get_packid != null){
	                                	if(m_MusicDataList.size()>0){
		                                	if(get_packid.length() == 5){
		                                		// The pack key is taken inside the music key, the
		                                		// same order processGift uses. Reversing the order
		                                		// at either place could deadlock the two.
		                                		synchronized (m_PackDataListKey){
		                                			int pack_id = -1;
		                                			if(m_pack_no != -1 && m_PackDataList.size() > m_pack_no ){
		                                				pack_id = m_PackDataList.get(m_pack_no).ID;
		                                			}
													else if(m_newspack_no != -1 && m_NewsPackDataList.size() > m_newspack_no ){
														pack_id = m_NewsPackDataList.get(m_newspack_no).ID;
													}
													else if(m_banner_no != -1 && m_BannerDataList.size() > m_banner_no ){
														pack_id = m_BannerDataList.get(m_banner_no).ID;
												}
		                                			String id = Util.getItemId(pack_id);
		                                			if(get_packid.equals(id)){
	 	                                    			m_MusicPackDataList = new ArrayList<PackData>(m_MusicDataList);
		                                			}
		                                		}
		                                	}
		                                	//既存楽曲内
		                                	else{
		                                		for(PackData p:m_MusicDataList){
		                                			int music_id = p.ID;
		                                			if(get_packid.equals(String.valueOf(music_id))){
	 	                                    			m_MusicPackDataList.add(p);
		                                				break;
		                                			}
		                                		}
		                                	}
	                                	}
	                                }
	                            }
	                        }

							if(CheckRestorePackData() == 1){
								activity.RequestRestoreTransactions();
							}

							// A single re-download starts only when idle. The info request is sent
							// as request 3, and its reply starts the file download in
							// JSONDataTexCreateRoot.
							if(CheckReDownload() != 0){
								if(m_redownload_load == 0){
									m_redownload_req = -1;
									m_redownload_req_ext = -1;
									m_redownload_req_ext_flag = 0;

									m_redownload_load = 1;

									nativeSetDownloadDialog();

									String urlString = Util.getJubeatApiUrl(Consts.API_CODE_MUSIC_INFO);
									String ItemName = GetReDownloadFileName();
									String msgbuf = "target=JP&music=" + ItemName;

									if (urlString != null && msgbuf != null) {

										String store_flg = getStoreFlg();
										msgbuf = msgbuf + store_flg;

										activity.DoAsyncMusicFileListDownloadTask(urlString,msgbuf,3);
									}

								}
							}
							// WorkReloadMusicList waits until the download dialog has been up for
							// at least 60 frames. A download finishing at frame 20 is registered
							// at frame 60, while one finishing at frame 100 is registered on the
							// next frame.
							if(m_dialog_wait_cnt >= 0){
								if(m_dialog_wait_cnt < 30000) m_dialog_wait_cnt++;
								if(isFinishReloadMusicList == true && m_dialog_wait_cnt >= 60){
	   								WorkReloadMusicList();
								}
							}
						}
					}
				}else{
					// Without a connection every async task group is cancelled and all download
					// tracking is reset, so nothing resumes with stale indexes when the connection
					// returns.
					SetNoConnectAhead();
					activity.AsyncTaskCancel(10);

					activity.AsyncTaskCancel(8);
					activity.AsyncTaskCancel(7);
					activity.AsyncTaskCancel(6);
					activity.AsyncTaskCancel(5);
					activity.AsyncTaskCancel(4);
					activity.AsyncTaskCancel(3);
					activity.AsyncTaskCancel(2);
					activity.AsyncTaskCancel(1);
					activity.AsyncTaskCancel(0);

					// A download that finished but had not yet passed its 60-frame wait is treated
					// as failed, so FailMusicRequest deletes its file.
					if(isFinishReloadMusicList == true){
						FailMusicRequest();
						m_index_packload = 0;
						m_index_packreq = -1;

						m_packload_extend = 0;
						m_packload_extend_only = 0;
						m_packload_extend_cur = 0;
					}

					mGiftController.resetGiftList();

					m_pack_art_workload = 0;
					m_pack_art_workreq = -1;
					m_artworkload = 0;
					m_artworkreq = -1;

					m_index_packload = 0;
					m_index_packreq = -1;

					m_packload_extend = 0;
					m_packload_extend_only = 0;
					m_packload_extend_cur = 0;

					m_redownload_req = -1;
					m_redownload_req_ext = -1;
					m_redownload_req_ext_flag = 0;
					m_redownload_load = 0;

					m_store_bannerreq = -1;
					m_store_bannerload    = 0;

					m_pack_bannerreq = -1;
					m_pack_bannerload    = 0;

					m_select_iconreq = -1;
					m_select_iconload    = 0;

					mGiftController.resetCredit();

					// Stops counting past 301, so the test below stays true without the counter
					// growing further.
					if(m_noconnect_cnt <= 300) m_noconnect_cnt++;
				}

				// Reached only after more than 300 frames in which the store block above was
				// skipped while native still reports its store connection. The music lists are
				// then dropped and native is told the ID list failed.
				if(m_noconnect_cnt > 300 && nativeStoreNetworkConnect()){
					SetNoConnect();
					FailtoMusicIDList();
					nativeResetDownloadDialog();

					m_MusicDataList.clear();
					m_MusicPackDataList.clear();

				}

				if(InitNoConnect() == 1 && nativeStoreNetworkConnect()){
					m_noconnect_cnt = 0;
				}

				// Opens the store page for native's chosen music item and store entry in an
				// external activity. The item index is checked against the music list first.
				int storecheck = GetStoreCheck();
				if(storecheck == 1){
					int pack_no = GetStoreNo();
					int music_no = GetStoreNum();
					if(music_no != -1 && pack_no != -1){
						synchronized (m_MusicPackDataListKey){
							Uri uri = null;
							if (m_MusicDataList.size() > pack_no && pack_no >= 0) {
			                	uri = Uri.parse( m_MusicDataList.get(pack_no).MusicURL.get( music_no ) );
							}
							if(uri != null){
						        Intent i = new Intent(Intent.ACTION_VIEW, uri);
						        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						        activity.startActivity(i);
							}
						}
					}
				}

				mNewsController.checkAction();
				mGiftController.checkUpdate();

				// The artist link is chosen from the selected banner (only while native is in
				// banner select mode), then the news pack, then the pack.
				if(CheckArtistURLMove() != -1 ){
					synchronized (m_PackDataListKey){
						Uri uri = null;
						if(nativeGetBannerSelectMode() != 1) m_banner_no = -1;

						if(m_banner_no >= 0 && m_banner_no < m_BannerDataList.size()){
						 		uri = Uri.parse( m_BannerDataList.get(m_banner_no).ArtistURL );
						}
						else if(m_newspack_no >= 0 && m_newspack_no < m_NewsPackDataList.size()){
								uri = Uri.parse( m_NewsPackDataList.get(m_newspack_no).ArtistURL );
						}
						else if(m_pack_no >= 0 && m_pack_no < m_PackDataList.size()){
								uri = Uri.parse( m_PackDataList.get(m_pack_no).ArtistURL );
						}

						if(uri != null){
					        Intent i = new Intent(Intent.ACTION_VIEW, uri);
					        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					        activity.startActivity(i);
						}
					}
				}

				if( nativeGetOpenCorporateLinkFlag() ) {
					Util.openWebSite( activity, "https://www.publisher.example/ja/" );
				}

				if(nativeCheckMemoryRequest() == 1){
					CheckMemory();
				}

				// The save file is passed to the media scanner so it shows up in the media store.
				// The scan result is ignored.
				if(CheckAllGameDataSave() == 1){
					MediaScannerConnection.scanFile(	getContext(), new String[] {
								Environment.getExternalStorageDirectory().getPath()+ "/Android/data/" + getContext().getPackageName() + "/save/" + "jubeat_save.dat"
			                }, null, new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path,
									Uri uri) {
								}
							});
				}

			{
				CheckGameProcess();
			}

	        m_frame++;

			// Wrapping keeps the counter small. Logo waits reset it to 0 first, so they never meet
			// the wrap.
			if(m_frame >= 1000){
				m_frame = 0;
			}
		}

    }

    /**
     * Only one request per frame: song names (task 2, slot 10, 19 or 23 point), or else artist
     * names on tablets only (task 4, slot 12, 15 point). Both wait until native has created all
     * system fonts. Text is black for any theme except theme 0, which gets white.
     */
    public void CreateSelectMusicFont(){
		int current_state = current_game_state;

		if(current_state == 2 || current_state == 1){

			JubeatActivity activity = (JubeatActivity)this.getContext();

			int selcolor = GetSelectThema();
			int color = (selcolor !=0 ? Color.BLACK : Color.WHITE);

			if(CheckFontCreateRequest() != 0 && nativeCheckALLSytemFontCreating() == 1){

					if(Util.isTabletDevice()){

						String text = GetFontData();
						if(text != null){
							activity.DoAsyncFontLoadTask(2,text,19,color,10);
						}
					}
					else{
						String text = GetFontData();
						if(text != null){
							activity.DoAsyncFontLoadTask(2,text,23,color,10);
						}
					}
			}
			else if(CheckArtistFontCreateRequest() != 0 && nativeCheckALLSytemFontCreating() == 1 && Util.isTabletDevice()){
						String text = GetArtistFontData();
						if(text != null){
							activity.DoAsyncFontLoadTask(4,text,15,color,12);
						}
			}
		}
    }

    public void CreateSelectArtistFont(){

    }

    /**
     * Song-name font for the store management list (task 17, slot 70, 21 or 42 point), requested
     * when native wants one and the system fonts exist.
     */
    public void CreateManageSelectMusicFont(){
    	int game_state = nativeCheckIsStoreManage();
		if(game_state == 1 || current_game_state == 5){
			if((CheckMFontCreateRequest()) != 0){
				if(nativeCheckALLSytemFontCreating() == 1){


					String text = GetMFontData();

					JubeatActivity activity = (JubeatActivity)this.getContext();
					activity.DoAsyncFontLoadTask(17,text,(Util.isTabletDevice() ? 21:42),Color.BLACK,70);
				}
			}
		}
    }

    /**
     * Artist font for the store management list (task 18, slot 71, 14 or 27 point), under the same
     * conditions as the song-name font.
     */
    public void CreateManageArtistFont(){
    	int game_state = nativeCheckIsStoreManage();

		if((game_state == 1 || current_game_state == 5)){
			if((CheckAFontCreateRequest()) != 0){
				if(nativeCheckALLSytemFontCreating() == 1){


					String text = GetAFontData();

					JubeatActivity activity = (JubeatActivity)this.getContext();
					activity.DoAsyncFontLoadTask(18,text,(Util.isTabletDevice() ? 14:27),Color.BLACK,71);
				}
			}
		}
    }

	/**
	 * m_page_max is the page count. m_create_page is the next page label to create, with -1
	 * meaning the page textures have not been set up.
	 */
	private int m_page_max	=	0;
	private int m_create_page = -1;

    /**
     * Creates one "page/total" label per request: with 3 pages and m_create_page 0, it requests
     * "1/3". Until SetCreatePageEnd advances the index, the same label is requested again each
     * frame. Request value 2 restarts the set with a fresh page count.
     */
    public void CreateSelectMusicPageFont(){

		if(nativeCheckALLSytemFontCreating() == 1){
			int game_state = current_game_state;

			if(game_state == 2 || game_state == 1){
				//CreatePage

				int cp = CheckPageCreateRequest();

				if(cp == 2){
					m_page_max = GetPageNum();
					nativeCreateMselectPageFontTexture(m_page_max);
					m_create_page = 0;
				}

				// && binds tighter than ||: a native request, or unfinished labels after setup,
				// lets this proceed.
				if(cp != 0 || m_page_max > m_create_page && m_create_page != -1){
					if(nativeCheckALLSytemFontCreating() == 1){

						JubeatActivity activity = (JubeatActivity)this.getContext();

						if(m_create_page == -1){
							m_page_max = GetPageNum();
							nativeCreateMselectPageFontTexture(m_page_max);
							m_create_page = 0;
						}

						if(m_page_max > 0 && m_page_max > m_create_page){
							String page_text = String.valueOf(m_create_page+1) + "/" + String.valueOf(m_page_max);

				        	if(Util.isTabletDevice()){
				            	activity.DoAsyncFontLoadTask(5,page_text,24,Color.WHITE,20);
				        	}
				        	else{
				            	activity.DoAsyncFontLoadTask(5,page_text,33,Color.WHITE,20);
				        	}

			        	}
					}
				}
			}
		}
    }

	/**
	 * In state 2, native reports a pending select-icon load with any value other than -1, which
	 * starts texture task 1.
	 */
	public void CheckSelectIconTexture(){

		int game_state = current_game_state;

		if (game_state == 2 ) {
			JubeatActivity activity = (JubeatActivity) this.getContext();

			if (nativeCheckMSelectIconLoad() != -1){
				activity.DoAsyncTexLoadTask(1);
			}

		}
	}

	/**
	 * In state 2, any value other than -1 from native starts tune texture task 2.
	 */
	public void CheckSelectTuneTexture(){

		int game_state = current_game_state;

		if (game_state == 2 ) {
			JubeatActivity activity = (JubeatActivity) this.getContext();
			
			if (nativeCheckMSelectTuneLoad() != -1) {
			activity.DoAsyncTexLoadTask(2);
			}
		}
	}

	/**
	 * Advancing past the label just created lets CreateSelectMusicPageFont request the next one.
	 */
	public void SetCreatePageEnd(){
		m_create_page++;
	}

	/**
	 * Only the system low-memory flag is forwarded to native.
	 */
	public void CheckMemory(){
		JubeatActivity activity = (JubeatActivity)this.getContext();

		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);

        if( memInfo.lowMemory == true ){
        	nativeSetLowMemory();
        }
	}

	public void LoadPackARTWorkRequest(){

		m_artworkload = 1;
	}

	public void FailLoadPackARTWorkRequest(){

			m_artworkload = 0;
			m_artworkreq = -1;
	}

	/**
	 * work.png in the app data folder is where the pack artwork download lands. If it is missing,
	 * the download is treated as failed and the request is cleared, so the frame loop retries that
	 * pack later. Otherwise ResourcesManager is told that category 0 succeeded and the pack is
	 * marked done, so the next pack can start.
	 */
	public void LoadPackARTWORKTexture(){

			File datadir = new File(getContext().getFilesDir().getParentFile().getPath() + "/");

			synchronized(syncFileIO){
				if(!datadir.exists()){
					datadir.mkdir();
				}

				File txtfile = new File(datadir, "work.png");

				// A missing file is a failed download: nothing is reported and the request is cleared.
				if(txtfile.exists() == false){
					m_artworkload = 0;

					m_artworkreq = -1;
					return;
				}

				m_artworkload = 0;

				if(m_artworkreq == -1) return;
			}

        	synchronized(m_PackDataListKey){
            	setSuccessLoadDownloadFile(0);
        		m_PackDataList.get(m_artworkreq).Artworkflg = 1;
        	}
        	m_artworkreq = -1;
	}

	public void LoadARTWorkRequest(){

			m_pack_art_workload = 1;
	}

	public void FailLoadARTWorkRequest(){

			m_pack_art_workload = 0;
			m_pack_art_workreq = -1;
	}

	/**
	 * Marks the music item's icon done (category 1), so the frame loop moves on to the next item
	 * still flagged 0.
	 */
	public void LoadARTWORKTexture(){

			if(m_pack_art_workreq != -1){
	        	synchronized(m_MusicPackDataListKey){
	            	setSuccessLoadDownloadFile(1);
	        		m_MusicDataList.get(m_pack_art_workreq).Artworkflg = 1;
	        	}
	        	m_pack_art_workload = 0;
				m_pack_art_workreq = -1;
			}
	}

	/**
	 * The category is the music index plus 2: item 2 reports category 4. Incrementing
	 * MusicBannerNum makes the frame loop request that item's next banner.
	 */
	public void LoadStoreIconTexture(){
		if(m_store_bannerreq == -1){
			m_store_bannerload    = 0;
		}
		else{

    		synchronized(m_MusicPackDataListKey){
            	setSuccessLoadDownloadFile(m_store_bannerreq + 2);
    			m_MusicDataList.get(m_store_bannerreq).MusicBannerNum++;
    		}
    		m_store_bannerreq = -1;
    		m_store_bannerload    = 0;
		}
	}

	public void LoadStoreIconRequest(){

			m_store_bannerload = 1;
	}

	public void FailLoadStoreIconRequest(){

		m_store_bannerreq = -1;
		m_store_bannerload    = 0;
	}

	/**
	 * The list is checked against the request index because a new Promotion reply can rebuild the
	 * list while a banner download is running. Success reports category 6.
	 */
	public void LoadBannerTexture(){

		if(m_pack_bannerreq == -1){
			m_pack_bannerload    = 0;
		}
		else if(m_BannerDataList.size() <= m_pack_bannerreq){
			m_pack_bannerreq = -1;
			m_pack_bannerload    = 0;
		}
		else{
    		synchronized(m_PackDataListKey){
            	setSuccessLoadDownloadFile(6);
            	m_BannerDataList.get(m_pack_bannerreq).MusicBannerNum++;
    		}
    		m_pack_bannerreq = -1;
    		m_pack_bannerload    = 0;
		}
	}

	public void LoadBannerRequest(){

			m_pack_bannerload = 1;
	}

	public void FailLoadBannerRequest(){

		if(m_pack_bannerreq == -1){
			m_pack_bannerload    = 0;
		}
		else{
			m_pack_bannerreq = -1;
			m_pack_bannerload    = 0;
		}
	}

	/**
	 * Only moves 1 to 2, so a completion arriving after the preview state was reset to 0 is
	 * ignored.
	 */
	public void LoadSoundRequest(){
    	if(m_index_soundload == 1){
    		m_index_soundload = 2;
    	}
	}


	/**
	 * Success reports category 7. A completion with no pending request just clears the flag.
	 */
	public void LoadSelectIconTexture(){

		if(m_select_iconreq == -1){
			m_select_iconload    = 0;
		}
		else{
            setSuccessLoadDownloadFile(7);
			m_select_iconreq = -1;
			m_select_iconload    = 0;

		}
	}

	public void LoadSelectIconRequest(){

		m_select_iconload = 1;
	}

	public void FailLoadSelectIconRequest(){

		m_select_iconreq = -1;
		m_select_iconload    = 0;
	}

	public void FailLoadSoundRequest(){

		m_index_soundreq = -1;
		m_index_soundload  = 0;
	}

	/**
	 * With no valid download in flight, the next scan is started directly. Otherwise completion is
	 * only recorded here, and WorkReloadMusicList does the registration after the 60-frame wait.
	 */
	public void ReloadMusicList(){

		synchronized (m_MusicPackDataListKey) {
			if(m_index_packreq == -1 || m_index_packreq > m_MusicPackDataList.size()){
				m_index_packreq = -1;
				m_packload_extend = 0;
				m_packload_extend_only = 0;
				m_packload_extend_cur = 0;
				m_index_packload = 1;
			}
			else{
				isFinishReloadMusicList = true;
			}
		}
	}


	/**
	 * Registers the finished file with native: an extension file together with its parent file
	 * name and playable flag, otherwise the main file. This happens only while connected;
	 * otherwise it goes down the failure path. Load 1 then makes the next frame scan for the next
	 * file, keeping extension-only mode and its cursor.
	 */
	public void WorkReloadMusicList(){
		m_dialog_wait_cnt = -1;
		isFinishReloadMusicList = false;

   		synchronized (m_MusicPackDataListKey){
   			if(m_index_packreq == -1 || m_index_packreq > m_MusicPackDataList.size()){
   				m_index_packreq = -1;
    			m_packload_extend = 0;
    			m_packload_extend_only = 0;
    			m_packload_extend_cur = 0;
    			m_index_packload = 1;
   			}
   			else{
   				String ItemName;
   				if(m_packload_extend != 0){
   					ItemName = Util.getJubeatFilePath(m_MusicPackDataList.get(m_index_packreq).extID);
   				}
   				else{
   					ItemName = Util.getJubeatFilePath(m_MusicPackDataList.get(m_index_packreq).ID);
   				}

   				synchronized(syncFileIO){
					JubeatActivity activity = (JubeatActivity)this.getContext();
					boolean ConnectCheck = activity.NetworkConnectCheck();

					if(ConnectCheck == true){
	   					if(m_packload_extend != 0){
	   						String ItemNameParent = Util.getJubeatFilePath(m_MusicPackDataList.get(m_index_packreq).ID);
							AddtoMusicExtList(ItemName.toCharArray(),ItemName.length(),ItemNameParent.toCharArray(),ItemNameParent.length(),m_MusicPackDataList.get(m_index_packreq).extPlayableFlag);
	   					}
	   					else{
							AddtoMusicList(ItemName.toCharArray(),ItemName.length());
						}
					}
					else{
						FailMusicRequest();
					}
    			}

    			m_index_packreq = -1;
    			m_packload_extend = 0;
    			m_index_packload = 1;
   			}
		}
	}

	/**
	 * Deletes the partial file of the download in flight through native and continues the batch
	 * with the next scan. With no valid download it just starts the next scan.
	 */
	public void FailMusicRequest(){
		m_dialog_wait_cnt = -1;
		isFinishReloadMusicList = false;
		synchronized(m_MusicPackDataListKey){
			if(m_index_packreq == -1 || m_index_packreq > m_MusicPackDataList.size()){
				m_index_packreq = -1;
				m_packload_extend = 0;
				m_packload_extend_only = 0;
				m_packload_extend_cur = 0;
				m_index_packload = 1;
			}
			else{
				String ItemName;
				if(m_packload_extend != 0){
					ItemName = Util.getJubeatFilePath(m_MusicPackDataList.get(m_index_packreq).extID);
				}
				else{
					ItemName = Util.getJubeatFilePath(m_MusicPackDataList.get(m_index_packreq).ID);
				}

				DeleteReDownload(ItemName.toCharArray(),ItemName.length());//*.jbt

				m_index_packreq = -1;
				m_packload_extend = 0;
				m_index_packload = 1;
			}
		}
	}

	/**
	 * Registers a finished single-song re-download, and its extension file when one was listed,
	 * with native under the file lock, then returns to idle.
	 */
	public void ReloadMusicID(){
    	if(m_redownload_req == -1){
    		m_redownload_req = -1;
			m_redownload_req_ext = -1;
			m_redownload_req_ext_flag = 0;


			m_redownload_load = 0;
    	}
    	else{
    		String ItemName = Util.getJubeatFilePath(m_redownload_req);

    		synchronized(syncFileIO){
	    		AddtoMusicIDList(ItemName.toCharArray(), ItemName.length());

		    	if(m_redownload_req_ext > 0){
		    		String ItemNameExt = Util.getJubeatFilePath(m_redownload_req_ext);
		    		AddtoMusicIDExtList(ItemNameExt.toCharArray(), ItemNameExt.length(),ItemName.toCharArray(), ItemName.length(),m_redownload_req_ext_flag);
		    	}
    		}

			m_redownload_req = -1;

			m_redownload_req_ext = -1;
			m_redownload_req_ext_flag = 0;

			m_redownload_load = 0;
	    	}
	}

	public void FailMusicID(){
		FailtoMusicIDList();

		m_redownload_req = -1;

		m_redownload_req_ext = -1;
		m_redownload_req_ext_flag = 0;
		m_redownload_load = 0;
	}

	/**
	 * Posts the body and signature to API code 8 as request 6, with the target prefix.
	 */
	public void GetServerData(String body,String signature){
		String urlString = Util.getJubeatApiUrl(8);
		String msgbuf = Util.getTarget() + "&signedData=" + body + "&signature=" + signature;

		JubeatActivity activity = (JubeatActivity)this.getContext();
		activity.DoAsyncTask(urlString, msgbuf,6,0);

	}

	private NewsController mNewsController;
    private GiftController mGiftController;
    private BluetoothController mBluetoothController;

    /**
     * Exposes the pack-file batch state (see m_index_packload).
     */
    public int CheckStoreDownload(){

    	return m_index_packload;
    }

    public void SetBluetoothData(BluetoothDeviceData data){
    	mBluetoothController.setData(data);
    }

    private void setShowEffect(){
        nativeSetShowEffect();
    }

    private boolean getShowEffect(){
        return nativeGetShowEffect();
    }

	/**
	 * -1 means no error dialog. Values up to 4 let exit and retry act, while larger categories
	 * make those paths skip ending or restarting.
	 */
	private int m_show_dialog_error_category;
	private int m_show_dialog_error_code;

	public void setErrorCode(int category,int code){
			m_show_dialog_error_category = category;
			m_show_dialog_error_code = code;

	}


    /**
     * reqcode must be a slot from 0 to 4. On an error every pack and re-download is aborted at
     * once. The reply is stored anyway, so JSONDataTexCreate can still mark its slot ready, and an
     * unread reply in the same slot is replaced.
     */
    public void createJSONDataResult(int reqcode,JSONObject response_obj,int no){

		if(JSONDataErrorCheck(no,response_obj) == 1){
			FailtoMusicIDList();
			nativeCancelErrorPackFile();

			m_index_packload = 0;
			m_index_packreq = -1;
			m_packload_extend = 0;
			m_packload_extend_only = 0;
			m_packload_extend_cur = 0;
			m_redownload_load = 0;
			m_redownload_req = -1;
    	}


    	synchronized (syncJSONDataTexCreate){
    		m_JsonObject[reqcode] = response_obj;
    		m_JsonRequest[reqcode] = no;
    	}
    }

	/**
	 * Returns 1 on failure. A null reply fails with the generic error text, except for news (14),
	 * which fails silently with empty text. Otherwise the "Error" field is used, and text longer
	 * than one character counts as failure. Every check, passed or failed, marks the slots for
	 * 1500, 9, 51, 16 and 61 ready, so a failed reply cannot hold back the all-ready check.
	 */
	public int JSONDataErrorCheck(int request_no,JSONObject jsonObject){

		int res = 0;

		if(jsonObject == null)
		{

			if(request_no == 14){
				m_error_str = "";
			}
			else{
				JubeatSystemFont jsf = new JubeatSystemFont();
				m_error_str = jsf.ERROR_OCCURRED.toString();
			}
			res = 1;
		}
		else{
			m_error_str = jsonObject.optString("Error");

			if(m_error_str.length() > 1){
				res = 1;
			}

		}
		if(res == 1){
            isGiftListError = false;
			isGiftDownloadError = false;
            if(request_no == 16 || request_no == 61) isGiftListError = true; 
			else if(request_no == 63 || request_no == 64) isGiftDownloadError = true;
		}

		synchronized(syncJSONDataTexCreate){
			if(request_no == 1500){
				m_JsonTexLoad[0] = true;
			}
			if(request_no == 9){
				m_JsonTexLoad[1] = true;
			}
			if(request_no == 51){
				m_JsonTexLoad[2] = true;
			}
			if(request_no == 16 || request_no == 61){
				m_JsonTexLoad[3] = true;
			}
		}

		return res;
	}


	/**
	 * Replaces the pack list from a list reply. The first seven characters of "Date" go to native,
	 * and the more-pages flag is set for requests 1 and 15 when "HasNext" contains "true". Genres
	 * and packs are then read. If any pack has a type other than this request, the whole list is
	 * dropped. Slot 4 is then marked ready.
	 */
	public void JSONDataListRead(JSONObject jsonObject,int http_request){

		synchronized (m_PackDataListKey) {
			m_PackDataList.clear();
		}

		String datestr = jsonObject.optString("Date");
		if(datestr != null){
			if(datestr.length() >= 7){
				nativeSetBuyTime(datestr.toCharArray(),7);
			}
		}

		if(http_request == 1 || http_request == 15){
  			String nextstr = jsonObject.optString("HasNext");
   			if(nextstr.matches(".*true.*")){
   				SetPackNext(1);
   			}
   			else{
   				SetPackNext(0);
   			}
   		}

		JSONDataListReadGenre(jsonObject,http_request);
		JSONDataListReadPack(jsonObject,http_request);

   		synchronized (m_PackDataListKey){

   			int result = 0;

   			for(int i=0;i < m_PackDataList.size();i++){
   				if(m_PackDataList.get(i).type != http_request){
   					result = 1;
   				}
   			}

   			if(result == 1){
   				m_PackDataList.clear();
   			}
   		}

			synchronized(syncJSONDataTexCreate){
				m_JsonTexLoad[4] = true;
			}
	}
    /**
     * A restore reply (8) keeps only packs whose item ID is in native's restore list. News replies
     * (51) go to the news list without fonts. All other packs get name and price fonts (slots 40
     * and 47, or 90 and 92 for restore), plus a short comment on tablets. A price of 300 is drawn
     * as "￥300". A JSONException stops at that pack and keeps those already added.
     */
    public void JSONDataListReadPack(JSONObject jsonObject, int http_request){
		try
		{
			JSONArray rec_array = jsonObject.optJSONArray("PackList");

			if(rec_array != null){
				if( rec_array.length() > 0) {
					ResourcesManager res = new ResourcesManager(getContext());

                    synchronized (m_PackDataListKey){

						for( int i=0; i<rec_array.length(); i++ ) {
								int restore_check = 1;

							if(http_request == 8){
								restore_check = 0;

								//リストア
								int restorepacknum = GetRestorepackNum();

								for(int j = 0;j < restorepacknum;j++){
									if(restore_check == 0){
										String id = GetRestorepackData(j);
										//パッケージ名がリストと一致

										String rec_pack_id = Util.getItemId(rec_array.getJSONObject(i).optInt("ID"));

										if(id.equals(rec_pack_id)){
											restore_check = 1;
										}
									}
								}
							}

							if(restore_check == 1){
								PackData obj = new PackData();
								obj.ID = rec_array.getJSONObject(i).optInt("ID");
	        					SetIsBuy(0);
								obj.Name = rec_array.getJSONObject(i).optString("Name");
        	                    obj.Comment = rec_array.getJSONObject(i).optString("PackComment");
        	                    obj.ShortComment = rec_array.getJSONObject(i).optString("ShortComment");

        	                    obj.IsNew = (rec_array.getJSONObject(i).optString("IsNew").equals("true")?1:0);
	    						obj.Copyright = rec_array.getJSONObject(i).optString("Copyright");
								obj.ArtworkURL = rec_array.getJSONObject(i).optString("ArtworkURL");
								obj.ItemURL = rec_array.getJSONObject(i).optString("ItemURL");
								obj.SampleURL = rec_array.getJSONObject(i).optString("SampleURL");
								obj.ArtistURL = rec_array.getJSONObject(i).optString("ArtistHpURL");
								obj.Pricenum = Integer.parseInt( rec_array.getJSONObject(i).optString("Price"));
								obj.extData = rec_array.getJSONObject(i).optBoolean("extData", false);

        	                    // Native flags are sent once per kept pack, in list order.
        	                    SetIsNew(obj.IsNew);
        	                    SetIsExistExt((obj.extData ? 1:0));

								obj.type = http_request;

								if(http_request == 51){
									m_NewsPackDataList.add(obj);
								}
								else{
									int size = (Util.isTabletDevice()? 19:30);
									int id1 = 40;
									int id2 = 46;
									int id3 = 47;

									if(http_request == 8){
										id1 = 90;
										id2  = 91;
										id3 = 92;
									}

									res.FontDataJBT(obj.Name,size, Color.BLACK,id1);

									if(Util.isTabletDevice())res.FontDataJBT(obj.ShortComment ,13, Color.BLACK,id2);

									res.FontDataJBT(String.format("￥%d", obj.Pricenum),size, Color.BLACK,id3);

									m_PackDataList.add(obj);

								}
							}
						}
					}
				}
			}
		}
		catch (JSONException e)
		{
		}
    }

    /**
     * "Genre" holds two parallel arrays: element 0 has genre numbers and element 1 has names.
     * Numbers already in the list are skipped. When the list is empty and the first new genre has
     * a name, an "all" entry is added before it. Each name is drawn twice, into slots 130 and 131.
     * A genre with no name is still added, without a font.
     */
    public void JSONDataListReadGenre(JSONObject jsonObject, int http_request){

		if(http_request == 1 || http_request == 15){

			try{
				JSONArray rec_arrayg = jsonObject.optJSONArray("Genre");

				if(rec_arrayg != null){

					if( rec_arrayg.length() > 0) {

						JSONArray genrenoList = rec_arrayg.getJSONArray(0);
						JSONArray genrenameList = rec_arrayg.getJSONArray(1);
						if( genrenoList != null && genrenameList != null ) {
							ResourcesManager res = new ResourcesManager(getContext());

							synchronized (m_GenreDataList){

								for(int i=0;i < genrenoList.length();i++){
									int genreno = Integer.parseInt(genrenoList.get(i).toString());

									int check = 0;

									for(int j=0;j < m_GenreDataList.size();j++){
										if(genreno == m_GenreDataList.get(j).type){
											check = 1;
            							}
									}

        	        				if(check == 0){
        	        					//抽出する
        	        					PackData obj_g = new PackData();
        	        					obj_g.type = Integer.parseInt(genrenoList.get(i).toString());

        	        					if(genrenameList.length() > i){
        	        						int genre_size = (Util.isTabletDevice() ? 28 : 32);

                     	        			if(0 >= m_GenreDataList.size()){
                     	        				JubeatSystemFont jsf = new JubeatSystemFont();
                     	        				String allName = jsf.GENRE_ALL.toString();

                     	        				res.FontDataJBT(allName, genre_size, Color.WHITE,130);
                     	        				res.FontDataJBT(allName, genre_size, Color.WHITE,131);

                     	        				PackData obj_g2 = new PackData();
                     	        				m_GenreDataList.add(obj_g2);
                     	        			}

        	        						obj_g.Name = genrenameList.get(i).toString();

        	        						res.FontDataJBT(obj_g.Name, genre_size, Color.WHITE,130);
        	        						res.FontDataJBT(obj_g.Name, genre_size, Color.WHITE,131);

        	        					}

        	        	        		m_GenreDataList.add(obj_g);
        	        				}
            					}
							}
						}
					}
				}
			}
			catch (JSONException e){

			}
		}
    }

    /**
     * A gift list that reads successfully lets the gift download check run and marks slot 3 ready.
     */
    public void JSONDataListReadGift(JSONObject jsonobject, int http_request){

	    if(http_request == 16 || http_request == 61){
	    	if(mGiftController.read(jsonobject)){
	    		checkGiftDownload(0);
				synchronized(syncJSONDataTexCreate){
					m_JsonTexLoad[3] = true;
				}
	    	}
	    }
    }

	/**
	 * When the gift controller builds its list, a campaign fills the pack list if it is empty and
	 * the music list otherwise; a non-campaign gift fills the music list. The music key is taken
	 * before the pack key, the same order as the pack-download setup.
	 */
	private void processGift() {

		 if(mGiftController.createGiftPackList()){

			synchronized (m_MusicPackDataListKey){
				synchronized (m_PackDataListKey){

					if (mGiftController.UseCampaign()) {
						if (m_PackDataList.isEmpty()) {
							m_PackDataList.clear();
							m_PackDataList.addAll(mGiftController.getGiftPackList());
						} else {
							m_MusicDataList.clear();
							m_MusicDataList.addAll(mGiftController.getGiftMusicList());
						}
					} else {
						m_MusicDataList.clear();
						m_MusicDataList.addAll(mGiftController.getGiftMusicList());
					}
				}
			}

			if(mGiftController.CanShowEffect()){
				 setShowEffect();
			}
		 }

		 if(mGiftController.getEndPackFlg() != 0){
			 checkGiftDownload(1);
		 }

		 mGiftController.createCredit();
	}

	public void checkGiftDownload(int flg){

		if(current_game_state == 5){
			mGiftController.check(flg);
		}
	}

	public void setInput(String num){

		if(current_game_state == 5){
			mGiftController.input(num);
		}
	}

	/**
	 * -1 from the controller means there is nothing to load, and it is reset to 0. Otherwise
	 * category 20 is reported as a success and the credit state is cleared.
	 */
	public void LoadGiftCreditTexture(){

		if(mGiftController.getCreditLoad() == -1){
			mGiftController.setCreditLoad(0);
			}
		else{
			setSuccessLoadDownloadFile(20);
			mGiftController.resetCredit();
		}
	}

	public void FailLoadGiftCreditRequest(){
		setFailLoadDownloadFile(20);
		mGiftController.resetCredit();
	}

	public void LoadGiftCreditRequest(){

		mGiftController.setCreditLoad(1);
	}


	/**
	 * Replies are processed in the store screen once native allows texture creation, or at any
	 * time when slot 4 holds a buy (13) or news (14) reply. Each filled slot is error-checked and
	 * then dispatched by slot index, and it is always emptied afterwards. When all five slots are
	 * ready the native show effect starts.
	 */
	private void JSONDataTexCreate(){
		int main_request = 0;
		JSONObject main_object = null;

		synchronized(syncJSONDataTexCreate){
			main_request = m_JsonRequest[4];
			main_object = m_JsonObject[4];
		}

		if((current_game_state == 5 && nativeCheckCanTexCreate() == 1) || main_request == 14 || main_request == 13){
				for(int i=0;i < 5;i++){
					int request_no = 0;
					JSONObject jsonObject = null;

					synchronized(syncJSONDataTexCreate){
						request_no = m_JsonRequest[i];
						jsonObject = m_JsonObject[i];
					}

					if(request_no != -1 && jsonObject != null){
						if(JSONDataErrorCheck(request_no,jsonObject) == 1){

							// A failed reply marks its own slot ready only when its request number
							// belongs to that slot.
							if((request_no == 1500 && i == 0) || (request_no == 9 && i == 1) || (request_no == 51 && i == 2) || (request_no == 16 && i == 3) || (request_no == 61 && i == 3)){
								synchronized(syncJSONDataTexCreate){
									m_JsonTexLoad[i] = true;
								}
							}
						}
						else{
							switch(i)
							{
								case 0:
									JSONDataCurrentDate(jsonObject,request_no);
								break;
								case 1:
									JSONDataTexCreateBanner(jsonObject,request_no);
								break;
								case 2:
									JSONDataTexCreateNews(jsonObject,request_no);
								break;
								case 3:
									JSONDataListReadGift(jsonObject,request_no);
								break;
								case 4:
									JSONDataTexCreateRoot(jsonObject,request_no);
								break;
							}
						}
					}

					synchronized(syncJSONDataTexCreate){
						m_JsonObject[i] = null;
						m_JsonRequest[i] = -1;
					}
				}
				synchronized(syncJSONDataTexCreate){
					if(m_JsonTexLoad[0] && m_JsonTexLoad[1] && m_JsonTexLoad[2] && m_JsonTexLoad[3] && m_JsonTexLoad[4]){
						setShowEffect();
					}
				}

				// In widget mode a finished pack list lets the next request go out in the same
				// frame.
				if(m_widget == 1 && m_listload == 1){
					GetJSONData();
				}
		}
	}

    private void JSONDataCurrentDate(JSONObject jsonobject,int No){
	    if(No == 1500){
	    	mGiftController.readCurrentDate(jsonobject);
			synchronized(syncJSONDataTexCreate){
				m_JsonTexLoad[0] = true;
			}
	    }
    }

    /**
     * Banners are replaced only when "Promotion" is present. The banner download task is cancelled
     * first, so a late result cannot land on the new list's indexes. Tablets also get page labels:
     * 25 packs with an offset of 12 give 2 pages plus 1 for the remainder, so "1/3", "2/3" and
     * "3/3" go to slot 48.
     */
    private void JSONDataTexCreateBanner(JSONObject jsonobject, int No){

        JSONArray rec_arrayb = jsonobject.optJSONArray("Promotion");

        synchronized (m_PackDataListKey){
			try{
                if(rec_arrayb != null){


					((JubeatActivity)this.getContext()).AsyncTaskCancel(7);

					nativeClearBanner();

					m_BannerDataList.clear();
	    			m_pack_bannerreq = -1;
					m_pack_bannerload    = 0;

					for( int i=0; i<rec_arrayb.length(); i++ ) {
						PackData obj = new PackData();
						obj.ID = rec_arrayb.getJSONObject(i).optInt("ID");

						String jCom = rec_arrayb.getJSONObject(i).optString("BannerURL");
						obj.MusicBannerAddress.clear();

						obj.MusicBannerAddress.add(jCom);

						obj.Name = rec_arrayb.getJSONObject(i).optString("Name");
                        obj.Comment = rec_arrayb.getJSONObject(i).optString("PackComment");
                        obj.ShortComment = rec_arrayb.getJSONObject(i).optString("ShortComment");
                        obj.IsNew = (rec_arrayb.getJSONObject(i).optString("IsNew").equals("true")?1:0);
						obj.Copyright = rec_arrayb.getJSONObject(i).optString("Copyright");
						obj.ArtworkURL = rec_arrayb.getJSONObject(i).optString("ArtworkURL");

						obj.MusicBannerNum = 0;
						obj.ArtistURL = rec_arrayb.getJSONObject(i).optString("ArtistHpURL");
						obj.Pricenum = Integer.parseInt( rec_arrayb.getJSONObject(i).optString("Price"));

						m_BannerDataList.add(obj);
					}
				}
				if(Util.isTabletDevice()){
					int book_ret = 0;

					int packall = jsonobject.optInt("Pack-Num");
					int offset = GetPackListOffset();

					if(packall >= offset){
						book_ret = packall / offset;
					}



					int mod = packall % offset;

					if(mod > 0) book_ret++;

					ResourcesManager res = new ResourcesManager(getContext());

					for(int i=0;i<book_ret;i++){
			        	res.FontDataJBT(String.valueOf(i+1) + "/" + String.valueOf(book_ret) , 18, Color.BLACK,48);
					}
				}
			}
		catch (JSONException e){
		}
	 	}
        // Slot 1 is marked ready even when parsing stopped early, so the all-ready check is not
        // held back.
        synchronized(syncJSONDataTexCreate){
			m_JsonTexLoad[1] = true;
		}

    }

    private void JSONDataTexCreateNews(JSONObject jsonobject, int request_no){
	 	JSONDataListReadPack(jsonobject, request_no);

        synchronized(syncJSONDataTexCreate){
			m_JsonTexLoad[2] = true;
		}
    }

    /**
     * Dispatches slot-4 replies by request number: 1, 8 and 15 are pack lists; 2, 10 and 52 are
     * pack details for the selected pack, banner or news pack; 3 starts a single-song re-download;
     * 7 fills the pack-download batch; 13 buys; 14 is news; 63 and 64 are gift verify and fetch. A
     * JSONException ends the reply's processing.
     */
    private void JSONDataTexCreateRoot(JSONObject jsonobject, int No){
	 	try{
			JubeatActivity activity = (JubeatActivity)this.getContext();

	   		switch(No)
	   		{
		 		case 1:
		 			if(m_widget == 1){
		 				m_listload = 1;
		 			}

		 			JSONDataListRead(jsonobject,No);
		 			break;
		 		case 2:

	   				PackData selectpackdata = null;

		 			synchronized (m_PackDataListKey){
		 				if(m_PackDataList.size() > m_pack_no && m_pack_no >= 0){
		 					selectpackdata = m_PackDataList.get(m_pack_no);
		 				}
		 			}

	                createMusicTexture(selectpackdata,2);
		 			createMusicDataList(jsonobject.optJSONArray("MusicList"),2);

		 			break;
		 		case 3:
		 			// The ID and URLs from the info reply start the file download, and the IDs are
		 			// kept for ReloadMusicID. An extension file is fetched together with the main
		 			// file when extID is non-zero.
		 			if(jsonobject != null){
		 				m_redownload_load = 2;

		 				String url = jsonobject.getString("ItemURL");
		 				m_redownload_req = jsonobject.getInt("ID");

		 				int extID = jsonobject.optInt("extID", 0);
		 				if(extID != 0){
		 					m_redownload_req_ext = extID;
		 					String extUrl = jsonobject.getString("extURL");
		 					m_redownload_req_ext_flag = jsonobject.getInt("playable");
		 					activity.DoAsyncMusicIDFileDownloadTask(url,Util.getJubeatFilePath(m_redownload_req),extUrl,Util.getJubeatFilePath(extID),0);
		 				}
		 				else{
		 					activity.DoAsyncMusicIDFileDownloadTask(url,Util.getJubeatFilePath(m_redownload_req),0);
		 				}

		 				nativeSetDownloadDialog();
		 				break;
		 			}

		 			m_redownload_load = 0;
		 			FailtoMusicIDList();
		 			break;
		 		case 7:

		            // Accepts either a "MusicList" array or a single song object, which is wrapped
		            // in a one-element array.
		            JSONArray musicarray = null;
		            if(jsonobject.has("MusicList")) musicarray = jsonobject.optJSONArray("MusicList");
		            else{
		                String array_string = "[" + jsonobject.toString() + "]";
		                musicarray = new JSONArray(array_string);
		            }

	                createMusicDataList(musicarray,7);

					// The batch list was just replaced, so any index from the old list is
					// discarded.
					m_index_packreq = -1;
					m_packload_extend = 0;
					m_packload_extend_only = 0;
					m_packload_extend_cur = 0;
		 			break;
		 		case 8:
		 			JSONDataListRead(jsonobject,No);
		 			break;
		 		case 10:

                    PackData selectartistpackdata = null;

		 			synchronized (m_PackDataListKey){

		 				if(m_BannerDataList.size() > m_banner_no && m_banner_no >= 0){
		 					selectartistpackdata = m_BannerDataList.get(m_banner_no);
		 				}
		 			}

	                createMusicTexture(selectartistpackdata,10);

	                createMusicDataList(jsonobject.optJSONArray("MusicList"),10);

                    nativeSetBannerSelectMode();

		 			break;
		 		case 13:
					buyItem(jsonobject);

		 			break;
		 		case 14:
					mNewsController.read(jsonobject);
		 			break;
		 		case 15:
		 			JSONDataListRead(jsonobject,No);
		 			break;
			 	case 52:

                    PackData newspackdata = null;

		 			synchronized (m_PackDataListKey){
		 				if(m_NewsPackDataList.size() > m_newspack_no && m_newspack_no >= 0){
		 					newspackdata = m_NewsPackDataList.get(m_newspack_no);
		 				}
		 			}

	                createMusicTexture(newspackdata,52);

	                createMusicDataList(jsonobject.optJSONArray("MusicList"),52);

			 		break;
			 	case 63:
			 		mGiftController.verify(jsonobject);
                	break;
			 	// A fetch with status 0 and a URL ("URL", else "ItemURL") updates the first music
			 	// item. Item type 1 fetches a marker; other types download the gift through the
			 	// activity. In any other case the gift selection is reset, so a new choice can be
			 	// made.
			 	case 64:
                    boolean waitGiftSelect = true;

			 		if(jsonobject != null){
                         int status = -1;
                         if(jsonobject.has("Status")) status = jsonobject.getInt("Status");
                         String url = "";
                         if(jsonobject.has("URL")) url = jsonobject.getString("URL");
                         if(url.equals("")){
                             if(jsonobject.has("ItemURL")) url = jsonobject.getString("ItemURL");
                         }
                         if( status == 0 && !url.equals("")){
                             synchronized (m_MusicPackDataListKey){
                        	     PackData pack = m_MusicDataList.get(0);
					 			pack.ItemURL = url;
					 			m_MusicDataList.set(0,pack);

        			     		if(pack.ItemType == 1){
	        			     		waitGiftSelect = false;
        			     			m_marker_load = 1;
		        					getMarker(pack);
        			     		}
        			     		else{
        			     			if(activity.DownloadGift(Util.getItemId(pack.ID)) == true){
        			                    waitGiftSelect = false;
		                            }
        			     		}

                             }
                         }
                     }
					 if(waitGiftSelect == true){
					 	mGiftController.resetGiftSelectNum();
				     }
	         			break;
					default:
						break;
	   		}
		}
		catch (JSONException e){
		}
    }

    private void createMusicTexture(PackData selectdata,int no)
    {
		if(selectdata != null){

	    	ResourcesManager res = new ResourcesManager(getContext());

			boolean tabletdevice = Util.isTabletDevice();

			if(selectdata.type != 8){
				if(no == 2 || no == 10 || no == 52){
	 				int Bu = GetBuyIDListNum();

	 				int Buy = 0;

	 				for(int i = 0;i < Bu;i++){
		 				String id = Util.getItemId(selectdata.ID);
		      			String Namec = GetBuyIDName(i);

	 					if(id.equals(Namec)){
	 						Buy = 1;
	 						break;
	 					}
	 				}

					SetIsBuySelectPack(Buy);
					SetIsNewSelectPack(selectdata.IsNew);
				}
			}
			if((tabletdevice) || (no == 10) || (no == 52) ){


				res.FontDataJBT(String.format("￥%d", selectdata.Pricenum),(tabletdevice? 13 : 30), Color.BLACK,120);

				res.FontDataJBT(selectdata.Name,(tabletdevice? 22 : 30), Color.BLACK,49);

                JubeatActivity activity = (JubeatActivity)this.getContext();
				activity.DoAsyncSelectIconDownloadTask(selectdata.ArtworkURL,0);

              // Marks the select icon as pending, so LoadSelectIconTexture reports it when its
              // load flag is raised.
              m_select_iconreq = 1;
			}

			res.FontDataJBT(selectdata.Comment, (tabletdevice? 13 :30), Color.BLACK,44);

			res.FontDataJBT(selectdata.Copyright, (tabletdevice? 10 :30), Color.BLACK,45);

			if(selectdata.ArtistURL.length() > 5){
				SetArtistURLUse();
			}

			if(no == 2 || no == 10 || no == 52){
				nativeSetSelectPrice(selectdata.Pricenum);
			}
			setShowEffect();

		}
    }

    /**
     * Request 7 fills the pack-download list with no fonts. Every other request fills the store
     * music list with per-song store URLs, banner addresses and name, artist and level fonts
     * (slots 41, 43 and 42). At most four songs are read. Either list is rebuilt while holding the
     * music key, so readers that take the key never see it half filled.
     */
    private void createMusicDataList(JSONArray rec_array,int no)
    {
    	if(rec_array == null) return;

    	if(no != 7){
    		// The music list is replaced: icon downloads still pending for the old list's items
    		// would land on the new list's indexes, so they are dropped as a list request does.
    		JubeatActivity activity = (JubeatActivity)this.getContext();
    		activity.AsyncTaskCancel(2);
    		m_pack_art_workload = 0;
    		m_pack_art_workreq = -1;
    		activity.AsyncTaskCancel(6);
    		m_store_bannerreq = -1;
    		m_store_bannerload    = 0;
    	}

    	synchronized (m_MusicPackDataListKey){


	    	ResourcesManager res = new ResourcesManager(getContext());

			boolean tabletdevice = Util.isTabletDevice();

		    try{
			    // listを明示的にクリアします
		    	if(no == 7){
					m_MusicPackDataList.clear();
				}
				else{
			    	m_MusicDataList.clear();
				}

				int maxmusic = rec_array.length();
				if(maxmusic > 4) maxmusic = 4;

				for( int i=0; i<maxmusic; i++ ) {
					JSONObject rec_obj = rec_array.getJSONObject(i);
					PackData obj = new PackData();
					obj.ID = rec_obj.optInt("ID");
					obj.Name = rec_obj.optString("Name");

			        obj.ArtworkURL = rec_obj.optString("ArtworkURL");
					obj.ItemURL = rec_obj.optString("ItemURL");
					obj.SampleURL = rec_obj.optString("SampleURL");

					obj.extID = rec_obj.optInt("extID",0);
					obj.extURL = rec_obj.optString("extURL", "");
					obj.extPlayableFlag = rec_obj.optInt("playable", 0);

					// Any positive extID marks the song as having an extension file. Zero or a
					// negative value means none.
					if(obj.extID <= 0){
						obj.extData = false;
					}
					else{
						obj.extData = true;
					}

					SetTuneIsExistExt((obj.extData ? 1 : 0));
					SetTuneID(obj.ID,obj.extID, obj.extPlayableFlag);

					if(no == 7){
						m_MusicPackDataList.add(obj);
					}
					else{
						if(rec_obj.has("MusicStore")){
							JSONArray music_array = rec_obj.getJSONArray("MusicStore");
							if(music_array != null){
								for( int j=0; j<music_array.length(); j++ ) {
			                        JSONObject music_obj = music_array.getJSONObject(j);
			                        String jCom = music_obj.optString("MusicURL");
			                        obj.MusicURL.add(jCom);
			                        String Address = music_obj.optString("BannerURL");
			                        obj.MusicBannerAddress.add(Address);
								}

								SetStoreNum(i,music_array.length());
							}
						}

						m_MusicDataList.add(obj);

			        	res.FontDataJBT(rec_obj.optString("Name"),(tabletdevice? 18 :30), Color.BLACK,41);
			        	res.FontDataJBT(rec_obj.optString("Artist"),(tabletdevice? 14 :30), Color.BLACK,43);

			        	JSONArray jsonLevelArray = rec_obj.optJSONArray("Level");
			            res.FontDataJBT(Util.convertLevelText(jsonLevelArray),(tabletdevice? 20 :30), Color.BLACK,42);
					}
		        }
		    }
		    catch (JSONException e)
		    {
		    }
	 	}
    }


    /**
     * The purchase ID is "jbt_" plus the item ID of the banner, news pack or pack whose index was
     * captured when request 13 was chosen, checked in that order. Nothing is bought when no index
     * is valid.
     */
    private void buyItem(JSONObject jObject){

	  	mPayload = jObject.optString("Token");

	 	String selectid = null;

	  	synchronized (m_PackDataListKey) {
		 	if(m_BannerDataList.size() > m_bannerno && m_bannerno >= 0){
		 		selectid = Util.getItemId(m_BannerDataList.get(m_bannerno).ID);
		 	}
		 	else if(m_NewsPackDataList.size() > m_newsitemno && m_newsitemno >= 0){
		 		selectid = Util.getItemId(m_NewsPackDataList.get(m_newsitemno).ID);
		 	}
		 	else if(m_PackDataList.size() > m_itemno && m_itemno >= 0){
		 		selectid = Util.getItemId(m_PackDataList.get(m_itemno).ID);
		 	}
	  	}

		if(selectid != null){
		 	JubeatActivity activity = (JubeatActivity)this.getContext();
            activity.BuyItemToMarket("jbt_" + selectid,mPayload);
	 	}
    }

	private String getAsyncUrlLog(String urlString,String msgbuf){
		return "";
	}


	public boolean canGame(){ return m_gamestate == 1; }

	/**
	 * Adds "&store=" with Util's store seed to every request except the gift ones.
	 */
	private String getStoreFlg(){
		StringBuffer msgbuf = new StringBuffer();
		msgbuf.append("&store=").append(Util.storeSeed());
		return msgbuf.toString();
	}

	/**
	 * The model, OS and locale are URL-encoded while the user hash is appended as is. The version
	 * is added only when asked for, as the news request does.
	 */
	private String getParameter(boolean useJubeatVersion){
		StringBuffer msgbuf = new StringBuffer();
		msgbuf.append("&uuid=").append(mUserHash);
		msgbuf.append("&model=").append(Uri.encode(mModel));
		msgbuf.append("&os=").append(Uri.encode(mOS));
		msgbuf.append("&locale=").append(Uri.encode(mLocale));
		if(useJubeatVersion) msgbuf.append("&version=").append(Util.getJubeatVersionName(getContext()));
		return msgbuf.toString();
	}

	/**
	 * Indexes captured when a buy or gift request is chosen, so later replies use the selection
	 * made at that moment.
	 */
	private int m_itemno,m_newsitemno,m_bannerno,m_giftno;

    /**
     * Native's request number can be overridden, in rising priority, by a pending buy (13), the
     * gift state (66, 64, 62 or 21), a serial code (63) and a successful gift auth (64). With none
     * of these it falls back to a gift list when more gifts are waiting. Requests go out only in
     * states 2 or 5, and only with a store connection unless the request is news. Each group of
     * requests first cancels and resets the tasks and lists its reply will replace.
     */
    public void GetJSONData(){
		int request_no = -1;

		request_no = GetJSONRequest();

		int gift_state = mGiftController.checkItem();

		if(CheckBuyItem() != 0 ){

			m_itemno = GetPackDownloadData();

			m_bannerno = CheckBuyItemBanner();
			m_newsitemno = CheckBuyItemNewsPack();
			m_giftno = -1;

			request_no = 13;
		}
		else if(gift_state > 0){
			m_itemno = -1;
			m_bannerno = -1;
			m_newsitemno = -1;

			if(mGiftController.UseCampaign()){

				m_giftno = 0;

				if(gift_state == 9000){ request_no = 66;}//BROWSER
				if(gift_state == 1000){ request_no = 64;}//ITEM
				if(gift_state == 2000){ request_no = 62;}//INPUT
			}
			else {

				m_giftno = mGiftController.getGiftNo();
				request_no = 21;
			}
		}

		if(mGiftController.hasSerialCode()){ request_no = 63;}

		if(mGiftController.isSuccessAuth()){
			request_no = 64;
			m_giftno = mGiftController.getGiftNo();
			mGiftController.resetSuccessAuth();
		}

		if(request_no == -1){
			if(mGiftController.hasNext()){
				mGiftController.clearHasNext();

				if(mGiftController.UseCampaign()){
					request_no = 61;
				}
				else{
					request_no = 16;
				}
			}
		}

        if(request_no != -1 &&
                (nativeStoreNetworkConnect() || request_no == 14) &&//NEWS
                (current_game_state == 5 || current_game_state == 2) ){

			JubeatActivity activity = (JubeatActivity)this.getContext();

			if(request_no == 14){//NEWS
				mNewsController.clearNewsDataList();
			}

			//現在日取得
			if(request_no == 1500 || request_no == 99){

				activity.AsyncTaskCancel(50);

				synchronized(syncJSONDataTexCreate){
					m_JsonTexLoad[0] = false;
				}
			}

			// Pack-list requests cancel the artwork task and empty the pack list. 99 acts as a
			// reset-everything code across these groups.
			if(request_no == 1 || request_no == 8 || request_no == 51 || request_no == 17 || request_no == 1098 || request_no == 99 || request_no == 1200){

				activity.AsyncTaskCancel(1);
				m_PackDataList.clear();

				m_artworkload = 0;
				m_artworkreq = -1;
			}

			// These requests also drop the music list, preview, batch, re-download and banner
			// downloads, and mark slot 4 not ready until the new list arrives.
			if(request_no == 1 || request_no == 8 || request_no == 51 || request_no == 17 || request_no == 1098 ||  request_no == 99 || request_no == 100 ||request_no == 1200){
				activity.AsyncTaskCancel(8);
				m_select_iconload = 0;
				m_select_iconreq = -1;

				activity.AsyncTaskCancel(2);
				m_MusicDataList.clear();

				m_pack_art_workload = 0;
				m_pack_art_workreq = -1;

				activity.AsyncTaskCancel(3);
				m_index_soundload  = 0;
				m_index_soundreq = -1;

				activity.AsyncTaskCancel(4);
				synchronized (m_MusicPackDataListKey){
					m_MusicPackDataList.clear();

					m_index_packreq = -1;
					m_packload_extend = 0;

					m_packload_extend_only = 0;
					m_packload_extend_cur = 0;

					m_index_packload = 0;
				}

				activity.AsyncTaskCancel(5);


				m_redownload_req = -1;
				m_redownload_load = 0;

				activity.AsyncTaskCancel(6);
				m_store_bannerreq = -1;
				m_store_bannerload    = 0;

				synchronized(syncJSONDataTexCreate){
					m_JsonTexLoad[4] = false;
				}

				FailtoMusicIDList();
				nativeCancelErrorPackFile();
			}

			//NEWS
			if(request_no == 51 || request_no == 99){


				synchronized (m_PackDataListKey){
					m_NewsPackDataList.clear();
				}

				synchronized(syncJSONDataTexCreate){
					m_JsonTexLoad[2] = false;
				}
			}

			//Banner
			if(request_no == 9 || request_no == 99){

				activity.AsyncTaskCancel(7);


				nativeClearBanner();

				m_pack_bannerreq = -1;
				m_pack_bannerload    = 0;

				synchronized (m_PackDataListKey){
					m_BannerDataList.clear();
				}

				synchronized(syncJSONDataTexCreate){
					m_JsonTexLoad[1] = false;
				}
			}

			//Gift
			if(request_no == 16 || request_no == 61 || request_no == 99){

				activity.AsyncTaskCancel(20);

				mGiftController.resetCredit();

				activity.AsyncTaskCancel(10);

				mGiftController.resetGiftList();

				if(mGiftController.getHead() == 0 || request_no == 99){
					synchronized (m_PackDataListKey){
						mGiftController.clear();
					}

					synchronized(syncJSONDataTexCreate){
						m_JsonTexLoad[3] = false;
					}
				}
			}

			// Codes 1098, 99, 100 and 1200 only perform the resets above and send nothing.
			if(request_no == 1098 || request_no == 99 || request_no == 100 || request_no == 1200){
			}else{
				// With a genre selected, a pack-list request becomes the genre request 15.
				if(request_no == 1 && nativeGetGenreSelectNo() != 0){//choiceGENRE
					request_no = 15;
				}


	        	String msgbuf = null;
	        	String urlString = null;

	        	boolean call_dialog = false;

	        	switch(request_no)
	        	{
		        	case   1:

						urlString = Util.getJubeatApiUrl(Consts.API_CODE_PACK_LIST);
						msgbuf = Util.getTarget() + "&head=" + GetPackListNum() + "&limit=" + GetPackListOffset();
		        		break;
	        		case   2:
	        			m_pack_no = GetPackRequestNo();

	        			m_banner_no = -1;
	        			m_newspack_no = -1;

	        			String selectid = "";
	        			synchronized(m_PackDataListKey){

	        				if(m_PackDataList.size() > m_pack_no && m_pack_no >= 0){
	        					selectid = String.valueOf(m_PackDataList.get(m_pack_no).ID);
	        				}
	        			}
					urlString = Util.getJubeatApiUrl(Consts.API_CODE_PACK_INFO);
					msgbuf = Util.getTarget() + "&pack=" + selectid;
	        			break;
					case   3:

						urlString = Util.getJubeatApiUrl(Consts.API_CODE_MUSIC_INFO);

	        			String selectid1 = "";
	        			synchronized(m_PackDataListKey){
	        				if(m_PackDataList.size() > m_pack_no && m_pack_no >= 0){
		        				selectid1 = String.valueOf(m_PackDataList.get(m_pack_no).ID);
	        				}
	        			}
					msgbuf = Util.getTarget() + "&music=" + selectid1;
					break;
	        		case   9:
						urlString = Util.getJubeatApiUrl(Consts.API_CODE_PROMOTION);
						msgbuf = Util.getTarget();
	        			break;
	        		// Restore pack IDs are requested one page at a time: 10 per page on phones and
	        		// 12 on tablets. Head page 2 on a tablet sends entries 24 to 35, each followed
	        		// by a comma.
	        		case   8:
	        			String packIds = "";
	        			int numcount = 10;

	        			if(Util.isTabletDevice()) numcount = 12;

	        			int firstIndex = GetRestorePackHeadNo() * numcount;
	        			int loopcount = 0;

	        			for(int i = firstIndex;i < GetRestorepackNum();i++){
	        				String id = GetRestorepackData(i);
    	        			packIds += id;
    	        			packIds += ",";

    	        			loopcount++;
    	        			if(loopcount >= numcount) break;
	        			}

						urlString = Util.getJubeatApiUrl(Consts.API_CODE_PACK_LIST_OPTIONAL);
						msgbuf = Util.getTarget() + "&pack=" + packIds;
	        			break;

	        		case  10:

	        			m_banner_no = GetBannerSelectNo();

	        			m_pack_no = -1;
	        			m_newspack_no = -1;

	        			String selectItem10 = "";

	        			synchronized(m_PackDataListKey){
	        				if(m_BannerDataList.size() > m_banner_no && m_banner_no >= 0){
	        	 				selectItem10 = String.valueOf(m_BannerDataList.get(m_banner_no).ID);
	        				}
	        			}

						urlString = Util.getJubeatApiUrl(Consts.API_CODE_PACK_INFO);
						msgbuf = Util.getTarget() + "&pack=" + selectItem10;
	        			break;

	            	case  13:

						urlString = Util.getJubeatApiUrl(11);
						msgbuf = "target=JP&uuid=" + activity.GetUUID();
	            		break;
		        	case  14:

						urlString = Util.getJubeatApiUrl(Consts.API_CODE_NEWS_2);
						msgbuf = Util.getTarget();
						//model等必須パラメータを付加
						msgbuf += getParameter(true);
		        		break;

		        	case  15:

						urlString = Util.getJubeatApiUrl(Consts.API_CODE_GENRE);
						msgbuf = Util.getTarget() + "&head=" + GetPackListNum() + "&limit=" + GetPackListOffset();
		 				int genreno = 0;
		 				int selno = nativeGetGenreSelectNo();
	        			synchronized (m_GenreDataList){
			 				if(m_GenreDataList.size() > selno && selno >= 0){
			 					genreno = m_GenreDataList.get(selno).type;
			 				}
	        			}

	        			msgbuf += "&genre=" + genreno;

	        			//model等必須パラメータを付加
						msgbuf += getParameter(false);
		        		break;
		        	case  16:
		 			m_pack_no = -1;

					m_banner_no = -1;

          	      	urlString = Util.getJubeatApiUrl(Consts.API_CODE_GIFT);
                    msgbuf= mGiftController.createMessageBuffer();
	        		break;
	        		case  17:
                        urlString =  null;
                        msgbuf =  null;

                        mGiftController.setWait(0);
	        			break;

	            	case  21:
                        urlString =  null;
                        msgbuf =  null;
	      			synchronized(m_MusicPackDataListKey){

						if(m_giftno > -1 && m_MusicDataList.size() > m_giftno){
                            String ItemName = Util.getItemId(m_MusicDataList.get(m_giftno).ID);
                            activity.DownloadGift(ItemName);
						}
					}
                    m_giftno = -1;
                    break;
	        		// A news action with a pack ID asks for that pack. Otherwise nothing is sent
	        		// and the news slot is marked ready at once.
	        		case  51:
		        		int newspack = mNewsController.getActionId();

	        			if(newspack > 0){
		       				urlString = Util.getJubeatApiUrl(Consts.API_CODE_PACK_LIST_OPTIONAL);
							msgbuf = Util.getTarget() + "&pack=" + String.valueOf(newspack);
	        			}
	        			else{
	        				urlString = null;
	        				msgbuf = null;
	        		        synchronized(syncJSONDataTexCreate){
	        					m_JsonTexLoad[2] = true;
	        				}
	        			}
	        			mNewsController.resetAction();
		        		break;

		        	// News pack details always use the first news pack.
		        	case  52:
	        			m_newspack_no = 0;

	        			m_pack_no = -1;

	        			m_banner_no = -1;

	        			String selectid52 = "";
	        			synchronized(m_PackDataListKey){

	        				if(m_NewsPackDataList.size() > m_newspack_no && m_newspack_no >= 0){
	        					selectid52 = String.valueOf(m_NewsPackDataList.get(m_newspack_no).ID);
	        				}
	        			}

	       				urlString = Util.getJubeatApiUrl(Consts.API_CODE_PACK_INFO);
                        msgbuf = Util.getTarget() + "&pack=" + selectid52;
		        		break;

		        	case  61:
		 			m_pack_no = -1;

					m_banner_no = -1;

          	      	urlString = Util.getJubeatApiUrl(Consts.API_CODE_CAMPAIGN_LIST);
                    msgbuf= mGiftController.createMessageBuffer(61);
	        		break;


		        	case  62:
                        urlString =  null;
                        msgbuf =  null;

                        if(m_giftno > -1 && m_MusicDataList.size() > 0){
							call_dialog = true;
                        }
					m_giftno = -1;
	        			break;

            	case  63:
                    urlString =  null;
                    msgbuf =  null;

					if(m_MusicDataList.size() > 0){
						String ic = String.valueOf(m_MusicDataList.get(0).CampaignId);
						urlString = Util.getJubeatApiUrl(Consts.API_CODE_CAMPAIGN_VERIFY);
						msgbuf = mGiftController.createMessageBuffer(63,ic);
					}
                	break;
	        	case  64:
                    urlString =  null;
                    msgbuf =  null;

					if(m_giftno > -1 && m_MusicDataList.size() > 0){
						String ic = String.valueOf(m_MusicDataList.get(0).CampaignId);
						urlString = Util.getJubeatApiUrl(Consts.API_CODE_CAMPAIGN_FETCH);
						msgbuf = mGiftController.createMessageBuffer(64,ic);
					}

	      			m_giftno = -1;
	        		break;
	        	case  65:
                    urlString =  null;
                    msgbuf =  null;

                    mGiftController.setWait(1);
	        		break;
	        		case  66:
                        urlString =  null;
                        msgbuf =  null;
					Uri uri = null;

					if(m_giftno > -1 && m_MusicDataList.size() > 0){
						uri = Uri.parse(m_MusicDataList.get(0).ArtistURL);
					}

					if(uri != null){
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						activity.startActivity(i);
					}

					m_giftno = -1;
		        		break;
	        		// A one-pack list request whose reply goes to the current-date slot and
	        		// readCurrentDate.
	        		case  1500:

						urlString = Util.getJubeatApiUrl(Consts.API_CODE_PACK_LIST);
						msgbuf = Util.getTarget() + "&head=0&limit=1";
                        break;


	        	}

	            // Gift requests 61 to 64 are sent without the store flag. Each kind is dispatched
	            // to its own activity task, which decides the reply slot.
	            if(urlString != null && msgbuf != null){
					// ギフト関連以外はストア情報を付加
					if(request_no != 61 && request_no != 62 && request_no != 63 && request_no != 64){
		        		String store_flg = getStoreFlg();
		        		msgbuf = msgbuf + store_flg;
					}

					if(request_no==1500){
						activity.DoCurrentDateAsyncTask(urlString,msgbuf,request_no);
			        }
					else if(request_no==9){
						activity.DoBannerAsyncTask(urlString,msgbuf,request_no);
			        }
			       	else if(request_no==51){
						activity.DoNewsPackAsyncTask(urlString,msgbuf,request_no);
			   		}
					else if(request_no==16){
						activity.DoGiftAsyncTask(urlString,msgbuf,request_no,0);
					}
   					else if(request_no==61){
						activity.DoGiftAsyncTask(urlString,msgbuf,request_no,1);
   					}
				  	else if(request_no==63 || request_no==64){
						activity.DoAsyncTask(urlString,msgbuf,request_no,1);
				  	}
					else{
						activity.DoAsyncTask(urlString,msgbuf,request_no,0);
					}
	            }
	            else if(request_no == 62 && call_dialog == true){
	                activity.ShowInputAlertDialog();
	            }
			}
        }
    }

    /**
     * A marker already stored under mkr/ is loaded directly. Otherwise it is downloaded, and
     * LoadMarker runs from the task's callback.
     */
    private void getMarker(PackData dt){
    	// Runs only after a gift fetch reply has set m_marker_load. A marker file already in mkr/
    	// is loaded at once.
    	if(m_marker_load == 1){
			m_marker_req = 1;
			String exp_marker_name = Util.getJubeatFilePath(dt.ID);

			File file_path = new File(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/" + getContext().getPackageName() +"/mkr/" + exp_marker_name);

			if(file_path.exists()){
		    	LoadMarker();
			}
			else{
				JubeatActivity activity = (JubeatActivity)this.getContext();

			    	activity.DoAsyncGiftMarkerDownloadTask(dt.ItemURL,exp_marker_name);
			    	nativeSetDownloadDialog();
			}
			mGiftController.resetGiftSelectNum();
    	}
    }

    /**
     * Hands the first music item to the gift controller as the marker when one is pending. The
     * request and download dialog are reset in every case.
     */
    public void LoadMarker(){
		if(m_marker_req == 1){
			mGiftController.setMarker(m_MusicDataList.get(0));

			checkGiftDownload(1);
		}

    	ResetMarkerRequest();
    }

    public void ResetMarkerRequest(){
    	m_marker_req = -1;
    	m_marker_load = 0;
	nativeResetDownloadDialog();
    }

    /**
     * In state 2, any value other than -1 from native starts texture task 11 for the marker
     * banner.
     */
    public void CheckMarkerBannerTexture() {

	int game_state = current_game_state;

	if(game_state == 2){
		JubeatActivity activity = (JubeatActivity)this.getContext();

		if(nativeCheckMarkerBannerLoad() != -1){
			activity.DoAsyncTexLoadTask(11);
		}
	}
    }

    /**
     * Reports one download category's outcome to ResourcesManager. Categories used here are 0 and
     * 1 for artwork, 2 and up for store banners by index, 6 for pack banners, 7 for the select
     * icon and 20 for gift credit.
     */
    private void setLoadDownloadFile(int category,boolean is_success){
        ResourcesManager res = new ResourcesManager(getContext());
        res.LoadDownloadFile(category, is_success);
    }

    private void setSuccessLoadDownloadFile(int category){
        setLoadDownloadFile(category,true);
    }

    private void setFailLoadDownloadFile(int category){
        setLoadDownloadFile(category,false);
    }

    /**
     * Starts at most one game-process task per frame, preferring type 0 when native flags both.
     */
    private void CheckGameProcess(){

		int target_category = -1;


		for(int i = 0;i < 2; i++){
			int category = nativeGetGameFlg(i);
			if(category != -1){
				target_category = i;
				break;
			}
		}

		if(target_category != -1){
			JubeatActivity activity = (JubeatActivity)this.getContext();
			activity.DoAsyncGameProcessTask(target_category);
		}

	}


    private JubeatTestMethod testMethod;

    /**
     * The test helper is created on first use, and only when Util allows system data to be shown.
     */
    private void checkTestMethod(){
        if(Util.canShowSystemData()){
            if(testMethod == null) testMethod = new JubeatTestMethod();

            JubeatActivity activity = (JubeatActivity)this.getContext();

            testMethod.check(activity,current_game_state, mBluetoothController.getHost(),mBluetoothController.getFileSize(),mBluetoothController.getFilePos());
        }

    }

	/**
	 * Static native entry points: none receives a reference to this view, so any state they keep
	 * lives on the native side.
	 */
	private static native int InitNoConnect();
	private static native void nativeSetOSVersion(int ver);
	private static native void SetNoConnect();
	private static native void SetNoConnectAhead();
	
	private static native boolean nativeGetOpenCorporateLinkFlag();
	private static native void nativeCreateMselectPageFontTexture(int pagemax);
	private static native void nativeCreateStoreSelectTexture();
	private static native void nativeCreateStoreListTexture(int list_num);
	private static native void nativeCheckDefaultFile();
	private static native void nativeLoadSystemPNG();
	private static native void nativeLoadOBBPNG();
	private static native void nativeLoadStorePNG();
	private static native void nativeLoadTitlePNG();
	private static native void nativeLoadPNG();
	private static native void nativeResetLastFontData();
	private static native boolean nativeIsTablet();
	private static native String GetReDownloadFileName();
	private static native void FailtoMusicIDList();
	private static native void EndMusicPackDownload();
	private static native void SetPackListNum(int pack_num);
	private static native void SetPackNext(int next_flg);
	private static native int  GetBannerSelectNo();
	private static native int  GetPackListNum();
	private static native void AddtoMusicList(char[] ItemName,int ItemNameSize);
	private static native void AddtoMusicExtList(char[] ItemName,int ItemNameSize,char[] ItemNameParent,int ItemNameParentSize,int playableFlag);
	private static native void AddtoMusicIDList(char[] ItemName,int ItemNameSize);
	private static native void AddtoMusicIDExtList(char[] ItemName,int ItemNameSize,char[] ItemNameParent,int ItemNameParentSize,int playableFlag);
	private static native void DeleteReDownload(char[] ItemName,int ItemNameSize);
    private static native void SetTuneID(int ID,int extID,int playableFlag);
    private static native void SetTuneIsExistExt(int flg);
	private static native void StoreLoadSoundRequest();
	private static native void SetStoreNum(int musicnum,int max);
	private static native int GetStoreNum();
	private static native void SetArtistURLUse();
	private static native int GetStoreNo();
	private static native void InitLogo();
	private static native void nativeResize(int w,int h,int t);
    private static native void nativesendAddress(char[] path,int len,int type);
	private static native void nativeSetLowMemory();
	private static native void nativeSetTouchState(int num);
    private static native void nativeLoadEventPNG();
	private static native void nativesequenceUpdate(long elapsed);
	private static native void nativeRender();
    private static native int nativeGetGameState();
    private static native int nativeGetGameStatus();
    private static native void InitJubeatFileList();
    private static native int CheckBuyItem();
    private static native void nativeOnTouch(int id,int x,int y);
    private static native void nativeSetFlickScroll(float x,float y);
    private static native void setLogoState(int id);
    private static native int checkInitFile();
    private static native int checkLogoState();
    private static native int GetSelectThema();
    private static native int GetPackRequestNo();
	private static native String GetRepairFontData();
	private static native int CheckMFontCreateRequest();
    
    private static native int CheckAFontCreateRequest();
    private static native String GetAFontData();
	private static native int CheckArtistURLMove();
	private static native int CheckLoadSoundRequest();
	private static native int CheckFontCreateRequest();
    private static native int CheckArtistFontCreateRequest();

    private static native int CheckRepairFontCreateRequest();

	private static native String GetFontData();
	private static native String GetArtistFontData();
    private static native String GetMFontData();
    private static native void EndRepairFontData();
	private static native int nativeCheckTexLoadRequest();
	private static native int getRestorePackNo();
	private static native int GetRestorepackNum();
	private static native int nativeCheckALLSytemFontCreating();
	private static native int nativeCheckRootSytemFontCreating();


	private static native int GameRetryCheck();
	private static native int GameExitCheck();
	private static native int GetPackDownloadData();
	private static native void nativeResetDownloadDialog();
	private static native void nativeSetDownloadDialog();
	private static native void nativeCancelErrorPackFile();
	private static native void nativeClearBanner();
	private static native String GetRestorepackData(int id);
	private static native int CheckBuyItemBanner();
	private static native int CheckBuyItemNewsPack();
	private static native int GetBuyIDListNum();
	private static native String GetBuyIDName(int id);
	private static native void SetIsNew(int val);
	private static native void SetIsExistExt(int val);
	private static native void SetIsBuy(int val);
	private static native void SetIsBuySelectPack(int val);
	private static native void SetIsNewSelectPack(int val);

	private static native int CheckReDownload();
	private static native int CheckPackReDownload();
	private static native int CheckRestoreItem();
	private static native int CheckRestorePackData();
	private static native int GetStoreCheck();
	private static native void nativeSetAndroidID(char[] android_id,int len);
	private static native int nativeCheckIsStoreManage();
	private static native void LoadConfigData();
	private static native void nativeDestroy();
    private static native void nativeInitPlayListCheck();

	private static native int nativeCheckMSelectIconLoad();
	private static native int nativeCheckMSelectTuneLoad();
	private static native int nativeCheckMarkerBannerLoad();

    private static native int GetPackNext();
	private static native int GetPageNum();

	private static native void nativeLoadMarkerList();
	
	private static native void CreateMd5Code();
	private static native void nativeRestorePack(char[] data,int len);
	private static native void SetPackRequestNo(int val);

	private static native void nativeCreateDir(char[] path,int len);
	
	private static native int nativeGetGameFlg(int type);

	private static native void nativeOutputFile();
	
	private static native int nativeCheckInitFile();

	private static native void CheckDefaultFile();
	private static native void nativeSetRestoreNullCase();
	private static native int ReCheckInitFile();

    private static native int GetRestorePackHeadNo();
	private static native int GetPackListOffset();

	private static native boolean nativeStoreNetworkConnect();

	private static native void nativeSetSupportCheck();
	private static native int CheckSiteOpen();
	private static native int nativeGetBannerSelectMode();
    private static native void nativeSetBannerSelectMode();

    private static native void nativeSetShowEffect();
    private static native boolean nativeGetShowEffect();

	private static native void nativeSetSelectPrice(int num);
	private static native void nativeSetBuyTime(char[] data,int len);

	private static native void nativeLoadMSelectPNG();

	private static native int nativeGetGenreSelectNo();

	private static native int nativeIsStore();

	private static native void nativeSetSDCardStatus(int status);

    private static native int nativeCheckCanTexCreate();

	private static native int CheckChangeTheme();

    private static native void nativeCheckRemakePageIcon();

	private static native void nativeSetNotSupport(int text_no);

	private static native void nativeSetErrorDialog(int category,int code);

	private static native void nativeSendMemorySize(long maxmemory,long nowmemory);

	private static native void nativeSetKnitWaveSmoothFlg(int value);

	private static native void nativeSendStoreErrorCode(int error_code);

	private static native void nativeSetUnSoundSkip(int value);

	private static native int CheckDownloadPackNum();
	private static native String GetDownloadPackName();

	private static native int CheckAllGameDataSave();

	private static native int nativeCheckMemoryRequest();

	private static native int CheckPageCreateRequest();

	private static native int CheckExtendLoadItem();

	private static native int GetJSONRequest();

}
