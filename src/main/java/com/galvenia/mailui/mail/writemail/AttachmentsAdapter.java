/*
 * Backs the attachment list on the compose screen, showing one row per attachment plus a trailing
 * "add" row. Each attachment row picks one of three displays. A local image or video file gets a
 * thumbnail with its on-disk size, plus a play marker for video. Another local file gets its name,
 * recorded size and type icon. An attachment with no local file gets a download icon and opens
 * DownloadAttachmentActivity with its position. The list passed in is edited in place by the clear
 * button, and the add row calls back into WriteMailActivity.showSelectAttachmentsDialog.
 */
package com.galvenia.mailui.mail.writemail;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvenia.maillibrary.model.entity.MailAttachment;
import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.mailui.R;
import com.galvenia.mailui.fileexplorer.utils.FileIconUtil;
import com.galvenia.mailui.mail.maildetails.DownloadAttachmentActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class AttachmentsAdapter extends BaseAdapter {
    private WriteMailActivity context;
    private List<MailAttachment> mailAttachments;

    public AttachmentsAdapter(WriteMailActivity context, List<MailAttachment> mailAttachments) {
        this.context = context;
        this.mailAttachments = mailAttachments;
    }

    @Override
    public int getCount() {
        // An empty list yields no rows at all, so the add row shows only once an attachment
        // exists. For example, 0 attachments give 0 rows, while 2 give 3 rows, with position 2 as
        // the add row.
        if (mailAttachments.size() == 0) {
            return 0;
        }
        return mailAttachments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mailAttachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so every visibility flag below is set fresh rather
        // than reset from a reused view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.mailui_item_attachment, null, false);

        View ll_content = contentView.findViewById(R.id.ll_content);
        ImageView iv_icon = (ImageView) contentView.findViewById(R.id.iv_icon);
        TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        TextView tv_size = (TextView) contentView.findViewById(R.id.tv_size);
        ImageView iv_clear = (ImageView) contentView.findViewById(R.id.iv_clear);
        View ll_add = contentView.findViewById(R.id.ll_add);

        View ll_photo = contentView.findViewById(R.id.ll_photo);
        ImageView iv_photo = (ImageView) contentView.findViewById(R.id.iv_photo);
        TextView tv_photo_size = contentView.findViewById(R.id.tv_photo_size);
        ImageView iv_video = (ImageView) contentView.findViewById(R.id.iv_video);

        // The position just past the last attachment is the add row; it hides both content layouts
        // and the clear button.
        if (position == mailAttachments.size()) {

            ll_content.setVisibility(View.GONE);
            ll_photo.setVisibility(View.GONE);
            ll_add.setVisibility(View.VISIBLE);
            iv_clear.setVisibility(View.GONE);

            ll_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.showSelectAttachmentsDialog();
                }
            });

        } else {

            ll_add.setVisibility(View.GONE);
            iv_clear.setVisibility(View.VISIBLE);

            iv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes from the same list object the activity handed in, so the activity
                    // sees the change. Removing the last attachment drops the count to 0 and hides
                    // the add row too.
                    mailAttachments.remove(position);
                    notifyDataSetChanged();
                }
            });

            MailAttachment mailAttachment = mailAttachments.get(position);
            String filePath = mailAttachment.getFilePath();
            // Counts as local only if the path is non-empty and the file is actually on disk;
            // otherwise the row is treated as not yet downloaded.
            if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
                int fileType = FileIconUtil.getFileType(FileIconUtil.getFileSuffix(filePath));
                // The file type is derived from the path's suffix, not from the file contents.
                if (fileType == FileIconUtil.TYPE_IMAGE || fileType == FileIconUtil.TYPE_VIDEO) {
//                   图片或视频
                    ll_content.setVisibility(View.GONE);
                    ll_photo.setVisibility(View.VISIBLE);

                    Glide.with(context).load(filePath).into(iv_photo);
                    // This size is read from the file on disk, while the generic-file branch shows
                    // the size recorded on the attachment.
                    tv_photo_size.setText(FileUtils.byte2FitMemorySize(FileUtils.getFileLength(filePath)));

                    if (fileType == FileIconUtil.TYPE_IMAGE) {
                        iv_video.setVisibility(View.GONE);
                    } else {
                        iv_video.setVisibility(View.VISIBLE);
                    }

                } else {
                    ll_content.setVisibility(View.VISIBLE);
                    ll_photo.setVisibility(View.GONE);

                    //            准备发送文件的界面
                    tv_name.setText(mailAttachment.getName());
                    tv_size.setText(FileUtils.byte2FitMemorySize(mailAttachment.getSize()));
                    // The icon is picked from the file path, so it follows the extension.
                    iv_icon.setImageResource(FileIconUtil.getFileIconResId(filePath));

                    ll_content.setSelected(true);
                }
            } else {
//                还没下载
                ll_content.setVisibility(View.VISIBLE);
                ll_photo.setVisibility(View.GONE);

                tv_name.setText(mailAttachment.getName());
                tv_size.setText(FileUtils.byte2FitMemorySize(mailAttachment.getSize()));
                iv_icon.setImageResource(R.drawable.mailui_icon_download);
                // Only not-yet-downloaded rows get a row-wide click. The download screen receives
                // just the index, so it has to resolve the attachment by position.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = DownloadAttachmentActivity.getIntent(context, position);
                        context.startActivity(intent);
                    }
                });
            }
        }

        // Scaling is applied after the row's content and visibility are set.
        AutoUtils.auto(contentView);

        return contentView;
    }
}
