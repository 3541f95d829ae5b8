/*
 * Draws the background colour as a centred circle whose diameter is the view's smaller side, then
 * draws the text on top of it.
 */
package com.galvenia.mailui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Avatar text on a round background: setBackgroundColor fills a circle instead of the whole view.
 */
public class CircleTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Until setBackgroundColor is called, the circle is transparent, so no background shows.
        paint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        // super draws the text after the circle, so the text stays visible over it.
        super.onDraw(canvas);
    }
}
