/*
 * Lays a full-size ImageView, driven by one Matrix, under a dimmed overlay with a square hole.
 * setImageSrc decodes a downsampled bitmap, and fitFrame sets the matrix so the photo covers the
 * hole. Pinches post scales and drags post translations onto that same matrix. clip() then redraws
 * the bitmap through that matrix, so the crop matches what is on screen.
 */
package com.galvenia.mailui.gallery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Crops a photo to a square: the photo is dragged and pinched under a fixed centred frame, and
 * clip() returns the part inside the frame.
 */
public class ClipViewLayout extends FrameLayout {
    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float lastX;
    private float lastY;

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the point between the fingers fixed on
                // screen, and post-multiplying compounds with earlier drags and zooms.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * The crop frame: a centred square of 4/5 of the smaller side.
     */
    private Rect frame() {
        // Example: a 1080 x 1920 view gives side 864, left 108 and top 528.
        int side = Math.min(getWidth(), getHeight()) * 4 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public void setImageSrc(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // no need for more pixels than about twice the screen width
        int maxSide = 2 * getResources().getDisplayMetrics().widthPixels;
        options.inSampleSize = 1;
        // Example: a 4000 px longest side on a 1080 px wide screen (maxSide 2160) stops at
        // inSampleSize 2, giving a 2000 px bitmap.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        imageView.setImageBitmap(bitmap);
        fitFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitFrame();
    }

    /**
     * Scales the photo to just cover the frame, centred on it.
     */
    private void fitFrame() {
        // Before layout the width is 0 and the frame would be empty; onSizeChanged runs this again
        // once the size is known.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        Rect frame = frame();
        // The larger ratio makes the photo cover the frame in both directions. Example: an 800 px
        // frame and a 2000 x 1000 bitmap give max(0.4, 0.8) = 0.8, so the photo is shown at 1600 x
        // 800.
        float scale = Math.max((float) frame.width() / bitmap.getWidth(), (float) frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centring in the view also centres on the frame, because the frame is centred in the
        // view.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // the photo follows the centre of the fingers; a finger going up or down only moves the centre
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        x /= n;
        y /= n;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            imageView.setImageMatrix(matrix);
        }
        // Stored on every event, including down and pointer changes, so the next move measures
        // from the current centre and the photo does not jump when a finger is added or lifted.
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the overlay lies over the photo; the four dim rectangles
        // tile the area around the frame without overlapping.
        super.dispatchDraw(canvas);
        Rect frame = frame();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }

    /**
     * @return the part of the photo inside the frame, on white; null when no photo was loaded
     */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        Rect frame = frame();
        Bitmap clipped = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        canvas.drawColor(Color.WHITE);
        // Shifting by the frame's corner maps view coordinates into the new bitmap, so drawing
        // with the same matrix reproduces what the frame showed; the result has the frame's size
        // in view pixels, and parts the photo does not cover stay white.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return clipped;
    }
}
