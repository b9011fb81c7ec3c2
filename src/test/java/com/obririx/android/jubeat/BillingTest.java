package com.obririx.android.jubeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private Host host;

    @After
    public void stop() {
        InAppBillingService.setPaid(false);
        host.stop();
    }

    /** The purchase screen the manager last opened: its request and the intent it starts. */
    private ShadowActivity.IntentSenderRequest lastRequest() {
        return shadowOf(host.activity).getLastIntentSenderRequest();
    }

    private static Intent screenOf(ShadowActivity.IntentSenderRequest req) {
        return shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent()).getSavedIntent();
    }

    /** The system's part: runs the purchase screen and hands its answer to the activity. */
    private void answer(ShadowActivity.IntentSenderRequest req, int requestCode) {
        Activity screen = Robolectric.buildActivity(InAppBillingService.PurchaseScreen.class, screenOf(req))
                .setup().get();
        shadowOf(host.activity).callOnActivityResult(requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void framesUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.frames(1);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int calls(String name) {
        return Engine.calls(name).size();
    }

    @Test
    public void setupReportsBillingSupportedOnce() throws Exception {
        host = Host.start();
        List<JubeatServiceManager.IABResult> results = new ArrayList<>();
        host.activity.mIABManager.Init(results::add);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
    }

    @Test
    public void purchaseFromStoreIsAnsweredUnpaid() throws Exception {
        host = Host.start();
        // The store's banner list gives the item, then the engine asks to buy it and the payload
        // request (13) gives the token.
        host.store.put("v3/promotion_list",
                "{\"Promotion\":[{\"ID\":5001,\"Price\":\"100\"}]}".getBytes(StandardCharsets.UTF_8));
        host.store.put("v3/verification/v3/payload", "{\"Token\":\"tok-1\"}".getBytes(StandardCharsets.UTF_8));
        Engine.answer("nativeStoreNetworkConnect", true);
        Engine.answer("nativeGetGameState", 5);
        Engine.answer("nativeCheckCanTexCreate", 1);
        Engine.answerOnce("GetJSONRequest", 9, -1);
        framesUntil(() -> calls("nativeClearBanner") > 0);
        Engine.answer("CheckBuyItemBanner", 0);
        Engine.answer("CheckBuyItemNewsPack", -1);
        Engine.answer("GetPackDownloadData", -1);
        Engine.answerOnce("CheckBuyItem", 1, 0);
        framesUntil(() -> lastRequest() != null);

        ShadowActivity.IntentSenderRequest req = lastRequest();
        assertEquals(10000, req.requestCode);
        assertEquals("jbt_5001", screenOf(req).getStringExtra("productId"));
        assertEquals("tok-1", screenOf(req).getStringExtra("developerPayload"));

        int marketEnds = calls("nativeSetMarketEnd");
        answer(req, 1); // another request's result goes to the base class
        assertEquals(marketEnds, calls("nativeSetMarketEnd"));
        answer(req, 10000);
        assertEquals(marketEnds + 1, calls("nativeSetMarketEnd"));
        answer(req, 10000); // the flow has ended: a second answer ends nothing
        assertEquals(marketEnds + 1, calls("nativeSetMarketEnd"));
    }

    @Test
    public void payloadFlagIsClearedByTheView() throws Exception {
        host = Host.start();
        assertEquals(0, host.activity.GetPayloadClearFlg());
        host.activity.BuyItemToMarket("jbt_5001", "tok-1");
        answer(lastRequest(), 10000);
        assertEquals(1, host.activity.GetPayloadClearFlg());
        host.frames(1);
        assertEquals(0, host.activity.GetPayloadClearFlg());
    }

    @Test
    public void restoreFindsNothingOwned() throws Exception {
        host = Host.start();
        host.activity.RequestRestoreTransactions();
        framesUntil(() -> calls("nativeSetRestoreEnd") > 0);
        host.frames(2);
        assertEquals(1, calls("nativeSetRestoreEnd"));
    }

    @Test
    public void giftGoesThroughThePurchaseScreenUnpaid() throws Exception {
        host = Host.start();
        assertFalse(host.activity.DownloadGift(null));
        assertNull(lastRequest());

        assertTrue(host.activity.DownloadGift("5001"));
        ShadowActivity.IntentSenderRequest req = lastRequest();
        assertEquals("jbt_5001", screenOf(req).getStringExtra("productId"));
        assertNull(screenOf(req).getStringExtra("developerPayload"));
        int marketEnds = calls("nativeSetMarketEnd");
        answer(req, req.requestCode);
        // The gift's end is the manager's own: no market end, no payload spent, nothing owned,
        // and the next purchase gets its screen.
        assertEquals(marketEnds, calls("nativeSetMarketEnd"));
        assertEquals(0, host.activity.GetPayloadClearFlg());
        host.activity.BuyItemToMarket("jbt_5002", "tok-2");
        assertEquals("jbt_5002", screenOf(lastRequest()).getStringExtra("productId"));
        List<JubeatServiceManager.Inventory> inventories = new ArrayList<>();
        host.activity.mIABManager.queryInventoryAsync((r, inv) -> inventories.add(inv));
        framesUntil(() -> !inventories.isEmpty());
        assertTrue(inventories.get(0).getAllPurchases().isEmpty());
    }

    @Test
    public void paidAccountBuysAndOwnsTheItem() throws Exception {
        host = Host.start();
        InAppBillingService.setPaid(true);
        List<JubeatServiceManager.IABResult> results = new ArrayList<>();
        List<JubeatServiceManager.Purchase> purchases = new ArrayList<>();
        host.activity.mIABManager.launchPurchaseFlow(host.activity, "jbt_5001", 10000,
                (r, p) -> { results.add(r); purchases.add(p); }, "tok-1");
        answer(lastRequest(), 10000);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals("jbt_5001", purchases.get(0).getSku());
        assertEquals("tok-1", purchases.get(0).getDeveloperPayload());

        List<JubeatServiceManager.Inventory> inventories = new ArrayList<>();
        host.activity.mIABManager.queryInventoryAsync((r, inv) -> inventories.add(inv));
        framesUntil(() -> !inventories.isEmpty());
        assertEquals("jbt_5001", inventories.get(0).getAllPurchases().get(0).getSku());
    }
}
