/*
 * Prepares the SDK apk in the app's files directory, keeps it consistent across runs and
 * instantiates the bridge class from it. checkApkReadyForLoad creates kk_sdk and its dex folder,
 * wipes everything on an API version change or swaps in a pending update, copies the apk from
 * assets when missing, and deletes a dex or apk whose stored fingerprint no longer matches.
 * Fingerprints live in kk_sdk_config: k1 holds the apk MD5, k2 a random seed, and k3 a dex
 * signature built from both. setupSoLibsForLoad extracts native libraries separately, tracked by
 * apk_version.
 */
package com.rallano.kksdk.api.inner;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.rallano.kksdk.api.ISdkBridge;
import com.rallano.kksdk.api.inner.util.FileUtils;
import com.rallano.kksdk.api.inner.util.Logger;
import com.rallano.kksdk.api.inner.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SdkLoader {

    /**
     * Needs a public constructor taking a Context. The SdkContext itself is passed in, so the
     * bridge resolves apk classes and resources. Returns null when the class is missing or
     * reflection fails; a class that is not an ISdkBridge throws ClassCastException.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static ISdkBridge loadSdkImpl(SdkContext context, String sdkBridgeClassName) {
        ISdkBridge sdk = null;
        try {
            Class<?> cls = context.loadApkClass(sdkBridgeClassName);
            if (cls != null) {
                Constructor<?> constructor = cls.getConstructor(Context.class);
                sdk = (ISdkBridge) constructor.newInstance(context);
            }

        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return sdk;
    }
    
    /**
     * Returns null when a directory cannot be created or the apk cannot be copied. Otherwise it
     * returns the apk, the dex folder and whether the dex was invalidated or the apk freshly
     * copied. Cleanup must run first, so that a version change or update has already removed the
     * apk and dex before the existence and fingerprint checks look at them.
     */
    public static ApkCheckResult checkApkReadyForLoad(Context context) {
    	//创建kksdk的存放目录
        File rootPath = context.getFilesDir();
        File sdkApkRootPath = FileUtils.createDirectory(rootPath, ApiConfig.getRootPath());
        // A null from createDirectory counts as failure.
        if (sdkApkRootPath == null) {
            Logger.debug("can not load sdk apk, because of %s create fail", new File(rootPath, ApiConfig.getRootPath()).getAbsoluteFile());
            return null;
        }

        File sdkApkDexPath = FileUtils.createDirectory(rootPath, ApiConfig.getSdkApkDexPath());
        if (sdkApkDexPath == null) {
            Logger.debug("can not load sdk apk, because of %s create fail", new File(rootPath, ApiConfig.getSdkApkDexDirName()).getAbsoluteFile());
            return null;
        }
        File apk = new File(rootPath, ApiConfig.getSdkApkPath());
        File destDir = new File(rootPath, ApiConfig.getSdkApkDexPath());
        //sdk完整性检查
    	boolean reloadRequired = false;
    	//清理过期文件
    	cleanupOutdatedFiles(context, rootPath, apk, destDir);
        // A freshly copied apk has new k1 and k2 values, so reloadRequired is set without checking
        // the dex.
        if (!apk.exists()) {
        	if(!copyApkFromAssets(context, apk)) {
        		Logger.debug("can not load sdk apk, because of %s copy from asserts fail", apk.getAbsoluteFile());
                return null;
        	}
        	reloadRequired = true;
        }
        //sdk apk正确性检查
        if (!reloadRequired) { // 尚未被设为需要重新加载才去检查
        	 // Only a dex that exists and fails its fingerprint sets reloadRequired; a missing dex
        	 // leaves it false.
        	 reloadRequired = invalidateStaleDex(context, apk, destDir);
        	 if (reloadRequired) {
        		 // A stale dex also triggers a check of the apk itself. If its MD5 differs from
        		 // k1, it is deleted and copied again from assets, which records new fingerprints.
        		 if (deleteApkIfSignChanged(context, apk)) {
                    // it's not existed, copy it from assets
        			 if(!copyApkFromAssets(context, apk)) {
        	    		Logger.debug("can not load sdk apk, because of %s copy from asserts fail", apk.getAbsoluteFile());
        	            return null;
        	    	}
        		 }
        	 }
        }
        return new ApkCheckResult(apk, destDir, reloadRequired);
    }

    /**
     * On an API version change, deletes the apk, its dex, any pending update and the native libs.
     * Otherwise it installs a pending update apk, records its fingerprints and drops the old dex
     * so it is rebuilt from the new apk.
     */
    private static void cleanupOutdatedFiles(Context context, File rootPath, File apk, File destDir) {
    	//kk_sdk/kk-sdk-support-update.apk
        File updateApk = new File(rootPath, ApiConfig.getSdkUpdateApkPath());
        // Example: kk-sdk-support.apk gives kk-sdk-support.dex.
        String dexFileName = apk.getName().replace(".apk", ".dex"); //.dex产物名从.apk名而来
        File dex = new File(destDir, dexFileName);
        //假设启动，文件版本变化，则删除sdk所有相关的东西
        if (checkSdkVersionChanged(context, ApiConfig.getApiVersion())) {
            if (apk.exists()) {
                apk.delete();
            }

            if (dex.exists()) {
                dex.delete();
            }
            
            if (updateApk.exists()) {
                updateApk.delete();
            }

            File soLibPath = new File(rootPath, ApiConfig.getSdkApkSoPath());
            if (soLibPath.exists() && soLibPath.isDirectory()) {
                clearDirectory(soLibPath);
            }
            // The libs are gone, so the stored apk version no longer tells that they are current.
            context.getSharedPreferences("kk_sdk_config", Context.MODE_PRIVATE).edit().putInt("apk_version", 0).apply();
        } else { //如果此刻正发生api更新
        	if (updateSdkApkIfNeed(apk, updateApk)) {
        		storeApkSign(context, apk);
        		if (dex.exists()) {
	                dex.delete();
	            }
        	}
        }
    }

    /**
     * Copies only when the apk is absent. Returns false when it already exists, when the copy
     * fails, or when the fingerprints cannot be committed.
     */
    private static boolean copyApkFromAssets(Context context, File apk) {
    	boolean ok = false;
        if (!apk.exists()) {  //如果在files目录下交给sdk自己使用的apk不存在, 拷贝
            ok = FileUtils.copyAsset(context, ApiConfig.getSdkApkName(), apk.getAbsolutePath()); //把kksdk拷贝到files目录
            if(ok) { //记录apk签名
            	ok = storeApkSign(context, apk);
            }
        }
        return ok;
	}
         
    /**
     * Returns true only when the dex exists, a signature can be computed, and that signature
     * differs from k3. The dex is then deleted, or marked for deletion at exit if that fails.
     * Missing k1 or k2 gives no signature, so the dex is kept.
     */
    private static boolean invalidateStaleDex(Context context, File apk, File destDir) {
    	boolean ok = false;
    	String dexFileName = apk.getName().replace(".apk", ".dex"); //.dex产物名从.apk名而来
        File dex = new File(destDir, dexFileName);
        //以签名判断产物dex有无变化前提是自己有dex
        if (dex.exists()) {
        	String dexFileMd5 = calculateDexSign(apk.getName(), destDir);
        	if (dexFileMd5 != null) {
        		String dexSign = getDexSign(context, dexFileMd5);
            	if (dexSign != null) {
                    SharedPreferences sp = context.getSharedPreferences("kk_sdk_config", Context.MODE_PRIVATE);
                    String oldDexSign = sp.getString("k3", null);
                    // A k3 that was never stored is null and also counts as a mismatch.
                    if (!TextUtils.equals(dexSign, oldDexSign)) {
                    	if (!dex.delete()) {
                            dex.deleteOnExit();
                        }
                    	ok = true;
                    }
            	}
        	}
        }
        return ok;
    }

     
    /**
     * Compares the apk's current MD5 with k1, and a null k1 also mismatches. Returns true when the
     * apk was removed or scheduled for removal, and false when it matches or cannot be read.
     */
    private static boolean deleteApkIfSignChanged(Context context, File apk) {
    	SharedPreferences sp = context.getSharedPreferences("kk_sdk_config", Context.MODE_PRIVATE);
        String oldApkMd5 = sp.getString("k1", null);
        try {
			if (!TextUtils.equals(Md5Util.fileMd5(apk), oldApkMd5)) {
				if (!apk.delete()) {
			        apk.deleteOnExit();
			    }
				return true;
            }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        
        return false;
	}

	/**
	 * Hashes the seed's hashCode, the apk MD5 and the dex MD5 into one MD5. Because the int is
	 * joined to Strings, the three are concatenated as text. storeApkSign makes a new seed on
	 * every call, so any re-copy or update invalidates earlier dex signatures. Returns null when
	 * k1 or k2 is missing.
	 */
	public static String getDexSign(Context context, String dexFileMd5) {
		SharedPreferences sp = context.getSharedPreferences("kk_sdk_config", Context.MODE_PRIVATE);
    	String oldApkMd5 = sp.getString("k1", null);
		String randomSeed = sp.getString("k2", null);
		String rs = null;
        if (oldApkMd5 != null && randomSeed != null) {
        	rs = Md5Util.stringMd5(randomSeed.hashCode() + oldApkMd5 + dexFileMd5);
        }
        return rs;
	}

	/**
	 * Records the signature of the dex now in destDir as k3. Does nothing when the dex is missing
	 * or k1 or k2 is unset, and accepts the apk name because the extension is swapped.
	 */
	public static void storeDexSign(Context context, String dexFileName, File destDir) {
		String dexFileMd5 = calculateDexSign(dexFileName, destDir);
    	if (dexFileMd5 != null) {
    		String dexSign = getDexSign(context, dexFileMd5);
        	if (dexSign != null) {
        		SharedPreferences sp = context.getSharedPreferences("kk_sdk_config", Context.MODE_PRIVATE);
        		sp.edit().putString("k3", dexSign).apply(); 
        	}
    	}
	}


	/**
	 * The seed mixes the file name with the current time, so it differs on each call. commit makes
	 * the result report whether both values were written.
	 */
	public static boolean  storeApkSign(Context context, File apk) {
		boolean ok = false;
		try {
			String apkMd5 = Md5Util.fileMd5(apk);
			String randomSeed = Md5Util.stringMd5(apk.getName() + System.currentTimeMillis());
			ok = context.getSharedPreferences("kk_sdk_config", Context.MODE_PRIVATE).edit().putString("k2", randomSeed).putString("k1", apkMd5).commit();
        } catch (FileNotFoundException e) {
         	e.printStackTrace();
        }
        return ok;
	}
	/**
	 * Accepts either the apk or the dex name. Returns null when the dex is absent or cannot be
	 * read.
	 */
	public static String calculateDexSign(String dexFileName, File destDir) {
		String rs = null;
		dexFileName = dexFileName.replace(".apk", ".dex"); //.dex产物名从.apk名而来
		File dex = new File(destDir, dexFileName);
		if (dex.exists()) {
			try {
				rs = Md5Util.fileMd5(dex);
            } catch (FileNotFoundException e) {
            	rs = null;
            	e.printStackTrace();
             }
		}
		return rs;
	}
	/**
	 * On first run the stored value is 0, so the expected version is recorded and no change is
	 * reported. Example: stored 301 with expected 302 returns true and stores 302, so the wipe
	 * happens only once.
	 */
	private static boolean checkSdkVersionChanged(Context context, int expectVersion) {
        //版本检测是否有变化
        boolean changed = false;
        SharedPreferences sp = context.getSharedPreferences("kk_sdk_config", Context.MODE_PRIVATE);
        int sdkVersion = sp.getInt("sdk_version", 0);
        if (sdkVersion == 0) {
            sp.edit().putInt("sdk_version", expectVersion).apply();
            sdkVersion = expectVersion;
        }

        if (expectVersion != sdkVersion) {
            changed = true;
        }

        if (changed) {
            sp.edit().putInt("sdk_version", expectVersion).apply();
        }

        return changed;
    }

    //如果存在update这个文件，则用它替换sdk apk，并删除备份
    public static boolean updateSdkApkIfNeed(File apkFile, File apkFileUpdate) {
        // The backup is the apk path plus an underscore, for example kk-sdk-support.apk_; a
        // leftover backup is removed first.
        boolean updated = false;
        File apkFileBackup = new File(apkFile.getAbsolutePath() + "_");
        if (apkFileBackup.exists()) {
        	apkFileBackup.delete();
        }
        if (apkFileUpdate.exists() && apkFileUpdate.isFile()) {
            Logger.info("sdk apk need update >>>>>>");
            // The current apk is moved aside first so that a failed swap can restore it. With no
            // current apk this rename fails, and the update file is left where it is.
            if (apkFile.renameTo(apkFileBackup)) {
                if (apkFileUpdate.renameTo(apkFile)) {
                	Logger.info("sdk apk update ok, delete backup now");
                	if (apkFileBackup.delete()) {
                    	Logger.info("backup delete, sdk apk update complete");
    				} else {
    					Logger.info("backup now can not delete");
    				}
                	// Reports success even when the backup cannot be deleted, because the new apk
                	// is already in place.
                	updated = true;
                } else {
                	apkFileBackup.renameTo(apkFile);
                	Logger.error("sdk apk update fail on step: update apk can not rename to apk");
                }
            } else {
            	Logger.error("sdk apk update fail on step: backup apk ");
            }
        }
        return updated;
    }

    /**
     * Needs the kk_sdk folder to exist. Returns true when the stored apk_version already matches
     * and the folder exists, or when every library is copied from the apk's libs assets, since
     * context.getAssets() reads the apk. apk_version is stored only after a complete copy, and
     * reset to 0 when listing or mkdir fails.
     */
    public static boolean setupSoLibsForLoad(SdkContext context, int expectApkVersion) { //此处只管SoLibs
        boolean ok = false;
        File rootPath = context.getFilesDir();
        if (new File(rootPath, ApiConfig.getRootPath()).exists()) {
        	File userNativeLibs = FileUtils.createDirectory(rootPath, ApiConfig.getSdkApkSoPath());
        	if (userNativeLibs != null) {
        		SharedPreferences sp = context.getSharedPreferences("kk_sdk_config", Context.MODE_PRIVATE);
        		int apkVersion = sp.getInt("apk_version", 0);
        		// Clearing also removes the folder itself, which is what lets the copy branch
        		// below run.
        		if (apkVersion != expectApkVersion) {
        			clearDirectory(userNativeLibs); //清理旧的版本so
        		}
                ok = true;
                if (!userNativeLibs.exists()) {
                	if (userNativeLibs.mkdir()) {
                		 try {
                             AssetManager am = context.getAssets();
                             String soAssetsDir = ApiConfig.getSdkApkSoAssetsDir();
                             String[] libs = am.list(soAssetsDir);
                             for (int i = 0; i < libs.length; i++) {
                                 String soFile = libs[i];
                                 String target = soAssetsDir + File.separator + soFile;
                                 ok = FileUtils.copyAsset(context, target, new File(userNativeLibs, soFile).getAbsolutePath());
                                 // Stops at the first failed copy, leaving apk_version unchanged
                                 // so that a later call clears the folder and retries.
                                 if (!ok) {
                                     break;
                                 }
                             }

                             if (ok) {
                                 sp.edit().putInt("apk_version", expectApkVersion).apply();
                             }
                         } catch (IOException e) {
                        	 Logger.error(e.getMessage());
                        	 sp.edit().putInt("apk_version", 0).apply();
                        	 ok = false;
                         }
					} else {
						sp.edit().putInt("apk_version", 0).apply();
						ok = false;
					}
                }
            }
        }
        return ok;
    }

    /**
     * Deletes only direct children and then the folder; the final delete succeeds only if that
     * emptied it.
     */
    private static void clearDirectory(File dir) {
    	if (dir.exists() && dir.isDirectory()) {
    		File[] fs = dir.listFiles();
			for (int i = 0; i < fs.length; i++) {
				File f = fs[i];
				if (f.exists()) {
					f.delete();
				}
			}
			dir.delete();
		}
	}

    /**
     * Outcome of checkApkReadyForLoad: the apk to load, the dex output folder, and whether the dex
     * was invalidated or the apk freshly copied.
     */
    public static class ApkCheckResult {
    	public final File apkFile;
    	public final File dexDir;
    	public final boolean reloadRequired;
    	ApkCheckResult(File apkFile, File dexDir, boolean reloadRequired) {
    		this.apkFile = apkFile;
    		this.dexDir = dexDir;
    		this.reloadRequired = reloadRequired;
    	}
    }
}
