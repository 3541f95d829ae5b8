package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Small stand-in for AndroidAutoLayout's AutoUtils (that library is not served here), written
 * from this project's callers. Sizes are design pixels of the design size that
 * AutoLayoutConifg.init(Context) read from the manifest, scaled to the screen: widths by
 * screen width / design width, heights by screen height / design height.
 */
public class AutoUtils {
    private static final Set<View> SCALED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * Scales a view tree once: layout width/height, margins, paddings and text sizes of the view
     * and all its descendants (text by the width ratio). A view already scaled is left as it is.
     */
    public static void auto(View view) {
        if (!SCALED.add(view)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) lp.width = scaleW(lp.width);
            if (lp.height > 0) lp.height = scaleH(lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(scaleW(m.leftMargin), scaleH(m.topMargin), scaleW(m.rightMargin), scaleH(m.bottomMargin));
            }
        }
        view.setPadding(scaleW(view.getPaddingLeft()), scaleH(view.getPaddingTop()),
                scaleW(view.getPaddingRight()), scaleH(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleW((int) tv.getTextSize()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                auto(group.getChildAt(i));
            }
        }
    }

    public static int getPercentWidthSize(int val) {
        AutoLayoutConifg c = AutoLayoutConifg.getInstance();
        return (int) ((long) val * c.getScreenWidth() / c.getDesignWidth());
    }

    /** Like getPercentWidthSize, rounded up. */
    public static int getPercentWidthSizeBigger(int val) {
        AutoLayoutConifg c = AutoLayoutConifg.getInstance();
        long res = (long) val * c.getScreenWidth();
        return (int) (res / c.getDesignWidth() + (res % c.getDesignWidth() == 0 ? 0 : 1));
    }

    public static int getPercentHeightSize(int val) {
        AutoLayoutConifg c = AutoLayoutConifg.getInstance();
        return (int) ((long) val * c.getScreenHeight() / c.getDesignHeight());
    }

    // A non-zero size never scales down to 0, so hairlines stay visible.
    private static int scaleW(int val) {
        return keep(val, getPercentWidthSize(val));
    }

    private static int scaleH(int val) {
        return keep(val, getPercentHeightSize(val));
    }

    private static int keep(int val, int scaled) {
        return val != 0 && scaled == 0 ? Integer.signum(val) : scaled;
    }
}
