package com.obririx.android.jubeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.engine.Engine;

/**
 * Downloads (AsyncFileLoader) as the store screen asks for them: the engine is scripted to sit
 * in the store (game state 5, connected, textures allowed), the view is handed the store's
 * replies, and files come from the store server stand-in. Pack lists and re-downloads (requests
 * 1, 2, 3) are signed and the stand-in signs nothing, so their parsed replies are handed to the
 * view as the poll handler hands them after a passed check; the banner list is handed the same
 * way. Frames run as the GL thread runs them (Host.frames), so the activity's poll handler runs
 * every 100 ms of the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private Host host;

    @Before
    public void storeScreen() throws Exception {
        host = Host.start();
        // The folder the engine keeps its files in on a device; the app makes only its last level.
        new File(Environment.getExternalStorageDirectory(), "Android/data/" + host.activity.getPackageName()).mkdirs();
        Engine.answer("nativeGetGameState", 5);
        Engine.answer("nativeStoreNetworkConnect", true);
        Engine.answer("nativeCheckCanTexCreate", 1);
    }

    @After
    public void stop() {
        host.stop();
    }

    // ---- downloads by kind ----

    @Test
    public void packArtworkLandsInWorkPngAndIsHandedOn() throws Exception {
        host.store.put("art/pack.png", PNG);
        host.view.createJSONDataResult(4, json("{PackList:[{ID:10001,Name:'Pack',Price:'250',ArtworkURL:'%s'}]}",
                url("art/pack.png")), 1);

        until(() -> loaded("0 ok"));
        assertArrayEquals(PNG, Files.readAllBytes(dataFile("work.png").toPath()));
    }

    @Test
    public void musicArtworkLandsInWork2PngAndIsHandedOn() throws Exception {
        host.store.put("art/music.png", PNG);
        host.view.createJSONDataResult(4, musicList("{ID:501,Name:'Song',ArtworkURL:'%s'}", url("art/music.png")), 2);

        until(() -> loaded("1 ok"));
        assertArrayEquals(PNG, Files.readAllBytes(dataFile("work2.png").toPath()));
    }

    /**
     * Fault: a music list replaced while one of the old list's artworks was downloading kept that
     * request, so the new song's artwork waited on it and would have been marked with its file.
     */
    @Test
    public void musicArtworkOfAReplacedListIsDroppedAndTheNewSongsIsFetched() throws Exception {
        try (Stall stall = new Stall()) {
            host.view.createJSONDataResult(4, musicList("{ID:501,ArtworkURL:'%s'}", stall.url()), 2);
            host.frames(2);
            stall.awaitBodyStarted();
            host.store.put("art/music.png", PNG);
            host.view.createJSONDataResult(4, musicList("{ID:601,ArtworkURL:'%s'}", url("art/music.png")), 2);
            host.frames(1);
            stall.more();

            until(() -> loaded("1 ok"));
            assertArrayEquals(PNG, Files.readAllBytes(dataFile("work2.png").toPath()));
        }
    }

    @Test
    public void storeIconOfSecondMusicIsHandedOnAsCategory3() throws Exception {
        host.store.put("art/music.png", PNG);
        host.store.put("art/store.png", PNG);
        host.view.createJSONDataResult(4, musicList("{ID:501,ArtworkURL:'%1$s'},"
                + "{ID:502,ArtworkURL:'%1$s',MusicStore:[{MusicURL:'x',BannerURL:'%2$s'}]}",
                url("art/music.png"), url("art/store.png")), 2);

        until(() -> loaded("3 ok"));
        assertArrayEquals(PNG, Files.readAllBytes(dataFile("work3.png").toPath()));
        assertEquals(1, requested("art/store.png"));
    }

    @Test
    public void bannerLandsInWork4PngAndIsHandedOn() throws Exception {
        host.store.put("art/banner.png", PNG);
        host.view.createJSONDataResult(1, json("{Promotion:[{ID:20001,Price:'0',BannerURL:'%s'}]}",
                url("art/banner.png")), 9);

        until(() -> loaded("6 ok"));
        assertArrayEquals(PNG, Files.readAllBytes(dataFile("work4.png").toPath()));
    }

    @Test
    public void soundPreviewIndexIsFetchedWhenTheEngineAsks() throws Exception {
        byte[] sample = "sample index".getBytes("UTF-8");
        host.store.put("sample/501", sample);
        host.view.createJSONDataResult(4, musicList("{ID:501,SampleURL:'%s'}", url("sample/501")), 2);
        host.frames(1);
        Engine.answerOnce("CheckLoadSoundRequest", 0, -1);

        until(() -> !Engine.calls("StoreLoadSoundRequest").isEmpty());
        assertArrayEquals(sample, Files.readAllBytes(dataFile("index").toPath()));
    }

    @Test
    public void redownloadOfOneFileAddsItToTheEngineList() throws Exception {
        byte[] jbt = "music 502".getBytes("UTF-8");
        host.store.put("jbt/502.jbt", jbt);
        host.view.createJSONDataResult(4, json("{ID:502,ItemURL:'%s'}", url("jbt/502.jbt")), 3);

        until(() -> !Engine.calls("AddtoMusicIDList").isEmpty());
        assertEquals("502.jbt", Engine.calls("AddtoMusicIDList").get(0).arg(0));
        assertArrayEquals(jbt, Files.readAllBytes(musicFile("502.jbt").toPath()));
    }

    @Test
    public void redownloadOfTwoFilesAddsBothToTheEngineLists() throws Exception {
        host.store.put("jbt/502.jbt", "music 502".getBytes("UTF-8"));
        host.store.put("jbt/90502.jbt", "ext 90502".getBytes("UTF-8"));
        host.view.createJSONDataResult(4, json("{ID:502,ItemURL:'%s',extID:90502,extURL:'%s',playable:1}",
                url("jbt/502.jbt"), url("jbt/90502.jbt")), 3);

        until(() -> !Engine.calls("AddtoMusicIDExtList").isEmpty());
        assertEquals("502.jbt", Engine.calls("AddtoMusicIDList").get(0).arg(0));
        Engine.Call ext = Engine.calls("AddtoMusicIDExtList").get(0);
        assertEquals("90502.jbt", ext.arg(0));
        assertEquals("502.jbt", ext.arg(2));
        assertEquals(1, ext.arg(4));
        assertTrue(musicFile("502.jbt").isFile() && musicFile("90502.jbt").isFile());
    }

    @Test
    public void selectIconOfTheChosenBannerLandsInWork5PngAndIsHandedOn() throws Exception {
        host.store.put("art/banner.png", PNG);
        host.store.put("art/select.png", PNG);
        host.view.createJSONDataResult(1, json("{Promotion:[{ID:20001,Price:'0',BannerURL:'%s',ArtworkURL:'%s'}]}",
                url("art/banner.png"), url("art/select.png")), 9);
        host.frames(1);
        // The player picks banner 0; its pack's music list is request 10, which the server answers.
        host.store.put("v3/packinfo/", musicList("{ID:501,Name:'Song'}").toString().getBytes("UTF-8"));
        Engine.answer("GetBannerSelectNo", 0);
        Engine.answerOnce("GetJSONRequest", 10, -1);

        until(() -> loaded("7 ok"));
        assertArrayEquals(PNG, Files.readAllBytes(dataFile("work5.png").toPath()));
    }

    @Test
    public void giftCreditLandsInWork20PngAndIsHandedOn() throws Exception {
        host.store.put("art/credit.png", PNG);
        giftListWithCredit(url("art/credit.png"));

        until(() -> loaded("20 ok"));
        assertArrayEquals(PNG, Files.readAllBytes(dataFile("work20.png").toPath()));
    }

    @Test
    public void musicFilesOfTheAskedPackAreAddedToTheEngineListsThenTheDownloadEnds() throws Exception {
        byte[] jbt = "music 501".getBytes("UTF-8");
        host.store.put("jbt/501.jbt", jbt);
        host.store.put("jbt/90501.jbt", "ext 90501".getBytes("UTF-8"));
        playable();
        host.view.createJSONDataResult(4, musicList("{ID:501,ItemURL:'%s',extID:90501,extURL:'%s',playable:1}",
                url("jbt/501.jbt"), url("jbt/90501.jbt")), 2);
        host.frames(1);
        Engine.answer("nativeGetShowEffect", true);
        Engine.answer("GetDownloadPackName", "501");
        Engine.answerOnce("CheckDownloadPackNum", 1, 0);

        until(() -> !Engine.calls("EndMusicPackDownload").isEmpty());
        assertEquals("501.jbt", Engine.calls("AddtoMusicList").get(0).arg(0));
        assertArrayEquals(jbt, Files.readAllBytes(musicFile("501.jbt").toPath()));
        assertArrayEquals(new Object[] {"90501.jbt", 9, "501.jbt", 7, 1}, Engine.calls("AddtoMusicExtList").get(0).args);
        assertEquals(1, Engine.calls("EndMusicPackDownload").size());
    }

    @Test
    public void markerOfACampaignLandsInMkrAndIsSetInTheEngine() throws Exception {
        byte[] marker = "marker 601".getBytes("UTF-8");
        host.store.put("mkr/mk601.zip", marker);
        campaignMarkerFetched(url("mkr/mk601.zip"));

        until(() -> !Engine.calls("nativeSetMarkerList").isEmpty());
        assertEquals("601.jbt", Engine.calls("nativeSetMarkerList").get(0).arg(0));
        assertArrayEquals(marker, Files.readAllBytes(musicFile("mkr/601.jbt").toPath()));
        assertFalse(Engine.calls("nativeResetDownloadDialog").isEmpty());
    }

    // ---- the mended fault ----

    @Test
    public void packArtworkWhoseFileIsGoneIsNotHandedOnAndIsAskedForAgain() throws Exception {
        host.store.put("art/pack.png", PNG);
        host.view.createJSONDataResult(4, json("{PackList:[{ID:10001,Name:'Pack',Price:'250',ArtworkURL:'%s'}]}",
                url("art/pack.png")), 1);
        until(() -> dataFile("work.png").exists());
        dataFile("work.png").delete();

        until(() -> requested("art/pack.png") >= 2 || loaded("0 ok"));
        assertFalse(loaded("0 ok"));
    }

    // ---- failures ----

    @Test
    public void giftCreditThatIsNotServedIsReportedAsFailed() throws Exception {
        giftListWithCredit(url("art/none-credit.png"));

        until(() -> loaded("20 fail"));
        assertFalse(dataFile("work20.png").exists());
    }

    @Test
    public void musicFileThatIsNotServedIsDeletedFromTheEngineList() throws Exception {
        playable();
        host.view.createJSONDataResult(4, musicList("{ID:501,ItemURL:'%s'}", url("jbt/none.jbt")), 2);
        host.frames(1);
        Engine.answer("nativeGetShowEffect", true);
        Engine.answer("GetDownloadPackName", "501");
        Engine.answerOnce("CheckDownloadPackNum", 1, 0);

        until(() -> !Engine.calls("DeleteReDownload").isEmpty());
        assertEquals("501.jbt", Engine.calls("DeleteReDownload").get(0).arg(0));
        assertTrue(Engine.calls("AddtoMusicList").isEmpty());
        assertFalse(musicFile("501.jbt").exists());
    }

    @Test
    public void markerThatIsNotServedEndsTheDownloadWithoutSettingIt() throws Exception {
        campaignMarkerFetched(url("mkr/none.zip"));

        until(() -> !Engine.calls("nativeResetDownloadDialog").isEmpty());
        assertTrue(Engine.calls("nativeSetMarkerList").isEmpty());
        assertFalse(musicFile("mkr/601.jbt").exists());
    }


    @Test
    public void redownloadWhoseSecondFileIsMissingFailsAndLeavesNeitherFile() throws Exception {
        host.store.put("jbt/502.jbt", "music 502".getBytes("UTF-8"));
        host.view.createJSONDataResult(4, json("{ID:502,ItemURL:'%s',extID:90502,extURL:'%s',playable:1}",
                url("jbt/502.jbt"), url("jbt/90502.jbt")), 3);

        until(() -> !Engine.calls("FailtoMusicIDList").isEmpty() && requested("jbt/90502.jbt") > 0);
        host.frames(1);
        assertTrue(Engine.calls("AddtoMusicIDList").isEmpty());
        assertFalse(musicFile("502.jbt").exists());
        assertFalse(musicFile("90502.jbt").exists());
        assertEquals(0, musicFolder().list().length);
    }

    @Test
    public void storeImagesThatAreNotServedAreAskedForAgainAndLeaveNoFile() throws Exception {
        host.view.createJSONDataResult(4, json("{PackList:[{ID:10001,Price:'250',ArtworkURL:'%s'}]}",
                url("art/none-pack.png")), 1);
        host.view.createJSONDataResult(1, json("{Promotion:[{ID:20001,Price:'0',BannerURL:'%s'}]}",
                url("art/none-banner.png")), 9);
        host.frames(1);
        host.view.createJSONDataResult(4, musicList("{ID:501,ArtworkURL:'%s',SampleURL:'%s',MusicStore:[{BannerURL:'%s'}]}",
                url("art/none-music.png"), url("sample/none"), url("art/none-store.png")), 2);
        host.frames(1);
        Engine.answer("CheckLoadSoundRequest", 0);

        // A failed download clears the view's request, so the next frame asks again.
        until(() -> requested("art/none-pack.png") >= 2 && requested("art/none-banner.png") >= 2
                && requested("art/none-music.png") >= 2 && requested("art/none-store.png") >= 2
                && requested("sample/none") >= 2);
        assertTrue(Engine.calls("nativeSetDownloadFile").isEmpty());
        assertTrue(Engine.calls("nativeSetDownloadFail").isEmpty());
        assertTrue(Engine.calls("StoreLoadSoundRequest").isEmpty());
        for (String name : new String[] {"work.png", "work2.png", "work3.png", "work4.png", "index"}) {
            assertFalse(name, dataFile(name).exists());
        }
    }

    @Test
    public void cancellingASlotStopsItsDownloadAndLeavesNoFile() throws Exception {
        try (Stall stall = new Stall()) {
            host.view.createJSONDataResult(4, json("{ID:502,ItemURL:'%s'}", stall.url()), 3);
            host.frames(1);
            stall.awaitBodyStarted();
            assertTrue(musicFolder().list().length > 0);

            host.activity.AsyncTaskCancel(5);

            until(() -> !Engine.calls("FailtoMusicIDList").isEmpty());
            // The worker stops at the next bytes it reads and removes what it wrote.
            stall.more();
            until(() -> musicFolder().list().length == 0);
            assertTrue(Engine.calls("AddtoMusicIDList").isEmpty());
        }
    }

    // ---- flows ----

    /**
     * The engine asks for the gift list (request 16). Its reply must echo the request's one-time
     * key, which a file server cannot do, so the reply is handed to the view as the poll handler
     * hands it, with the key the server was sent. The engine then asks for credit 0.
     */
    private void giftListWithCredit(String creditUrl) throws Exception {
        Engine.answerOnce("GetJSONRequest", 16, -1);
        host.frames(1);
        String key = null;
        for (int i = 0; i < 500 && key == null; i++) {
            for (String r : host.store.requests) {
                Matcher m = Pattern.compile("/v3/musiclistfree_secure/ .*key=([0-9a-fA-F]+)").matcher(r);
                if (m.find()) key = m.group(1);
            }
            Thread.sleep(10);
        }
        host.view.createJSONDataResult(3, json("{Key:'%s',Version:'1.0.0',MusicList:[{ID:701,Name:'Gift',CreditUrl:'%s'}]}",
                key, creditUrl), 16);
        Engine.answerOnce("nateiveRequestGiftCreditTextureIndex", 0, -1);
    }

    /**
     * The player's device check is passed as it is on success (setSupport(0)), the expansion
     * files are present, and the engine runs its logo sequence, so the game becomes playable.
     */
    private void playable() throws Exception {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + host.activity.getPackageName());
        obb.mkdirs();
        for (String kind : new String[] {"main", "patch"}) {
            try (RandomAccessFile f = new RandomAccessFile(
                    new File(obb, kind + ".40." + host.activity.getPackageName() + ".obb"), "rw")) {
                f.setLength(85458034L);
            }
        }
        // The refused check reports its error popup first; the pass is handed on after it.
        Engine.answer("nativeCheckRootSytemFontCreating", 1);
        until(() -> !Engine.calls("nativeSetErrorDialog").isEmpty());
        host.activity.setSupport(0);
        Engine.answer("checkInitFile", 1);
        // The engine's logo states: each setLogoState(n) is followed by the state the view waits for.
        Engine.answer("checkLogoState", a -> {
            List<Engine.Call> set = Engine.calls("setLogoState");
            int last = set.isEmpty() ? 0 : (Integer) set.get(set.size() - 1).arg(0);
            return last == 4 ? 5 : last == 6 ? 7 : last == 8 ? 10 : 3;
        });
        for (int i = 0; i < 400 && !Engine.calls("setLogoState").stream().anyMatch(c -> c.arg(0).equals(8)); i++) {
            host.frames(1);
        }
        host.frames(95);
    }

    /**
     * A campaign whose item is a marker: the engine asks for the campaign list (61, served), its
     * page (17) and the item's info (65), then the player takes the item (gift state 1000), which
     * asks the server to fetch it (64, served).
     */
    private void campaignMarkerFetched(String markerUrl) throws Exception {
        host.store.put("v3/campaign/list/", json("{List:[{CampaignId:7,ItemId:601,ItemType:1,Name:'Marker'}],HasNext:false}")
                .toString().getBytes("UTF-8"));
        host.store.put("v3/campaign/fetch/", json("{Status:0,URL:'%s'}", markerUrl).toString().getBytes("UTF-8"));
        Engine.answer("nativeGetGiftListOffset", 4);
        Engine.answerOnce("GetJSONRequest", 61, -1);
        until(() -> !Engine.calls("nativeSetGiftBadge").isEmpty());
        Engine.answerOnce("GetJSONRequest", 17, -1);
        until(() -> !Engine.calls("nativeSetGiftItemType").isEmpty());
        Engine.answerOnce("GetJSONRequest", 65, -1);
        host.frames(10);
        Engine.answerOnce("nativeCheckGiftItem", 1000, 0);
    }

    // ---- helpers ----

    /** Runs frames until cond holds, giving the download threads a moment between frames. */
    private void until(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            if (cond.getAsBoolean()) return;
            host.frames(1);
            Thread.sleep(3);
        }
        fail("not reached; engine calls: " + Engine.log().size() + ", loads " + Engine.calls("nativeSetDownloadFile")
                + ", requests " + host.store.requests);
    }

    /** Whether ResourcesManager.LoadDownloadFile handed the engine "N ok" (category N's file) or "N fail". */
    private static boolean loaded(String call) {
        String[] c = call.split(" ");
        return Engine.calls(c[1].equals("ok") ? "nativeSetDownloadFile" : "nativeSetDownloadFail").stream()
                .anyMatch(e -> e.arg(0).equals(Integer.parseInt(c[0])));
    }

    private long requested(String path) {
        return host.store.requests.stream().filter(r -> r.startsWith("GET /" + path)).count();
    }

    private String url(String path) {
        return host.store.url() + path;
    }

    private static JSONObject json(String text, Object... args) throws Exception {
        return new JSONObject(String.format(text, args));
    }

    private static JSONObject musicList(String items, Object... args) throws Exception {
        return json("{MusicList:[" + items + "]}", args);
    }

    private File dataFile(String name) {
        return new File(host.files().getParentFile(), name);
    }

    private File musicFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + host.activity.getPackageName());
    }

    private File musicFile(String name) {
        return new File(musicFolder(), name);
    }

    /** A server that answers one request with headers and the start of a body, then waits. */
    private static final class Stall implements AutoCloseable {
        private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        private final CountDownLatch started = new CountDownLatch(1);
        private final Thread thread;
        private volatile Socket client;

        Stall() throws Exception {
            thread = new Thread(() -> {
                try (Socket s = server.accept()) {
                    client = s;
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[4096];
                    in.read(buf);
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\npartial".getBytes("UTF-8"));
                    out.flush();
                    started.countDown();
                    while (in.read(buf) != -1) {
                        // held open until the client goes away
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            thread.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getLocalPort() + "/502.jbt";
        }

        void awaitBodyStarted() throws Exception {
            assertTrue(started.await(5, TimeUnit.SECONDS));
            Thread.sleep(200);
        }

        /** Sends a few more bytes of the body. */
        void more() throws Exception {
            client.getOutputStream().write("more".getBytes("UTF-8"));
            client.getOutputStream().flush();
        }

        @Override
        public void close() throws Exception {
            if (client != null) client.close();
            server.close();
            thread.join(5000);
        }
    }
}
