package pelvarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * Static and turned on by a test, so it is reset after each test lest it leak into the next.
     */
    @After
    public void enableDeviceIds() {
        AppConfig.deviceIdsDisabled = false;
    }

    static String vast(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("server/vast", name)), StandardCharsets.UTF_8)
                .replace("${server}", "http://ads.test/");
    }

    @Test
    public void parsesAnInlineVast() throws Exception {
        VastModel vast = new VastParser(vast("inline.xml")).parse(new VastModel());
        assertEquals("3.0", vast.version);
        assertTrue(vast.isInLine());
        assertEquals("http://ads.test/media/sample.mp4", vast.getMediaFile().getUrl());
        assertFalse(vast.getMediaFile().isVpaid());
        // toMillis turns the parsed duration into 8000, an eight-second ad.
        assertEquals(8000, vast.toMillis(vast.getDuration()));
        assertEquals("http://ads.test/track/start", vast.getTrackingEvents("start").get(0).getUrl());
        assertEquals(5000, vast.getProgressEvents().get(0).getOffsetMillis());
        assertEquals("[http://ads.test/track/impression]", vast.getImpressions().toString());
        assertEquals("http://ads.test/landing.html", vast.getClickThrough());
        assertEquals("[http://ads.test/track/click]", vast.getClickTrackings().toString());
        assertEquals("[http://ads.test/track/error?code=401]", vast.getErrorUrls(VastModel.VastError.MEDIA_FILE_NOT_FOUND).toString());
        assertEquals("stand-in-verifier", vast.getVerification().getVendor());
        assertEquals("[http://ads.test/om/verification.js]", vast.getVerification().getJsResources().toString());
        assertEquals("campaign=sample", vast.getVerification().getVerificationParameter());
    }

    @Test
    public void aWrapperLeadsToItsInlineVast() throws Exception {
        VastModel vast = new VastParser(vast("wrapper.xml")).parse(new VastModel());
        assertTrue(vast.isWrapper());
        assertEquals("http://ads.test/vast/inline.xml", vast.getWrapperAdTagUri());
        assertNull(vast.getMediaFile());
        // The wrapper's target is recorded before the inline document is parsed into the same
        // model, which keeps the wrapper's impression too: one wrapper, two impressions.
        vast.addVisitedWrapper(vast.getWrapperAdTagUri());
        vast = new VastParser(vast("inline.xml")).parse(vast);
        assertTrue(vast.isInLine());
        assertEquals(1, vast.getWrapperCount());
        assertEquals(2, vast.getImpressions().size());
    }

    @Test
    public void malformedVastGivesAnEmptyModel() throws Exception {
        VastModel model = new VastModel();
        // Truncated XML yields a fresh empty model, not the one passed in.
        VastModel vast = new VastParser("<VAST><InLine>").parse(model);
        assertNotSame(model, vast);
        assertNull(vast.getMediaFile());
        assertFalse(vast.isInLine());
    }

    @Test
    public void deviceInfoAnswersFromTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A known Android id makes the SHA-1 and MD5 expectations below computable; here both are
        // hex digests of that id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        assertEquals(java.util.Locale.getDefault().getLanguage(), DeviceInfo.getSystemLanguage());
        assertEquals("abc123", DeviceInfo.getAndroidId(app));
        assertEquals(DeviceInfo.toHexString(MessageDigest.getInstance("SHA1").digest("abc123".getBytes())), DeviceInfo.getMacSha1(app));
        assertEquals(DeviceInfo.toHexString(MessageDigest.getInstance("MD5").digest("abc123".getBytes())), DeviceInfo.getMacMd5(app));
        AppConfig.deviceIdsDisabled = true;
        assertNull(DeviceInfo.getAndroidId(app));
        assertNull(DeviceInfo.getMacSha1(app));
        assertNull(DeviceInfo.getOpenUdid(app));

        // Without ACCESS_NETWORK_STATE the check answers false instead of throwing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertFalse(DeviceInfo.isNetworkConnected(app, "mobile"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertTrue(DeviceInfo.isNetworkConnected(app, "mobile"));
    }

    @Test
    public void aesEncryptsWithASixteenByteKeyOnly() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        // The key goes in as Base64; the result comes back as NO_WRAP Base64 of
        // AES/CBC/PKCS5Padding ciphertext.
        String encrypted = AesCrypto.encrypt(Base64.encodeToString(key, Base64.DEFAULT), "device data");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        assertArrayEquals("device data".getBytes(), cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)));
        try {
            // An 8-byte key must be refused with IllegalArgumentException and this exact message.
            AesCrypto.encrypt(Base64.encodeToString(new byte[8], Base64.DEFAULT), "device data");
            throw new AssertionError("an 8-byte key was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals("Key length should be 16.", expected.getMessage());
        }
    }
}
