/*
 * Shows a bottom-anchored popup list of text actions with a cancel row, created through the nested
 * builder. Build collects the strings, two red-text flags and a listener; build() inflates the
 * layout, gives the list an ActionAdapter and returns a configured ActionDialog. show() dims the
 * host activity's window, and only the dismiss listener installed by build() undoes that dim.
 * Tapping a row reports its position and string to the listener and then dismisses, which restores
 * the window.
 */
package com.galvenia.mailui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ActionDialog extends PopupWindow {

    /**
     * Host activity whose window attributes show() changes and the dismiss listener restores.
     */
    private Activity context;

    public ActionDialog(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the host window alpha to 0.8 and adds FLAG_DIM_BEHIND, then shows the popup at the
     * bottom of the window that holds the given view, with zero offsets. A dialog made with the
     * constructor alone has no dismiss listener, so its dim stays after it closes.
     */
    public void show(View view){
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.8f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);

        showAtLocation(view, Gravity.BOTTOM, 0 , 0);
    }

    public static class Build{
        private Activity context;
        /**
         * When true and isAllDelete is false, only the first row's text is drawn red.
         */
        private boolean isDelete = false;

        public Build(Activity context) {
            this.context = context;
        }

        /**
         * Must be set before build(): the adapter calls size() on it and the click handler indexes
         * it.
         */
        private List<String> datas;

        public Build setDatas(List<String> datas) {
            this.datas = datas;
            return this;
        }

        public Build setDeleteAction(boolean isDelete){
            this.isDelete = isDelete;
            return this;
        }

        /**
         * Takes precedence over isDelete and colours every row red.
         */
        private boolean isAllDelete = false;

        public Build setAllDelete(boolean allDelete) {
            this.isAllDelete = allDelete;
            return this;
        }

        /**
         * The row click handler calls this without a null check, so it is needed whenever rows can
         * be tapped.
         */
        private OnItemClickListener onItemClickListener;

        public Build setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public ActionDialog build() {
            final ActionDialog actionDialog = new ActionDialog(context);

            final View view = LayoutInflater.from(context).inflate(R.layout.mailui_layout_action_dialog, null);

            ListView listView = view.findViewById(R.id.listview);
            TextView tvCancel = view.findViewById(R.id.tv_cancel);

            listView.setAdapter(new ActionAdapter(context, datas, isDelete, isAllDelete));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into datas because the adapter shows datas.get(i)
                    // at row i; the listener runs before dismiss, so the window is still dimmed
                    // during the callback.
                    onItemClickListener.onItemClick(position, datas.get(position));
                    actionDialog.dismiss();
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionDialog.dismiss();
                }
            });

            // Outside-touchable and focusable, together with the background set below, let an
            // outside tap or the back key close the popup through the same dismiss listener.
            actionDialog.setOutsideTouchable(true);
            actionDialog.setContentView(view);
            actionDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actionDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            actionDialog.setFocusable(true);
            // 设置弹出窗体动画效果
            actionDialog.setAnimationStyle(R.style.mailui_action_dialog_anim);
            // A fully transparent ColorDrawable gives the popup a background without painting any
            // colour behind the layout.
            actionDialog.setBackgroundDrawable(new ColorDrawable(0x00000000));

            // Reverses show(): alpha back to 1 and the dim flag cleared.
            actionDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                    lp.alpha = 1f;
                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    context.getWindow().setAttributes(lp);
                }
            });
            return actionDialog;
        }
    }

    /**
     * Adapter whose item id is simply the row position; each row is built fresh in getView.
     */
    private static class ActionAdapter extends BaseAdapter{

        private List<String> datas;
        private Context context;
        private boolean isDelete = false;
        private boolean isAllDelete = false;

        public ActionAdapter(Context context, List<String> datas, boolean isDelete, boolean isAllDelete) {
            this.context = context;
            this.datas = datas;
            this.isDelete = isDelete;
            this.isAllDelete = isAllDelete;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call and ignores the recycled view, so no colour or
            // background carries over from an earlier row.
            view = LayoutInflater.from(context).inflate(R.layout.mailui_item_action_dialog, null, false);
            TextView textView = view.findViewById(R.id.tv_item);
            View llRoot = view.findViewById(R.id.ll_root);

            // A single item gets the cancel shape; otherwise row 0 gets the top shape, the last
            // row the bottom shape and the rest the middle shape. For 3 items: top, middle,
            // bottom; for 2: top, bottom.
            if (datas.size() == 1) {
                llRoot.setBackgroundResource(R.drawable.mailui_shape_bg_action_dialog_cancel);
            } else {
                if (i == 0) {
                    llRoot.setBackgroundResource(R.drawable.mailui_shape_bg_action_dialog_top);
                } else if (i == datas.size() - 1) {
                    llRoot.setBackgroundResource(R.drawable.mailui_shape_bg_action_dialog_bottom);
                } else {
                    llRoot.setBackgroundResource(R.drawable.mailui_shape_bg_action_dialog_middle);
                }
            }

            // Rows that match neither case keep the text colour of the freshly inflated layout.
            if (isAllDelete) {
                textView.setTextColor(context.getResources().getColor(R.color.mailui_tv_color_red));
            } else if (isDelete && i == 0) {
                textView.setTextColor(context.getResources().getColor(R.color.mailui_tv_color_red));
            }

            textView.setText(datas.get(i));

            // Applies the AutoLayout library's size adaptation to the new row before it is
            // returned.
            AutoUtils.auto(view);

            return view;
        }
    }

    /**
     * Receives the tapped row's index and its string from datas.
     */
    public interface OnItemClickListener{
        void onItemClick(int position, String data);
    }
}
