/*
 * Drives the store's request cycle under Robolectric. Each test starts a Host, sets engine replies
 * with Engine.answer or answerOnce, registers JSON bodies on host.store with serve, then calls
 * await until a view field, a logged engine call or a server request shows the result. await mixes
 * wall-clock sleeps, main-looper time and frames, because a reply passes a request thread, a
 * delayed poll message and the next frame before the view acts on it. Cases behind signature
 * checks call createJSONDataResult directly with a parsed reply. Private view and activity state
 * is read through ReflectionHelpers.
 */
package com.obririx.android.jubeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.engine.Engine;

/**
 * The store's JSON requests: the view picks a request from the engine's answers, JubeatActivity
 * sends it (AsyncNetworkTask) to the store server stand-in, its poll handler hands the reply to
 * MyGLSurfaceView.createJSONDataResult, and the view's frames turn it into lists and engine
 * calls. Replies that need a signature (the device check, requests 1, 2, 3) are refused; what
 * lies behind them is tried by handing the view the parsed reply as the check does on success.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /** The engine stand-in's own AES key and key names (the engine hides its real ones). */
    private static final String ENGINE_KEY = "0123456789abcdef";

    /**
     * Served as the pack list reply and also parsed directly. HasNext is the string 'true' here.
     * The genre table pairs ids 3 and 7 with two names, and the tests expect three genre entries
     * from it, the last typed 7.
     */
    private static final String PACKS = "{'Date':'2026-12-17 21:00:00','HasNext':'true',"
            + "'Genre':[[3,7],['Pop','Rock']],'PackList':["
            + "{'ID':401,'Name':'Pack A','Price':'240','IsNew':'true'},"
            + "{'ID':402,'Name':'Pack B','Price':'360'},"
            + "{'ID':403,'Name':'Pack C','Price':'480'}]}";
    /**
     * The first entry carries banner, artwork and artist URLs; the second has only ID, name and
     * price. Tests check the first's banner URL and the second's price of 360.
     */
    private static final String BANNERS = "{'Promotion':["
            + "{'ID':301,'Name':'Banner A','Price':'240','BannerURL':'http://127.0.0.1:1/b.png',"
            + "'ArtworkURL':'http://127.0.0.1:1/a.png','ArtistHpURL':'https://artist.example/'},"
            + "{'ID':302,'Name':'Banner B','Price':'360'}],'Pack-Num':25}";

    /**
     * Set in each test, directly or through openStore, and stopped in stop.
     */
    private Host host;
    /**
     * Backs the nativeSetJBTData and nativeGetJBTData answers, so a value stored under an index is
     * what a later read of that index returns.
     */
    private final Map<Integer, String> jbtData = new ConcurrentHashMap<>();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Lets fixtures use single quotes inside Java literals. Every apostrophe becomes a double
     * quote, so fixture values cannot contain one.
     */
    private static String json(String s) {
        return s.replace('\'', '"');
    }

    private void serve(String path, String s) throws Exception {
        // Paths are given without slashes, but the logged request shows them as "/v3/.../", which
        // is the form request() searches for.
        host.store.put(path, json(s).getBytes(StandardCharsets.UTF_8));
    }

    /** Frames, with the main looper's clock moving on, until done (the poll handler waits 100 ms). */
    private void await(BooleanSupplier done) throws Exception {
        // The limit is 15 seconds of wall-clock time. The condition is checked before each round,
        // so no frame runs if it already holds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets the request thread progress. The looper step runs the poll handler's
            // 100 ms delayed check. The frame lets the view act on what the handler handed it.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            host.frames(1);
        }
    }

    /** The request the server got for path, as "METHOD path body", or null. */
    private String request(String path) {
        // The space before the path keeps "/v3/packlist/" from matching "/v3/optional_packlist/".
        // When a path was requested more than once, the earliest request is returned.
        return host.store.requests.stream().filter(r -> r.contains(" " + path + " ")).findFirst().orElse(null);
    }

    private <T> T view(String field) {
        // Tests that read a list once before awaiting rely on the view filling that same list
        // object. The cast to T is unchecked, so a wrong type fails only where the value is used.
        return ReflectionHelpers.getField(host.view, field);
    }

    /** The store screen (game state 5), online, with the engine ready to take textures. */
    private void openStore() throws Exception {
        host = Host.start();
        // These answers stay in force until a test sets another, as
        // requestsGoOutOnlyOnStoreScreensOnline does for game state and network.
        Engine.answer("nativeGetGameState", 5);
        Engine.answer("nativeStoreNetworkConnect", true);
        Engine.answer("nativeCheckCanTexCreate", 1);
    }

    /** The engine's per-user store: it keeps what nativeSetJBTData hands it. */
    private void engineKeepsJbtData() {
        // The key Util.decrypt needs to read back what the code stores through nativeSetJBTData.
        Engine.answer("nativeGetErrorCheck", ENGINE_KEY);
        // Builds a key name from index and code. For example, (1, 102) gives "User1", the reply
        // field; any other code with index 1 gives "user1", the name sent in the gift list body.
        Engine.answer("nativeGetCheckCode", a -> ((Integer) a[1] == 102 ? "User" : "user") + a[0]);
        // Keeps the text cut to the length argument, so a length shorter than the string stores
        // only its head.
        Engine.answer("nativeSetJBTData", a -> jbtData.put((Integer) a[0], ((String) a[1]).substring(0, (Integer) a[2])));
        // An index never stored reads back as "", the value getJBTData(2) returns after the empty
        // User2.
        Engine.answer("nativeGetJBTData", a -> jbtData.getOrDefault((Integer) a[0], ""));
    }

    @Test
    public void deviceCheckFromTheStartIsRefused() throws Exception {
        host = Host.start();
        Engine.answer("nativeCheckRootSytemFontCreating", 1);
        // A reply that lists this model as supported, but unsigned: the check refuses it.
        serve("v3/device", "{'DeviceList':[{'Model':'" + Build.MODEL + "','Status':1,'Offset':2}]}");
        // The check's outcome lands on the activity first. The extra frame lets the view take up
        // the error state asserted below.
        await(() -> (int) ReflectionHelpers.getField(host.activity, "m_support") == 99);
        host.frames(1);

        // The device check posts a form body that begins with the target and a key.
        assertTrue(request("/v3/device/").startsWith("POST /v3/device/ target=JP&key="));
        assertEquals(99, (int) view("m_support"));
        // The category and code kept on the view are the same pair handed to nativeSetErrorDialog.
        assertEquals(-10000, (int) view("m_show_dialog_error_category"));
        assertEquals(-40, (int) view("m_show_dialog_error_code"));
        Engine.Call popup = Engine.calls("nativeSetErrorDialog").get(0);
        assertArrayEquals(new Object[] {-10000, -40}, popup.args);
        // The checking popup opens, then closes once the reply is handled.
        assertEquals(List.of(0, 1, 0), Engine.calls("nativeSetCheckingDevice").stream().map(c -> c.arg(0)).toList());
        // Nothing that follows a successful check ran: no auth flag, no stored per-user values, no
        // offset change.
        assertTrue(Engine.calls("nativeSetAuthFlg").isEmpty());
        assertTrue(Engine.calls("nativeSetJBTData").isEmpty());
        assertTrue(Engine.calls("nativeAdjustDefaultOffset").isEmpty());
    }

    @Test
    public void perUserValuesAreStoredEncryptedAndReadBack() throws Exception {
        host = Host.start();
        engineKeepsJbtData();
        // As the device check does on success, with the reply's per-user values.
        JSONObject reply = new JSONObject(json("{'DeviceList':[],'User1':'alpha-123','User2':''}"));
        NativeManager.setJBTData(1, reply);
        NativeManager.setJBTData(2, reply);

        // Only index 1 was stored, because the empty User2 produced no nativeSetJBTData call.
        assertEquals(1, Engine.calls("nativeSetJBTData").size());
        String stored = jbtData.get(1);
        // The engine keeps a form other than the plain text, which decrypts back to it with the
        // engine's key.
        assertNotEquals("alpha-123", stored);
        assertEquals("alpha-123", Util.decrypt(stored, ENGINE_KEY));
        assertEquals("alpha-123", NativeManager.getJBTData(1));
        assertEquals("", NativeManager.getJBTData(2));
    }

    @Test
    public void requestsGoOutOnlyOnStoreScreensOnline() throws Exception {
        openStore();
        serve("v3/promotion_list", BANNERS);
        // Request 9 is the banner list. On game state 3 it creates no banner downloader.
        Engine.answer("GetJSONRequest", 9);
        Engine.answer("nativeGetGameState", 3);
        host.frames(2);
        assertNull(ReflectionHelpers.getField(host.activity, "m_AsyncBannerListDownloader"));

        Engine.answer("nativeGetGameState", 5);
        // On the store screen but offline, the same request still creates no downloader.
        Engine.answer("nativeStoreNetworkConnect", false);
        host.frames(2);
        assertNull(ReflectionHelpers.getField(host.activity, "m_AsyncBannerListDownloader"));
        // News (14) is the one request that goes out while the store is offline.
        Engine.answer("GetJSONRequest", 14);
        // Called from the test thread, so the news request goes out without any frame.
        host.view.GetJSONData();
        // No frames meanwhile: an offline frame cancels slot 0 (AsyncTaskCancel(0)).
        for (long end = System.currentTimeMillis() + 15000; request("/v3/news/") == null; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }

        Engine.answer("nativeGetGameState", 2);
        Engine.answer("nativeStoreNetworkConnect", true);
        // On game state 2 and online, the banner request is sent. answerOnce gives 9 a single
        // time, then -1, so it is picked only once.
        Engine.answerOnce("GetJSONRequest", 9, -1);
        await(() -> request("/v3/promotion_list/") != null);
        // The banner list body holds only the target and store fields.
        assertEquals("POST /v3/promotion_list/ target=JP&store=1", request("/v3/promotion_list/"));
    }

    @Test
    public void bannerListReachesTheView() throws Exception {
        openStore();
        serve("v3/promotion_list", BANNERS);
        Engine.answerOnce("GetJSONRequest", 9, -1);
        // Read before awaiting; the await watches this same list fill.
        List<PackData> banners = view("m_BannerDataList");
        await(() -> !banners.isEmpty());

        assertEquals(2, banners.size());
        assertEquals(301, banners.get(0).ID);
        // The banner URL is kept as the first entry of MusicBannerAddress.
        assertEquals("http://127.0.0.1:1/b.png", banners.get(0).MusicBannerAddress.get(0));
        // The price arrives as the string '360' and is kept as the number 360.
        assertEquals(360, banners.get(1).Pricenum);
        // Cleared when the request goes out and again when the list arrives.
        assertEquals(2, Engine.calls("nativeClearBanner").size());
        // Slot 1 marks the banner list as loaded. Other tests tie slot 0 to request 1500, slot 2
        // to 51, and slot 3 to 61 and 16.
        assertTrue(((boolean[]) view("m_JsonTexLoad"))[1]);
    }

    @Test
    public void newsThenItsPackList() throws Exception {
        // A model name with spaces, to check how device values enter the request.
        ShadowBuild.setModel("Pixel 7 Pro");
        openStore();
        // Item 0 links to pack 205, item 1 has an empty link, and item 2 links to the store with
        // no pack number.
        serve("v3/news", "{'LastUpdate':'2026-12-01 10:00:00','News':["
                + "{'Link':'jbtstore://pack/205','Message':'New pack'},{'Link':'','Message':'Hello'},"
                + "{'Link':'jbtstore://top','Message':'Store'}]}");
        serve("v3/optional_packlist", "{'PackList':[{'ID':205,'Name':'News pack','Price':'240'}]}");
        Engine.answerOnce("GetJSONRequest", 14, -1);
        await(() -> !Engine.calls("nativeSetStoreNewFlgTime").isEmpty());
        assertArrayEquals(new Object[] {"2026-12-01 10:00:00", 19}, Engine.calls("nativeSetStoreNewFlgTime").get(0).args);
        // The news request carries a version field and sends the device values percent-encoded,
        // each space of the model as %20.
        assertTrue(request("/v3/news/").contains("&version="));
        // Fault: the device values went out unencoded, so a model with spaces broke the request.
        assertTrue(request("/v3/news/").contains("&model=Pixel%207%20Pro&"));

        // The player opens the first news item; the engine then asks for its pack (51).
        Engine.answerOnce("nativeGetNewsActionRequest", 0, -1);
        // One frame acts on news item 0 and moves to the store once.
        host.frames(1);
        assertEquals(1, Engine.calls("nativeMoveStore").size());
        Engine.answerOnce("GetJSONRequest", 51, -1);
        List<PackData> newsPacks = view("m_NewsPackDataList");
        await(() -> !newsPacks.isEmpty());

        // The pack number 205 is taken from the first news item's link.
        assertEquals("POST /v3/optional_packlist/ target=JP&pack=205&store=1", request("/v3/optional_packlist/"));
        assertEquals(205, newsPacks.get(0).ID);
        // Each pack in this list is typed with the number of the request that fetched it.
        assertEquals(51, newsPacks.get(0).type);
        assertTrue(((boolean[]) view("m_JsonTexLoad"))[2]);

        // Fault: a store link without a pack number threw; it opens the store with no pack.
        Engine.answerOnce("nativeGetNewsActionRequest", 2, -1);
        // Item 2 names no pack, yet the frame still moves to the store, giving a second
        // nativeMoveStore.
        host.frames(1);
        assertEquals(2, Engine.calls("nativeMoveStore").size());
    }

    /** Fault: a news pack's music list arriving while no news pack was listed threw on get(0). */
    @Test
    public void newsPackMusicListWithNoNewsPackListedStillListsItsSongs() throws Exception {
        openStore();
        serve("v3/packinfo", "{'MusicList':[{'ID':11,'Name':'S1'},{'ID':12,'Name':'S2'}]}");
        Engine.answerOnce("GetJSONRequest", 52, -1);
        List<PackData> songs = view("m_MusicDataList");
        await(() -> !songs.isEmpty());

        // With no news pack listed, the pack field goes out empty, and the reply's two songs are
        // still listed.
        assertEquals("POST /v3/packinfo/ target=JP&pack=&store=1", request("/v3/packinfo/"));
        assertEquals(2, songs.size());
    }

    /** Fault: a signed reply (check mode 1) without its signature header threw instead of giving null. */
    @Test
    public void signedReplyWithoutItsHeaderIsRefused() throws Exception {
        openStore();
        serve("v3/packlist", PACKS);
        // Built directly: API URL index 2 is the pack list path, and check mode 1 expects a signed
        // reply.
        AsyncNetworkTask task = new AsyncNetworkTask(Util.getJubeatApiUrl(2), "target=JP", 1);
        task.SetKey("key");
        task.execute();

        // The served reply has no signature header, so the task's result is null, though the
        // server still got the request.
        assertNull(task.get(15, TimeUnit.SECONDS));
        assertNotNull(request("/v3/packlist/"));
    }

    @Test
    public void serverDateReachesTheGiftController() throws Exception {
        openStore();
        serve("v3/packlist", "{'Date':'2026-12-17 21:00:00','PackList':[]}");
        Engine.answerOnce("GetJSONRequest", 1500, -1);
        await(() -> !Engine.calls("nativeSetGiftCurrentDate").isEmpty());

        // head=0 and limit=1 keep the reply to a single entry; only its Date is used here.
        assertEquals("POST /v3/packlist/ target=JP&head=0&limit=1&store=1", request("/v3/packlist/"));
        assertEquals(0, Engine.calls("nativeSetGiftCurrentDate").get(0).arg(0));
        assertTrue(((boolean[]) view("m_JsonTexLoad"))[0]);
    }

    @Test
    public void giftListCarriesPerUserValuesAndFillsTheList() throws Exception {
        openStore();
        engineKeepsJbtData();
        // Stored before the request so its value can travel in the request body.
        NativeManager.setJBTData(1, new JSONObject(json("{'User1':'alpha-123'}")));
        serve("v3/campaign/list", "{'HasNext':false,'List':["
                + "{'CampaignId':7,'Name':'Camp A','ItemId':501,'ForeignURL':''},"
                + "{'CampaignId':8,'Name':'Camp B','ItemId':502}]}");
        Engine.answerOnce("GetJSONRequest", 61, -1);
        GiftController gifts = view("mGiftController");
        await(() -> gifts.getSize() > 0);

        String sent = request("/v3/campaign/list/");
        // Unlike the form bodies of other requests, the gift list goes out as JSON, with the
        // stored value under "user1".
        assertTrue(sent, sent.startsWith("POST /v3/campaign/list/ {\"target\":\"JP\",\"store\":1,\"user1\":\"alpha-123\","));
        assertEquals(2, gifts.getSize());
        // Entries keep the reply's order, so index 1 is campaign 8.
        assertEquals(8, gifts.getGiftData(1).CampaignId);
        assertTrue(((boolean[]) view("m_JsonTexLoad"))[3]);
    }

    @Test
    public void packListBehindTheSignatureCheckAndTheGenreList() throws Exception {
        openStore();
        serve("v3/packlist", PACKS);
        Engine.answerOnce("GetJSONRequest", 1, -1);
        // Sending request 1 cancels pending pack files once; the unsigned reply fails once more.
        await(() -> Engine.calls("nativeCancelErrorPackFile").size() == 2);
        // Nothing from the refused reply reached the engine.
        assertTrue(Engine.calls("nativeSetBuyTime").isEmpty());

        // Behind the check: the view gets the parsed reply as the poll handler hands it on success.
        host.view.createJSONDataResult(4, new JSONObject(json(PACKS)), 1);
        host.frames(1);
        assertArrayEquals(new Object[] {"2026-12-17 21:00:00", 7}, Engine.calls("nativeSetBuyTime").get(0).args);
        // HasNext 'true' is passed on as 1.
        assertEquals(1, Engine.calls("SetPackNext").get(0).arg(0));
        List<PackData> genres = view("m_GenreDataList");
        assertEquals(3, genres.size());
        assertEquals(7, genres.get(2).type);
        List<PackData> packs = view("m_PackDataList");
        assertEquals(3, packs.size());

        // The player opens pack B: its music list (2, signed) is asked for the engine's pack.
        Engine.answer("GetPackRequestNo", 1);
        // Index 1 of the pack list is pack 402, so the music list request names it.
        Engine.answerOnce("GetJSONRequest", 2, -1);
        await(() -> request("/v3/packinfo/") != null);
        assertEquals("POST /v3/packinfo/ target=JP&pack=402&store=1", request("/v3/packinfo/"));

        // A chosen genre turns the pack list request into the (unsigned) genre list, 15.
        serve("v3/genre", "{'PackList':[{'ID':402,'Name':'Pack B','Price':'360'}]}");
        // Genre entry 2 is typed 7, so the pack list request becomes the genre request with
        // genre=7.
        Engine.answer("nativeGetGenreSelectNo", 2);
        Engine.answerOnce("GetJSONRequest", 1, -1);
        // The same list object now holds only the genre reply's single pack.
        await(() -> packs.size() == 1);
        assertTrue(request("/v3/genre/").contains("&genre=7&uuid="));
        assertEquals(15, packs.get(0).type);
    }

    @Test
    public void restoreListKeepsOnlyThePlayersPacks() throws Exception {
        openStore();
        serve("v3/optional_packlist", PACKS);
        // Two restorable packs: index 0 answers "401", and any other index answers "403".
        Engine.answer("GetRestorepackNum", 2);
        Engine.answer("GetRestorepackData", a -> (Integer) a[0] == 0 ? "401" : "403");
        Engine.answerOnce("GetJSONRequest", 8, -1);
        List<PackData> packs = view("m_PackDataList");
        await(() -> !packs.isEmpty());

        // Each pack number is followed by a comma, including the last.
        assertEquals("POST /v3/optional_packlist/ target=JP&pack=401,403,&store=1", request("/v3/optional_packlist/"));
        // The reply lists three packs, but only the two the engine named are kept.
        assertEquals(2, packs.size());
        assertEquals(401, packs.get(0).ID);
        assertEquals(403, packs.get(1).ID);
        assertEquals(8, packs.get(1).type);

        // The engine restores the second pack: the view names its item.
        Engine.answer("getRestorePackNo", 1);
        // The engine points at entry 1, pack 403. CheckRestoreItem answers 1 for one frame and
        // then 0, so the restore is acted on in that frame only.
        Engine.answer("CheckRestoreItem", 1);
        host.frames(1);
        Engine.answer("CheckRestoreItem", 0);
        assertArrayEquals(new Object[] {"403", 3}, Engine.calls("nativeRestorePack").get(0).args);
    }

    @Test
    public void packDetailShowsThePackAndUpToFourSongs() throws Exception {
        openStore();
        // Banners are handed over as request 9's parsed reply, so banner 0 is pack 301 for the
        // selection below.
        host.view.createJSONDataResult(1, new JSONObject(json(BANNERS)), 9);
        host.frames(1);
        // Five songs are served. The first has one MusicStore entry, and the third has an extID
        // and a playable flag.
        serve("v3/packinfo", "{'MusicList':[{'ID':11,'Name':'S1','MusicStore':[{'MusicURL':'https://m.example/1'}]},"
                + "{'ID':12,'Name':'S2'},{'ID':13,'Name':'S3','extID':113,'playable':1},{'ID':14,'Name':'S4'},{'ID':15,'Name':'S5'}]}");
        Engine.answer("GetBannerSelectNo", 0);
        Engine.answerOnce("GetJSONRequest", 10, -1);
        await(() -> !Engine.calls("nativeSetBannerSelectMode").isEmpty());

        assertEquals("POST /v3/packinfo/ target=JP&pack=301&store=1", request("/v3/packinfo/"));
        // The price comes from the selected banner.
        assertEquals(240, Engine.calls("nativeSetSelectPrice").get(0).arg(0));
        // Banner 301 has an artist URL, and it is set once.
        assertEquals(1, Engine.calls("SetArtistURLUse").size());
        List<PackData> songs = view("m_MusicDataList");
        // Four of the five songs are kept, each with one SetTuneID call.
        assertEquals(4, songs.size());
        assertEquals(4, Engine.calls("SetTuneID").size());
        // Third song: ID 13, extID 113, playable 1.
        assertArrayEquals(new Object[] {13, 113, 1}, Engine.calls("SetTuneID").get(2).args);
        // The first song is the only one with a MusicStore entry.
        assertArrayEquals(new Object[] {0, 1}, Engine.calls("SetStoreNum").get(0).args);
    }

    @Test
    public void redownloadBehindTheSignatureCheckStartsTheFileDownload() throws Exception {
        openStore();
        // Request 3's parsed reply, as handed on when the signature check succeeds. Its ItemURL
        // points at the host's store server.
        host.view.createJSONDataResult(4, new JSONObject(json("{'ItemURL':'" + host.store.url() + "77.jbt','ID':77}")), 3);
        // A frame drawn directly, with no GL object passed.
        host.view.onDrawFrame(null);

        assertEquals(77, (int) view("m_redownload_req"));
        assertEquals(2, (int) view("m_redownload_load"));
        assertEquals(1, Engine.calls("nativeSetDownloadDialog").size());
        // The file download itself is started on the activity.
        assertNotNull(ReflectionHelpers.getField(host.activity, "m_AsyncIDFileDownloader"));
    }

    @Test
    public void purchaseTokenStartsThePurchase() throws Exception {
        openStore();
        // The banner list is handed over so that CheckBuyItemBanner's index can name a banner.
        host.view.createJSONDataResult(1, new JSONObject(json(BANNERS)), 9);
        host.frames(1);
        serve("v3/verification/v3/payload", "{'Token':'tok-1'}");
        // One purchase check with banner index 1. The -1 answers leave the news pack and pack
        // download paths unused.
        Engine.answerOnce("CheckBuyItem", 1, -1);
        Engine.answer("CheckBuyItemBanner", 1);
        Engine.answer("CheckBuyItemNewsPack", -1);
        Engine.answer("GetPackDownloadData", -1);
        await(() -> "tok-1".equals(host.view.mPayload));

        assertTrue(request("/v3/verification/v3/payload/").startsWith("POST /v3/verification/v3/payload/ target=JP&uuid="));
        // Banner index 1 is ID 302 in BANNERS, which gives the item name "jbt_302".
        assertEquals("jbt_302", ReflectionHelpers.getField(host.activity, "mPurchaseitem"));
    }

    @Test
    public void purchaseOfANewsPackThatIsNotListedStartsNothing() throws Exception {
        openStore();
        serve("v3/verification/v3/payload", "{'Token':'tok-1'}");
        Engine.answerOnce("CheckBuyItem", 1, -1);
        Engine.answer("CheckBuyItemBanner", -1);
        Engine.answer("CheckBuyItemNewsPack", 0);   // the list's size: nothing is listed
        Engine.answer("GetPackDownloadData", -1);
        await(() -> "tok-1".equals(host.view.mPayload));
        // The extra frame gives the view its chance to start a purchase after the token arrives.
        host.frames(1);

        // An index equal to the list's size names no listed pack, so no item was set.
        assertNull(ReflectionHelpers.getField(host.activity, "mPurchaseitem"));
    }

    @Test
    public void errorTextMissingFileAndUnreachableServerEachFailOnce() throws Exception {
        openStore();
        // After each failure, one slot is checked: slot 1 for banners, slot 0 for request 1500,
        // slot 3 for request 16.
        boolean[] done = view("m_JsonTexLoad");
        // A reply with an Error field counts as a failure: one cancel, slot 1 set, and no banners
        // listed.
        serve("v3/promotion_list", "{'Error':'Under maintenance'}");
        Engine.answerOnce("GetJSONRequest", 9, -1);
        await(() -> Engine.calls("nativeCancelErrorPackFile").size() == 1);
        assertTrue(done[1]);
        assertTrue(((List<?>) view("m_BannerDataList")).isEmpty());

        Engine.answerOnce("GetJSONRequest", 1500, -1);   // no file: 404
        await(() -> Engine.calls("nativeCancelErrorPackFile").size() == 2);
        // A 404 also ends the request, setting slot 0, and no gift date reaches the engine.
        assertTrue(done[0]);
        assertTrue(Engine.calls("nativeSetGiftCurrentDate").isEmpty());

        // Requests built from here go to this URL; it is set back to the store server right after.
        System.setProperty(Util.API_URL_SETTING, "http://127.0.0.1:1/");   // nothing listens
        Engine.answerOnce("GetJSONRequest", 16, -1);
        await(() -> Engine.calls("nativeCancelErrorPackFile").size() == 3);
        System.setProperty(Util.API_URL_SETTING, host.store.url());
        assertTrue(done[3]);

        // Three more frames add no cancels and leave no error text or gift list error, so each
        // failure is counted only once.
        host.frames(3);
        assertEquals(3, Engine.calls("nativeCancelErrorPackFile").size());
        assertEquals("", host.view.m_error_str);
        assertFalse(host.view.isGiftListError);
    }
}
