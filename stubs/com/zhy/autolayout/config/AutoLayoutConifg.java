package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Small stand-in for AndroidAutoLayout's config (that library is not served here), written from
 * this project's callers: the design size from the manifest's application meta-data
 * "design_width" / "design_height" and the screen size, read once by init(Context).
 */
public class AutoLayoutConifg {
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private int designWidth;
    private int designHeight;
    private int screenWidth;
    private int screenHeight;

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            designWidth = meta.getInt("design_width");
            designHeight = meta.getInt("design_height");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public int getDesignHeight() {
        return designHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
