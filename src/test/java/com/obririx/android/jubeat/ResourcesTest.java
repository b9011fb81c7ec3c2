/*
 * Checks what ResourcesManager and the view hand the engine. That covers packaged PNGs for the
 * startup screens and font textures drawn per text type. It also covers the root and menu text
 * batches with their creating and end flags, and single texts the engine asks for through the poll
 * handler. Host runs frames, and Engine's log gives the engine calls in the order they were made.
 * Several tests wait in await, which advances the main looper 100 ms at a time. That keeps the
 * reposting poll handler running until a condition holds or 30 seconds pass.
 */
package com.obririx.android.jubeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import standin.engine.Engine;
import standin.engine.Engine.Call;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Drawables loaded at startup, in the order the engine receives them. The system set comes
     * before the expansion-file set.
     */
    private static final String[] SYSTEM_IMAGES = {"appli_kakunin", "appli_kakunin_00", "appli_no", "appli_yes",
            "btn_ok", "btn_cancel", "bar_01", "bar_02", "bar_03", "load_01", "load_02", "load_03", "load_04",
            "load_05", "load_06", "load_07", "load_08", "download_bar00"};
    /**
     * The expansion-file images, loaded after every system image, each through nativeLoadOBBPNG.
     */
    private static final String[] OBB_IMAGES = {"download_base", "download_bar01", "download_bar02", "download_icon"};

    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void startupImagesReachTheEngineInOrder() throws Exception {
        host = Host.start();
        host.frames(1);
        // The device check's success hands the view support 0; the expansion files are present.
        obbFilesPresent();
        Engine.answer("nativeCheckInitFile", 1);
        host.activity.setSupport(0);
        host.frames(1);

        // Each image takes two calls: nativeSetResPNG with its bytes, then the load call of its
        // set. 18 + 4 = 22 images give 44 calls.
        List<Call> loads = calls("nativeSetResPNG", "nativeLoadSystemPNG", "nativeLoadOBBPNG");
        assertEquals(2 * (SYSTEM_IMAGES.length + OBB_IMAGES.length), loads.size());
        for (int i = 0; i < SYSTEM_IMAGES.length + OBB_IMAGES.length; i++) {
            boolean system = i < SYSTEM_IMAGES.length;
            String name = system ? SYSTEM_IMAGES[i] : OBB_IMAGES[i - SYSTEM_IMAGES.length];
            assertEquals(name, "nativeSetResPNG", loads.get(2 * i).name);
            assertArrayEquals(name, packed(name), (byte[]) loads.get(2 * i).arg(0));
            assertEquals(name, system ? "nativeLoadSystemPNG" : "nativeLoadOBBPNG", loads.get(2 * i + 1).name);
        }
        // The expansion download screen draws three type-30 texts, the first being OBB_DOWNLOAD.
        List<Call> obbTexts = textsOfType(30);
        assertEquals(3, obbTexts.size());
        assertEquals(new JubeatSystemFont().OBB_DOWNLOAD.toString(), obbTexts.get(0).arg(1));
    }

    @Test
    public void unknownImagesThrowAndEmptyTextsDrawNothing() throws Exception {
        host = Host.start();
        ResourcesManager res = new ResourcesManager(host.activity);
        try {
            // An unknown name raises IOException.
            res.GetResData("drawable", "no_such_image");
            fail();
        } catch (IOException expected) {
        }
        // Empty and null texts are skipped before drawing, so no PNG or font texture reaches the
        // engine.
        res.FontDataJBT("", 30, Color.BLACK, 43);
        res.FontDataJBT(null, 30, Color.BLACK, 43);
        assertEquals(List.of(), calls("nativeSetResPNG", "nativeSetFontTexture"));
    }

    @Test
    public void rootAndMenuTextsGoToTheirBatchesThenTheFlags() throws Exception {
        host = Host.start();
        host.frames(1); // logo state 0 starts mode 0
        await(() -> Engine.calls("nativeSetFontCreatEnd").size() >= 1);
        obbFilesPresent();
        Engine.answer("nativeCheckInitFile", 1);
        // Both the native and the Java-side init checks report the files present, so the logo
        // moves on to mode 1.
        Engine.answer("checkInitFile", 1);
        host.activity.setSupport(0);
        host.frames(2); // logo state 2 starts mode 1
        await(() -> Engine.calls("nativeSetFontCreatEnd").size() >= 2);

        JubeatSystemFont font = new JubeatSystemFont();
        List<Call> batch = Engine.calls("nativeAddBatchFont");
        // Batches 0 and 1 hold 23 and 24 root texts, batches 2 and 3 hold 61 and 15 menu texts.
        // Each first entry's length, size, colour and pixel count are checked.
        assertBatch(batch, 0, 23, 35, 0xff000000, font.ROOT_DEVICE_CHECK.toString());
        assertBatch(batch, 1, 24, 28, 0xff000000, font.ROOT_BLUETOOTH_CONNECT_CHECK.toString());
        assertBatch(batch, 2, 61, 22, 0xff000000, font.SELECTED.toString());
        assertBatch(batch, 3, 15, 44, 0xff000000, font.STORE_CONNECTING.toString());
        // The empty licence text keeps its place in the root batch, as an empty entry.
        Call licence = inBatch(batch, 1).get(18);
        assertEquals("", licence.arg(1));
        assertEquals(0, licence.arg(6));
        assertEquals(0, ((int[]) licence.arg(5)).length);
        // "確認中\n": two lines, the blank one kept.
        Call check = batch.get(0);
        // Height is two line heights at size 35, each line being descent minus ascent.
        assertEquals(2 * lineHeight(35), check.arg(7));
        // Phones draw the billing texts in white.
        assertEquals(0xffffffff, find(batch, font.BILLING_CHECK.toString()).arg(4));

        // The root batch, its creating flag and an end come first, then the menu batch, its flag
        // and an end. collapse merges each run of batch calls into one name.
        assertEquals(List.of("nativeAddBatchFont", "nativeSetRootSytemFontCreating", "nativeSetFontCreatEnd",
                        "nativeAddBatchFont", "nativeSetALLSytemFontCreating", "nativeSetFontCreatEnd"),
                collapse(calls("nativeAddBatchFont", "nativeSetRootSytemFontCreating", "nativeSetALLSytemFontCreating",
                        "nativeSetFontCreatEnd")));
    }

    @Test
    public void themeChangeRebuildsBothBatchesInMode19() throws Exception {
        host = Host.start();
        host.frames(1);
        await(() -> Engine.calls("nativeSetFontCreatEnd").size() >= 1);
        // Only calls logged after this mark count for the theme change.
        int mark = Engine.log().size();
        // CheckChangeTheme is 1 for a single poll, so the rebuild runs once.
        Engine.answerOnce("CheckChangeTheme", 1, 0);
        Engine.answer("ReCheckInitFile", 1);
        host.frames(1);
        await(() -> Engine.calls("nativeSetFontCreatEnd").size() >= 2);

        List<Call> after = new ArrayList<>(Engine.log().subList(mark, Engine.log().size()));
        List<String> order = new ArrayList<>();
        // Entries per batch id, 0 to 3.
        int[] perBatch = new int[4];
        for (Call c : after) {
            if (c.name.equals("nativeAddBatchFont")) {
                perBatch[(Integer) c.arg(0)]++;
                order.add("batch" + c.arg(0));
            } else if (c.name.startsWith("nativeSet") && c.name.contains("Font") && !c.name.equals("nativeSetFontTexture")) {
                order.add(c.name);
            }
        }
        assertArrayEquals(new int[] {23, 24, 61, 15}, perBatch);
        // Both root batches come before their flag, and both menu batches before theirs. The end
        // flag comes once, after all of them.
        assertEquals(List.of("batch0", "batch1", "nativeSetRootSytemFontCreating", "batch2", "batch3",
                "nativeSetALLSytemFontCreating", "nativeSetFontCreatEnd"), collapseStrings(order));
    }

    @Test
    public void titleAndPageTextsChainThroughThePollHandler() throws Exception {
        host = Host.start();
        ConcurrentLinkedQueue<String> titles = new ConcurrentLinkedQueue<>(List.of("夏祭り", "Evans"));
        Engine.answer("nativeGetGameState", 2);
        Engine.answer("nativeCheckALLSytemFontCreating", 1);
        // Requests continue while titles remain, and GetFontData polls one title for each request.
        Engine.answer("CheckFontCreateRequest", a -> titles.isEmpty() ? 0 : 1);
        Engine.answer("GetFontData", a -> titles.poll());
        // The page request is 2 for one poll, and GetPageNum gives the total: page texts 1/2 and
        // 2/2.
        Engine.answerOnce("CheckPageCreateRequest", 2, 0);
        Engine.answer("GetPageNum", 2);
        host.frames(1);
        // Mode 0, then each single text and the one the poll handler chains after it.
        await(() -> Engine.calls("nativeSetFontCreatEnd").size() >= 5);
        // 1 for mode 0, plus 2 titles, plus 2 page texts, gives 5 ends. The 4 starts belong to the
        // 4 single texts.
        assertEquals(5, Engine.calls("nativeSetFontCreatEnd").size());

        assertEquals(List.of("夏祭り", "Evans"), texts(textsOfType(10)));
        assertEquals(23, textsOfType(10).get(0).arg(3));
        assertEquals(Color.WHITE, textsOfType(10).get(0).arg(4));
        assertEquals(List.of("1/2", "2/2"), texts(textsOfType(20)));
        assertEquals(33, textsOfType(20).get(0).arg(3));
        // Each single text is started only once the engine says no other text is in progress.
        assertEquals(4, Engine.calls("nativeSetFontCreatStart").size());

        // The store's manage screen: title and artist of the selected song.
        Engine.answer("nativeGetGameState", 5);
        // The store's manage screen. Title and artist requests are each answered 1 once.
        Engine.answer("nativeCheckIsStoreManage", 1);
        Engine.answerOnce("CheckMFontCreateRequest", 1, 0);
        Engine.answer("GetMFontData", "Title\n\nSub");
        Engine.answerOnce("CheckAFontCreateRequest", 1, 0);
        Engine.answer("GetAFontData", "アーティスト");
        host.frames(1);
        // One more end for the title and one for the artist make 7.
        await(() -> Engine.calls("nativeSetFontCreatEnd").size() >= 7);
        Call title = textsOfType(70).get(0);
        assertEquals("Title\n\nSub", title.arg(1));
        assertEquals(42, title.arg(3));
        assertEquals(Color.BLACK, title.arg(4));
        // Three lines at size 42, the empty middle line included.
        assertEquals(3 * lineHeight(42), title.arg(7));
        assertEquals(List.of("アーティスト"), texts(textsOfType(71)));
    }

    @Test
    public void logoStateZeroHandsKeyThenAccountAndSavePathTexts() throws Exception {
        host = Host.start();
        // Set as the package's only signature. nativeSetKeyData must receive exactly these bytes.
        byte[] cert = {0x30, (byte) 0x82, 0x01, 0x0a, 0x02, 0x01};
        PackageInfo info = shadowOf(host.activity.getPackageManager())
                .getInternalMutablePackageInfo(host.activity.getPackageName());
        info.signatures = new Signature[] {new Signature(cert)};
        host.frames(1);

        // The key data is handed over before CreateMd5Code is called.
        List<Call> key = calls("nativeSetKeyData", "CreateMd5Code");
        assertEquals(List.of("nativeSetKeyData", "CreateMd5Code"), names(key));
        assertArrayEquals(cert, (byte[]) key.get(0).arg(0));

        Call account = textsOfType(100).get(0);
        assertEquals(Host.ACCOUNT, account.arg(1));
        assertEquals(36, account.arg(3));
        assertEquals(Color.WHITE, account.arg(4));
        int[] pixels = (int[]) account.arg(5);
        // The pixels form a width × height bitmap.
        assertEquals((int) account.arg(6) * (int) account.arg(7), pixels.length);
        // Drawn, in its colour, and the 36-px line stands taller than the 26-px save texts.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE));
        assertTrue((int) account.arg(7) > (int) textsOfType(110).get(2).arg(7));
        List<String> save = texts(textsOfType(110));
        assertEquals(3, save.size());
        // The first save text is the full path under the external app-data directory, the third
        // the bare file name.
        assertTrue(save.get(0).endsWith("/Android/data/com.obririx.android.jubeat/save/jubeat_save.dat"));
        assertEquals("jubeat_save.dat", save.get(2));
    }

    @Test
    public void errorRepliesBecomeType80Texts() throws Exception {
        host = startedWithOneFrame();
        // A reply whose Error text is longer than one character is drawn as a type-80 text.
        host.view.createJSONDataResult(4, new JSONObject("{\"Error\":\"メンテナンス中です。\"}"), 5);
        host.frames(1);
        host.view.createJSONDataResult(4, null, 5);
        host.frames(1);
        host.view.createJSONDataResult(4, new JSONObject("{\"Error\":\"x\"}"), 5); // one character: no error
        host.frames(1);

        List<Call> errors = textsOfType(80);
        // A null reply becomes the ERROR_OCCURRED text, and the one-character Error gives none.
        assertEquals(List.of("メンテナンス中です。", new JubeatSystemFont().ERROR_OCCURRED.toString()), texts(errors));
        assertEquals(20, errors.get(0).arg(3));
        assertEquals(Color.BLACK, errors.get(0).arg(4));
    }

    @Test
    public void downloadedGiftCreditReachesTheEngineOrItsFailure() throws Exception {
        host = startedWithOneFrame();
        byte[] png = drawable("download_icon");
        // Written beside the files directory as work20.png, the file the load step reads for slot
        // 20.
        Files.write(new File(host.files().getParentFile(), "work20.png").toPath(), png);
        Engine.answer("nativeGetGameState", 5);
        Engine.answer("nativeStoreNetworkConnect", true);
        host.view.LoadGiftCreditRequest(); // the poll handler, on a finished download
        host.frames(1);
        List<Call> loaded = Engine.calls("nativeSetDownloadFile");
        assertEquals(1, loaded.size());
        assertEquals(20, loaded.get(0).arg(0));
        assertArrayEquals(png, (byte[]) loaded.get(0).arg(1));

        host.view.FailLoadGiftCreditRequest(); // the poll handler, on a failed download
        // A failed download reports the same slot 20.
        assertEquals(List.of(20), args0(Engine.calls("nativeSetDownloadFail")));
    }

    // --- helpers ---

    private static Host startedWithOneFrame() {
        // Wraps IOException in AssertionError, so callers need no throws clause.
        try {
            Host host = Host.start();
            host.frames(1);
            return host;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper's clock run (the poll handler reposts itself every 100 ms) until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Fails once 30 seconds of wall time pass without the condition holding.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The expansion files as the store delivers them: both present at their listed sizes. */
    private void obbFilesPresent() throws IOException {
        // Read by reflection from the activity's static xAPKS table, so the files follow its
        // listed versions and sizes.
        Object[] xapks = ReflectionHelpers.getStaticField(JubeatActivity.class, "xAPKS");
        for (Object x : xapks) {
            boolean main = ReflectionHelpers.getField(x, "mIsMain");
            int version = ReflectionHelpers.getField(x, "mFileVersion");
            long size = ReflectionHelpers.getField(x, "mFileSize");
            File f = new File(Helpers.generateSaveFileName(host.activity,
                    Helpers.getExpansionAPKFileName(host.activity, main, version)));
            f.getParentFile().mkdirs();
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                // Sets the length without writing contents, which is enough for a size check.
                raf.setLength(size);
            }
        }
    }

    /** The drawable as the build packs it for the app (aapt may re-encode PNGs). */
    private static byte[] packed(String name) throws IOException {
        // target/resources.ap_ must already exist, so the build has to have packed the resources
        // first.
        try (ZipFile apk = new ZipFile("target/resources.ap_")) {
            return apk.getInputStream(apk.getEntry("res/drawable/" + name + ".png")).readAllBytes();
        }
    }

    private static byte[] drawable(String name) throws IOException {
        // The source drawable's bytes, as written in the repository before packing.
        return Files.readAllBytes(new File("src/main/res/drawable/" + name + ".png").toPath());
    }

    /**
     * Height of one line at the given text size, from a default Paint's metrics: descent minus
     * ascent.
     */
    private static int lineHeight(int size) {
        android.graphics.Paint p = new android.graphics.Paint();
        p.setTextSize(size);
        android.graphics.Paint.FontMetricsInt fm = p.getFontMetricsInt();
        return fm.descent - fm.ascent;
    }

    /**
     * Args are batch, text, length, size, ARGB colour, pixels, width and height. Only the batch's
     * first entry is checked in full.
     */
    private static void assertBatch(List<Call> all, int batch, int count, int firstSize, int firstArgb, String firstText) {
        List<Call> b = inBatch(all, batch);
        assertEquals("batch " + batch, count, b.size());
        Call first = b.get(0);
        assertEquals(firstText, first.arg(1));
        assertEquals(firstText.length(), first.arg(2));
        assertEquals(firstSize, first.arg(3));
        assertEquals(firstArgb, first.arg(4));
        assertEquals((int) first.arg(6) * (int) first.arg(7), ((int[]) first.arg(5)).length);
    }

    private static List<Call> inBatch(List<Call> all, int batch) {
        List<Call> b = new ArrayList<>();
        for (Call c : all) if ((Integer) c.arg(0) == batch) b.add(c);
        return b;
    }

    private static Call find(List<Call> calls, String text) {
        for (Call c : calls) if (text.equals(c.arg(1))) return c;
        throw new AssertionError("no " + text);
    }

    private static List<Call> calls(String... names) {
        List<String> wanted = List.of(names);
        List<Call> out = new ArrayList<>();
        // Keeps the log order across the named calls, which the order assertions rely on.
        for (Call c : Engine.log()) if (wanted.contains(c.name)) out.add(c);
        return out;
    }

    private static List<Call> textsOfType(int type) {
        List<Call> out = new ArrayList<>();
        for (Call c : Engine.calls("nativeSetFontTexture")) if ((Integer) c.arg(0) == type) out.add(c);
        return out;
    }

    private static List<String> texts(List<Call> calls) {
        List<String> out = new ArrayList<>();
        for (Call c : calls) out.add((String) c.arg(1));
        return out;
    }

    private static List<Object> args0(List<Call> calls) {
        List<Object> out = new ArrayList<>();
        for (Call c : calls) out.add(c.arg(0));
        return out;
    }

    private static List<String> names(List<Call> calls) {
        List<String> out = new ArrayList<>();
        for (Call c : calls) out.add(c.name);
        return out;
    }

    /** Names in order, runs of the same name as one. */
    private static List<String> collapse(List<Call> calls) {
        return collapseStrings(names(calls));
    }

    /**
     * For example, a, a, b, a gives a, b, a.
     */
    private static List<String> collapseStrings(List<String> in) {
        List<String> out = new ArrayList<>();
        for (String s : in) if (out.isEmpty() || !out.get(out.size() - 1).equals(s)) out.add(s);
        return out;
    }
}
