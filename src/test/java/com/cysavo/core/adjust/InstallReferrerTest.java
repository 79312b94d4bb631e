/*
 * Tests the install-referrer readers: GPIRHelper, which reads through the Play
 * InstallReferrerClient; MIRHelper, which reads a content provider; and
 * InstallReferrerHelper.decrypt, which splits a referrer into parameters and opens an AES-GCM
 * utm_content. Each reader reports once through a three-argument callback (data, ok, message).
 * gpir() and mir() collect that call into results and hand it back. Tests that need decryption
 * first swap the helper's private static key for KEY by reflection, and restoreKey writes the
 * saved value back after each test. utmContent builds the encrypted utm_content wrapper, so the
 * decrypted fields can be checked one by one.
 */
package com.cysavo.core.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.installreferrer.api.InstallReferrerClient;
import com.cysavo.SdkTestBase;
import com.cysavo.casual.api;
import com.cysavo.core.adjust.GPIR.GPIRData;
import com.cysavo.core.adjust.GPIR.GPIRHelper;
import com.cysavo.core.adjust.InstallReferrer.IRDecryptData;
import com.cysavo.core.adjust.InstallReferrer.InstallReferrerHelper;
import com.cysavo.core.adjust.MIR.MIRData;
import com.cysavo.core.adjust.MIR.MIRHelper;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InstallReferrerTest extends SdkTestBase {
    /**
     * Hex AES key and 12-byte GCM nonce. utmContent encrypts with both. useTestKey puts KEY into
     * the helper so it can decrypt. The nonce travels inside utm_content itself, so only the key
     * has to be swapped.
     */
    private static final String KEY = "000102030405060708090a0b0c0d0e0f";
    private static final String NONCE = "a0a1a2a3a4a5a6a7a8a9aaab";
    private static final String AUTHORITY = "com.facebook.katana.provider.InstallReferrerProvider";
    /**
     * Callback calls captured by gpir() and mir(), each stored as {data, ok, message}. Both
     * helpers assert that exactly one arrived and remove it, so the list is empty again before the
     * next call in the same test.
     */
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Value of the helper's key before useTestKey ran. It stays null in tests that never swap the
     * key, which lets restoreKey skip the write.
     */
    private String shippedKey;

    /** The Facebook app's install referrer provider: one row, or none when row is null. */
    public static class FbProvider extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider object. The test sets
         * this before each read, and the values must follow the column order declared in query.
         */
        static Object[] row;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Column names the reader looks up, in the order the row's values are given: referrer,
            // CT flag, timestamp.
            MatrixCursor cursor = new MatrixCursor(new String[]{"install_referrer", "is_ct", "actual_timestamp"});
            if (row != null) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The key is a private static field named InstallReferrerDecryptionKey, so setAccessible is
     * needed for the read in useTestKey and for both writes. Renaming that field in the helper
     * breaks these tests at run time, not at compile time.
     */
    private static Field keyField() throws Exception {
        Field f = InstallReferrerHelper.class.getDeclaredField("InstallReferrerDecryptionKey");
        f.setAccessible(true);
        return f;
    }

    /** The shipped key is a placeholder; the tests decrypt with their own. */
    private void useTestKey() throws Exception {
        // Saves the current value before overwriting it. Call this at most once per test: a second
        // call would save KEY as the value to restore, and KEY would then stay in place for later
        // tests.
        shippedKey = (String) keyField().get(null);
        keyField().set(null, KEY);
    }

    @After
    public void restoreKey() throws Exception {
        // @After runs even when an assertion failed, so a failing test still puts the previous key
        // back.
        if (shippedKey != null) keyField().set(null, shippedKey);
    }

    @Test
    public void initReportsTheInstallReferrers() throws Exception {
        // These first checks read the events from the startup run. The MIR event reports failure
        // because no provider is installed here, which is the case mirWithoutProviderFails covers.
        JSONObject gpir = props("event_gpir");
        assertEquals("utm_source=google-play&utm_medium=organic", gpir.getString("gpir_install_referrer"));
        assertTrue(gpir.getBoolean("decryptDataSuccess"));
        assertFalse(props("event_mir").getBoolean("decryptDataSuccess"));

        // a campaign whose utm_content the (placeholder) key can't decrypt keeps its referrer
        String referrer = "utm_source=apps.facebook.com&utm_content=" + URLEncoder.encode(utmContent("{}"), "UTF-8");
        // The referrer and a click timestamp of 1 are queued for the next client connection, so
        // the Init below reads them. uploads is cleared first so the event read afterwards comes
        // from this Init and not from startup.
        InstallReferrerClient.setNextReferrer(referrer, 1L);
        uploads.clear();
        api.Init(config().toString());
        gpir = props("event_gpir");
        // decryptDataSuccess stays true although utm_content cannot be opened with the shipped
        // key. The failed decryption shows only inside the utm content, and the reported referrer
        // is the raw string, unchanged.
        assertTrue(gpir.getBoolean("decryptDataSuccess"));
        assertEquals(referrer, gpir.getString("gpir_install_referrer"));
    }

    /** utm_content as the ad network sends it: AES-GCM of the JSON under the test key and nonce. */
    private static String utmContent(String json) throws Exception {
        // GCM with a 128-bit tag: doFinal returns the ciphertext with the 16-byte tag appended. So
        // data holds ciphertext then tag in hex, the layout a Java GCM decrypt expects.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decodeHex(KEY), "AES"), new GCMParameterSpec(128, Hex.decodeHex(NONCE)));
        String data = Hex.encodeHexString(cipher.doFinal(json.getBytes("UTF-8")));
        // Returns the JSON wrapper {"source":{"data","nonce"}}. Callers URL-encode it before
        // placing it in a referrer, because its braces, quotes and colons are not plain query
        // characters.
        return "{\"source\":{\"data\":\"" + data + "\",\"nonce\":\"" + NONCE + "\"}}";
    }

    private Object[] gpir() {
        // The GPIR result comes back asynchronously, hence idle() before the size check. mir()
        // below does not idle, so the MIR reader must report before start returns.
        GPIRHelper.start((data, ok, msg) -> results.add(new Object[]{data, ok, msg}));
        idle();
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private Object[] mir() {
        MIRHelper.start((data, ok, msg) -> results.add(new Object[]{data, ok, msg}));
        assertEquals(1, results.size());
        return results.remove(0);
    }

    @Test
    public void gpirGivesTheOrganicReferrer() throws Exception {
        Object[] r = gpir();
        GPIRData data = (GPIRData) r[0];
        assertTrue((Boolean) r[1]);
        // The organic referrer has no click time, so the timestamp is 0. It has no utm_content
        // either, so decryptString stays null while the two utm parameters are still split out.
        assertEquals("utm_source=google-play&utm_medium=organic", data.sourceData.install_referrer);
        assertEquals("1.21.1", data.sourceData.install_version);
        assertEquals(0, data.sourceData.referrer_click_timestamp_seconds);
        assertEquals(Map.of("utm_source", "google-play", "utm_medium", "organic"), data.decryptData.referrerParams);
        assertNull(data.decryptData.utmContent.decryptString);
    }

    @Test
    public void gpirParsesACampaignReferrer() throws Exception {
        useTestKey();
        String content = utmContent("{\"campaign_name\":\"spring\",\"is_instagram\":\"false\"}");
        // Click time 1700000000 s goes in with the referrer and comes back in
        // referrer_click_timestamp_seconds. decodeInstallReferrer is the referrer URL-decoded
        // once: for example, the %7B that URLEncoder made of the first brace turns back into {, so
        // it equals the plain content string.
        InstallReferrerClient.setNextReferrer("utm_source=apps.facebook.com&utm_content=" + URLEncoder.encode(content, "UTF-8"), 1700000000L);
        GPIRData data = (GPIRData) gpir()[0];
        assertEquals(1700000000L, data.sourceData.referrer_click_timestamp_seconds);
        assertEquals("utm_source=apps.facebook.com&utm_content=" + content, data.decryptData.decodeInstallReferrer);
        assertEquals(content, data.decryptData.referrerParams.get("utm_content"));
        assertEquals("spring", data.decryptData.utmContent.campaign_name);
        assertEquals("false", data.decryptData.utmContent.is_instagram);
        assertNull(data.decryptData.utmContent.ad_id);
    }

    @Test
    public void gpirUnavailableOrUnsupportedFails() {
        // Each setNextResponse sends one gpir() call into a failure branch: data null, ok false,
        // and for unavailable and for unsupported a fixed message of its own. For DEVELOPER_ERROR
        // only null data and false are checked.
        InstallReferrerClient.setNextResponse(InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE);
        Object[] r = gpir();
        assertNull(r[0]);
        assertFalse((Boolean) r[1]);
        assertEquals("连接不上Google商店", r[2]);
        InstallReferrerClient.setNextResponse(InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
        r = gpir();
        assertNull(r[0]);
        assertEquals("GooglePlay版本过低，不支持相关接口", r[2]);
        InstallReferrerClient.setNextResponse(InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR);
        r = gpir();
        assertNull(r[0]);
        assertFalse((Boolean) r[1]);
    }

    @Test
    public void mirReadsTheFacebookProvider() throws Exception {
        useTestKey();
        // The provider is set up twice over: declared with the authority in an installed package
        // through the PackageManager shadow, and created as a live Robolectric provider under the
        // same ProviderInfo.
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = "com.facebook.katana";
        info.name = FbProvider.class.getName();
        PackageInfo fb = new PackageInfo();
        fb.packageName = info.packageName;
        fb.providers = new ProviderInfo[]{info};
        shadowOf(activity.getPackageManager()).installPackage(fb);
        Robolectric.buildContentProvider(FbProvider.class).create(info);

        String content = utmContent("{\"ad_id\":\"42\"}");
        // The stored referrer is URL-encoded as a whole (%3D for =, %26 for &). One level of
        // decoding gives "utm_source=apps.facebook.com&utm_content=" + content, from which ad_id
        // 42 is decrypted. installReferrer keeps the raw, still-encoded string.
        FbProvider.row = new Object[]{"utm_source%3Dapps.facebook.com%26utm_content%3D" + URLEncoder.encode(content, "UTF-8"), 1, 1700000123L};
        Object[] r = mir();
        MIRData data = (MIRData) r[0];
        assertTrue((Boolean) r[1]);
        assertEquals(1, data.sourceData.isCT);
        assertEquals(1700000123L, data.sourceData.actualTimestamp);
        assertEquals(FbProvider.row[0], data.sourceData.installReferrer);
        assertEquals("apps.facebook.com", data.decryptData.referrerParams.get("utm_source"));
        assertEquals("42", data.decryptData.utmContent.ad_id);

        // With no row the provider returns an empty cursor, so the same reader reports failure:
        // null data and the message for an empty cursor.
        FbProvider.row = null;
        r = mir();
        assertNull(r[0]);
        assertFalse((Boolean) r[1]);
        assertEquals("Cursor中无数据", r[2]);
    }

    @Test
    public void mirWithoutProviderFails() {
        Object[] r = mir();
        assertNull(r[0]);
        assertFalse((Boolean) r[1]);
        assertEquals("找不到ContentProvider", r[2]);
    }

    @Test
    public void decryptRules() throws Exception {
        // Traced examples: a null referrer gives null. "a%3D1%26b%3D2&a=3" decodes to
        // "a=1&b=2&a=3", and the later a wins, giving {a=3, b=2}. "b=" and a bare "c" both give
        // empty values. A utm_content that is not JSON makes the whole result null, but one that
        // only fails to decrypt keeps the other parameters.
        assertNull(InstallReferrerHelper.decrypt(null, "T"));
        IRDecryptData d = InstallReferrerHelper.decrypt("a%3D1%26b%3D2&a=3", "T");
        assertEquals(Map.of("a", "3", "b", "2"), d.referrerParams);
        assertEquals(Map.of("a", "1", "b", "", "c", ""), InstallReferrerHelper.decrypt("a=1&b=&c", "T").referrerParams);
        assertNull(d.utmContent.decryptString);
        assertNull(InstallReferrerHelper.decrypt("utm_content=not-json", "T"));

        useTestKey();
        // Same ciphertext with the first nonce byte changed, so the GCM tag check fails.
        // decryptString stays null while a=1 is still returned.
        String wrongNonce = utmContent("{}").replace(NONCE, "b0a1a2a3a4a5a6a7a8a9aaab");
        d = InstallReferrerHelper.decrypt("a=1&utm_content=" + URLEncoder.encode(wrongNonce, "UTF-8"), "T");
        assertEquals("1", d.referrerParams.get("a"));
        assertNull(d.utmContent.decryptString);
    }
}
