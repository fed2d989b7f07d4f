/*
 * Robolectric tests of SdkLoader's handling of the support apk under files/kk_sdk. They cover
 * copying the apk from assets, swapping in a pending update, wiping files when the stored versions
 * differ, keeping or dropping the dex by its stored sign, and copying native libs once per
 * version. setUp only computes the expected paths, opens the "kk_sdk_config" preferences and reads
 * the bundled asset's bytes for comparison.
 */
package com.rallano.kksdk.api.inner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;

import com.rallano.kksdk.api.inner.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SdkLoaderTest {
    private Context app;
    private SharedPreferences sp;
    private File root;
    private File apk;
    private File dex;
    private File update;
    private File libs;
    private byte[] asset;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("kk_sdk_config", Context.MODE_PRIVATE);
        root = new File(app.getFilesDir(), "kk_sdk");
        apk = new File(root, "kk-sdk-support.apk");
        dex = new File(root, "dex/kk-sdk-support.dex");
        update = new File(root, "kk-sdk-support-update.apk");
        libs = new File(root, "libs");
        asset = app.getAssets().open("kk-sdk-support.apk").readAllBytes();
    }

    @Test
    public void firstCheckCopiesTheApkAndStoresItsSign() throws Exception {
        SdkLoader.ApkCheckResult result = SdkLoader.checkApkReadyForLoad(app);
        // The first check finds no apk, so it copies the asset, asks for a reload and stores the
        // copy's MD5 under "k1". A second check with nothing changed asks for no reload.
        assertTrue(result.reloadRequired);
        assertEquals(apk, result.apkFile);
        assertEquals(dex.getParentFile(), result.dexDir);
        assertArrayEquals(asset, Files.readAllBytes(apk.toPath()));
        assertEquals(Md5Util.fileMd5(apk), sp.getString("k1", null));

        assertFalse(SdkLoader.checkApkReadyForLoad(app).reloadRequired);
    }

    @Test
    public void pendingUpdateIsSwappedIn() throws Exception {
        SdkLoader.checkApkReadyForLoad(app);
        // An update file and a dex are planted. The next check moves the update over the apk,
        // removes both the update and the dex, and stores the new apk's MD5.
        Files.write(update.toPath(), "new apk".getBytes());
        Files.write(dex.toPath(), "old dex".getBytes());

        SdkLoader.checkApkReadyForLoad(app);
        assertEquals("new apk", new String(Files.readAllBytes(apk.toPath())));
        assertFalse(update.exists());
        assertFalse(dex.exists());
        assertEquals(Md5Util.fileMd5(apk), sp.getString("k1", null));
    }

    @Test
    public void apiVersionChangeWipesApkDexUpdateAndLibs() throws Exception {
        SdkLoader.checkApkReadyForLoad(app);
        Files.write(apk.toPath(), "old apk".getBytes());
        Files.write(dex.toPath(), "old dex".getBytes());
        Files.write(update.toPath(), "update".getBytes());
        libs.mkdirs();
        Files.write(new File(libs, "libold.so").toPath(), "old lib".getBytes());
        // With sdk_version 301 stored against apk_version 302, the check recopies the apk from
        // assets, removes the dex, the update and the libs directory, asks for a reload and stores
        // 302 as sdk_version.
        sp.edit().putInt("sdk_version", 301).putInt("apk_version", 302).commit();

        assertTrue(SdkLoader.checkApkReadyForLoad(app).reloadRequired);
        assertArrayEquals(asset, Files.readAllBytes(apk.toPath()));
        assertFalse(dex.exists());
        assertFalse(update.exists());
        assertFalse(libs.exists());
        assertEquals(302, sp.getInt("sdk_version", 0));
        SdkContext sdk = new SdkContext(app, apk.getAbsolutePath(), dex.getParent());
        // The libs wiped above are copied out again for version 302.
        assertTrue(SdkLoader.setupSoLibsForLoad(sdk, 302));
        assertTrue(new File(libs, "libkkvoice.so").isFile());
    }

    @Test
    public void dexIsKeptWhileItsSignMatchesAndInvalidatedWhenStale() throws Exception {
        SdkLoader.checkApkReadyForLoad(app);
        Files.write(dex.toPath(), "dex".getBytes());
        // storeDexSign records the dex, so an unchanged dex survives the next check. Rewriting its
        // content breaks the match, and the check then deletes the dex, recopies the apk and asks
        // for a reload.
        SdkLoader.storeDexSign(app, apk.getName(), dex.getParentFile());
        assertFalse(SdkLoader.checkApkReadyForLoad(app).reloadRequired);
        assertTrue(dex.exists());

        Files.write(dex.toPath(), "other dex".getBytes());
        assertTrue(SdkLoader.checkApkReadyForLoad(app).reloadRequired);
        assertFalse(dex.exists());
        assertArrayEquals(asset, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void libsAreCopiedOncePerVersion() throws Exception {
        SdkLoader.checkApkReadyForLoad(app);
        SdkContext sdk = new SdkContext(app, apk.getAbsolutePath(), dex.getParent());
        File lib = new File(libs, "libkkvoice.so");
        assertTrue(SdkLoader.setupSoLibsForLoad(sdk, 302));
        assertTrue(lib.isFile());

        lib.delete();
        // The lib is deleted by hand. A second setup for the same version 302 does not copy it
        // back, while version 303 does, so copying depends on the version and not on whether the
        // file exists.
        SdkLoader.setupSoLibsForLoad(sdk, 302);
        assertFalse(lib.exists());
        SdkLoader.setupSoLibsForLoad(sdk, 303);
        assertTrue(lib.isFile());
    }

    @Test
    public void sdkContextInflatesThroughItself() {
        SdkLoader.checkApkReadyForLoad(app);
        SdkContext sdk = new SdkContext(app, apk.getAbsolutePath(), dex.getParent());
        // The inflater obtained from the SdkContext must be bound to that same SdkContext, not to
        // the application it was built from.
        assertSame(sdk, LayoutInflater.from(sdk).getContext());
    }
}
