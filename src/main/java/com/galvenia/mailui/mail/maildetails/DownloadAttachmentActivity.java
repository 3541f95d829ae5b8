/*
 * Shows a single attachment while it downloads, with a progress bar and a running "done/total"
 * label, and turns the cancel button into an open-file button once the download succeeds. The
 * attachment is found in MailUIManager.currentMail by the index carried in the launch intent, and
 * onCreate starts the download on the selected account manager. Leaving the screen before success
 * calls cancelDownloadAttachment on that manager. A failure only shows a toast and keeps the
 * screen open.
 */
package com.galvenia.mailui.mail.maildetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.listener.DownloadAttachmentListener;
import com.galvenia.maillibrary.model.entity.MailAttachment;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.fileexplorer.utils.FileIconUtil;
import com.galvenia.mailui.util.FilePreviewUtil;
import com.galvenia.mailui.util.ToastUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DownloadAttachmentActivity extends BaseTopbarActivity {
    private MailAttachment mailAttachment;

    private MaterialProgressBar progress_bar;
    private TextView tv_progress;
    private TextView tv_cancel;

    /**
     * Formatted total size, computed once from the attachment record and reused by the progress
     * label and the success label.
     */
    private String totalSize;

    /**
     * Set only in onSuccess; cancelDownload reads it so that a finished download is not cancelled.
     */
    private boolean isDone = false;

    private final static String KEY_POS = "data";

    public static Intent getIntent(Context context,int position){
        Intent intent = new Intent(context,DownloadAttachmentActivity.class);
        intent.putExtra(KEY_POS,position);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_download_attachment);
        // -1 means the extra is missing, and get(-1) then throws, so this screen has to be started
        // through getIntent.
        int pos = getIntent().getIntExtra(KEY_POS,-1);
        mailAttachment = MailUIManager.currentMail.getAttachments().get(pos);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_icon = findViewById(R.id.iv_icon);
        iv_icon.setImageResource(FileIconUtil.getFileIconResId(mailAttachment.getName()));
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.mailui_download_attachment);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(mailAttachment.getName());
        tv_progress = findViewById(R.id.tv_progress);
        progress_bar = findViewById(R.id.progress_bar);

        totalSize = FileUtils.byte2FitMemorySize(mailAttachment.getSize());
        tv_progress.setText("0"+"/"+totalSize);
        MailUIManager.getSelectedAccountManager().downloadMailAttachment(MailUIManager.currentMail,mailAttachment,new DownloadAttachmentListener(){

            @Override
            public void onProgress(long currentSize, long totalSize) {
                // The callback parameter totalSize shadows the field, so the qualified name is
                // needed to print the formatted string instead of the raw byte count.
                tv_progress.setText(FileUtils.byte2FitMemorySize(currentSize)+"/"+DownloadAttachmentActivity.this.totalSize);
                // The float division keeps the fraction before scaling: 512 of 2048 bytes gives
                // 0.25 * 100 = 25, while integer division would stay at 0 until the end.
                progress_bar.setProgress((int) ( currentSize/(float) totalSize*100));
            }

            @Override
            public void onSuccess(byte[] bytes) {
                isDone = true;
                progress_bar.setVisibility(View.GONE);
                // No local named totalSize exists in this method, so this refers to the formatted
                // field and the label shows only the full size.
                tv_progress.setText(totalSize);
                tv_cancel.setText(R.string.mailui_open_file_other);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FilePreviewUtil.openFiles(mailAttachment.getFilePath(),DownloadAttachmentActivity.this);
                    }
                });
            }

            @Override
            public void onFail(int errorCode) {
                ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(DownloadAttachmentActivity.this,errorCode));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDownload();
    }

    private void cancelDownload() {
        // A failed download leaves isDone false, so closing the screen after an error still asks
        // the manager to cancel.
        if(!isDone){
            MailUIManager.getSelectedAccountManager().cancelDownloadAttachment();
        }
    }
}
