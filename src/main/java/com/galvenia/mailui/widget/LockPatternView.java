/*
 * Each touch stroke starts a fresh pattern and adds every dot the finger comes close to, plus any
 * dot it jumps over. On release it reports a copy of the list to the listener. Cells are shared
 * instances from a fixed 3x3 table, so list lookups match by identity. Drawing uses the pattern,
 * the display mode and, during a stroke, the finger position for a trailing line.
 */
package com.galvenia.mailui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern pad. A drag links dots into a pattern; a dot jumped over in a straight line
 * is added too. The pattern stays shown (blue, or red in Wrong mode) until clearPattern.
 */
public class LockPatternView extends View {

    public static class Cell {
        /**
         * Built once, so of(row, column) always returns the same object for a position; Cell does
         * not override equals, so pattern.contains relies on this sharing.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 9; i++) {
                CELLS[i / 3][i % 3] = new Cell(i / 3, i % 3);
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean tactileFeedbackEnabled;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, clearPattern is ignored
     * and the trailing line to the finger is drawn.
     */
    private boolean inProgress;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Clears the shown pattern; ignored while a new one is being drawn.
     */
    public void clearPattern() {
        if (!inProgress) {
            reset();
        }
    }

    private void reset() {
        pattern.clear();
        // Clearing always returns to Correct mode, so a Wrong pattern does not tint the next
        // attempt.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                inProgress = true;
                // the first dot may be under the finger already
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                Cell cell = hit(touchX, touchY);
                // The contains check keeps each dot at most once, so passing back over a dot adds
                // nothing.
                if (cell != null && !pattern.contains(cell)) {
                    addCell(cell);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                if (onPatternListener != null && !pattern.isEmpty()) {
                    // The listener gets a copy, so it can keep the list after this view clears or
                    // changes its own.
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                reset();
                return true;
        }
        return false;
    }

    private Cell hit(float x, float y) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // Example: in a 300 x 300 view each cell is 100 x 100; a touch at (150, 40) gives column 1
        // and row 0, and its distance of 10 from the centre (150, 50) is within 100 / 3, so
        // Cell(0, 1) is hit; a touch at (150, 90) is 40 away and misses.
        int column = (int) (x / w);
        int row = (int) (y / h);
        // The sign check is needed because the int cast truncates toward zero, so x = -30 would
        // otherwise give column 0.
        if (x < 0 || y < 0 || row > 2 || column > 2
                || Math.hypot(x - (column + 0.5f) * w, y - (row + 0.5f) * h) > Math.min(w, h) / 3) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            // a straight jump of two rows and/or columns passes over the dot in between
            if ((cell.row - last.row) % 2 == 0 && (cell.column - last.column) % 2 == 0) {
                Cell middle = Cell.of((cell.row + last.row) / 2, (cell.column + last.column) / 2);
                if (!pattern.contains(middle)) {
                    // The middle dot goes in before the new one so the drawn line runs through it;
                    // no haptic pulse is given for it.
                    pattern.add(middle);
                }
            }
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // Dots use a quarter of the cell's smaller side, less than the hit radius of a third, so a
        // touch slightly outside a drawn dot still selects it.
        float radius = Math.min(w, h) / 4;
        int color = displayMode == DisplayMode.Wrong ? 0xFFF25643 : 0xFF3F8BF7;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8);
        paint.setColor(color);
        // Lines are drawn before the dots so the dot circles lie on top of them.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * w, (a.row + 0.5f) * h, (b.column + 0.5f) * w, (b.row + 0.5f) * h, paint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine((last.column + 0.5f) * w, (last.row + 0.5f) * h, touchX, touchY, paint);
        }
        for (int i = 0; i < 9; i++) {
            Cell cell = Cell.of(i / 3, i % 3);
            boolean on = pattern.contains(cell);
            float cx = (cell.column + 0.5f) * w;
            float cy = (cell.row + 0.5f) * h;
            paint.setStyle(Paint.Style.STROKE);
            // Dots outside the pattern use a fixed idle colour; dots in it get the mode colour as
            // a ring with a filled centre.
            paint.setColor(on ? color : 0xFFCCCCCC);
            canvas.drawCircle(cx, cy, radius, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, radius / 3, paint);
            }
        }
    }
}
