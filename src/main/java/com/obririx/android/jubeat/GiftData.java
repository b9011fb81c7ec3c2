/*
 * Holds the fields of one gift item. The constructor sets every string to empty, TermsTable to an
 * empty JSON array and Unlocked to false. Every numeric field starts at -1 as a not-set value,
 * except Version, ID and HasForeignURL, which start at 0.
 */
package com.obririx.android.jubeat;

import org.json.JSONArray;

public class GiftData {
	String Name;
	JSONArray TermsTable;
	int HideType;

	int Version;
	int ID;
	String Artist;
	String Level;
	String ItemURL;
	String ArtworkURL;
	String CreditURL;
	
	int EventId; //int
	int TermsType; //int
	String TermsString;
	int ButtonType; //int
	int page;
	int CampaignId;
	long ViewStart;
	long ViewEnd;
	boolean Unlocked;
	int UnlockType; // int
	String Description;
	String TermsDescription;
	
	int ItemId; //int
	int ItemType; //int 0 for Music, 1 for Marker
	String ItemName;
	String IconURL;
	String BannerURL;
	String ForeignURL;
	String SampleURL;
	String Copyright;

	int HasForeignURL; //int

	GiftData() {
		Name = "";
		TermsTable = new JSONArray();
		HideType = -1;
		
		Version = 0;
		ID = 0;
		Artist = "";
		Level = "";
		ItemURL = "";
		ArtworkURL = "";
		CreditURL = "";

		EventId = -1; //int
		TermsType = -1; //int
		TermsString = "";
		ButtonType = -1; //int
		page = -1;
		CampaignId = -1;
		ViewStart = -1;
		ViewEnd = -1;
		Unlocked = false;
		UnlockType = -1; // int
		Description = "";
		TermsDescription = "";
		
		ItemId = -1; //int
		ItemType = -1; //int 0 for Music, 1 for Marker
		ItemName = "";
		IconURL = "";
		BannerURL = "";
		ForeignURL = "";
		SampleURL = "";
		Copyright = "";

		HasForeignURL = 0; //int
	}
	
	/**
	 * These test ItemType for 0 and 1, so a newly constructed object is neither music nor a
	 * marker.
	 */
	public boolean isMusic() { return ItemType == 0; }
	public boolean isMarker() { return ItemType == 1; }
}
