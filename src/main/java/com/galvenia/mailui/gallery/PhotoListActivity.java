/*
 * Shows a grid of photos or videos and returns the user's choice as a parcelable list under
 * GalleryUtils.KEY_RESULT. In gallery mode the grid comes from the folder that PhotoFolderActivity
 * left in its static currentPhotoFolderInfo, so that field must be set before this activity
 * starts. In video mode GalleryUtils.getAllVideo runs on a pooled thread, and the adapter is
 * attached on the UI thread afterwards. With single set, tapping a cell returns that one item at
 * once; otherwise the check icon toggles items in selected and the add button returns the whole
 * list.
 */
package com.galvenia.mailui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.gallery.entity.PhotoFolderInfo;
import com.galvenia.mailui.gallery.entity.PhotoInfo;
import com.galvenia.mailui.gallery.utils.GalleryUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册照片
 */
public class PhotoListActivity extends BaseTopbarActivity {

    private static final String KEY_TYPE = "type";
    /**
     * Only getGalleryIntent writes KEY_SINGLE; getVideoIntent leaves it out, so video mode reads
     * false and is always multi-select.
     */
    private static final String KEY_SINGLE = "single";
    private static final int TYPE_GALLERY = 1;
    private static final int TYPE_VIDEO = 2;
    private GridView gridview;
    private TextView tv_title;
    private TextView tv_add_to_mail;
    private List<PhotoInfo> datas;
    /**
     * Holds the picks in the order they were tapped and is sent back as the result list; each
     * PhotoInfo in it also has its selected flag set, which the cells use to draw their check
     * state.
     */
    private ArrayList<PhotoInfo> selected = new ArrayList<>();
    private int type;
    private boolean single;

    public static Intent getGalleryIntent(Context context, boolean single) {
        Intent intent = new Intent(context, PhotoListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_GALLERY);
        intent.putExtra(KEY_SINGLE, single);
        return intent;
    }


    public static Intent getVideoIntent(Context context) {
        Intent intent = new Intent(context, PhotoListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_VIDEO);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_photo_list);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        gridview = findViewById(R.id.gridview);
        tv_add_to_mail = findViewById(R.id.tv_add_to_mail);
        tv_add_to_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(GalleryUtils.KEY_RESULT, selected);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The button starts disabled, and the check handler re-enables it only while selected is
        // non-empty, so this button cannot return an empty list.
        tv_add_to_mail.setEnabled(false);
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_GALLERY);
        single = getIntent().getBooleanExtra(KEY_SINGLE, false);
        // In single mode the add button is hidden because a cell tap returns the result directly.
        if (single) {
            tv_add_to_mail.setVisibility(View.GONE);
        }
        if (type == TYPE_GALLERY) {
            PhotoFolderInfo currentPhotoFolderInfo = PhotoFolderActivity.currentPhotoFolderInfo;
            // Relies on PhotoFolderActivity having set the static before the launch and not yet
            // cleared it in its onDestroy.
            datas = currentPhotoFolderInfo.getPhotoList();
            // picks left without adding are dropped, as the selection starts empty
            for (PhotoInfo photoInfo : datas) {
                photoInfo.setSelected(false);
            }
            tv_title.setText(currentPhotoFolderInfo.getFolderName());
            PhotoListAdapter adapter = new PhotoListAdapter();
            gridview.setAdapter(adapter);
        } else {
            tv_title.setText(R.string.mailui_video);
            // Videos load in the background, and the adapter that reads datas through getCount is
            // created only after datas has been assigned.
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    datas = GalleryUtils.getAllVideo(PhotoListActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PhotoListAdapter adapter = new PhotoListAdapter();
                            gridview.setAdapter(adapter);
                        }
                    });

                }
            });
        }


    }

    private class PhotoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled cells reuse the ViewHolder kept in their tag, and AutoUtils.auto runs only
            // on a newly inflated view, so each view is scaled once.
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotoListActivity.this).inflate(R.layout.mailui_item_photo, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                AutoUtils.auto(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PhotoInfo photoInfo = datas.get(position);
            holder.initData(PhotoListActivity.this, photoInfo);
            // Each bind replaces the previous listener, so a recycled cell always acts on the item
            // now at its position. In multi-select mode a tap on the cell does nothing, and
            // selection happens only through the check icon.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (single) {
                        // Example: tapping the third photo returns a one-item list holding that
                        // photo; selected is still empty beforehand because the check icons are
                        // hidden in single mode.
                        selected.add(photoInfo);
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra(GalleryUtils.KEY_RESULT, selected);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView iv_icon;
            ImageView iv_selected;
            ImageView iv_video;

            public void initView(View convertView) {
                iv_icon = convertView.findViewById(R.id.iv_icon);
                iv_selected = convertView.findViewById(R.id.iv_selected);
                iv_video = convertView.findViewById(R.id.iv_video);
            }

            public void initData(Context context, PhotoInfo photoInfo) {
                // The tick comes from the PhotoInfo flag rather than from the recycled view, so
                // scrolling never carries a tick onto another item.
                iv_selected.setSelected(photoInfo.isSelected());
                Glide.with(context).load(photoInfo.getPhotoPath()).into(iv_icon);
                // Once hidden, the check icon is never shown again; that is enough because single
                // does not change while the activity runs.
                if (single) {
                    iv_selected.setVisibility(View.GONE);
                }
                if (type == TYPE_VIDEO) {
                    iv_video.setVisibility(View.VISIBLE);
                } else {
                    iv_video.setVisibility(View.GONE);
                }
                // Each toggle keeps three things in step: the item's flag, the icon's selected
                // state and the item's membership in selected. Deselecting the last item disables
                // the add button again.
                iv_selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (photoInfo.isSelected()) {
                            photoInfo.setSelected(false);
                            iv_selected.setSelected(false);
                            selected.remove(photoInfo);
                            if (selected.isEmpty()) {
                                tv_add_to_mail.setEnabled(false);
                            }
                        } else {
                            photoInfo.setSelected(true);
                            iv_selected.setSelected(true);
                            selected.add(photoInfo);
                            tv_add_to_mail.setEnabled(true);
                        }
                    }
                });
            }

        }
    }

}
