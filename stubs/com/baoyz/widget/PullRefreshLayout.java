package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Small stand-in for PullRefreshLayout (that library is not served here), written from
 * MailFragment. It holds one child (the list) above a spinner. Dragging down while the child is
 * scrolled to its top moves the child down by half the drag; releasing past 64dp shows the
 * spinner and calls OnRefreshListener.onRefresh(). setRefreshing(false) hides the spinner and
 * puts the child back.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private final int distance;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        distance = (int) (64 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        int size = (int) (40 * density);
        addView(spinner, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        target().setTranslationY(refreshing ? distance : 0);
    }

    // The spinner is added first, so the layout's own child comes last.
    private View target() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && !refreshing;
    }

    private boolean track(MotionEvent ev) {
        if (refreshing) return false;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dy > touchSlop && !target().canScrollVertically(-1)) dragging = true;
                if (dragging) target().setTranslationY(Math.max(0, dy / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) break;
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= distance) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh();
                } else {
                    target().setTranslationY(0);
                }
                return true;
        }
        return dragging;
    }
}
