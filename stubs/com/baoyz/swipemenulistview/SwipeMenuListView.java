/*
 * Wraps each adapter row with a menu that a horizontal swipe reveals. Unlike the library, which
 * animates opening and closing with a scroller, this stub jumps the row straight to open or closed
 * with scrollTo, both when a swipe ends and when a tap closes the menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Small stand-in for SwipeMenuListView (that library is not served here), written from
 * FolderManagerActivity. Each row of the adapter is wrapped with a menu the creator fills; a
 * horizontal swipe to the left past half the menu's width opens it, tapping an item reports
 * (row position, menu, item index) and closes the menu unless the listener returns true.
 * Touching another row closes an open menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private Row touched;
    private Row open;
    private boolean swiping;
    private float downX;
    private float downY;
    private int startScroll;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int p = pointToPosition((int) downX, (int) downY);
                View v = p == INVALID_POSITION ? null : getChildAt(p - getFirstVisiblePosition());
                touched = v instanceof Row ? (Row) v : null;
                startScroll = touched == null ? 0 : touched.getScrollX();
                if (open != null && open != touched) {
                    open.scrollTo(0, 0);
                    open = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && touched != null && touched.menuView.getWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int x = (int) (startScroll - dx);
                    touched.scrollTo(Math.max(0, Math.min(x, touched.menuView.getWidth())), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    int w = touched.menuView.getWidth();
                    open = touched.getScrollX() > w / 2 ? touched : null;
                    touched.scrollTo(open != null ? w : 0, 0);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** One list row: the adapter's view, with the menu laid out just right of it. */
    private class Row extends ViewGroup {
        final LinearLayout menuView;
        int position;

        Row(final SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setBackground(item.background);
                tv.setText(item.title);
                tv.setTextColor(item.titleColor);
                tv.setTextSize(item.titleSize);
                final int index = i;
                tv.setOnClickListener(view -> {
                    if (menuListener == null || !menuListener.onMenuItemClick(position, menu, index)) {
                        scrollTo(0, 0);
                        if (open == this) open = null;
                    }
                });
                menuView.addView(tv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int h = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            getChildAt(0).layout(0, 0, w, b - t);
            menuView.layout(w, 0, w + menuView.getMeasuredWidth(), b - t);
        }
    }

    /** Wraps the caller's adapter so every row view sits in a Row with its menu. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) convertView;
            View old = row == null ? null : row.getChildAt(0);
            View content = adapter.getView(position, old, parent);
            if (row == null) {
                // This menu carries no view type, so the creator fills the same menu for every
                // row. The library's SwipeMenu has a view type that the creator can read.
                SwipeMenu menu = new SwipeMenu();
                if (creator != null) creator.create(menu);
                row = new Row(menu);
            } else if (old != content) {
                row.removeViewAt(0);
            }
            if (old != content) row.addView(content, 0);
            row.position = position;
            row.scrollTo(0, 0);
            if (open == row) open = null;
            return row;
        }
    }
}
