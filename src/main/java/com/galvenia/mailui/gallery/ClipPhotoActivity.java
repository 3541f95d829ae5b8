/*
 * Lets the user crop a picture and saves the crop as a JPEG. A caller builds the launch intent
 * with getIntent(context, path), and onCreate passes that path to ClipViewLayout for display. The
 * confirm button runs generateUriAndReturn, which writes the clipped bitmap to a fixed temp.jpg
 * under the app root directory and finishes with RESULT_OK. The result carries no data, so the
 * caller must read the image from that fixed file.
 */
package com.galvenia.mailui.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.maillibrary.utils.MailDirUtils;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.gallery.widget.ClipViewLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipPhotoActivity extends BaseTopbarActivity {

    private static final String KEY_PATH = "path";
    private ClipViewLayout clipViewLayout;
    private String path;

    /**
     * Stores the path under KEY_PATH, which onCreate reads back through the activity's own
     * instance getIntent().
     */
    public static Intent getIntent(Context context, String path) {
        Intent intent = new Intent(context, ClipPhotoActivity.class);
        intent.putExtra(KEY_PATH, path);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_clip_photo);

        path = getIntent().getStringExtra(KEY_PATH);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateUriAndReturn();
            }
        });

        clipViewLayout = findViewById(R.id.clipViewLayout);
        clipViewLayout.setImageSrc(path);
    }

    /**
     * 生成Uri并且通过setResult返回给打开页面
     */
    private void generateUriAndReturn() {

        // When clip() returns null the method returns early, so the activity stays open and sets
        // no result.
        Bitmap bitmap = clipViewLayout.clip();
        if (bitmap == null) {
            return;
        }
        final String dir = MailDirUtils.getAppRootPath(this);
        final String fileName = "temp.jpg";

        File fileHeadImg = new File(dir, fileName);
        // Deleting and then recreating the file means each crop starts from an empty file at the
        // same path and replaces any earlier crop.
        FileUtils.deleteFile(fileHeadImg);
        FileUtils.createOrExistsFile(fileHeadImg);

        Uri uri = Uri.fromFile(fileHeadImg);

        if (uri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    // Quality 100 is the highest JPEG setting. An IOException while opening the
                    // stream is only logged, and the activity still sets RESULT_OK below.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        setResult(RESULT_OK);
        finish();
    }
}
