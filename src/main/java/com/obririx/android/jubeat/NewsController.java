/*
 * Loads news entries from a JSON reply, renders each message as a font texture, and turns a native
 * request to open one entry into either a view intent or a store move. read saves LastUpdate in
 * native code, appends entries to a synchronized list and marks the data as read; checkAction does
 * nothing until then. For store links it records a category and pack ID, which callers read with
 * getActionCategory and getActionId and clear with resetAction.
 */
package com.obririx.android.jubeat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsController {

    private static final String TAG = NewsController.class.getSimpleName();

    private List<NewsData> m_NewsDataList;
    
    /** コンテキスト */
    private Context mContext;
    
    /** ニュース再生リクエストリンクカテゴリー */
    private int mActionCategory;
    /** ニュース再生リクエストリンクID */
    private int mActionId;
    private boolean isReaded;

    public NewsController(Context context) {
    	m_NewsDataList = Collections.synchronizedList(new ArrayList<NewsData>());
    	mContext = context;
    	clearNewsDataList();
    }
    
    public void read(JSONObject jsonObject) {
    	
		{
			// Store新着時刻保存
			String str = jsonObject.optString("LastUpdate");
			// optString returns an empty string for a missing LastUpdate, so native code then
			// receives a zero-length array.
			if (str != null) {
				nativeSetStoreNewFlgTime(str.toCharArray(), str.length());
			}
		}

    	JSONArray ja = jsonObject.optJSONArray("News");
    	if(ja != null) {
    		// Entries are appended to whatever the list already holds; only clearNewsDataList
    		// empties it. Non-object items in News are skipped.
    		synchronized (m_NewsDataList) {
    			checkNewsData();
            	for(int i = 0; i < ja.length(); ++i){
                    JSONObject news = ja.optJSONObject(i);
                    if(news != null) {
                    	NewsData data = new NewsData();
                    	data.Link = news.optString("Link");
                    	data.Message = news.optString("Message");
                    	m_NewsDataList.add(data);
                    }
            	}
			}
            createTexture();
    	}
    	// Set even when there is no News array, so checkAction may run against an empty list.
    	isReaded = true;
    }
    
    public void checkAction() {
    	
    	if(!isReaded || m_NewsDataList == null) {
    		return;
    	}
    	// Native code returns the index of the chosen entry; any value outside the list, such as
    	// -1, is ignored.
    	int idx = nativeGetNewsActionRequest();
    	if(0 <= idx && idx < m_NewsDataList.size()) {
    		synchronized (m_NewsDataList) {
	    		NewsData data = m_NewsDataList.get(idx);
	    		if(data != null) {
	    			// Cleared before handling, so a URL or unknown link leaves no pending store
	    			// request.
	    			mActionCategory = -1;
	    			mActionId = -1;
	    			
	    			// 選択したニュースのリンクを取得する
	    			JubeatActivity act = (JubeatActivity)mContext;
					String link = data.Link;
					switch (checkLink(link)) {
						case Consts.NEWS_LINK_URL:
							Uri uri = Uri.parse(link);
							if (uri != null) {
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								intent.setFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								act.startActivity(intent);
							}
							break;
						case Consts.NEWS_LINK_STORE:
							// パックのみ対応
							link = link.replaceAll(LINK_STORE, "");
							mActionCategory = getCategory(link);
							link = link.replaceAll(LINK_STORE_PACK, "");
							// A link with no digits, or too many for an int, gives -1: no pack.
							mActionId = getId(link);
							// ストア画面遷移を要求する
							nativeMoveStore();
							break;
						default:
							break;
	    			}
	    		}
    		}
    	}
    }

    /**
     * 
     * ニュースの再生リクエストカテゴリー取得
     * @return　カテゴリ　-1:リクエスト無　
     */
    public int getActionCategory() {
    	// Read under the list lock, so it sees values written by checkAction or clearNewsDataList.
    	synchronized (m_NewsDataList) {
    	return mActionCategory;
		}
    }
    
    /**
     * ニュースの再生リクエストパックID取得
     * @return パックID
     */
    public int getActionId() {
    	synchronized (m_NewsDataList) {
    	return mActionId;
		}
    }
    
    /**
     * ニュース再生リクエスト消化
     */
    public void resetAction() {
		mActionCategory = -1;
		mActionId = -1;
    }
    
    /**
     * Also resets the read flag, so checkAction stays idle until read runs again.
     */
    public void clearNewsDataList() {
    	synchronized (m_NewsDataList) {
    		mActionCategory = -1;
    		mActionId = -1;
    		isReaded = false;
    		m_NewsDataList.clear();
		}
    }

    /**
     * Draws each message with ResourcesManager at size 19 on tablets and 27 otherwise.
     */
    private void createTexture() {
    	synchronized (m_NewsDataList) {
    		if(m_NewsDataList != null && m_NewsDataList.size() >= 0){
    			ResourcesManager res = new ResourcesManager(mContext);
    			for(int i=0;i<m_NewsDataList.size();i++){
    				NewsData data = m_NewsDataList.get(i);
    				res.FontDataJBT(data.Message,
    						Util.isTabletDevice() ? 19 : 27,
    								0xFFFFFFFF,Consts.CREATE_FONT_TYPE_NEWS);
    			}
    		}
		}
    }

    /**
     * リンクタイプ判定
     * @param link リンクURL文字列
     * @return リンクタイプ 1:URL 2:ストア 0:その他 -1:リンク無
     */
    private int checkLink(String link) {
    	int type = Consts.NEWS_LINK_EMPTY;
    	if(link != null && !link.equals("")) {
    		if(link.startsWith(LINK_URL_HTTP)) {
    			type = Consts.NEWS_LINK_URL;
    		}
        	else
        	if(link.startsWith(LINK_URL_HTTPS)) {
    			type = Consts.NEWS_LINK_URL;
    		}
        	else
        	if(link.startsWith(LINK_STORE)) {
        		type = Consts.NEWS_LINK_STORE;
        	}
        	else {
        		type = Consts.NEWS_LINK_NONE;
        	}
    	}
    	return type;
    }
    
    /**
     * 項目種別判定
     * @param link ストアリンクの種別以降の文字列
     * @return カテゴリ 1:パック 0:その他 -1:リンク無
     */
    private int getCategory(String link) {
    	int category = Consts.NEWS_CATEGORY_EMPTY;
    	if(link != null && !link.equals("")) {
    		if(link.startsWith(LINK_STORE_PACK)) {
                category = Consts.NEWS_CATEGORY_PACK;
    		}
        	else {
        		category = Consts.NEWS_CATEGORY_NONE;
        	}
    	}
    	return category;
    }
    
    /**
     * 項目IDを取得
     * @return -1 when the link holds no digits or too many for an int
     */
    private int getId(String str) {
    	try {
    		// All non-digit characters are removed first, so x12y3 gives 123, while abc leaves an
    		// empty string that fails to parse.
    		return Integer.parseInt(str.replaceAll("[^0-9]", ""));
    	} catch (NumberFormatException e) {
    		return -1;
    	}
    }
    
    private void checkNewsData() {
    }

    private static native void nativeSetStoreNewFlgTime(char[] store_new_str, int store_new_len);
    private static native int nativeGetNewsActionRequest();
    private static native void nativeMoveStore();
    
    private static final String LINK_URL_HTTP  = "http://";
    private static final String LINK_URL_HTTPS = "https://";
    private static final String LINK_STORE     = "jbtstore://";
    private static final String LINK_STORE_PACK     = "pack/";
}
