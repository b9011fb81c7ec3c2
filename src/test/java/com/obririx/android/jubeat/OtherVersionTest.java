/*
 * Checks where the app meets the platform and its libraries, under Robolectric. It covers which
 * launch intents become the deep link stored by the Adjust SDK, and how push intents are forwarded
 * to Firebase messaging. It also covers how headset broadcasts reach AudioChangeReceiver
 * callbacks, how CertificatesStore turns a CA key store into PEM text, and which files the file
 * provider shares. Each test builds its own activity or receiver. The CA provider is registered
 * and removed within its one test.
 */
package com.obririx.android.jubeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.adjust.sdk.SharedPreferencesManager;
import com.google.firebase.messaging.MessageForwardingService;
import com.obririx.security.CertificatesStore;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import jp.obririx.audiochangereceiver.AudioChangeReceiver;
import jp.obririx.audiochangereceiver.IAudioChange;
import jp.obririx.jubeat.JubeatAppActivity;
import standin.device.AndroidCAStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void launchReportsOnlyTheAdjustSchemeDeepLink() {
        // Cleared first, so only this test's launches can set it.
        SharedPreferencesManager adjust = SharedPreferencesManager.getDefaultInstance(app);
        adjust.removeDeeplink();
        // An https link and a plain launch must leave it empty. Only the jubeat scheme link is
        // stored.
        Robolectric.buildActivity(JubeatAppActivity.class, view("https://example.com/pack/1")).setup();
        Robolectric.buildActivity(JubeatAppActivity.class).setup();
        assertNull(adjust.getDeeplinkUrl());

        JubeatAppActivity activity = Robolectric.buildActivity(JubeatAppActivity.class,
                view("jubeat://pack?id=5001")).setup().get();
        assertEquals("jubeat://pack?id=5001", adjust.getDeeplinkUrl());
        // Launching also makes the activity UnityPlayer's current activity.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void pushIntentIsForwardedToMessagingAndKept() {
        ActivityController<JubeatAppActivity> controller = Robolectric.buildActivity(JubeatAppActivity.class).setup();
        // A VIEW intent without push extras starts no service but still becomes the activity's
        // intent.
        Intent plain = new Intent(Intent.ACTION_VIEW);
        controller.newIntent(plain);
        assertNull(shadowOf(app).getNextStartedService());
        assertSame(plain, controller.get().getIntent());

        // The from and google.message_id extras mark a push. It is forwarded with the RECEIVE
        // action and its extras, and is also kept as the activity's intent.
        Intent push = new Intent().putExtra("from", "sender-1").putExtra("google.message_id", "m-1")
                .putExtra("title", "new pack");
        controller.newIntent(push);
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("new pack", forwarded.getStringExtra("title"));
        assertSame(push, controller.get().getIntent());
    }

    @Test
    public void headphoneChangesReachTheCallbacksUntilUnregistered() {
        List<String> heard = new ArrayList<>();
        IAudioChange callback = new IAudioChange() {
            @Override
            public void onRouteChange(boolean connect) {
                heard.add("route " + connect);
            }

            @Override
            public void onBecomingNoisy() {
                heard.add("noisy");
            }
        };
        // Built on the application context, which the broadcasts below are sent through.
        AudioChangeReceiver receiver = new AudioChangeReceiver(app);
        // Before any callback is registered a headset broadcast is dropped.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        receiver.registerRouteChange(callback);
        receiver.registerBecomingNoisy(callback);
        // State 1 and state 0 become route true and route false. A plug broadcast with no state
        // adds nothing, and becoming-noisy adds noisy.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("route true", "route false", "noisy"), heard);

        // After unregistering, a plug broadcast reaches neither callback, so the count stays 3.
        receiver.unregister();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, heard.size());
    }

    @Test
    public void rootCertificatesComeFromTheDeviceStoreAsPem() throws Exception {
        // Without an AndroidCAStore provider the result is empty.
        assertEquals("", CertificatesStore.GetRootCertificates());

        // Security providers are process-wide, so the provider is removed in finally.
        Security.addProvider(new AndroidCAStoreProvider());
        try {
            String pem = CertificatesStore.GetRootCertificates();
            KeyStore store = KeyStore.getInstance("AndroidCAStore");
            store.load(null, null);
            // Splitting on the begin marker with limit -1 leaves one empty leading piece, so
            // blocks.length - 1 is the certificate count.
            String[] blocks = pem.split("-----BEGIN CERTIFICATE-----\n", -1);
            assertTrue(store.size() > 0);
            assertEquals(store.size(), blocks.length - 1);
            // The first block's base64, up to the end marker, must decode to the certificate of
            // the key store's first alias.
            String first = blocks[1].substring(0, blocks[1].indexOf("\n-----END CERTIFICATE-----\n"));
            assertEquals(store.getCertificate(store.aliases().nextElement()),
                    CertificateFactory.getInstance("X.509").generateCertificate(
                            new ByteArrayInputStream(Base64.getDecoder().decode(first))));
        } finally {
            Security.removeProvider(AndroidCAStoreProvider.NAME);
        }
    }

    @Test
    public void fileProviderSharesTheAppsFilesOnly() throws Exception {
        // The authority the manifest's provider serves. The assertion below shows the app's
        // filepaths resource is the socialconnector library's.
        String authority = "com.obririx.android.jubeat.socialconnector";
        assertEquals(com.torlanor.socialconnector.R.xml.filepaths,
                app.getResources().getIdentifier("filepaths", "xml", app.getPackageName()));

        byte[] shot = "PNG shot".getBytes(StandardCharsets.UTF_8);
        File file = new File(app.getCacheDir(), "share/shot.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), shot);
        // The manifest's provider (SocialConnectorFileProvider) serves the authority.
        Uri uri = FileProvider.getUriForFile(app, authority, file);
        // The cache file maps under cache/. A file in the files directory maps under files/.
        assertEquals("content://" + authority + "/cache/share/shot.png", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(shot, in.readAllBytes());
        }
        assertEquals("content://" + authority + "/files/a.txt",
                FileProvider.getUriForFile(app, authority, new File(app.getFilesDir(), "a.txt")).toString());

        // External files lie outside the shared paths, so getUriForFile throws.
        File outside = new File(app.getExternalFilesDir(null), "shot.png");
        assertThrows(IllegalArgumentException.class, () -> FileProvider.getUriForFile(app, authority, outside));
    }
}
