/*
 * Runs the gift and campaign download screens: it keeps Java-side lists of offered items and
 * pushes their paging, button and badge state into native code. One of the two createMessageBuffer
 * overloads builds each request and also chooses the mode: plain gift mode uses a keyed query
 * string, campaign mode uses JSON. The server reply goes to read, which fills mGiftDataList and
 * moves the 20-entry head on when more pages follow. check then gives each entry a button type and
 * a page number. setWait followed by repeated createGiftPackList calls turns the current page into
 * PackData lists and text images, and CanShowEffect reports when they are ready. A typed serial
 * code goes through input, the campaign verify request and verify, which on success marks the
 * selected entry unlocked.
 */
package com.obririx.android.jubeat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftController {
	private static final String TAG = GiftController.class.getSimpleName();
	
	/**
	 * Cast to JubeatActivity by checkUpdate, createCredit and getAppList, so it must be that
	 * activity.
	 */
	private Context mContext;

	/**
	 * Parsed server entries in reply order, appended across pages. Most methods lock this list
	 * itself, and its index is the gift index passed to native code.
	 */
	private List<GiftData> mGiftDataList;
	/**
	 * Banner packs for the campaign list page, rebuilt by createGiftPackList for list requests.
	 */
	private List<PackData> mGiftPackList;
	/**
	 * Packs for the current page in gift mode, or for the single selected item in campaign info
	 * mode.
	 */
	private List<PackData> mGiftMusicList;
	/**
	 * Lock that guards the countdown and the request type shared by setWait, createGiftPackList
	 * and resetGiftList.
	 */
	private Object mRequestMusicGiftListKey;
	/**
	 * -1 means no build is pending. setWait sets it to 5, and createGiftPackList counts it down by
	 * one per call and builds when it reaches 0.
	 */
	private int mRequestMusicGiftListWait;
	/**
	 * Random key sent with a gift list request. readGift only accepts a reply that echoes it, and
	 * the key is emptied after each read.
	 */
	private String mGiftKey;
	/**
	 * Number of further 20-entry pages already requested; both request builders send head =
	 * mGiftHead * 20.
	 */
	private int mGiftHead;
	private boolean mGiftHasNext;
	private boolean mUseCampaign;
	/**
	 * One-shot readiness flag, consumed by CanShowEffect.
	 */
	private boolean mCanShowEffect;
	
	/**
	 * Request type recorded by setWait and compared with Consts.GIFT_LIST or Consts.GIFT_INFO; it
	 * goes back to -1 after each build.
	 */
	private int mRequestGiftData;
	/**
	 * At -1, createCredit may start a credit download. It then sets 1, and only setCreditRequest
	 * or resetCredit change it again.
	 */
	private int mCreditRequest;
	private int mCreditLoad;

	private String mLocale;
	private String mUserHash;
	private String mModel;
	private String mOS;
	
	/**
	 * Letters-and-digits code from input. It is sent once by the campaign verify request and then
	 * emptied.
	 */
	private String mSerialCode;
	private boolean isSuccessAuth;
	/**
	 * Server time from readCurrentDate. Campaign entries are paged only when this time lies inside
	 * their view window.
	 */
	private long mShowStoreTime;
	
	public GiftController(Context context) {
		mGiftDataList = Collections.synchronizedList(
				new ArrayList<GiftData>());
		mGiftPackList = Collections.synchronizedList(
				new ArrayList<PackData>());
		mGiftMusicList = Collections.synchronizedList(
				new ArrayList<PackData>());
		mRequestMusicGiftListKey = new Object();
		mRequestMusicGiftListWait = -1;
		mGiftKey = "";
		mGiftHead = 0;
		mGiftHasNext = false;
		
		mContext = context;
		mUseCampaign = false;
		mCanShowEffect = false;
		mRequestGiftData = -1;
		mSerialCode = "";
		isSuccessAuth = false;
		mShowStoreTime = 0;
		
		// Puts credit state to idle: no request pending, load 0.
		resetCredit();

		// クリア
		synchronized (mGiftDataList) {
			mGiftDataList.clear();
			mGiftPackList.clear();
			mGiftMusicList.clear();
		}
	}

	/**
	 * Picks the parser by the mode the last createMessageBuffer overload set, so the matching
	 * request builder must run before its reply is parsed. Returns true when the reply announces
	 * no further page.
	 */
	public boolean read(JSONObject json_obj) {
		// キャンペーン/ダウンロードの判断
		return (mUseCampaign) ? 
				readCampaign(json_obj) : readGift(json_obj);
	}
	
	/**
	 * Appends one GiftData per element of List without clearing first, so pages accumulate. A
	 * malformed element clears the whole list, including earlier pages.
	 */
	private boolean readCampaign(JSONObject json_obj) {
		boolean is_finished = false;
		boolean has_next = false;

		// キャンペーンリストを生成
		JSONArray list = json_obj.optJSONArray("List");
		synchronized (mGiftDataList) {
			try {
				if (list != null) {
					for (int index = 0; index < list.length(); index++) {
						GiftData data = new GiftData();
						JSONObject campaign = list.getJSONObject(index);
						data.CampaignId = campaign.optInt("CampaignId");
						data.ViewStart = campaign.optLong("ViewStart");
						data.ViewEnd = campaign.optLong("ViewEnd");
						data.Unlocked = campaign.optBoolean("Unlocked");
						data.UnlockType = campaign.optInt("UnlockType");
						data.Description = campaign.optString("Description");
						data.TermsDescription = campaign.optString("TermsDescription");
						data.TermsTable = campaign.optJSONArray("TermsTable");
						data.Name = campaign.optString("Name");
						data.ItemId = campaign.optInt("ItemId");
						data.ItemType = campaign.optInt("ItemType");
						data.ItemName = campaign.optString("ItemName");
						data.HideType = campaign.optInt("HideType");
						data.IconURL = campaign.optString("IconURL");
						data.BannerURL = campaign.optString("BannerURL");
						data.ForeignURL = campaign.optString("ForeignURL");
						data.SampleURL = campaign.optString("SampleURL");
						data.Copyright = campaign.optString("Copyright");
						
						data.HasForeignURL = 0;
						// Any ForeignURL longer than five characters counts as present; an empty
						// string from optString gives 0.
						if (data.ForeignURL != null && data.ForeignURL.length() > 5) {
							data.HasForeignURL = 1;
						}
						
						mGiftDataList.add(data);
					}
				}

				String has_next_str = json_obj.optString("HasNext");
				// Accepts a JSON boolean or a string containing "true", because optString renders
				// a boolean as its text.
				has_next = has_next_str.matches(".*true.*");
			} catch (JSONException e) {
				has_next = false;
				mGiftDataList.clear();
			}
		}

		// A further page moves mGiftHead on, so the next list request starts 20 entries later.
		// Otherwise the head returns to 0 for a fresh listing.
		if (has_next) {
			mGiftHead++;
			mGiftHasNext = true;
			is_finished = false;
		} else {
			mGiftHasNext = false;
			mGiftHead = 0;
			is_finished = true;
		}

		// チェックキーをクリア
		mGiftKey = "";

		return is_finished;
	}
	
	/**
	 * check_mode 0 resets buttons before evaluating them. Mode 1 skips the installed-app test.
	 * Mode 2 keeps earlier buttons except app-based ones, which are tested again and sent to
	 * native for the page on screen.
	 */
	public void check(int check_mode) {
		if (mUseCampaign) {
			checkCampaign(check_mode);
		} else {
			checkGift(check_mode);
		}
	}
	
	/**
	 * Walks every entry once, giving each a button type and a page number, then sends native a
	 * badge flag and the last page index. Button values here: 2 downloaded, 0 unlocked, 3 locked
	 * purchase, 1 not yet unlocked, 5 unsupported UnlockType.
	 */
	private void checkCampaign(int check_mode) {
		synchronized (mGiftDataList) {
			if (mGiftDataList != null) {
				GiftData data;
				int end_campaign_locked = 0;
				int current_num = 0;
				int page = 0;
				
				// Number of entries per page, as native reports it; the paging below and
				// createGiftPackList both depend on it.
				int page_offset = nativeGetGiftListOffset();
				// ダウンロード済の判定
				List<String> item_list = getItemList();
				List<String> marker_list = getMarkerList();
				// 購入履歴
				List<String> pack_list = getPackList();
				// Asks PackageManager afresh on every check, so newly installed apps count at
				// once.
				List<String> app_list = getAppList();
				
				// ロックステータス変更処理
				for (int index = 0; index < mGiftDataList.size(); index++) {
					data = mGiftDataList.get(index);

					// 未ダウンロード
					if (check_mode == 0) {
						// Mode 0 starts each entry at 1, so the pack branch, which can only move a
						// button to 0, works from a known state.
						data.ButtonType = 1;
					}

					// ダウンロード済
					if ((data.isMusic() && hasItem(data.ItemId, item_list))
							|| (data.isMarker() && hasItem(data.ItemId, marker_list))) {
						// A downloaded music or marker item gets button 2 in modes 0 and 1; mode 2
						// leaves the button as it was.
						if (check_mode != 2) {
							data.ButtonType = 2;
						}

					// キャンペーン条件に基づくロックステータスチェック
					} else if (data.UnlockType == 0 || data.UnlockType == 1) {
						// キャンペーン条件無し or 購入
						if (check_mode != 2) {
							data.ButtonType = 0;
						}
					} else if (data.UnlockType == 4) {
						// 購入(もっと見る)
						if (check_mode != 2) {
							if (data.Unlocked) {
								data.ButtonType = 0;
							} else {
								// UnlockType 4 follows the server's Unlocked flag: 0 when
								// unlocked, 3 otherwise.
								data.ButtonType = 3;
							}
						}
					} else if (data.UnlockType == 2) {
						// パック購入
						if (check_mode != 2 && data.ButtonType != 0) {
							// Pack unlock needs every ID in TermsTable among the purchased IDs. It
							// only ever moves a button to 0, never back.
							if (hasPack(data.TermsTable, pack_list)) {
								data.ButtonType = 0;
							}
						}
					} else if (data.UnlockType == 3) {
						// アプリ
						if (check_mode != 1) {
							// App unlock is evaluated again in modes 0 and 2: 0 when every listed
							// package is installed, else 1.
							if (hasApplication(data.TermsTable, app_list)) {
								data.ButtonType = 0;
							} else {
								data.ButtonType = 1;
							}
						}
					} else {
						// 未対応の条件
						data.ButtonType = 5;
					}

					// HideType 2 hides entries whose button is not 0, 2 or 3. Hidden entries get
					// page -1 and take no slot.
					if (data.HideType == 2 && data.ButtonType != 3
							&& data.ButtonType != 0 && data.ButtonType != 2) {
						// 非表示
						data.page = -1;
					} else {
						// 表示期間内のみページ設定
						if ((data.ViewStart <= mShowStoreTime)
								&& (data.ViewEnd >= mShowStoreTime)) {
							// Only entries whose window satisfies ViewStart <= mShowStoreTime <=
							// ViewEnd (inclusive) take a slot. With page_offset 4, visible entries
							// one to four get page 0 and current_num 1 to 4, and the fifth resets
							// current_num to 1 on page 1. So current_num - 1 is the slot on the
							// entry's page, and page ends as the last page index.
							if (current_num < page_offset) {
								current_num++;
							} else {
								current_num = 1;
								page++;
							}
							data.page = page;
						} else {
							// 期間外
							data.page = -1;
						}
					}

					// 表示時のボタン色設定
					if (check_mode == 2 && data.UnlockType == 3
							&& data.page == nativeGetGiftListCurrentPage()) {
						// 存在チェックはNativeのほうで処理
						nativeSetGiftButtonTypeSubs(current_num - 1,
								data.ButtonType);
					}

					// バッヂ設定
					if (end_campaign_locked != 1 && data.page != -1
							&& (data.ButtonType == 0 || data.ButtonType == 3)) {
						// The badge flag becomes 1 once any entry that is on a page has button 0
						// or 3.
						end_campaign_locked = 1;
					}

					mGiftDataList.set(index, data);
				}

				// バッヂ設定
				nativeSetGiftBadge(end_campaign_locked);

				// 最大ページ数
				nativeSetGiftListMaxPage(page);
			}
		}
	}
	
	/**
	 * Keeps only ASCII letters and digits: "AB-12 c" becomes "AB12c". Empty input resets the
	 * native selection and leaves mSerialCode unchanged. Input that strips to nothing stores the
	 * empty code and also resets the selection.
	 */
	public void input(String text) {
		if(Util.isEmpty(text)){
			resetGiftSelectNum();
		} else {
			StringBuffer convert_text = new StringBuffer();
			for (int index = 0; index < text.length(); index++) {
				// The anchored pattern is applied to a one-character substring, so each character
				// is either kept whole or dropped.
				Pattern p = Pattern.compile("^[^a-zA-Z0-9]");
				Matcher m = p.matcher(text.substring(index, index + 1));
				convert_text.append(m.replaceAll(""));
			}
			mSerialCode = convert_text.toString();
			if(Util.isEmpty(mSerialCode)){
				resetGiftSelectNum();
			}
		}
	}
	
	/**
	 * Only Status 0 counts as success, and a missing Status is treated as -1. Success sets the
	 * selected entry's button to 0 through switchButtonType. Failure or a null reply resets the
	 * native selection, and a null reply leaves isSuccessAuth unchanged.
	 */
	public void verify(JSONObject json_obj) throws JSONException {
		if (json_obj != null) {
			int status = -1;
			if (json_obj.has("Status")) {
				status = json_obj.getInt("Status");
			}
			isSuccessAuth = (status == 0);

			if(isSuccessAuth){
				switchButtonType(0);
				return;
			}
		}
		
		resetGiftSelectNum();
	}
	
	/**
	 * Gives native the item's file path and a marker prefix as char arrays with their lengths,
	 * marks the selected entry with button 2, then asks native to reload the marker texture.
	 */
	public void setMarker(PackData data){
		char[] file = Util.getJubeatFilePath(data.ID).toCharArray();
		char[] file_prefix = getMarkerPrefix(data.ItemURL).toCharArray();
		nativeSetMarkerList(file, file.length, file_prefix, file_prefix.length);
		switchButtonType(2);
		nativeUpdateMarkerTexture();
	}

	/**
	 * Takes the last URL path segment, cuts it at '?', then rewrites "mk" to "tm" and ".zip" to
	 * "_": ".../mk001.zip?v=3" gives "mk001.zip" and then "tm001_".
	 */
	private String getMarkerPrefix(String item_url) {
		String[] url = item_url.split("/");
		String filename = url[url.length - 1];
		String prefix = "";
		int extension_index = filename.indexOf("?");
		if(extension_index > -1){
			prefix = filename.substring(0, extension_index);
		}else{
			prefix = filename;
		}
		prefix = prefix.replaceAll("mk", "tm").replaceAll(".zip", "_");
		return prefix;
	}
	
	/**
	 * When the native flag is 1, opens this package's store page through a market URI in a new
	 * task.
	 */
	public void checkUpdate() {
		int check = nativeGetGiftUpdateCheck();
		if (check == 1) {
			JubeatActivity activity = (JubeatActivity) mContext;
			Uri uri = Uri.parse("market://details?id="
					+ activity.getPackageName());
			Intent marketintent = new Intent(Intent.ACTION_VIEW, uri);
			marketintent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(marketintent);
		}
	}

	/**
	 * After setWait, calls one to five only count down and return false; the sixth builds the
	 * lists, sets the countdown back to -1 and returns true. With no build pending it returns
	 * false.
	 */
	public boolean createGiftPackList() {
		boolean is_finished = false;

		synchronized (mRequestMusicGiftListKey) {
			if (mRequestMusicGiftListWait != -1) {
				if (mRequestMusicGiftListWait > 0) {
					mRequestMusicGiftListWait--;
				} else {
					mRequestMusicGiftListWait = -1;

					// Takes the pack-list and data-list locks inside the wait lock, in that order.
					synchronized (mGiftPackList) {
						synchronized (mGiftDataList) {
							ResourcesManager res = new ResourcesManager(
									mContext);

							int page_offset = nativeGetGiftListOffset();

							// リストの場合のみクリア
							if (this.isRequestList()) {
								// Campaign banners are rebuilt only for list requests. The music
								// list is rebuilt for info requests and for every gift-mode build.
								mGiftPackList.clear();
							}
							if(this.isRequestInfo() || !mUseCampaign) {
								mGiftMusicList.clear();
							}

							// 表示のみ設定
							int current = nativeGetGiftListCurrentPage();

							int current_num = 0;
							// Scans entries in order, counts only those on the current page, and
							// stops once a page's worth has been counted.
							for (int index = 0; current_num < page_offset
									&& index < mGiftDataList.size(); index++) {
								GiftData data = mGiftDataList.get(index);

								// 同一ページのみ表示
								if (data.page != current) {
									continue;
								}
								
								current_num++;
								// Gives native the entry's list index before the pack builders
								// push that entry's values.
								nativeSetGiftIndex(index);
								
								// 情報の場合のみ
								int no = getGiftNo();
								// For info requests, only the entry whose slot (current_num - 1)
								// equals the native selected number is built.
								if (this.isRequestInfo() && current_num - 1 != no) {
									continue;
								}

								if (!mUseCampaign) {
									createGiftPack(res, data, current_num);
								} else {
									// キャンペーンの場合
									createCampaignPack(res, data, current_num);
									// 情報の場合はすぐに抜ける
									if( this.isRequestInfo() ) {
										break;
									}
								}
							}

							// List builds can show their effect at once. Info builds wait for
							// AsyncCreateGiftInfo to raise the flag after its text images exist.
							if (!this.isRequestInfo()) {
								// エフェクトありの場合はテクスチャ化待ちする
								mCanShowEffect = true;
							}

							// Clears the request type, so isRequestList and isRequestInfo stay
							// false until the next setWait.
							mRequestGiftData = -1;
						}
					}

					is_finished = true;
				}
			}
		}

		return is_finished;
	}
	
	/**
	 * List requests add a banner pack and push the entry's button, hide, item type and
	 * foreign-link flags to native. Info requests add an icon pack carrying the foreign and sample
	 * URLs and render the entry's text off the UI thread.
	 */
	private void createCampaignPack(ResourcesManager res, GiftData data, int num) {
		PackData pack = new PackData();
		pack.ID = data.ItemId;
		pack.CampaignId = data.CampaignId;

		if (isRequestList()) {
			// Bannerを設定
			// 値を設定
			pack.ArtworkURL = data.BannerURL;
			
			// 表示設定と画像生成
			mGiftPackList.add(pack);
			
			nativeSetGiftButtonType(data.ButtonType);
			nativeSetGiftHideType(data.HideType);
			nativeSetGiftItemType(data.ItemType);
			nativeSetGiftForeign(data.HasForeignURL);
		} else {
			// Iconを設定
			// 値を設定
			pack.ArtworkURL = data.IconURL;
			pack.ArtistURL = data.ForeignURL;
			pack.SampleURL = data.SampleURL;
			pack.ItemType = data.ItemType;

			mGiftMusicList.add(pack);

			// 文字画像を非同期で生成
			AsyncCreateGiftInfo creator = new AsyncCreateGiftInfo();
			creator.execute(data);
		}
	}
	
	private class AsyncCreateGiftInfo extends AsyncTask<GiftData, Void, Void> {
        @Override
        protected Void doInBackground(GiftData... params) {
        	GiftData data = new GiftData();
        	// Called with no argument, it renders an empty GiftData.
        	if( params.length > 0 ) {
        		data = params[0];
        	}
        	
			ResourcesManager res = new ResourcesManager(mContext);
        	boolean is_tablet = Util.isTabletDevice();
        	
			res.FontDataJBT(data.ItemName, 
					(is_tablet) ? 24 : 30,
					Color.BLACK, Consts.CREATE_FONT_TYPE_GIFT_CAMPAIGN_ITEMNAME);

			res.FontDataJBT(data.Description, 
					(is_tablet) ? 13 : 24,
					Color.BLACK, Consts.CREATE_FONT_TYPE_GIFT_CAMPAIGN_DESCRIPTION);

			res.FontDataJBT(data.TermsDescription,
					(is_tablet) ? 16 : 30,
					Color.BLACK, Consts.CREATE_FONT_TYPE_GIFT_CAMPAIGN_TERMS_DESCR);
 			
			res.FontDataJBT(data.Copyright,
					(is_tablet) ? 10 : 30,
					Color.BLACK, Consts.CREATE_FONT_TYPE_GIFT_CAMPAIGN_COPYRIGHT);

			mCanShowEffect = true;
            return null;
        }
    }

	/**
	 * Adds the list pack for a gift entry and pushes its hide type, button type and credit flag to
	 * native; the flag is 1 when CreditURL is longer than five characters. Then it renders the
	 * terms, name, artist and level text.
	 */
	private void createGiftPack(ResourcesManager res, GiftData data, int num) {
		boolean is_tablet = Util.isTabletDevice();
		PackData pack;

		// リスト情報
		pack = new PackData();
		pack.ID = data.ID;
		pack.Name = data.Name;
		pack.ArtworkURL = data.ArtworkURL;
		pack.ItemURL = data.ItemURL;
		mGiftMusicList.add(pack);

		nativeSetGiftHideType(data.HideType);
		nativeSetGiftButtonType(data.ButtonType);

		int has_credit = 0;
		if (data.CreditURL != null && data.CreditURL.length() > 5) {
			has_credit = 1;
		}
		nativeSetGiftCredit(has_credit);


		// 条件文字列設定
		res.FontDataJBT(data.TermsString, 26, Color.BLACK, Consts.CREATE_FONT_TYPE_GIFT_TERMSSTRING);
		
		// 曲情報設定
		res.FontDataJBT(data.Name, (is_tablet) ?
				24 : 30, Color.BLACK, Consts.CREATE_FONT_TYPE_GIFT_NAME_FONT);
		res.FontDataJBT(data.Artist, (is_tablet) ?
				18 : 30, Color.BLACK, Consts.CREATE_FONT_TYPE_GIFT_ARTIST_FONT);
		res.FontDataJBT(data.Level, (is_tablet) ?
				24 : 30, Color.BLACK, Consts.CREATE_FONT_TYPE_GIFT_LEVEL_FONT);
	}

	// 現在日付設定
	public void readCurrentDate(JSONObject json_obj) {
		// A null reply or a non-positive parsed time sends status 1 to native; only a positive
		// time sends 0. Holding the data-list lock keeps checkCampaign from reading the time
		// mid-update.
		synchronized (mGiftDataList) {
			mShowStoreTime = 0;
			if ( json_obj != null ) {
				String date_str = json_obj.optString("Date");
				mShowStoreTime = Util.currentTimeMillis(date_str);
			}
			
			int status = 0;
			if ( mShowStoreTime <= 0 ) {  // エラー時も表示時間無しと同じ
				status = 1;
			}
			nativeSetGiftCurrentDate(status);
		}
	}

	public void SetUserParam(String locale, String hash, String model, String os) {
		mLocale = locale;
		mUserHash = hash;
		mModel = model;
		mOS = os;
	}
	
	/**
	 * Arms the createGiftPackList countdown at 5 and records whether the build serves a list or an
	 * info request. Calling it again restarts the countdown.
	 */
	public void setWait(int request_type) {
		synchronized (mRequestMusicGiftListKey) {
			mRequestMusicGiftListWait = 5;
			mRequestGiftData = request_type;
		}
	}

	/**
	 * Drops all parsed entries and restarts paging at head 0. Built pack lists and mGiftKey are
	 * left as they are.
	 */
	public void clear() {
		synchronized (mGiftDataList) {
			mGiftHead = 0;
			mGiftHasNext = false;

			// クリア
			mGiftDataList.clear();
		}
	}
	
	/**
	 * Empties the request key so a late gift reply carrying the old key is rejected, and makes
	 * hasNext report false while mGiftHead is kept.
	 */
	public void clearHasNext()
	{
		mGiftKey = "";
		mGiftHasNext = false;
	}

	public boolean UseCampaign() {
		return mUseCampaign;
	}

	/**
	 * Reads and clears the flag, so each readiness signal is reported once.
	 */
	public boolean CanShowEffect() {
		boolean ret = false;
		if (mCanShowEffect) {
			mCanShowEffect = false;
			ret = true;
		}
		return ret;
	}
	
	public int getEndPackFlg() {		
		return nativeGetEndPackFlg();
	}

	public int checkItem() {
		return nativeCheckGiftItem();
	}

	public int getGiftNo() {
		return nativeGetGiftDownloadData();
	}

	public boolean hasSerialCode() {
		return !(mSerialCode == null || mSerialCode.equals(""));
	}
	
	public boolean isSuccessAuth() {
		return isSuccessAuth;
	}
	
	// JSON形式のリクエストメッセージを生成
	public String createMessageBuffer(int request_code, String... text){
		// ギフトダウンロードからはキャンペーンモード
		mUseCampaign = true;
		
		// メッセージに挿入する共通データ
		int head = mGiftHead * 20;
		// Campaign requests are JSON. head is an entry offset: mGiftHead 2 gives head 40. Only the
		// list request sends head, limit and the device fields.
		int limit = 20;
		int campId = -1;
		String code = "";
		
		if(text.length >= 1){
			// text[0] must parse as an integer campaign id. The verify and fetch requests send it;
			// without it, -1 is sent.
			campId = Integer.parseInt(text[0]);
		}
		
		// 一度だけ有効にするためリクエスト後SerialCodeを削除
		code = mSerialCode;
		// Happens for every request type, so building a list or fetch request also discards a
		// typed code.
		mSerialCode = "";
		
		StringBuilder msgbuf = new StringBuilder();
		msgbuf.append("{");
		
		// 共通ヘッダ
		msgbuf.append(param("target", "JP"));
		msgbuf.append(param("store", 1));
		// The third and fourth fields take both their names and their values from NativeManager.
		msgbuf.append(param(NativeManager.getParam(1),
				NativeManager.getJBTData(1)));
		msgbuf.append(param(NativeManager.getParam(2),
				NativeManager.getJBTData(2)));
		
		// リクエスト別の共通データ
		switch(request_code){
		// リスト取得
		case Consts.PARAM_CAMPAIGN_LIST:
			msgbuf.append(param("head", head));
			msgbuf.append(param("limit", limit));
			break;
		// シリアルコード送信
		case Consts.PARAM_CAMPAIGN_VERIFY_I:
			msgbuf.append(param("campId", campId));
			msgbuf.append(param("code", code));
			break;
		// キャンペーン指定
		case Consts.PARAM_CAMPAIGN_FETCH:
			msgbuf.append(param("campId", campId));
			break;
		}
		
		// 個別処理
		switch( request_code ) {
		// リスト取得時は端末情報を付加
		case Consts.PARAM_CAMPAIGN_LIST:
			msgbuf.append(param("uuid", mUserHash));
			msgbuf.append(param("model", mModel));
			msgbuf.append(param("os", mOS));
			msgbuf.append(param("locale", mLocale));
			break;
		case Consts.PARAM_CAMPAIGN_VERIFY_I:
			break;
		case Consts.PARAM_CAMPAIGN_FETCH:
			break;
		}
		
		// 共通ヘッダ終り
		msgbuf.append("}");
		return msgbuf.toString();
	}

	/**
	 * Returns the live synchronized list, not a copy. The lock is released on return, so callers
	 * that iterate it must hold the list's own lock.
	 */
	public List<PackData> getGiftPackList() {
		synchronized (mGiftPackList) {
			return mGiftPackList;
		}
	}

	public List<PackData> getGiftMusicList() {
		synchronized (mGiftMusicList) {
			return mGiftMusicList;
		}
	}

	/**
	 * Index is a list index, as sent to native through nativeSetGiftIndex.
	 */
	public GiftData getGiftData(int index) {
		synchronized (mGiftDataList) {
			return mGiftDataList.get(index);
		}
	}
	
	public int getSize() {
		synchronized (mGiftDataList) {
			return mGiftDataList.size();
		}
	}
	
	public int getHead() {
		return mGiftHead;
	}
	
	/**
	 * Reports more pages only after at least one further page was requested, and only while the
	 * last reply announced one.
	 */
	public boolean hasNext() {
		return mGiftHead > 0 && mGiftHasNext;
	}

	public int getCreditLoad() {
		return mCreditLoad;
	}

	public void resetSuccessAuth() {
		isSuccessAuth = false;
	}
	
	public void resetGiftSelectNum(){
		nativeResetGiftSelectNum();
	}

	public boolean isRequestList() {
		return (mRequestGiftData == Consts.GIFT_LIST);
	}

	public boolean isRequestInfo() {
		return (mRequestGiftData == Consts.GIFT_INFO);
	}

	/* アイテムのファイルが一覧にあるか確認 */
	private boolean hasItem(int item_id, List<String> item_list) {
		// Compares the path Util.getJubeatFilePath builds for the id exactly against native's
		// downloaded file names; an empty list gives false.
		boolean result = false;
		
		if (item_list != null && item_list.size() > 0) {
			int index = -1;
			String file_name = Util.getJubeatFilePath(item_id);
			index = item_list.indexOf(file_name);
			if (index != -1) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * True only when every ID in the terms is purchased; a duplicated term counts separately.
	 * Terms [10, 12] with purchases [10, 11] count 1 of 2, so false. Empty terms, an empty
	 * purchase list or a JSON error give false.
	 */
	private boolean hasPack(JSONArray terms_pack_ids, List<String> pack_list) {
		boolean result = false;
		
		if (terms_pack_ids != null && terms_pack_ids.length() > 0
				&& pack_list != null && pack_list.size() > 0) {
			int count = 0;

			try {
				for (int i = 0; i < terms_pack_ids.length(); i++) {
					int index = -1;
					String packId = terms_pack_ids.getString(i);
					index = pack_list.indexOf(packId);
					if (index != -1) {
						count++;
					}
				}
			} catch (JSONException e) {
				count = -1;
			}

			if (count >= terms_pack_ids.length()) {
				result = true;
			}
		}
		return result;
	}
	
	private boolean hasPack(JSONArray terms_pack_ids) {
		List<String> pack_list = getAppList();
		return hasPack(terms_pack_ids, pack_list);
	}
	
	/**
	 * Same all-of rule over package names: the text of each TermsTable element must be an
	 * installed package.
	 */
	private boolean hasApplication(JSONArray terms_packagename_list, List<String> app_list) {
		boolean result = false;

		if (terms_packagename_list != null && terms_packagename_list.length() > 0
				&& app_list != null && app_list.size() > 0) {
			int count = 0;

			try {
				for (int index = 0; index < terms_packagename_list.length(); index++) {
					int find_index = -1;
					String app_package_name = terms_packagename_list.get(index).toString();
					find_index = app_list.indexOf(app_package_name);
					if (find_index != -1) {
						count++;
					}
				}
			} catch (JSONException e) {
				count = -1;
			}

			if (count >= terms_packagename_list.length()) {
				result = true;
			}
		}
		return result;
	}
	
	// アプリリスト
	private boolean hasApplication(JSONArray terms_packagename_list) {
		List<String> app_list = getAppList();
		return hasApplication(terms_packagename_list, app_list);
	}

	/**
	 * Copies native's downloaded item names by count and index.
	 */
	private List<String> getItemList() {
		int num = nativeGetItemListNum();
		List<String> item_list = new ArrayList<String>();
		for (int index = 0; index < num; index++) {
			item_list.add(nativeGetItemFileName(index));
		}
		return item_list;
	}

	/**
	 * Copies native's purchased IDs by count and index; hasPack matches them against TermsTable
	 * strings.
	 */
	private List<String> getPackList() {
		int num = GetBuyIDListNum();
		List<String> pack_list = new ArrayList<String>();
		for (int index = 0; index < num; index++) {
			pack_list.add(GetBuyIDName(index));
		}
		return pack_list;
	}

	private List<String> getMarkerList() {
		int num = nativeGetMarkerListNum();
		List<String> marker_list = new ArrayList<String>();
		for (int index = 0; index < num; index++) {
			marker_list.add(nativeGetMarkerFileName(index));
		}
		return marker_list;
	}
	
	/**
	 * Lists the package names of installed apps as PackageManager reports them; GET_META_DATA also
	 * loads each app's meta-data, though only the names are used.
	 */
	private List<String> getAppList() {
		JubeatActivity activity = (JubeatActivity) mContext;
		PackageManager pm = activity.getPackageManager();
		List<ApplicationInfo> installedApp = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		
		List<String> appPackageNameList = new ArrayList<String>();
		for (ApplicationInfo app : installedApp) {
			appPackageNameList.add(app.packageName);
		}
		
		return appPackageNameList;
	}

	private String dQuote(String src) {
		return "\"" + src + "\"";
	}

	/**
	 * Renders "field":"value" with a comma after it, ready for the next field.
	 */
	private String param(String field, String value) {
		return dQuote(field) + ":" + dQuote(value) + ",";
	}

	private String param(String field, int value) {
		return dQuote(field) + ":" + String.valueOf(value) + ",";
	}
	
	/**
	 * The native selected-gift number is a slot on the current page, as createGiftPackList reads
	 * it; its entry is found by counting that page's entries. It must lie on the page, or get()
	 * throws.
	 */
	private void switchButtonType(int button_type){
		synchronized (mGiftDataList) {
			int giftno = getGiftNo();
			int index = -1;
			for (int slot = 0, current = nativeGetGiftListCurrentPage(); slot <= giftno; ) {
				if (mGiftDataList.get(++index).page == current) slot++;
			}
			GiftData data = mGiftDataList.get(index);
			data.ButtonType = button_type;
			mGiftDataList.set(index, data);
			nativeSetGiftButtonTypeSubs(giftno, data.ButtonType);
		}
	}

	/**
	 * Appends music entries only when the reply's Key equals the key from the last gift request. A
	 * mismatch, a missing list or a JSON error clears all entries. Every entry gets the reply's
	 * Version as an integer, which checkGift compares with the app version.
	 */
	private boolean readGift(JSONObject json_obj) {
		boolean finish = false;
		boolean has_next = false;

		// 曲情報を生成
		JSONArray list = json_obj.optJSONArray("MusicList");
		synchronized (mGiftDataList) {
			try {
				// チェックキーが一致した場合のみ読み込む
				if (list != null && mGiftKey.equals(json_obj.getString("Key"))) {
					int drmversion = Util.convertVersionInteger(json_obj.getString("Version"));

					for (int index = 0; index < list.length(); index++) {
						GiftData data = new GiftData();
						JSONObject music = list.getJSONObject(index);
						// 値を設定
						data.Version = drmversion;
						data.ID = music.optInt("ID");
						data.Name = music.optString("Name");
						data.Artist = music.optString("Artist");
						data.Level = Util.convertLevelText(music.optJSONArray("Level"));

						data.ItemURL = music.optString("ItemURL");
						data.ArtworkURL = music.optString("ArtworkURL");
						data.CreditURL = music.optString("CreditUrl");

						data.EventId = music.optInt("EventId");
						data.TermsType = music.optInt("Type");
						data.TermsTable = music.optJSONArray("TermsTable");
						data.TermsString = music.optString("TermsString");

						data.HideType = music.optInt("HideType");
						mGiftDataList.add(data);
					}

					String has_next_str = json_obj.optString("HasNext");
					has_next = has_next_str.matches(".*true.*");
				} else {
					has_next = false;
					mGiftDataList.clear();
				}
			} catch (JSONException e) {
				has_next = false;
				mGiftDataList.clear();
			}
		}

		if (has_next) {
			mGiftHead++;
			mGiftHasNext = true;
			finish = false;
		} else {
			mGiftHasNext = false;
			mGiftHead = 0;
			finish = true;
		}

		// チェックキーをクリア
		mGiftKey = "";

		return finish;
	}
	
	// 　グローバルリストでfileあるか否かの確認/選択ボタン状態変更
	private void checkGift(int check_mode) {
		// Gift-mode counterpart of checkCampaign with its own button values: 1 downloaded, 3 when
		// the entry's version exceeds the app's, 0 for TermsType 0 or satisfied pack or app terms.
		// Mode 0 starts each entry at 2. No view window applies, and the badge flag is 1 when any
		// entry ends with button 0.
		synchronized (mGiftDataList) {
			if (mGiftDataList != null) {
				GiftData data;
				int end_campaign_locked = 0;
				int current_num = 0;
				int page = 0;
				
				int page_offset = nativeGetGiftListOffset();
				// ダウンロード済の判定
				List<String> item_list = getItemList();
				// アプリのバージョン
				int app_version = Util.convertVersionInteger(mContext);
				// 購入履歴
				List<String> pack_list = getPackList();
				List<String> app_list = getAppList();
				
				// ロックステータス変更処理
				for (int index = 0; index < mGiftDataList.size(); index++) {
					data = mGiftDataList.get(index);

					// 未ダウンロード
					if (check_mode == 0) {
						data.ButtonType = 2;
					}

					if (hasItem(data.ID, item_list)) {
						// ダウンロード済
						if (check_mode != 2) {
							data.ButtonType = 1;
						}
					} else if (data.Version > app_version) {
						// アプリ更新時
						if (check_mode != 2) {
							data.ButtonType = 3;
						}
					} else if (data.TermsType == 0) {
						// 購入選択
						if (check_mode != 2) {
							data.ButtonType = 0;
						}
					} else if (data.TermsType == 2) {
						// パック購入
						if (check_mode != 2 && data.ButtonType != 0) {
							if (hasPack(data.TermsTable, pack_list)) {
								data.ButtonType = 0;
							}
						}
					} else if (data.TermsType == 3) {
						// アプリ
						if (check_mode != 1) {
							if (hasApplication(data.TermsTable, app_list)) {
								data.ButtonType = 0;
							} else {
								data.ButtonType = 2;
							}
						}
					}
					
					// バッヂ設定
					if (end_campaign_locked != 1 && data.ButtonType == 0) {
						end_campaign_locked = 1;
					}

					// Hide にてgiftページ管理を行う
					if ((data.HideType == 2 &&
							data.ButtonType != 0 && data.ButtonType != 1)) {
						// 非表示
						data.page = -1;
					} else {
						// 表示分のみページ設定
						if (current_num < page_offset) {
							current_num++;
						} else {
							current_num = 1;
							page++;
						}
						data.page = page;
					}					

					// 表示時のボタン色設定
					if (check_mode == 2 && data.TermsType == 3
							&& data.page == nativeGetGiftListCurrentPage()) {
						// 存在チェックはNativeのほうで処理
						nativeSetGiftButtonTypeSubs(current_num - 1, data.ButtonType);
					}

					mGiftDataList.set(index, data);
				}

				// バッヂ設定
				nativeSetGiftBadge(end_campaign_locked);

				// 最大ページ数
				nativeSetGiftListMaxPage(page);
			}
		}
	}
	
	public void createCredit() {
		synchronized (mGiftDataList) {
			if (mGiftDataList != null) {
				// Native names the entry whose credit texture it wants by its list index.
				int index = nateiveRequestGiftCreditTextureIndex();
				// The native index is bounds-checked, so an out-of-range request is ignored. While
				// a download is pending (mCreditRequest 1) no new one starts.
				if(mCreditRequest == -1 && index >= 0 && index < mGiftDataList.size()){
					GiftData data = mGiftDataList.get(index);
					String url = data.CreditURL;
					JubeatActivity activity = (JubeatActivity) mContext;
					activity.DoAsyncGiftCreditDownloadTask(url, 0);
					mCreditRequest = 1;
				}
			}
		}
	}
	
	/**
	 * Switches to gift mode and builds a query string of target, head offset, page size 20 and a
	 * fresh key from 10 SecureRandom seed bytes. readGift requires the reply to echo that key.
	 */
	public String createMessageBuffer() {
		// ダウンロードリストは通常モード
		mUseCampaign = false;

		// メッセージに挿入する共通データ
		int head = mGiftHead * 20;
		int limit = 20;
		mGiftKey = Util.toHexString(SecureRandom.getSeed(10));

		String msgbuf = String.format("%s&head=%d&limit=%d&key=%s",
				Util.getTarget(),
				head,
				limit,
				mGiftKey );

		return msgbuf;
	}

	/**
	 * Cancels a pending createGiftPackList build and empties the outstanding gift key; parsed
	 * entries stay.
	 */
	public void resetGiftList() {
		clearHasNext();
		synchronized (mRequestMusicGiftListKey) {
			mRequestMusicGiftListWait = -1;
		}
	}

	public void resetCredit() {
		mCreditRequest = -1;
		mCreditLoad = 0;
	}
	
	public void setCreditRequest(int request) {
		mCreditRequest = request;
	}

	public void setCreditLoad(int load) {
		mCreditLoad = load;
	}

	/**
	 * Bindings into the native library. The page offset, current page, selected number and credit
	 * index used above all come from these.
	 */
	private native static void nativeSetMarkerList(char[] file_string, int file_length,
			char[] prefix_string, int prefix_length);
	private native static void nativeUpdateMarkerTexture();
	private native static void nativeSetGiftCurrentDate(int date);

	private native static int nativeCheckGiftItem();
	private native static int nativeGetEndPackFlg();
	private native static int nativeGetGiftDownloadData();

	private native static int nativeGetGiftListOffset();
	private native static int nativeGetGiftListCurrentPage();
	private native static void nativeSetGiftButtonType(int button_type);
	private native static void nativeSetGiftButtonTypeSubs(int num, int button_type);
	private native static void nativeSetGiftHideType(int hide);
	private native static void nativeSetGiftForeign(int foreign);
	private native static void nativeSetGiftItemType(int type);
	private native static void nativeSetGiftBadge(int num);
	private native static void nativeSetGiftListMaxPage(int max);
	private native static void nativeSetGiftCredit(int is_credit);
	private native static int nativeResetGiftSelectNum();
	private native static int nativeGetGiftUpdateCheck();
	private native static int nativeGetItemListNum();
	private native static String nativeGetItemFileName(int j);
	private native static int nateiveRequestGiftCreditTextureIndex();
	private native static void nativeSetGiftIndex(int index);
	
	private native static int GetBuyIDListNum();
	private native static String GetBuyIDName(int num);
	
	private native static int nativeGetMarkerListNum();
	private native static String nativeGetMarkerFileName(int index);
	
	private JSONObject createCheckObject() {
		return null;
	}

	private String createCheckDescription() {
		return "";
	}
}
