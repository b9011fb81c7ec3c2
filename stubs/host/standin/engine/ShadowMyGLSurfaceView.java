// Stand-in for the game engine (native code, not rebuilt): the native methods of MyGLSurfaceView,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.MyGLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(value = MyGLSurfaceView.class, isInAndroidSdk = false)
public class ShadowMyGLSurfaceView extends ShadowGLSurfaceView {
    @Implementation
    protected static int InitNoConnect() {
        return Engine.i("InitNoConnect");
    }

    @Implementation
    protected static void nativeSetOSVersion(int ver) {
        Engine.v("nativeSetOSVersion", ver);
    }

    @Implementation
    protected static void SetNoConnect() {
        Engine.v("SetNoConnect");
    }

    @Implementation
    protected static void SetNoConnectAhead() {
        Engine.v("SetNoConnectAhead");
    }

    @Implementation
    protected static boolean nativeGetOpenCorporateLinkFlag() {
        return Engine.z("nativeGetOpenCorporateLinkFlag");
    }

    @Implementation
    protected static void nativeCreateMselectPageFontTexture(int pagemax) {
        Engine.v("nativeCreateMselectPageFontTexture", pagemax);
    }

    @Implementation
    protected static void nativeCheckDefaultFile() {
        Engine.v("nativeCheckDefaultFile");
    }

    @Implementation
    protected static void nativeLoadSystemPNG() {
        Engine.v("nativeLoadSystemPNG");
    }

    @Implementation
    protected static void nativeLoadOBBPNG() {
        Engine.v("nativeLoadOBBPNG");
    }

    @Implementation
    protected static void nativeLoadStorePNG() {
        Engine.v("nativeLoadStorePNG");
    }

    @Implementation
    protected static void nativeLoadTitlePNG() {
        Engine.v("nativeLoadTitlePNG");
    }

    @Implementation
    protected static void nativeLoadPNG() {
        Engine.v("nativeLoadPNG");
    }

    @Implementation
    protected static void FailtoMusicIDList() {
        Engine.v("FailtoMusicIDList");
    }

    @Implementation
    protected static void SetPackNext(int next_flg) {
        Engine.v("SetPackNext", next_flg);
    }

    @Implementation
    protected static int GetBannerSelectNo() {
        return Engine.i("GetBannerSelectNo");
    }

    @Implementation
    protected static int GetPackListNum() {
        return Engine.i("GetPackListNum");
    }

    @Implementation
    protected static void AddtoMusicList(char[] ItemName, int ItemNameSize) {
        Engine.v("AddtoMusicList", ItemName, ItemNameSize);
    }

    @Implementation
    protected static void AddtoMusicIDList(char[] ItemName, int ItemNameSize) {
        Engine.v("AddtoMusicIDList", ItemName, ItemNameSize);
    }

    @Implementation
    protected static void AddtoMusicIDExtList(char[] ItemName, int ItemNameSize, char[] ItemNameParent, int ItemNameParentSize, int playableFlag) {
        Engine.v("AddtoMusicIDExtList", ItemName, ItemNameSize, ItemNameParent, ItemNameParentSize, playableFlag);
    }

    @Implementation
    protected static void DeleteReDownload(char[] ItemName, int ItemNameSize) {
        Engine.v("DeleteReDownload", ItemName, ItemNameSize);
    }

    @Implementation
    protected static void SetTuneID(int ID, int extID, int playableFlag) {
        Engine.v("SetTuneID", ID, extID, playableFlag);
    }

    @Implementation
    protected static void SetTuneIsExistExt(int flg) {
        Engine.v("SetTuneIsExistExt", flg);
    }

    @Implementation
    protected static void StoreLoadSoundRequest() {
        Engine.v("StoreLoadSoundRequest");
    }

    @Implementation
    protected static void SetStoreNum(int musicnum, int max) {
        Engine.v("SetStoreNum", musicnum, max);
    }

    @Implementation
    protected static void SetArtistURLUse() {
        Engine.v("SetArtistURLUse");
    }

    @Implementation
    protected static void InitLogo() {
        Engine.v("InitLogo");
    }

    @Implementation
    protected static void nativeResize(int w, int h, int t) {
        Engine.v("nativeResize", w, h, t);
    }

    @Implementation
    protected static void nativesendAddress(char[] path, int len, int type) {
        Engine.v("nativesendAddress", path, len, type);
    }

    @Implementation
    protected static void nativeSetTouchState(int num) {
        Engine.v("nativeSetTouchState", num);
    }

    @Implementation
    protected static void nativesequenceUpdate(long elapsed) {
        Engine.v("nativesequenceUpdate", elapsed);
    }

    @Implementation
    protected static void nativeRender() {
        Engine.v("nativeRender");
    }

    @Implementation
    protected static int nativeGetGameState() {
        return Engine.i("nativeGetGameState");
    }

    @Implementation
    protected static void InitJubeatFileList() {
        Engine.v("InitJubeatFileList");
    }

    @Implementation
    protected static int CheckBuyItem() {
        return Engine.i("CheckBuyItem");
    }

    @Implementation
    protected static void nativeOnTouch(int id, int x, int y) {
        Engine.v("nativeOnTouch", id, x, y);
    }

    @Implementation
    protected static void nativeSetFlickScroll(float x, float y) {
        Engine.v("nativeSetFlickScroll", x, y);
    }

    @Implementation
    protected static void setLogoState(int id) {
        Engine.v("setLogoState", id);
    }

    @Implementation
    protected static int checkInitFile() {
        return Engine.i("checkInitFile");
    }

    @Implementation
    protected static int checkLogoState() {
        return Engine.i("checkLogoState");
    }

    @Implementation
    protected static int GetSelectThema() {
        return Engine.i("GetSelectThema");
    }

    @Implementation
    protected static int CheckMFontCreateRequest() {
        return Engine.i("CheckMFontCreateRequest");
    }

    @Implementation
    protected static int CheckAFontCreateRequest() {
        return Engine.i("CheckAFontCreateRequest");
    }

    @Implementation
    protected static String GetAFontData() {
        return Engine.s("GetAFontData");
    }

    @Implementation
    protected static int CheckArtistURLMove() {
        return Engine.i("CheckArtistURLMove");
    }

    @Implementation
    protected static int CheckLoadSoundRequest() {
        return Engine.i("CheckLoadSoundRequest");
    }

    @Implementation
    protected static int CheckFontCreateRequest() {
        return Engine.i("CheckFontCreateRequest");
    }

    @Implementation
    protected static int CheckArtistFontCreateRequest() {
        return Engine.i("CheckArtistFontCreateRequest");
    }

    @Implementation
    protected static String GetFontData() {
        return Engine.s("GetFontData");
    }

    @Implementation
    protected static String GetMFontData() {
        return Engine.s("GetMFontData");
    }

    @Implementation
    protected static int GetRestorepackNum() {
        return Engine.i("GetRestorepackNum");
    }

    @Implementation
    protected static int nativeCheckALLSytemFontCreating() {
        return Engine.i("nativeCheckALLSytemFontCreating");
    }

    @Implementation
    protected static int nativeCheckRootSytemFontCreating() {
        return Engine.i("nativeCheckRootSytemFontCreating");
    }

    @Implementation
    protected static int GameRetryCheck() {
        return Engine.i("GameRetryCheck");
    }

    @Implementation
    protected static int GameExitCheck() {
        return Engine.i("GameExitCheck");
    }

    @Implementation
    protected static int GetPackDownloadData() {
        return Engine.i("GetPackDownloadData");
    }

    @Implementation
    protected static void nativeResetDownloadDialog() {
        Engine.v("nativeResetDownloadDialog");
    }

    @Implementation
    protected static void nativeSetDownloadDialog() {
        Engine.v("nativeSetDownloadDialog");
    }

    @Implementation
    protected static void nativeCancelErrorPackFile() {
        Engine.v("nativeCancelErrorPackFile");
    }

    @Implementation
    protected static void nativeClearBanner() {
        Engine.v("nativeClearBanner");
    }

    @Implementation
    protected static String GetRestorepackData(int id) {
        return Engine.s("GetRestorepackData", id);
    }

    @Implementation
    protected static int CheckBuyItemBanner() {
        return Engine.i("CheckBuyItemBanner");
    }

    @Implementation
    protected static int CheckBuyItemNewsPack() {
        return Engine.i("CheckBuyItemNewsPack");
    }

    @Implementation
    protected static int GetBuyIDListNum() {
        return Engine.i("GetBuyIDListNum");
    }

    @Implementation
    protected static String GetBuyIDName(int id) {
        return Engine.s("GetBuyIDName", id);
    }

    @Implementation
    protected static void SetIsNew(int val) {
        Engine.v("SetIsNew", val);
    }

    @Implementation
    protected static void SetIsExistExt(int val) {
        Engine.v("SetIsExistExt", val);
    }

    @Implementation
    protected static void SetIsBuy(int val) {
        Engine.v("SetIsBuy", val);
    }

    @Implementation
    protected static void SetIsBuySelectPack(int val) {
        Engine.v("SetIsBuySelectPack", val);
    }

    @Implementation
    protected static void SetIsNewSelectPack(int val) {
        Engine.v("SetIsNewSelectPack", val);
    }

    @Implementation
    protected static int CheckReDownload() {
        return Engine.i("CheckReDownload");
    }

    @Implementation
    protected static int CheckRestoreItem() {
        return Engine.i("CheckRestoreItem");
    }

    @Implementation
    protected static int CheckRestorePackData() {
        return Engine.i("CheckRestorePackData");
    }

    @Implementation
    protected static int GetStoreCheck() {
        return Engine.i("GetStoreCheck");
    }

    @Implementation
    protected static void nativeSetAndroidID(char[] android_id, int len) {
        Engine.v("nativeSetAndroidID", android_id, len);
    }

    @Implementation
    protected static int nativeCheckIsStoreManage() {
        return Engine.i("nativeCheckIsStoreManage");
    }

    @Implementation
    protected static void nativeInitPlayListCheck() {
        Engine.v("nativeInitPlayListCheck");
    }

    @Implementation
    protected static int nativeCheckMSelectIconLoad() {
        return Engine.i("nativeCheckMSelectIconLoad");
    }

    @Implementation
    protected static int nativeCheckMSelectTuneLoad() {
        return Engine.i("nativeCheckMSelectTuneLoad");
    }

    @Implementation
    protected static int nativeCheckMarkerBannerLoad() {
        return Engine.i("nativeCheckMarkerBannerLoad");
    }

    @Implementation
    protected static int GetPageNum() {
        return Engine.i("GetPageNum");
    }

    @Implementation
    protected static void nativeLoadMarkerList() {
        Engine.v("nativeLoadMarkerList");
    }

    @Implementation
    protected static void CreateMd5Code() {
        Engine.v("CreateMd5Code");
    }

    @Implementation
    protected static void nativeCreateDir(char[] path, int len) {
        Engine.v("nativeCreateDir", path, len);
    }

    @Implementation
    protected static int nativeGetGameFlg(int type) {
        return Engine.i("nativeGetGameFlg", type);
    }

    @Implementation
    protected static void nativeOutputFile() {
        Engine.v("nativeOutputFile");
    }

    @Implementation
    protected static int nativeCheckInitFile() {
        return Engine.i("nativeCheckInitFile");
    }

    @Implementation
    protected static void CheckDefaultFile() {
        Engine.v("CheckDefaultFile");
    }

    @Implementation
    protected static int ReCheckInitFile() {
        return Engine.i("ReCheckInitFile");
    }

    @Implementation
    protected static int GetRestorePackHeadNo() {
        return Engine.i("GetRestorePackHeadNo");
    }

    @Implementation
    protected static int GetPackListOffset() {
        return Engine.i("GetPackListOffset");
    }

    @Implementation
    protected static boolean nativeStoreNetworkConnect() {
        return Engine.z("nativeStoreNetworkConnect");
    }

    @Implementation
    protected static void nativeSetBannerSelectMode() {
        Engine.v("nativeSetBannerSelectMode");
    }

    @Implementation
    protected static void nativeSetShowEffect() {
        Engine.v("nativeSetShowEffect");
    }

    @Implementation
    protected static boolean nativeGetShowEffect() {
        return Engine.z("nativeGetShowEffect");
    }

    @Implementation
    protected static void nativeSetSelectPrice(int num) {
        Engine.v("nativeSetSelectPrice", num);
    }

    @Implementation
    protected static void nativeSetBuyTime(char[] data, int len) {
        Engine.v("nativeSetBuyTime", data, len);
    }

    @Implementation
    protected static void nativeLoadMSelectPNG() {
        Engine.v("nativeLoadMSelectPNG");
    }

    @Implementation
    protected static int nativeGetGenreSelectNo() {
        return Engine.i("nativeGetGenreSelectNo");
    }

    @Implementation
    protected static int nativeCheckCanTexCreate() {
        return Engine.i("nativeCheckCanTexCreate");
    }

    @Implementation
    protected static int CheckChangeTheme() {
        return Engine.i("CheckChangeTheme");
    }

    @Implementation
    protected static void nativeCheckRemakePageIcon() {
        Engine.v("nativeCheckRemakePageIcon");
    }

    @Implementation
    protected static void nativeSetErrorDialog(int category, int code) {
        Engine.v("nativeSetErrorDialog", category, code);
    }

    @Implementation
    protected static void nativeSendMemorySize(long maxmemory, long nowmemory) {
        Engine.v("nativeSendMemorySize", maxmemory, nowmemory);
    }

    @Implementation
    protected static void nativeSetUnSoundSkip(int value) {
        Engine.v("nativeSetUnSoundSkip", value);
    }

    @Implementation
    protected static int CheckDownloadPackNum() {
        return Engine.i("CheckDownloadPackNum");
    }

    @Implementation
    protected static String GetDownloadPackName() {
        return Engine.s("GetDownloadPackName");
    }

    @Implementation
    protected static int CheckAllGameDataSave() {
        return Engine.i("CheckAllGameDataSave");
    }

    @Implementation
    protected static int nativeCheckMemoryRequest() {
        return Engine.i("nativeCheckMemoryRequest");
    }

    @Implementation
    protected static int CheckPageCreateRequest() {
        return Engine.i("CheckPageCreateRequest");
    }

    @Implementation
    protected static int CheckExtendLoadItem() {
        return Engine.i("CheckExtendLoadItem");
    }

    @Implementation
    protected static int GetJSONRequest() {
        return Engine.i("GetJSONRequest");
    }

    @Implementation
    protected static boolean nativeIsTablet() {
        return Engine.z("nativeIsTablet");
    }

    @Implementation
    protected static String GetReDownloadFileName() {
        return Engine.s("GetReDownloadFileName");
    }

    @Implementation
    protected static void EndMusicPackDownload() {
        Engine.v("EndMusicPackDownload");
    }

    @Implementation
    protected static void AddtoMusicExtList(char[] ItemName, int ItemNameSize, char[] ItemNameParent, int ItemNameParentSize, int playableFlag) {
        Engine.v("AddtoMusicExtList", ItemName, ItemNameSize, ItemNameParent, ItemNameParentSize, playableFlag);
    }

    @Implementation
    protected static int GetStoreNum() {
        return Engine.i("GetStoreNum");
    }

    @Implementation
    protected static int GetStoreNo() {
        return Engine.i("GetStoreNo");
    }

    @Implementation
    protected static void nativeSetLowMemory() {
        Engine.v("nativeSetLowMemory");
    }

    @Implementation
    protected static int GetPackRequestNo() {
        return Engine.i("GetPackRequestNo");
    }

    @Implementation
    protected static String GetArtistFontData() {
        return Engine.s("GetArtistFontData");
    }

    @Implementation
    protected static int getRestorePackNo() {
        return Engine.i("getRestorePackNo");
    }

    @Implementation
    protected static void nativeDestroy() {
        Engine.v("nativeDestroy");
    }

    @Implementation
    protected static void nativeRestorePack(char[] data, int len) {
        Engine.v("nativeRestorePack", data, len);
    }

    @Implementation
    protected static int nativeGetBannerSelectMode() {
        return Engine.i("nativeGetBannerSelectMode");
    }

    @Implementation
    protected static void nativeSetNotSupport(int text_no) {
        Engine.v("nativeSetNotSupport", text_no);
    }

    @Implementation
    protected static void nativeSetKnitWaveSmoothFlg(int value) {
        Engine.v("nativeSetKnitWaveSmoothFlg", value);
    }
}
