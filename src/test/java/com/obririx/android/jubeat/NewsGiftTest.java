/*
 * Drives the store screen's news, gift-list and campaign flows under Robolectric, with the tests
 * answering the native engine's calls. GetJSONRequest hands the program one queued request code
 * from asks each time it polls. nativeCheckGiftItem drains giftStates in the same way. Host runs
 * frames and serves replies from a store stub whose request log the tests read. Each test queues a
 * request code and then spins in until, which alternates frames with main-looper idling. It stops
 * when the expected engine call or server request appears. What the program told the engine is
 * read back from Engine.calls.
 */
package com.obririx.android.jubeat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.engine.Engine;

/**
 * News (NewsController) and gifts and campaigns (GiftController) on the store screen, driven
 * as the engine drives them: it asks for one request a frame (GetJSONRequest), reports the
 * gift state, the list page and the selected gift, and the store server stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsGiftTest {
    /**
     * End of a campaign's view period in epoch milliseconds, well past the date campaigns()
     * serves. A campaign built with it stays visible, unlike one whose view ends at 1000.
     */
    private static final long LATER = 4102444800000L; // a campaign's view end in 2100

    /**
     * Started before each test and stopped after it. It holds the activity, the view, the activity
     * controller and the store stub.
     */
    private Host host;
    /**
     * Request codes for GetJSONRequest, consumed one per poll. Once the queue is empty the answer
     * is -1.
     */
    private final Queue<Integer> asks = new ConcurrentLinkedQueue<>();
    /**
     * Values for nativeCheckGiftItem, consumed one per poll, with 0 once the queue is empty. In
     * these tests 1 starts a gift download, 2000 raises the serial-code dialog and 9000 opens a
     * campaign's foreign URL.
     */
    private final Queue<Integer> giftStates = new ConcurrentLinkedQueue<>();
    /**
     * The gift key echoed by the previous answerGiftList call. The next call waits for a key that
     * differs from it.
     */
    private String lastKey = "";

    /**
     * Answers set here hold for every test until a test overrides them. Host is started only after
     * all of them are in place.
     */
    @Before
    public void start() throws Exception {
        Engine.answer("nativeGetGameState", 5); // the store screen
        Engine.answer("nativeStoreNetworkConnect", true);
        Engine.answer("nativeCheckCanTexCreate", 1);
        // The lambda is evaluated on every poll, so codes added to asks mid-test reach the next
        // frame that polls.
        Engine.answer("GetJSONRequest", a -> next(asks, -1));
        Engine.answer("nativeCheckGiftItem", a -> next(giftStates, 0));
        Engine.answer("nativeGetGiftListOffset", 2); // two gifts a page
        host = Host.start();
    }

    @After
    public void stop() {
        // Stops the host, and with it the frame loop and the store stub, so the next test starts
        // fresh.
        host.stop();
    }

    @Test
    public void newsIsReadDrawnAndItsLinksOpenTheBrowserOrTheStorePack() throws Exception {
        // The program requests v3/news and passes LastUpdate to nativeSetStoreNewFlgTime. It then
        // draws each Message as a type-300 text.
        put("v3/news", "{'LastUpdate':'2026-12-01 10:00:00','News':["
                + "{'Message':'Site','Link':'https://example.com/n'},{'Message':'Pack','Link':'jbtstore://pack/12'}]}");
        // Request 14 asks for the news.
        asks.add(14);
        until(() -> !Engine.calls("nativeSetStoreNewFlgTime").isEmpty());
        assertEquals("2026-12-01 10:00:00", Engine.calls("nativeSetStoreNewFlgTime").get(0).arg(0));
        assertEquals(List.of("Site", "Pack"), texts(300)); // drawn by ResourcesManager

        // answerOnce gives 0 on the first poll and -1 after it, so item 0's web link is acted on
        // exactly once, as a VIEW intent.
        Engine.answerOnce("nativeGetNewsActionRequest", 0, -1);
        host.frames(1);
        assertEquals(List.of("https://example.com/n"), opened());

        // Item 1 carries a store-scheme link. Instead of a browser intent, the program calls
        // nativeMoveStore. The following request 51 then asks for the optional pack list with pack
        // 12, taken from that link.
        Engine.answerOnce("nativeGetNewsActionRequest", 1, -1);
        host.frames(1);
        assertEquals(1, Engine.calls("nativeMoveStore").size());
        asks.add(51);
        until(() -> requested("/v3/optional_packlist/", "pack=12"));
    }

    /** Also the fault of the gift-list mode never clearing mGiftMusicList: 21 took a gift of page 0. */
    @Test
    public void giftListPagesSetButtonsAndRequest21DownloadsTheSelectedGiftOfTheShownPage() throws Exception {
        // Installs the recording billing manager before any gift can be downloaded.
        GiftFlows flows = giftFlows();
        // One owned item file (101) and one bought pack id (7) decide the button type of each
        // gift.
        Engine.answer("nativeGetItemListNum", 1);
        Engine.answer("nativeGetItemFileName", "101.jbt"); // 101 is owned
        Engine.answer("GetBuyIDListNum", 1);
        Engine.answer("GetBuyIDName", "7"); // pack 7 was bought
        // Request 16 asks for the gift list. Each reply is put in place by answerGiftList, which
        // echoes the key the program sent.
        asks.add(16);
        // HasNext true makes the program ask again, and the second answerGiftList call meets that
        // request with gift 103. The list keeps reply order: 101, 102, 104, 103.
        answerGiftList("{'Key':'KEY','Version':'40','HasNext':true,'MusicList':["
                + gift(101, 0, "[]", "") + "," + gift(102, 2, "['7']", "") + "," + gift(104, 2, "['8']", "") + "]}");
        answerGiftList("{'Key':'KEY','Version':'41','HasNext':false,'MusicList':[" + gift(103, 0, "[]", "") + "]}");
        // Four gifts at two a page make pages 0 and 1, so the max page reported is 1.
        until(() -> !Engine.calls("nativeSetGiftListMaxPage").isEmpty());
        assertTrue(requested("/v3/musiclistfree_secure/", "head=20"));
        assertEquals(List.of(1), ints("nativeSetGiftListMaxPage"));

        // Page 0 shows 101 and 102. Their texts are drawn by type: 200 terms, 201 name, 202 artist
        // and 203 the levels joined as 1/5/9.
        page(17, 0);
        assertEquals(List.of(1, 0), ints("nativeSetGiftButtonType")); // owned, bought pack
        assertEquals(List.of("Terms 101", "Terms 102"), texts(200)); // drawn by ResourcesManager
        assertEquals(List.of("Song 101", "Song 102"), texts(201));
        assertEquals(List.of("Artist 101", "Artist 102"), texts(202));
        assertEquals(List.of("LEVEL: 1/5/9", "LEVEL: 1/5/9"), texts(203));
        // The button calls accumulate over the test, so page 1's types for 104 and 103 follow page
        // 0's pair.
        page(17, 1);
        assertEquals(List.of(1, 0, 2, 3), ints("nativeSetGiftButtonType")); // pack not bought, app too old

        // Slot 1 of page 1 is list index 2 × 1 + 1 = 3, which is gift 103.
        Engine.answer("nativeGetGiftDownloadData", 1); // the second gift of page 1
        // State 1 on the next poll starts the download of the selected gift. The billing manager
        // here only records the item name.
        giftStates.add(1);
        until(() -> !flows.items.isEmpty());
        assertEquals(List.of("103"), flows.items);
    }

    @Test
    public void giftListReplyCarryingAnotherKeyIsDropped() throws Exception {
        // Served as is, without answerGiftList, so the reply carries 0123 rather than the key the
        // request sent.
        put("v3/musiclistfree_secure", "{'Key':'0123','Version':'40','HasNext':false,'MusicList':["
                + gift(101, 0, "[]", "") + "]}");
        // Request 16 is sent with a fresh key of the program's own, which this fixed reply does
        // not echo.
        asks.add(16);
        until(() -> !Engine.calls("nativeSetGiftListMaxPage").isEmpty());
        assertEquals(List.of(0), ints("nativeSetGiftBadge")); // gift 101 would give 1
    }

    @Test
    public void campaignListShowsEntriesInTheirPeriodWithButtonsByUnlockTypeAndOpensTheForeignUrl()
            throws Exception {
        // Pack 5 counts as bought, which decides campaign 4's button, since that campaign needs
        // it.
        Engine.answer("GetBuyIDListNum", 1);
        Engine.answer("GetBuyIDName", "5");
        // Arguments are id, unlock type, item type, view end and terms table. Campaigns 1, 2 and 4
        // are in their period: three entries at two a page make max page 1.
        campaigns(campaign(1, 0, 0, LATER, "[]"), campaign(2, 4, 0, LATER, "[]"),
                campaign(3, 0, 0, 1000, "[]"), campaign(4, 2, 0, LATER, "['5']"));
        assertEquals(List.of(1), ints("nativeSetGiftListMaxPage")); // 3 is out of its period
        assertEquals(List.of(1), ints("nativeSetGiftBadge"));

        // Page 0 holds campaigns 1 and 2: 1 with unlock type 0 and 2 with unlock type 4.
        page(17, 0);
        assertEquals(List.of(0, 3), ints("nativeSetGiftButtonType")); // free, locked
        Engine.answer("nativeGetGiftDownloadData", 1);
        page(65, 0);
        until(() -> !texts(403).isEmpty()); // drawn by ResourcesManager
        assertEquals(List.of("Item 2"), texts(400));
        assertEquals(List.of("About 2"), texts(401));
        assertEquals(List.of("Terms 2"), texts(402));
        assertEquals(List.of("(c) 2"), texts(403));

        // State 9000 makes the program open the selected campaign's foreign URL as a VIEW intent.
        giftStates.add(9000);
        until(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        assertEquals(List.of("https://example.com/c2"), opened());
    }

    @Test
    public void serialCodeDialogHandsTheViewTheCodeInLettersAndDigitsOrNothing() throws Exception {
        // One code-unlock campaign is shown and selected. Each dialog() call then pushes state
        // 2000 to raise a new serial-code dialog.
        campaigns(campaign(1, 4, 0, LATER, "[]"));
        page(17, 0);
        page(65, 0);

        // Cancelling, and confirming an empty field, each reset the gift selection, which gives
        // the two reset calls counted below.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        click(dialog(), DialogInterface.BUTTON_POSITIVE); // empty
        assertEquals(2, Engine.calls("nativeResetGiftSelectNum").size());
        // Only letters and digits are sent, so ab-12 CD goes out as ab12CD. The verify body also
        // carries the campaign id.
        AlertDialog last = dialog();
        ((EditText) shadowOf(last).getView()).setText("ab-12 CD");
        click(last, DialogInterface.BUTTON_POSITIVE);
        until(() -> requested("/v3/campaign/verify/", "\"code\":\"ab12CD\","));
        assertTrue(requested("/v3/campaign/verify/", "\"campId\":1,"));
    }

    @Test
    public void verifiedCodeUnlocksThenFetchesAMarkerToMkrOrAnItemToDownloadGift() throws Exception {
        GiftFlows flows = giftFlows();
        // The external app-data directory must exist before the marker can be saved under it as
        // mkr/<item>.jbt.
        new File(Environment.getExternalStorageDirectory(), "Android/data/" + host.activity.getPackageName()).mkdirs();
        // Only compared, byte for byte, with the file the program saves.
        byte[] marker = {'J', 'B', 'T', 1};
        host.store.put("mk/mk001.zip", marker);
        // Verify succeeds, and fetch points at the zip the store stub serves.
        put("v3/campaign/verify", "{'Status':0}");
        put("v3/campaign/fetch", "{'Status':0,'URL':'" + host.store.url() + "mk/mk001.zip'}");
        // Both campaigns need a code. Campaign 1 has item type 1 and item id 901, campaign 2 has
        // item type 0 and item id 902.
        campaigns(campaign(1, 4, 1, LATER, "[]"), campaign(2, 4, 0, LATER, "[]"));
        page(17, 0);
        page(65, 0);

        // setInput hands the view a code as the dialog would. Verify then unlocks campaign 1, and
        // fetch downloads its marker.
        host.view.setInput("CODE1");
        until(() -> !Engine.calls("nativeSetMarkerList").isEmpty()); // fetched by AsyncFileLoader
        assertEquals("[nativeSetGiftButtonTypeSubs(0, 0), nativeSetGiftButtonTypeSubs(0, 2)]",
                Engine.calls("nativeSetGiftButtonTypeSubs").toString()); // unlocked, then has it
        // Item 901, that is 900 + 1, is saved as 901.jbt and registered with the engine.
        assertEquals("nativeSetMarkerList(\"901.jbt\", 7, \"tm001_\", 6)", Engine.calls("nativeSetMarkerList").get(0).toString());
        assertArrayEquals(marker, java.nio.file.Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + host.activity.getPackageName() + "/mkr/901.jbt").toPath()));

        // The second fetch reply has ItemURL instead of URL. For campaign 2, in slot 1, the item
        // id reaches launchGiftFlow.
        put("v3/campaign/fetch", "{'Status':0,'ItemURL':'" + host.store.url() + "item/902.jbt'}");
        Engine.answer("nativeGetGiftDownloadData", 1);
        page(65, 0);
        host.view.setInput("CODE2");
        until(() -> !flows.items.isEmpty());
        assertEquals(List.of("902"), flows.items);
    }

    /** Fault: switchButtonType read the selected slot as an index into the whole list. */
    @Test
    public void verifyOnALaterPageUnlocksTheSelectedGiftNotOneOnTheFirstPage() throws Exception {
        // Fetch answers Status 1, so only the unlock shows. Three code campaigns put campaign 3
        // alone on page 1.
        put("v3/campaign/verify", "{'Status':0}");
        put("v3/campaign/fetch", "{'Status':1}");
        campaigns(campaign(1, 4, 0, LATER, "[]"), campaign(2, 4, 0, LATER, "[]"), campaign(3, 4, 0, LATER, "[]"));
        page(17, 1);
        page(65, 1); // campaign 3, the first of page 1
        host.view.setInput("CODE");
        until(() -> requested("/v3/campaign/fetch/", "\"campId\":3,"));
        // Showing page 1 again adds one button call. The locked type before it and the unlocked
        // type after it both belong to campaign 3.
        page(17, 1);
        assertEquals(List.of(3, 0), ints("nativeSetGiftButtonType")); // locked, then unlocked
    }

    /** Also the fault of createCredit starting a new download every frame while the engine asks. */
    @Test
    public void giftCreditImageIsDownloadedOnceAndHandedToTheEngine() throws Exception {
        // Only compared with what the engine receives and what the store stub served.
        byte[] png = Base64.getDecoder().decode( // 1 x 1
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        host.store.put("credit/101.png", png);
        asks.add(16);
        answerGiftList("{'Key':'KEY','Version':'40','HasNext':false,'MusicList':["
                + gift(101, 0, "[]", host.store.url() + "credit/101.png") + "]}");
        until(() -> !Engine.calls("nativeSetGiftListMaxPage").isEmpty());
        page(17, 0);
        // arg 0 of nativeSetGiftCredit is 1 for this page.
        assertEquals(List.of(1), ints("nativeSetGiftCredit"));

        // The engine asks for gift 0's credit texture until it has it.
        Engine.answer("nateiveRequestGiftCreditTextureIndex",
                a -> Engine.calls("nativeSetDownloadFile").isEmpty() ? 0 : -1);
        until(() -> !Engine.calls("nativeSetDownloadFile").isEmpty()); // fetched by AsyncFileLoader, handed on by ResourcesManager
        // Ten more frames, with the engine asking -1, must add no second hand-off.
        for (int i = 0; i < 10; i++) {
            step();
        }
        List<Engine.Call> handed = Engine.calls("nativeSetDownloadFile");
        assertEquals(1, handed.size());
        // The credit is handed under slot 20, the same slot as work20.png in ResourcesTest.
        assertEquals(20, handed.get(0).arg(0));
        assertArrayEquals(png, (byte[]) handed.get(0).arg(1));
        // The stub's request log shows the PNG was fetched exactly once.
        assertEquals(1, host.store.requests.stream().filter(r -> r.contains("/credit/101.png")).count());
    }

    /** Fault: on resume a hidden app-terms gift set the button of the visible one before it. */
    @Test
    public void resumeLeavesTheButtonBeforeAHiddenAppTermsEntryAlone() throws Exception {
        // Gift 102 needs an app that is not installed and carries HideType 2. The visible gift 101
        // comes before it.
        asks.add(16);
        answerGiftList("{'Key':'KEY','Version':'40','HasNext':false,'MusicList':["
                + gift(101, 0, "[]", "") + "," + gift(102, 3, "['no.such.app']", "").replace("}", ",'HideType':2}") + "]}");
        until(() -> !Engine.calls("nativeSetGiftListMaxPage").isEmpty());
        // pause then resume sets buttons again. No nativeSetGiftButtonTypeSubs call means the
        // hidden entry changed no button.
        host.controller.pause().resume();
        assertEquals(List.of(), Engine.calls("nativeSetGiftButtonTypeSubs"));

        // The same case for campaigns: HideType is edited in the campaign JSON, on an entry after
        // a visible one.
        campaigns(campaign(1, 0, 0, LATER, "[]"),
                campaign(2, 3, 0, LATER, "['no.such.app']").replace("'HideType':0", "'HideType':2"));
        host.controller.pause().resume();
        assertEquals(List.of(), Engine.calls("nativeSetGiftButtonTypeSubs"));
    }

    @Test
    public void giftUpdateCheckOpensTheStorePageOnce() throws Exception {
        // 1 on the first poll and 0 after it: over three frames only one store-page intent is
        // opened.
        Engine.answerOnce("nativeGetGiftUpdateCheck", 1, 0);
        host.frames(3);
        assertEquals(List.of("market://details?id=com.obririx.android.jubeat"), opened());
    }

    // ---- the engine's and the server's side

    private static String gift(int id, int terms, String table, String credit) {
        // A gift entry in single-quote JSON. terms is its Type and table its TermsTable of pack
        // ids or package names. Name, artist and terms text carry the id so drawn texts can be
        // matched to gifts.
        return "{'ID':" + id + ",'Name':'Song " + id + "','Artist':'Artist " + id + "','Level':[1,5,9],'Type':"
                + terms + ",'TermsTable':" + table + ",'TermsString':'Terms " + id + "','CreditUrl':'" + credit + "'}";
    }

    private static String campaign(int id, int unlock, int itemType, long viewEnd, String table) {
        // ItemId is 900 + id, so campaign 1 gives 901, which the marker test expects as 901.jbt.
        return "{'CampaignId':" + id + ",'ViewStart':0,'ViewEnd':" + viewEnd + ",'Unlocked':false,'UnlockType':"
                + unlock + ",'TermsTable':" + table + ",'Name':'Camp " + id + "','ItemId':" + (900 + id)
                + ",'ItemType':" + itemType + ",'ItemName':'Item " + id + "','Description':'About " + id
                + "','TermsDescription':'Terms " + id + "','Copyright':'(c) " + id
                + "','ForeignURL':'https://example.com/c" + id + "','HideType':0}";
    }

    /** The server date (1500), then the campaign list (61) of these entries. */
    private void campaigns(String... entries) throws Exception {
        put("v3/packlist", "{'Date':'2026-12-17 12:00:00'}");
        put("v3/campaign/list", "{'HasNext':false,'List':[" + String.join(",", entries) + "]}");
        // Counts taken before each ask let a second campaigns() call in one test wait for a new
        // report rather than an earlier one.
        int dates = Engine.calls("nativeSetGiftCurrentDate").size();
        asks.add(1500);
        until(() -> Engine.calls("nativeSetGiftCurrentDate").size() > dates);
        int lists = Engine.calls("nativeSetGiftListMaxPage").size();
        asks.add(61);
        until(() -> Engine.calls("nativeSetGiftListMaxPage").size() > lists);
    }

    /** The engine shows list page `page` (17), or the info of the selected gift on it (65). */
    private void page(int request, int page) throws Exception {
        // Set before the ask, so the frame that builds the page reads this page.
        Engine.answer("nativeGetGiftListCurrentPage", page);
        // A new nativeSetGiftIndex call marks the page as built.
        int built = Engine.calls("nativeSetGiftIndex").size();
        asks.add(request);
        until(() -> Engine.calls("nativeSetGiftIndex").size() > built);
    }

    /**
     * Answers the program's next gift-list request (16) with reply, echoing the one-time key that
     * request carries, as the store server does. The stand-in serves files and cannot echo, so the
     * request is held on AsyncTask's serial executor until the reply with its key is in place.
     */
    private void answerGiftList(String reply) throws Exception {
        // The blocker holds the head of AsyncTask's serial executor. The program's request queues
        // behind it and cannot reach the stub before its reply is put.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            // The key is read from the live controller by reflection. Waiting for a non-empty key
            // that differs from the last one catches the new request, not the previous page's.
            Object gifts = ReflectionHelpers.getField(host.view, "mGiftController");
            String previous = lastKey;
            until(() -> {
                String key = ReflectionHelpers.getField(gifts, "mGiftKey");
                return !key.isEmpty() && !key.equals(previous);
            });
            lastKey = ReflectionHelpers.getField(gifts, "mGiftKey");
            put("v3/musiclistfree_secure", reply.replace("KEY", lastKey));
        } finally {
            // Released in finally, so a timeout does not leave the serial executor blocked.
            gate.countDown();
        }
    }

    private void put(String path, String json) throws Exception {
        // Every single quote becomes a double quote, including any inside a value.
        host.store.put(path, json.replace('\'', '"').getBytes(UTF_8));
    }

    private boolean requested(String path, String part) {
        // Path and fragment must both appear in one logged request, whether in its query or its
        // body.
        return host.store.requests.stream().anyMatch(r -> r.contains(path) && r.contains(part));
    }

    /** Runs frames as the GL thread does, with the main thread's handlers between them, until cond. */
    private void until(BooleanSupplier cond) throws Exception {
        // At most 300 steps, each at least a 10 ms sleep plus 100 ms of looper time, before
        // failing.
        for (int i = 0; i < 300; i++) {
            if (cond.getAsBoolean()) return;
            step();
        }
        fail("timed out");
    }

    private void step() throws Exception {
        host.frames(1);
        // The sleep gives download and AsyncTask threads real time to run. idleFor advances the
        // main looper's clock so posted and delayed handlers fire.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private AlertDialog dialog() throws Exception {
        // Taken before pushing 2000, so the wait needs a new dialog, not the one from the previous
        // call.
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        giftStates.add(2000);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != shown
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the click's posted work before the caller checks engine calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> opened() {
        List<String> uris = new ArrayList<>();
        // Drains every started activity, so a later call sees only new ones. Intents other than
        // VIEW are dropped.
        for (Intent i; (i = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) uris.add(i.getDataString());
        }
        return uris;
    }

    private static List<String> texts(int type) {
        List<String> out = new ArrayList<>();
        for (Engine.Call c : Engine.calls("nativeSetFontTexture")) {
            // arg 0 is the text type and arg 1 the text.
            if ((Integer) c.arg(0) == type) out.add((String) c.arg(1));
        }
        return out;
    }

    private static List<Integer> ints(String name) {
        List<Integer> out = new ArrayList<>();
        for (Engine.Call c : Engine.calls(name)) out.add((Integer) c.arg(0));
        return out;
    }

    private static int next(Queue<Integer> queue, int idle) {
        Integer v = queue.poll();
        // poll removes the value, so each queued value is served once. idle is returned when the
        // queue is empty.
        return v == null ? idle : v;
    }

    /** Records the gift flows started; what a flow does is the billing manager's. */
    private GiftFlows giftFlows() {
        GiftFlows flows = new GiftFlows(host.activity);
        // Replaces the activity's billing manager, so a gift download only records its item name.
        host.activity.mIABManager = flows;
        return flows;
    }

    private static final class GiftFlows extends JubeatServiceManager {
        /**
         * A thread-safe list, since the test reads it while frames run.
         */
        final List<String> items = new CopyOnWriteArrayList<>();

        GiftFlows(Activity activity) {
            super(activity);
        }

        @Override
        public void launchGiftFlow(String itemName) {
            items.add(itemName);
        }
    }
}
