// Stand-in for the game engine (native code, not rebuilt): the native methods of GiftController,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.GiftController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GiftController.class, isInAndroidSdk = false)
public class ShadowGiftController {
    @Implementation
    protected static void nativeSetMarkerList(char[] file_string, int file_length, char[] prefix_string, int prefix_length) {
        Engine.v("nativeSetMarkerList", file_string, file_length, prefix_string, prefix_length);
    }

    @Implementation
    protected static void nativeUpdateMarkerTexture() {
        Engine.v("nativeUpdateMarkerTexture");
    }

    @Implementation
    protected static void nativeSetGiftCurrentDate(int date) {
        Engine.v("nativeSetGiftCurrentDate", date);
    }

    @Implementation
    protected static int nativeCheckGiftItem() {
        return Engine.i("nativeCheckGiftItem");
    }

    @Implementation
    protected static int nativeGetEndPackFlg() {
        return Engine.i("nativeGetEndPackFlg");
    }

    @Implementation
    protected static int nativeGetGiftDownloadData() {
        return Engine.i("nativeGetGiftDownloadData");
    }

    @Implementation
    protected static int nativeGetGiftListOffset() {
        return Engine.i("nativeGetGiftListOffset");
    }

    @Implementation
    protected static int nativeGetGiftListCurrentPage() {
        return Engine.i("nativeGetGiftListCurrentPage");
    }

    @Implementation
    protected static void nativeSetGiftButtonType(int button_type) {
        Engine.v("nativeSetGiftButtonType", button_type);
    }

    @Implementation
    protected static void nativeSetGiftButtonTypeSubs(int num, int button_type) {
        Engine.v("nativeSetGiftButtonTypeSubs", num, button_type);
    }

    @Implementation
    protected static void nativeSetGiftHideType(int hide) {
        Engine.v("nativeSetGiftHideType", hide);
    }

    @Implementation
    protected static void nativeSetGiftForeign(int foreign) {
        Engine.v("nativeSetGiftForeign", foreign);
    }

    @Implementation
    protected static void nativeSetGiftItemType(int type) {
        Engine.v("nativeSetGiftItemType", type);
    }

    @Implementation
    protected static void nativeSetGiftBadge(int num) {
        Engine.v("nativeSetGiftBadge", num);
    }

    @Implementation
    protected static void nativeSetGiftListMaxPage(int max) {
        Engine.v("nativeSetGiftListMaxPage", max);
    }

    @Implementation
    protected static void nativeSetGiftCredit(int is_credit) {
        Engine.v("nativeSetGiftCredit", is_credit);
    }

    @Implementation
    protected static int nativeResetGiftSelectNum() {
        return Engine.i("nativeResetGiftSelectNum");
    }

    @Implementation
    protected static int nativeGetGiftUpdateCheck() {
        return Engine.i("nativeGetGiftUpdateCheck");
    }

    @Implementation
    protected static int nativeGetItemListNum() {
        return Engine.i("nativeGetItemListNum");
    }

    @Implementation
    protected static String nativeGetItemFileName(int j) {
        return Engine.s("nativeGetItemFileName", j);
    }

    @Implementation
    protected static int nateiveRequestGiftCreditTextureIndex() {
        return Engine.i("nateiveRequestGiftCreditTextureIndex");
    }

    @Implementation
    protected static void nativeSetGiftIndex(int index) {
        Engine.v("nativeSetGiftIndex", index);
    }

    @Implementation
    protected static int GetBuyIDListNum() {
        return Engine.i("GetBuyIDListNum");
    }

    @Implementation
    protected static String GetBuyIDName(int num) {
        return Engine.s("GetBuyIDName", num);
    }

    @Implementation
    protected static int nativeGetMarkerListNum() {
        return Engine.i("nativeGetMarkerListNum");
    }

    @Implementation
    protected static String nativeGetMarkerFileName(int index) {
        return Engine.s("nativeGetMarkerFileName", index);
    }
}
