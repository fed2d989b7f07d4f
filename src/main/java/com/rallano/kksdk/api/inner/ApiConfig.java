/*
 * Fixed names and paths, relative to the app's files directory, that SdkLoader uses for the apk, a
 * pending update beside it, a dex output folder and a native library folder.
 */
package com.rallano.kksdk.api.inner;

import java.io.File;

public class ApiConfig {

    /**
     * Compared with the stored sdk_version; any change makes SdkLoader wipe the cached apk, dex
     * and libraries.
     */
    private static final int API_VERSION = 302;

    public static int getApiVersion() {
        return API_VERSION;
    }

    public static String getRootPath() {
        return "kk_sdk";
    }

    public static String getSdkApkName() {
        return "kk-sdk-support.apk";
    }

    public static String getSdkApkPath() {
        return getRootPath() + File.separator + getSdkApkName();
    }

    public static String getSdkUpdateApkPath() {
        return getRootPath() + File.separator + "kk-sdk-support-update.apk";
    }

    public static String getSdkApkDexPath() {
        return getRootPath() + File.separator + getSdkApkDexDirName();
    }

    public static String getSdkApkDexDirName() {
        return "dex";
    }

    public static String getSdkApkSoPath() {
        return getRootPath() + File.separator + "libs";
    }

    public static String getSdkApkSoAssetsDir() {
        return "libs";
    }

}
