/*
 * Lists the device's photo folders and passes the chosen folder to PhotoListActivity. onCreate
 * loads the folders on a pooled background thread through GalleryUtils.getAllPhotoFolder and
 * builds the adapter only afterwards, back on the UI thread. Tapping a row stores that folder in
 * the static currentPhotoFolderInfo, which PhotoListActivity reads in its own onCreate, and then
 * starts that activity for a result. An OK result comes back and is forwarded unchanged to whoever
 * opened this screen.
 */
package com.galvenia.mailui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.List;

/**
 * 相册文件夹
 */
public class PhotoFolderActivity extends BaseTopbarActivity {


    private static final String KEY_TYPE = "type";
    /**
     * TYPE_MAIL opens the photo list in multi-select mode and TYPE_HEAD in single-pick mode; when
     * the extra is missing, onCreate defaults to TYPE_MAIL.
     */
    private static final int TYPE_MAIL = 1;
    private static final int TYPE_HEAD = 2;
    private TextView tv_cancel;
    private ListView listview;
    private List<PhotoFolderInfo> photoFolderInfos;

    public static Intent getMailIntent(Context context) {
        Intent intent = new Intent(context, PhotoFolderActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_MAIL);
        return intent;
    }

    public static Intent getHeadIntent(Context context) {
        Intent intent = new Intent(context, PhotoFolderActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_HEAD);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_photo_folder);
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_MAIL);
        tv_cancel = findViewById(R.id.tv_cancel);
        listview = findViewById(R.id.listview);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // The list is assigned off the UI thread, and the adapter is created only after
                // this assignment in the posted runnable, so getCount never sees a null list.
                photoFolderInfos = GalleryUtils.getAllPhotoFolder(PhotoFolderActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhotoPholderAdapter photoPholderAdapter = new PhotoPholderAdapter();
                        listview.setAdapter(photoPholderAdapter);
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static hand-off means this screen's folder and its photo list are not kept
        // reachable after the screen is destroyed.
        currentPhotoFolderInfo = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for GALLERY_REQUEST_CODE closes this screen; a cancel from the photo
        // list leaves the folder list open for another choice.
        if (resultCode == RESULT_OK && requestCode == GalleryUtils.GALLERY_REQUEST_CODE) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * This static is the hand-off read by PhotoListActivity; the row click sets it before starting
     * that activity.
     */
    public static PhotoFolderInfo currentPhotoFolderInfo;

    private int type;

    private class PhotoPholderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoFolderInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return photoFolderInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call instead of reusing convertView.
            View view = LayoutInflater.from(PhotoFolderActivity.this).inflate(R.layout.mailui_item_photo_folder_info,
                    null);
            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            TextView tv_name = view.findViewById(R.id.tv_name);
            TextView tv_size = view.findViewById(R.id.tv_size);

            PhotoFolderInfo photoFolderInfo = photoFolderInfos.get(position);
            PhotoInfo coverPhoto = photoFolderInfo.getCoverPhoto();

            // The row shows the folder's cover photo as its icon and the number of entries in its
            // photo list as its count text.
            Glide.with(PhotoFolderActivity.this).load(coverPhoto.getPhotoPath()).into(iv_icon);
            tv_name.setText(photoFolderInfo.getFolderName());
            tv_size.setText(photoFolderInfo.getPhotoList().size() + "");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any type other than TYPE_MAIL asks PhotoListActivity for a single pick.
                    boolean single = false;
                    if (type != TYPE_MAIL) {
                        single = true;
                    }
                    currentPhotoFolderInfo = photoFolderInfo;
                    startActivityForResult(PhotoListActivity.getGalleryIntent(PhotoFolderActivity.this, single), GalleryUtils.GALLERY_REQUEST_CODE);
                }
            });
            AutoUtils.auto(view);
            return view;
        }
    }
}
