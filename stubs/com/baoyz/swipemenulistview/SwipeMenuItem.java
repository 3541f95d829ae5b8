package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Small stand-in for SwipeMenuListView's menu item (that library is not served here), written
 * from FolderManagerActivity: a titled button of a given width (px) and background.
 */
public class SwipeMenuItem {
    private final Context context;
    Drawable background;
    int width;
    String title;
    int titleColor;
    int titleSize;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(int resId) {
        title = context.getString(resId);
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    /** In sp. */
    public void setTitleSize(int size) {
        titleSize = size;
    }
}
