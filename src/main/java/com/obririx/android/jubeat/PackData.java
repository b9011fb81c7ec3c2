package com.obririx.android.jubeat;

import java.util.ArrayList;

/**
 * Plain holder with package-private fields. type, CampaignId and ItemType start at -1, other ints
 * at 0, strings empty, and both lists empty rather than null.
 */
public class PackData {
    int ID = 0;                                 // パックID
    String Comment = "";

    int Comment_tex_flg= 0;
    String Name = "";                           // パック名

    int Name_tex_flg= 0;
    String ShortComment = "";
    
    int ShortComment_tex_flg= 0;
    
    int IsNew = 0;                              // 新着

    String Copyright = "";
    int Copyright_tex_flg= 0;
    String ArtworkURL = "";
    int Artworkflg = 0 ;

    String ItemURL = "";

    String SampleURL = "";

    String ArtistURL = "";                      // アーティストURL
    String Price = "";
    int Pricenum = 0;                 			// 価格int

    boolean extData = false;
    int extID = 0;
    String extURL = "";

    int extPlayableFlag = 0;

    int type = -1;
    int CampaignId = -1;						// キャンペーンID

    int ItemType = -1;

	ArrayList<String> MusicURL = new ArrayList<String>();	// 楽曲URL
	ArrayList<String> MusicBannerAddress = new ArrayList<String>();
	int MusicBannerNum = 0;

    PackData()
    {
    }
    
}
