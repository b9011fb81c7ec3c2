/*
 * Holds the program's shared compile-time constants and has no methods or state. It has boolean
 * switches, all false here, for debug and test behaviour. It has int codes for screen states, API
 * requests, Bluetooth data kinds and statuses, request parameters, async task, texture and font
 * slots, and store and gift options. It also has a few strings used as file, folder and id parts.
 * Every member is public static final, so javac copies each primitive or String value into the
 * classes that read it, and those classes must be recompiled after any value changes. Codes are
 * unique only within their own group, because the same numbers (-10000, 0, 1, 2) appear in several
 * groups.
 */
package com.obririx.android.jubeat;

public class Consts
{
	/**
	 * ANDROID_ result codes are all negative. ANDROID_NONE shares -10000 with ERROR_CATEGORY_NONE,
	 * so the value -10000 alone doesn't show which of the two groups it came from.
	 */
	public static final int ANDROID_NONE              = -10000;
	public static final int ANDROID_RETRY             = -20;
	public static final int ANDROID_CONNECT_ERROR     = -30;
	public static final int ANDROID_DATA_ERROR        = -40;
	public static final int ANDROID_STRAGE_UNMOUNT    = -7000;
	public static final int ANDROID_APPLICATION_ERROR = -99;
	
	/**
	 * The category values 1, 4, 5 and 6 have gaps, so an array indexed directly by category would
	 * need 7 slots and leave slots 0, 2 and 3 unused.
	 */
	public static final int ERROR_CATEGORY_NONE = -10000;
	public static final int ERROR_CATEGORY_SYSTEM = 1;
	public static final int ERROR_CATEGORY_LICENSE = 4;
	public static final int ERROR_CATEGORY_PURCHASE = 5;
	public static final int ERROR_CATEGORY_CONFIRM = 6;
	
	/**
	 * Because this is a constant false, javac leaves the body of any "if (Consts.DEBUG)" block out
	 * of the bytecode, and the same holds for every boolean switch in this class. Turning one on
	 * requires a full rebuild, since readers hold a copy of the value rather than a reference to
	 * it.
	 */
	public static final boolean DEBUG = false;
	
	public static final boolean TEST_DEFINE = false;

	
	public static final boolean USE_DEVELOP_API = false;
	public static final boolean USE_OLD_API = false;
	
	
	
	public static final boolean USE_COMPULSION_PHONE_MODE  = false;
	public static final boolean USE_COMPULSION_TABLET_MODE = false;
	
	
	public static final boolean USE_COMPULSION_FULLSCREEN_MODE = false;
	
	
	public static final boolean USE_UNCHAIN_TIMING_OFFSET = false;
	
	
	public static final boolean USE_SHOW_DEVICE_DATA = false;
	
	public static final boolean USE_SKIP_DEVICECHECK = false;
	
	public static final boolean USE_SKIP_ALL_DEVICECHECK = false;
	
	public static final boolean USE_DUMMY_MODELNAME = false;
	public static final String DUMMY_MODELNAME = "SO-03D";
	public static final boolean USE_DUMMY_DEVICECHECK = false;
	public static final boolean USE_DUMMY_DATE = false;
	public static final boolean USE_DUMMY_PRICE = false;
	public static final boolean USE_DUMMY_SUPPORT_STATUS_1 = false;
	public static final boolean USE_DUMMY_SUPPORT_STATUS_2 = false;
	public static final boolean USE_DUMMY_ACCOUNT_NAME = false;
	public static final boolean USE_DUMMY_JSONERROR_NULL = false;
	/**
	 * The SUPPORT_ statuses are ordered by sign: -1 for waiting, 0 for OK and positive values for
	 * the failure cases. For example, "status > SUPPORT_OK" is true for SUPPORT_NG, SUPPORT_NG2
	 * and SUPPORT_ERROR but not for SUPPORT_WAIT.
	 */
	public static final int SUPPORT_OK = 0;
	public static final int SUPPORT_WAIT = -1;
	public static final int SUPPORT_NG = 1;
	public static final int SUPPORT_NG2 = 2;
	public static final int SUPPORT_ERROR = 99;
	
	public static final boolean USE_SKIP_LOADFAIL = false;
	
	public static final boolean USE_SHOW_TEXTURE_SIZE = false;
	
	public static final boolean USE_SHOW_BLUETOOH_PROGRESS_RATE = false;
	public static final boolean USE_SKIP_PAYLOAD = false;
	
	public static final boolean USE_SKIP_RESTORE = false;
	
	public static final boolean USE_SKIP_VERIFICATION = false;
	
	public static final boolean USE_SKIP_OBBDOWNLOAD = false;
	
	public static final boolean DEBUG_CHECKFPS = false;
	
	public static final boolean DEBUG_CHECKFPS_DURATION = false;
	public static final boolean DEBUG_CHECKFPS_LOG = false;
	
	public static final boolean DEBUG_DUMMY_NEWS = false;
	
	public static final boolean DEBUG_PROMOTION = false;
	
	public static final boolean DEBUG_EXT_MUSIC = false;
	public static final int    DEBUG_EXT_MUSIC_PARENT_ID = 321020004;
	public static final int    DEBUG_EXT_MUSIC_ID = 100050011;
	public static final int    DEBUG_EXT_MUSIC_FLAG = 4;
	public static final String DEBUG_EXT_MUSIC_NAME = "ハイテンションジブリ pack";
	public static final String DEBUG_EXT_MUSIC_URL = "http://dl.downloads.example/item/100050011_x_mLcZdDWR.jbt";
	
	public static final boolean NO_DOWNLOAD_EXT_MUSIC = false;

	public static final boolean DEBUG_DUMMY_GIFT_INFO = false;
	
	public static final boolean USE_GIFT_PAGINGTEST = false;
	public static final boolean USE_GIFT_SINGLEPAGETEST = false;
	
	public static final boolean USE_GIFT_DUMMY_CREDITURL = false;
	
	public static final boolean USE_GIFT_DUMMY_TERMSSTRING = false;
		
	public static final boolean USE_GIFT_APPVERSION_000 = false;
	
	public static final boolean DEBUG_DUMMY_MARKER_JSONOBJECT = false;
	
	
	/**
	 * Root states run from 0 to 8 with no gaps, and ROOT_STATE_NUM (9) is their count, so an array
	 * of that length has one slot per state. A new state needs the next free number, and
	 * ROOT_STATE_NUM must then go up by one so it stays equal to the count.
	 */
	public static final int ROOT_STATE_LOGO     = 0;
	public static final int ROOT_STATE_TITLE    = 1;
	public static final int ROOT_STATE_SELECT   = 2;
	public static final int ROOT_STATE_GAME     = 3;
	public static final int ROOT_STATE_EVENT    = 4;
	public static final int ROOT_STATE_STORE    = 5;
	public static final int ROOT_STATE_OBB      = 6;
	public static final int ROOT_STATE_THEME_CHANGE    = 7;
	public static final int ROOT_STATE_WAIT    = 8;
	public static final int ROOT_STATE_NUM      = 9;
	
	/**
	 * Request codes run from 1 to 19 with no gaps. API_CODE is 0, which is outside that range and
	 * matches none of them.
	 */
	public static final int API_CODE_NEWS    = 1;
	public static final int API_CODE_PACK_LIST    = 2;
	public static final int API_CODE_PACK_INFO   = 3;
	public static final int API_CODE_MUSIC_INFO   = 4;
	public static final int API_CODE_PACK_LIST_OPTIONAL   = 5;
	public static final int API_CODE_PACK_SEARCH    = 6;
	public static final int API_CODE_PROMOTION   = 7;
	public static final int API_CODE_VERIFICATION   = 8;
	public static final int API_CODE_GENRE   = 9;
	public static final int API_CODE_DEVICELIST   = 10;
	public static final int API_CODE_PAYLOAD   = 11;
	public static final int API_CODE_PURCHASE   = 12;
	public static final int API_CODE_RESTORE   = 13;
	public static final int API_CODE_GIFT   = 14;
	public static final int API_CODE_DEVICELIST_2   = 15;
	public static final int API_CODE_NEWS_2    = 16;
	public static final int API_CODE_CAMPAIGN_LIST   = 17;
	public static final int API_CODE_CAMPAIGN_VERIFY   = 18;
	public static final int API_CODE_CAMPAIGN_FETCH   = 19;
	
	public static final int API_CODE = 0;

	
	/**
	 * Data-type codes are positive and grouped in tens and hundreds (100–103, 110–111, 120–122,
	 * 130, 140–141, 150, 160, 170–190, 200). BLUETOOTH_DATATYPE_MUSICDETAIL sits apart at 10000.
	 * None of them equals a negative BLUETOOTH_GAMESTATUS_ value, so the sign alone tells the two
	 * apart if both are carried in one int.
	 */
	public static final int BLUETOOTH_DATATYPE_DEVICE_STATUS = 100;
	
	public static final int BLUETOOTH_DATATYPE_CONNECT_STATUS = 101;
	public static final int BLUETOOTH_DATATYPE_GAME_STATUS = 102;
	public static final int BLUETOOTH_DATATYPE_CONNECTION = 103;
	
	public static final int BLUETOOTH_DATATYPE_SEND_DATA = 110;
	public static final int BLUETOOTH_DATATYPE_GET_DATA = 111;
	
	public static final int BLUETOOTH_DATATYPE_ENABLE_REQUEST = 120;
	public static final int BLUETOOTH_DATATYPE_SETTING_REQUEST = 121;
	public static final int BLUETOOTH_DATATYPE_SELECT_REQUEST = 122;
	
	public static final int BLUETOOTH_DATATYPE_BLUETOOTHMODE = 130;
	public static final int BLUETOOTH_DATATYPE_SELECTDEVICE = 140;
	public static final int BLUETOOTH_DATATYPE_UNBONDSELECTDEVICE = 141;
	public static final int BLUETOOTH_DATATYPE_IS_HOST = 150;
	
	public static final int BLUETOOTH_DATATYPE_SCORE = 160;

	public static final int BLUETOOTH_DATATYPE_SENDFILEREQUEST = 170;
	public static final int BLUETOOTH_DATATYPE_SENDFILEUSE = 180;
	public static final int BLUETOOTH_DATATYPE_SENDFILENOW = 190;
	
	public static final int BLUETOOTH_DATATYPE_CONNECT_ERROR = 200;
	
	public static final int BLUETOOTH_DATATYPE_MUSICDETAIL = 10000;
	
	public static final int BLUETOOTH_CONNECTTION_OPNE_TIME = 300;
	
	
	
	/**
	 * Neither value is 0, so an int field left at Java's default of 0 reads as neither disabled
	 * nor enabled until one of these is assigned.
	 */
	public static final int BLUETOOTH_DISABLE = 1;
	public static final int BLUETOOTH_ENABLE = 2;
	
	/**
	 * Connect states run from 0 to 3. NONE is 0, so a freshly allocated int field or array entry
	 * already holds BLUETOOTH_CONNECTSTATE_NONE.
	 */
	public static final int BLUETOOTH_CONNECTSTATE_NONE = 0;
	public static final int BLUETOOTH_CONNECTSTATE_LISTEN = 1;
	public static final int BLUETOOTH_CONNECTSTATE_CONNECTING = 2;
	public static final int BLUETOOTH_CONNECTSTATE_CONNECTED = 3;

	public static final int BLUETOOTH_MESSAGE_STATE_CHANGE = 1;
	public static final int BLUETOOTH_MESSAGE_READ = 2;
	public static final int BLUETOOTH_MESSAGE_WRITE = 3;
	public static final int BLUETOOTH_MESSAGE_DEVICE_NAME = 4;
	public static final int BLUETOOTH_MESSAGE_DEVICE_TYPE = 5;
	
	public static final int BLUETOOTH_UNCARRYING = 0;
	
	
	/**
	 * The tens digit groups these steps: 10–12 for the request side, 20–22 for the accept side and
	 * 30 for complete. Integer division by 10 gives the group, for example 21 / 10 = 2 and 12 / 10
	 * = 1, while NONE (0) gives 0.
	 */
	public static final int BLUETOOTH_CONNECT_NONE = 0;
	public static final int BLUETOOTH_CONNECT_REQUESTWAIT = 10;
	public static final int BLUETOOTH_CONNECT_REQUESTCANCELCHECK = 11;
	public static final int BLUETOOTH_CONNECT_REQUESTCANCELED = 12;
	public static final int BLUETOOTH_CONNECT_REQUESTACCEPTCHECK = 20;
	public static final int BLUETOOTH_CONNECT_REQUESTACCEPTCANCEL = 21;
	public static final int BLUETOOTH_CONNECT_REQUESTACCEPTOK = 22;
	public static final int BLUETOOTH_CONNECT_COMPLETE = 30;
	
	/**
	 * 100000000 is 10^8, the smallest nine-digit number. It is well below Integer.MAX_VALUE
	 * (2147483647), so comparisons against it cannot overflow an int.
	 */
	public static final int BLUETOOTH_CONNECT_GAMEFILE_ID_MIN = 100000000;
	
	/**
	 * These four values are consecutive, from -80 down to -83, and overlap no other BLUETOOTH_
	 * code in this class.
	 */
	public static final int BLUETOOTH_GAMESTATES_GOOGLE = -80;
	public static final int BLUETOOTH_GAMESTATES_AMAZON = -81;
	public static final int BLUETOOTH_GAMESTATES_AU = -82;
	public static final int BLUETOOTH_GAMESTATES_DOCOMO = -83;

	/**
	 * BLUETOOTH_GAMESTATUS_GO is -24, which falls between PLAYWAIT (-23) and PLAYING (-25). The
	 * game-status values are therefore not declared in numeric order, and a new value must be
	 * checked against the whole group before it is used.
	 */
	public static final int BLUETOOTH_GAMESTATUS_GO = -24;
	
	/**
	 * Send-data codes are 0 for none, then -210 to -213 for the request steps, -220 for data and
	 * -230 for the end. NONE is also Java's default int value.
	 */
	public static final int BLUETOOTH_SENDDATA_NONE = 0;
	
	public static final int BLUETOOTH_SENDDATA_REQUEST = -210;
	public static final int BLUETOOTH_SENDDATA_REQUEST_CHECK = -211;
	public static final int BLUETOOTH_SENDDATA_REQUEST_CANCEL = -212;
	public static final int BLUETOOTH_SENDDATA_REQUEST_SEND = -213;
	public static final int BLUETOOTH_SENDDATA_DATATYPE_DATA = -220;
	public static final int BLUETOOTH_SENDDATA_SENDDATA_END = -230;
	

	/**
	 * Game statuses are all negative, and the tens digit marks the phase: -1 for connect, -11 to
	 * -19 for music selection and sending, -21 to -25 for play, and -31 and -32 for the end. The
	 * two entries at -99 and -100 use the prefix BLUETOOTH_GAMESTASUS_, so a text search for
	 * BLUETOOTH_GAMESTATUS_ does not find them.
	 */
	public static final int BLUETOOTH_GAMESTATUS_CONNECTOK = -1;
	
	public static final int BLUETOOTH_GAMESTATUS_MUSICSELECT = -11;
	public static final int BLUETOOTH_GAMESTATUS_MUSICSENDREQUEST = -12;
	public static final int BLUETOOTH_GAMESTATUS_MUSICSENDREQUESTCANCEL = -13;
	public static final int BLUETOOTH_GAMESTATUS_MUSICSENDWAIT = -14;

	public static final int BLUETOOTH_GAMESTATUS_MUSICSEND = -15;
	public static final int BLUETOOTH_GAMESTATUS_MUSICSENDSTART = -16;

	public static final int BLUETOOTH_GAMESTATUS_MUSICSENDOK = -17;
	public static final int BLUETOOTH_GAMESTATUS_MUSICSENDEND = -18;

	public static final int BLUETOOTH_GAMESTATUS_MUSICSELECTEND = -19;

	public static final int BLUETOOTH_GAMESTATUS_READY = -21;
	public static final int BLUETOOTH_GAMESTATUS_PLAY = -22;
	public static final int BLUETOOTH_GAMESTATUS_PLAYWAIT = -23;
	
	public static final int BLUETOOTH_GAMESTATUS_PLAYING = -25;
	
	public static final int BLUETOOTH_GAMESTASUS_NOSTATUS = -99;
	public static final int BLUETOOTH_GAMESTASUS_GETDATA = -100;
	
	public static final int BLUETOOTH_GAMESTATUS_ENDWAIT = -31;

	public static final int BLUETOOTH_GAMESTATUS_END = -32;
	

	/**
	 * Music-detail statuses come in pairs whose values differ by 1 (-10001/-10002, -10011/-10012,
	 * -10031/-10032). In each pair, the name ending in WAIT has the larger value.
	 */
	public static final int BLUETOOTH_MUSICDETAIL_NONE = 0;
	
	public static final int BLUETOOTH_MUSICDETAIL_OPENWAIT = -10001;
	public static final int BLUETOOTH_MUSICDETAIL_OPEN = -10002;
	public static final int BLUETOOTH_MUSICDETAIL_ERRORWAIT = -10011;
	public static final int BLUETOOTH_MUSICDETAIL_ERROR = -10012;
	public static final int BLUETOOTH_MUSICDETAIL_MARKERWAIT = -10031;
	public static final int BLUETOOTH_MUSICDETAIL_MARKER = -10032;		
	
	
	/**
	 * LOADING_NONE is 0, so an int left at its default reads as no loading. The other loading
	 * states run from -301 to -304.
	 */
	public static final int BLUETOOTH_LOADING_NONE = 0;
	public static final int BLUETOOTH_LOADING_READY = -301;
	public static final int BLUETOOTH_LOADING_OK = -302;
	public static final int BLUETOOTH_LOADING_DELETE = -303;
	public static final int BLUETOOTH_LOADING_ERROR = -304;
	
	
	public static final int BLUETOOTH_STATUS_NUM = 3;

	
	public static final String TARGET_VALUE = "JP";
	
	
	/**
	 * PARAM_ codes are sparse and not in numeric order: 0–17, 21, 51–52, 61–66, 99, 100, 1098,
	 * 1200 and 1500, with -1 for return. They are all distinct, so they can serve as switch
	 * labels, but they cannot size or index an array.
	 */
	public static final int PARAM_RETURN = -1;
	public static final int PARAM_FLG_NEW = 0;
	public static final int PARAM_PACK_LIST = 1;
	public static final int PARAM_PACK_DATA = 2;
	public static final int PARAM_MUSIC_DATA = 3;
	public static final int PARAM_GAME_CENTER = 4;
	public static final int PARAM_MONEY_LOG = 5;
	public static final int PARAM_SERVER_CHECK = 6;
	public static final int PARAM_PACK_MUSIC_LIST = 7;
	public static final int PARAM_PACK_RESTORE_LIST = 8;
	public static final int PARAM_BANNER_LIST = 9;
	public static final int PARAM_BANNER_SELECT = 10;
	public static final int PARAM_WIDGET_PACK_DATA = 11;
	public static final int PARAM_DEVICE_LIST = 12;
	public static final int PARAM_PAYLOAD = 13;
	public static final int PARAM_FLG_NEWS = 14;
	public static final int PARAM_GENRE_PACK_LIST = 15;
	public static final int PARAM_GIFT_LIST = 16;
	public static final int PARAM_GIFT_SELECT = 17;
	public static final int PARAM_GIFT_DOWNLOAD = 21;
	public static final int PARAM_CAMPAIGN_LIST = 61;
	public static final int PARAM_CAMPAIGN_VERIFY_O = 62;
	public static final int PARAM_CAMPAIGN_VERIFY_I = 63;
	public static final int PARAM_CAMPAIGN_FETCH = 64;
	public static final int PARAM_CAMPAIGN_SELECT = 65;
	public static final int PARAM_CAMPAIGN_FOREIGN = 66;
	public static final int PARAM_PACK_LIST_NEWS = 51;
	public static final int PARAM_PACK_DATA_NEWS = 52;
	public static final int PARAM_EXIT_STORE = 99;
	public static final int PARAM_EXIT_PACK_WINDOW = 100;
	public static final int PARAM_CURRENT_DATE = 1500;
	public static final int PARAM_PREPARE_STORE = 1200;
	public static final int PARAM_MOVE_STORE = 1098;
	
	
	/**
	 * The two async types are 0 and 1, and ASYNC_TYPE_NUM (2) is their count, usable as an array
	 * length.
	 */
	public static final int ASYNC_TYPE_GAMESTART = 0;
	public static final int ASYNC_TYPE_GAMEEXIT = 1;
	public static final int ASYNC_TYPE_NUM = 2;
	
	public static final int PACK_ID_LENGTH = 5;
	
	/**
	 * Cancel codes are 0–10, then 20, 30, 50 and 3000. An array indexed directly by them would
	 * need 3001 entries, most of them unused.
	 */
	public static final int ASYNC_CANCEL_NETWORK = 0;
	public static final int ASYNC_CANCEL_PACKICON = 1;
	public static final int ASYNC_CANCEL_FILEICON = 2;
	public static final int ASYNC_CANCEL_INDEX = 3;
	public static final int ASYNC_CANCEL_PACKFILE = 4;
	public static final int ASYNC_CANCEL_IDFILE = 5;
	public static final int ASYNC_CANCEL_STOREICON = 6;
	public static final int ASYNC_CANCEL_BANNERFILE = 7;
	public static final int ASYNC_CANCEL_SELECTICON = 8;
	public static final int ASYNC_CANCEL_FREEPROMO = 9;
	public static final int ASYNC_CANCEL_GIFTLIST = 10;
	public static final int ASYNC_CANCEL_GIFTCREDIT = 20;
	public static final int ASYNC_CANCEL_GIFTMARKER = 30;
	public static final int ASYNC_CANCEL_CURRENTDATE = 50;
	
	public static final int ASYNC_CANCEL_GAMEPROCESS = 3000;
	
	
	/**
	 * JSON slots run from 0 to 4, and JSON_MAX (5) is the count of slots, not a valid index. A
	 * loop "i < JSON_MAX" visits each slot once.
	 */
	public static final int JSON_DATE = 0;
	public static final int JSON_BANNER = 1;
	public static final int JSON_NEWS = 2;
	public static final int JSON_GIFT = 3;
	public static final int JSON_ROOT = 4;
	public static final int JSON_MAX = 5;
	
	
	
	public static final int GIFT_LIST = 0;
	public static final int GIFT_INFO = 1;
	
	/**
	 * Mode codes (101, 102) and data codes (1, 2) lie in separate ranges, so a value from one
	 * group never matches a constant from the other.
	 */
	public static final int JBT_MODE_PARAM = 101;
	public static final int JBT_MODE_JSON = 102;
	
	public static final int JBT_DATA_USER = 1;
	public static final int JBT_DATA_WORD = 2;
	
	
	/**
	 * Each device flag is a distinct power of two, so several can be combined in one int with "|".
	 * For example, DEVICE_NOT_TABLET | DEVICE_SIDEWAYS = 5, and "(flags & DEVICE_SIDEWAYS) != 0"
	 * tests a single flag.
	 */
	public static final int DEVICE_NOT_TABLET = 1;
	public static final int DEVICE_CUT_SMOOTH = 2;
	public static final int DEVICE_SIDEWAYS = 4;
	public static final int DEVICE_CANCEL_FULLSCREEN = 8;
	
	/**
	 * EMPTY (-1) and NONE (0) are separate values, and an int left at its default of 0 reads as
	 * NONE, not EMPTY. The NEWS_LINK_ group below follows the same pattern.
	 */
	public static final int NEWS_CATEGORY_EMPTY = -1;
	public static final int NEWS_CATEGORY_NONE = 0;
	public static final int NEWS_CATEGORY_PACK = 1;
	
	public static final int NEWS_LINK_EMPTY = -1;
	public static final int NEWS_LINK_NONE = 0;
	public static final int NEWS_LINK_URL = 1;
	public static final int NEWS_LINK_STORE = 2;
	
	/**
	 * The four store icons are consecutive (2–5), so icon n from 1 to 4 maps to
	 * CREATE_TEXTURE_TYPE_STOREICON_01 + n - 1. For example, n = 3 gives 4, which is STOREICON_03.
	 * GIFT_CREDIT stands apart at 20.
	 */
	public static final int CREATE_TEXTURE_TYPE_ARTWORK = 0;
	public static final int CREATE_TEXTURE_TYPE_MUSICARTWORK = 1;
	
	public static final int CREATE_TEXTURE_TYPE_STOREICON_01 = 2;
	public static final int CREATE_TEXTURE_TYPE_STOREICON_02 = 3;
	public static final int CREATE_TEXTURE_TYPE_STOREICON_03 = 4;
	public static final int CREATE_TEXTURE_TYPE_STOREICON_04 = 5;
	
	public static final int CREATE_TEXTURE_TYPE_PACKBANNER = 6;
	
	public static final int CREATE_TEXTURE_TYPE_SELECT_ICON = 7;		
	public static final int CREATE_TEXTURE_TYPE_RESTORE_ARTWORK = 8;
	public static final int CREATE_TEXTURE_TYPE_GIFT_CREDIT = 20;
	
	/**
	 * Async texture slots run from 0 to 11, with a count of 12. Their numbers differ from the
	 * CREATE_TEXTURE_TYPE_ group (SELECT_ICON is 7 there and 1 here), so one group's values cannot
	 * be used in place of the other's.
	 */
	public static final int ASYNC_CREATE_TEXTURE_TYPE_ALL = 0;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_SELECT_ICON = 1;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_SELECT_NAME = 2;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_STORE_ARTWORK = 3;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_STORE_MUSICARTWORK = 4;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_STORE_STOREICON_01 = 5;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_STORE_STOREICON_02 = 6;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_STORE_STOREICON_03 = 7;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_STORE_STOREICON_04 = 8;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_STORE_PACKBANNER = 9;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_STORE_SELECT_ICON = 10;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_MARKER_BANNER = 11;
	public static final int ASYNC_CREATE_TEXTURE_TYPE_NUM = 12;
	
	/**
	 * Font types are sparse and not declared in numeric order, for example 81 before 80 and 110
	 * before 100. Check the whole group when picking a new value, since gaps such as 13–19 or
	 * 93–99 look free only after scanning every entry.
	 */
	public static final int CREATE_FONT_TYPE_SYSTEM_FONT = 0;
	public static final int CREATE_FONT_TYPE_MUSIC_SELECT = 10;
	public static final int CREATE_FONT_TYPE_MUSIC_REPAIR = 11;
	
	public static final int CREATE_FONT_TYPE_ARTIST_SELECT = 12;
	
	public static final int CREATE_FONT_TYPE_PAGE = 20;
	public static final int CREATE_FONT_TYPE_OBB = 30;
	public static final int CREATE_FONT_TYPE_STORE_PACK_NAME = 40;
	public static final int CREATE_FONT_TYPE_STORE_TUNE_NAME = 41;
	public static final int CREATE_FONT_TYPE_STORE_TUNE_DATA = 42;
	public static final int CREATE_FONT_TYPE_STORE_TUNE_ARTIST = 43;
	public static final int CREATE_FONT_TYPE_STORE_TUNE_DESCR = 44;
	public static final int CREATE_FONT_TYPE_STORE_TUNE_COPYL = 45;
	public static final int CREATE_FONT_TYPE_STORE_TUNE_PACK = 46;
	public static final int CREATE_FONT_TYPE_STORE_TUNE_PRICE = 47;
	public static final int CREATE_FONT_TYPE_STORE_PAGE = 48;
	public static final int CREATE_FONT_TYPE_STORE_SELECT_PACK = 49;
	
	public static final int CREATE_FONT_TYPE_STORE_SYSTEM_FONT = 50;
	
	public static final int CREATE_FONT_TYPE_ROOT_SYSTEM_FONT = 60;
	
	public static final int CREATE_FONT_TYPE_RESTORE_PACK_NAME = 90;
	public static final int CREATE_FONT_TYPE_RESTORE_TUNE_PACK = 91;
	public static final int CREATE_FONT_TYPE_RESTORE_TUNE_PRICE = 92;
	
	public static final int CREATE_FONT_TYPE_DEVICE_ERROR = 81;
	public static final int CREATE_FONT_TYPE_JSON_ERROR = 80;
	public static final int CREATE_FONT_TYPE_GIFT_ERROR = 82;
	public static final int CREATE_FONT_TYPE_GIFT_JSON_ERROR = 83;
	
	public static final int CREATE_FONT_TYPE_PASS = 110;
	public static final int CREATE_FONT_TYPE_ACCOUNT_NAME = 100;
	public static final int CREATE_FONT_TYPE_MANAGE_NAME_FONT = 70;
	public static final int CREATE_FONT_TYPE_MANAGE_ARTIST_FONT = 71;
	
	public static final int CREATE_FONT_TYPE_STORE_GENRE_LIST = 130;
	public static final int CREATE_FONT_TYPE_STORE_GENRE_MENU = 131;
	
	public static final int CREATE_FONT_TYPE_BANNER_SELECT_PRICE = 120;
	
	public static final int CREATE_FONT_TYPE_NEWS = 300;
	
	public static final int CREATE_FONT_TYPE_BLUETOOTH_SYSTEM = 140;
	public static final int CREATE_FONT_TYPE_BLUETOOTH_PAIR = 141;
	
	public static final int CREATE_FONT_TYPE_GIFT_TERMSSTRING = 200;
	public static final int CREATE_FONT_TYPE_GIFT_NAME_FONT = 201;
	public static final int CREATE_FONT_TYPE_GIFT_ARTIST_FONT = 202;
	public static final int CREATE_FONT_TYPE_GIFT_LEVEL_FONT = 203;
	
	public static final int CREATE_FONT_TYPE_GIFT_CAMPAIGN_ITEMNAME = 400;
	public static final int CREATE_FONT_TYPE_GIFT_CAMPAIGN_DESCRIPTION = 401;
	public static final int CREATE_FONT_TYPE_GIFT_CAMPAIGN_TERMS_DESCR = 402;
	public static final int CREATE_FONT_TYPE_GIFT_CAMPAIGN_COPYRIGHT = 403;
	
	
	/**
	 * Async font slots run from 0 to 21 with no gaps, and ASYNC_CREATE_FONT_TYPE_NUM (22) is their
	 * count. A new slot takes 22, and the count then goes up to 23.
	 */
	public static final int ASYNC_CREATE_FONT_TYPE_ROOT_SYSTEM_FONT = 0;
	public static final int ASYNC_CREATE_FONT_TYPE_ALL_SYSTEM_FONT = 1;
	
	public static final int ASYNC_CREATE_FONT_TYPE_MUSIC_SELECT = 2;
	public static final int ASYNC_CREATE_FONT_TYPE_MUSIC_REPAIR= 3;
	public static final int ASYNC_CREATE_FONT_TYPE_ARTIST_SELECT = 4;
	
	public static final int ASYNC_CREATE_FONT_TYPE_PAGE = 5;
	public static final int ASYNC_CREATE_FONT_TYPE_OBB = 6;
	public static final int ASYNC_CREATE_FONT_TYPE_STORE_PACK_NAME = 7;
	public static final int ASYNC_CREATE_FONT_TYPE_STORE_TUNE_NAME = 8;
	public static final int ASYNC_CREATE_FONT_TYPE_STORE_TUNE_DATA = 9;
	public static final int ASYNC_CREATE_FONT_TYPE_STORE_TUNE_ARTIST = 10;
	public static final int ASYNC_CREATE_FONT_TYPE_STORE_TUNE_DESCR = 11;

	public static final int ASYNC_CREATE_FONT_TYPE_STORE_TUNE_COPYL = 12;
	public static final int ASYNC_CREATE_FONT_TYPE_STORE_TUNE_PACK = 13;
	public static final int ASYNC_CREATE_FONT_TYPE_STORE_TUNE_PRICE = 14;
	
	
	public static final int ASYNC_CREATE_FONT_TYPE_STORE_PAGE = 15;
	public static final int ASYNC_CREATE_FONT_TYPE_STORE_SELECT_PACK = 16;
	
	public static final int ASYNC_CREATE_FONT_TYPE_MANAGE_NAME_FONT = 17;
	public static final int ASYNC_CREATE_FONT_TYPE_MANAGE_ARTIST_FONT = 18;

	public static final int ASYNC_CREATE_FONT_TYPE_RE_SYSTEM_FONT = 19;
	
	public static final int ASYNC_CREATE_FONT_TYPE_DEVICE_SYSTEM_FONT = 20;
	
	public static final int ASYNC_CREATE_FONT_TYPE_GIFT_FONT = 21;
	
	public static final int ASYNC_CREATE_FONT_TYPE_NUM = 22;
	
	
	/**
	 * Three colour slots, 0 to 2, usable directly as indexes into an array of length 3.
	 */
	public static final int KNIT_COLOR_BACK = 0;
	public static final int KNIT_COLOR_LINE = 1;
	public static final int KNIT_COLOR_WAVE = 2;
	

	/**
	 * POPUP_ALL equals POPUP_CHECKING | POPUP_STORE (1 | 2 = 3), so "(mode & POPUP_STORE) != 0" is
	 * true for both POPUP_STORE and POPUP_ALL.
	 */
	public static final int POPUP_CHECKING = 1;
	public static final int POPUP_STORE = 2;
	public static final int POPUP_ALL = 3;
	
	
	/**
	 * The store values after STORE_SEED are distinct powers of two (1, 2, 4, 8) and can be
	 * combined with "|", for example 1 | 4 = 5. STORE_SEED has the same value as STORE_GOOGLE, so
	 * the two cannot both appear as case labels in one switch, because Java rejects duplicate case
	 * constants.
	 */
	static public final int STORE_SEED = 1;
	static public final int STORE_GOOGLE = 1;
	static public final int STORE_AMAZON = 2;
	static public final int STORE_SMARTPASS = 4;
	static public final int STORE_SUGOTOKU = 8;
	
	/**
	 * A bare file name with no folder part, so any path for it must be built by the code that uses
	 * it.
	 */
	public static final String SAVEFILE_NAME = "jubeat_save.dat";
	
	public static final String APPSTORE_NAME = "GooglePlay";
	public static final String PLATFORM_NAME = "Android";
	
	/**
	 * STORE_GIFT_ (0–3) and STORE_GIFT_TYPE_ (0–5) reuse the same small numbers with different
	 * names. A value is meaningful only in the group it was taken from.
	 */
	public static final int STORE_GIFT_DOWNLOAD = 0;
	public static final int STORE_GIFT_DOWNLOADZUMI = 1;
	public static final int STORE_GIFT_SYOSAI = 2;
	public static final int STORE_GIFT_UPDATE = 3;			
	
	public static final int STORE_GIFT_TYPE_DOWNLOAD = 0;
	public static final int STORE_GIFT_TYPE_DOWNLOAD_NG = 1;
	public static final int STORE_GIFT_TYPE_DOWNLOADZUMI = 2;
	public static final int STORE_GIFT_TYPE_SERIAL = 3;
	public static final int STORE_GIFT_TYPE_DETAIL = 4;
	public static final int STORE_GIFT_TYPE_UPDATE = 5;
	
	public static final int STORE_GIFT_ITEM_MUSIC = 0;
	public static final int STORE_GIFT_ITEM_MARKER = 1;
	
	public static final int STORE_GIFT_HIDE_NONE = 0;
	public static final int STORE_GIFT_HIDE_QUESTION = 1;
	public static final int STORE_GIFT_HIDE_SKIP = 2;
	
	public static final int STORE_GIFT_TERMS_NONE = 0;
	public static final int STORE_GIFT_TERMS_IOS_GAP = 1;
	public static final int STORE_GIFT_TERMS_PACK_DL = 2;
	public static final int STORE_GIFT_TERMS_APPLI_DL = 3;
	public static final int STORE_GIFT_TERMS_SERIAL = 4;
	
	/**
	 * The request codes 1000, 2000 and 9000 lie far above the other STORE_GIFT_ values, which stop
	 * at 5, so they never equal one of those.
	 */
	public static final int STORE_GIFT_REQ_FETCH = 1000;
	public static final int STORE_GIFT_REQ_VERIFY = 2000;
	
	public static final int STORE_GIFT_REQ_FOREIGN = 9000;
	
	public static final String CORPORATE_LINK_URL = "https://www.corporate.example/ja/";
	/**
	 * The string ends in an underscore, so concatenating an id appends it directly. For example,
	 * ITEM_ID + 42 gives "jbt_42".
	 */
	public static final String ITEM_ID = "jbt_";
	
	/**
	 * Both folder strings are relative, with no leading slash, and end in "/", so a file name can
	 * be appended directly. For example, FOLDER_DATA + "a.bin" gives "data/a.bin", and a base
	 * directory still has to be put in front.
	 */
	static public final String FOLDER_OBB = "obb/";
	static public final String FOLDER_DATA = "data/";
	
}
