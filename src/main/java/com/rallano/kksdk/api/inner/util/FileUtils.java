/*
 * Two small file helpers. One makes or reuses a directory. The other streams an app asset into a
 * file in 8 KB chunks and deletes the target if opening, reading or writing fails, so callers get
 * either a full copy and true, or no file and false.
 */
package com.rallano.kksdk.api.inner.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Returns the directory parent/path, made if missing, or null when it can't be made.
     */
    public static File createDirectory(File parent, String path) {
        File dir = new File(parent, path);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists, which would otherwise read as a failure.
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }

    /**
     * Copies the context's asset to destPath and tells whether the whole asset was copied. A
     * partial copy is removed.
     */
    public static boolean copyAsset(Context context, String asset, String destPath) {
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.error("copy asset " + asset + " fail: " + e.getMessage());
            new File(destPath).delete();
            return false;
        }
    }
}
