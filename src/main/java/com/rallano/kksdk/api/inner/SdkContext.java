/*
 * Gives code loaded from the SDK apk a Context whose classes, resources, assets, theme and layout
 * inflater all come from that apk, while everything else goes to the host context it wraps. The
 * constructor builds a DexClassLoader over the apk with the host class loader as parent, and loads
 * the apk resources through a reflectively filled AssetManager. It then derives a theme from the
 * host theme plus the apk's application theme. SdkLoader uses loadApkClass to build the bridge,
 * and the window service uses getClassLoader to load wrappers.
 */
package com.rallano.kksdk.api.inner;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SdkContext extends ContextWrapper {

    private ClassLoader classLoader;
    private Resources resources;
    private Resources.Theme theme;

    private LayoutInflater layoutInflater;

    public SdkContext(Context base, String apkPath, String dexOutputDir) {
        super(base);
        // Dex output goes to dexOutputDir and no native library path is given. With parent-first
        // delegation, a class present in the host is taken from the host rather than from the apk.
        classLoader = new DexClassLoader(apkPath, dexOutputDir, null, base.getClassLoader());
        resources = loadResources(base, apkPath);
        // Without apk resources the context cannot serve layouts or assets, so construction fails.
        if (resources == null) {
            throw new RuntimeException("can not load apk resource");
        }

        theme = resources.newTheme();
        // Copying the host theme first keeps host attributes as defaults, and the apk theme
        // applied next with force true overrides any attribute both define. If the archive info or
        // its theme cannot be read, the failure is printed and the copied host theme stays.
        theme.setTo(base.getTheme());
        try {
            PackageInfo info = base.getPackageManager().getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            theme.applyStyle(info.applicationInfo.theme, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when AssetManager cannot be created or the apk path cannot be added. Display
     * metrics and configuration come from the host so resource qualifiers match the running
     * device.
     */
    private Resources loadResources(Context context, String apkPath) {
        Resources resources = null;
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            int cookie = addAssetPath(assetManager, new File(apkPath));
            // 0 means the apk was not added, so resources stay null.
            if (cookie > 0) {
                Resources hostRes = context.getResources();
                resources = new Resources(assetManager, hostRes.getDisplayMetrics(),
                        hostRes.getConfiguration());
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return resources;
    }

    /**
     * Calls the hidden AssetManager.addAssetPath by reflection and returns its cookie, or 0 when
     * the call fails.
     */
    private int addAssetPath(AssetManager assetManager, File file) {
        int ret = 0;
        try {
            Method addAssetPathMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPathMethod.setAccessible(true);
            ret = (Integer)addAssetPathMethod.invoke(assetManager, file.getAbsolutePath());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns null instead of throwing when neither the apk nor its parent loaders have the class.
     */
    public Class<?> loadApkClass(String className) {
        try {
            Class<?> clazz = classLoader.loadClass(className);
            if (clazz != null) {
                return clazz;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Assets come from the apk, which is what lets SdkLoader list the native libraries packed
     * inside it.
     */
    @Override
    public AssetManager getAssets() {
        return resources.getAssets();
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        if (theme != null) {
            return theme;
        }

        theme = resources.newTheme();
        return theme;
    }


    /**
     * The inflater must be bound to this context so layouts resolve against apk resources. Falls
     * back to a clone of the base inflater bound to this context when the internal factory can't be
     * reached.
     */
    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (layoutInflater == null) {
                try {
                    Class<?> clazz = Class.forName("com.android.internal.policy.PolicyManager");
                    Method makeNewLayoutInflaterMethod = clazz.getMethod("makeNewLayoutInflater", Context.class);
                    layoutInflater = (LayoutInflater) makeNewLayoutInflaterMethod.invoke(null, this);
                } catch (Throwable e) {
                    e.printStackTrace();
                    layoutInflater = ((LayoutInflater) super.getSystemService(name)).cloneInContext(this);
                }
            }

            if (layoutInflater != null) {
                return layoutInflater;
            }

        }

        // Every other service name comes from the host context.
        return super.getSystemService(name);
    }
}
