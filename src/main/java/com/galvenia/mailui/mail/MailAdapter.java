/*
 * Feeds a list view with the mails of one folder plus a trailing footer row used to load more. The
 * adapter keeps the list given at construction and, on every notifyDataSetChanged, rebuilds a
 * filtered copy that the positions index into, so setFilterMode, setEditMode and any change to the
 * data all pass through the filter. getCount reports one more than the filtered size and drives
 * the fragment's empty state; that extra position renders the footer. Row taps either toggle
 * selection in edit mode or open the mail through the shared MailUIManager.currentMail, and a long
 * press enters edit mode.
 */
package com.galvenia.mailui.mail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.utils.HeadUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.mail.maildetails.MailDetailActivity;
import com.galvenia.mailui.mail.writemail.WriteMailActivity;
import com.galvenia.mailui.util.DateUtil;
import com.galvenia.mailui.util.NicknameUtil;
import com.galvenia.mailui.widget.CircleTextView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 邮件列表适配器
 */
public class MailAdapter extends BaseAdapter {
    private Context context;
    private MailFragment mailFragment;
    /**
     * The list handed to the constructor, held by reference rather than copied, so mails the
     * caller adds or removes show up only after the next notifyDataSetChanged rebuilds datas from
     * it.
     */
    private List<Mail> allDatas;
    /**
     * Filtered subset actually displayed; getItem and getView index into this list, not into
     * allDatas.
     */
    private List<Mail> datas;
    private boolean editMode = false;
    private MailFolder mailFolder;
    /**
     * One of MailFragment's FILTER_MODE constants; any value other than unread, flagged or
     * attachment lets every mail through.
     */
    private int filterMode = MailFragment.FILTER_MODE_NULL;

    /**
     * The initial copy into datas is unfiltered; filtering is applied only once
     * notifyDataSetChanged runs.
     */
    public MailAdapter(MailFragment mailFragment, MailFolder mailFolder, List<Mail> data) {
        this.mailFragment = mailFragment;
        allDatas = data;
        this.mailFolder = mailFolder;
        context = mailFragment.getActivity();
        datas = new ArrayList<>();
        datas.addAll(allDatas);
    }

    /**
     * Redraws every row so each one shows or hides its check mark and avatar according to the new
     * mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds datas from allDatas before calling super, so the list view always asks for counts
     * and rows against the filtered contents. Example: with FILTER_MODE_UNREAD and three mails of
     * which one is unread, datas ends with one entry and getCount returns 2 (that mail plus the
     * footer).
     */
    @Override
    public void notifyDataSetChanged() {
        datas.clear();
        for (final Mail mail : allDatas) {
            if (filterMode == MailFragment.FILTER_MODE_UNREAD) {
                if (!mail.isReaded()) {
                    datas.add(mail);
                }
            } else if (filterMode == MailFragment.FILTER_MODE_FLAGGED) {
                if (mail.isFlagged()) {
                    datas.add(mail);
                }
            } else if (filterMode == MailFragment.FILTER_MODE_ATTACHMENT) {
                // A non-empty attachment id string counts as having attachments; the row's
                // paper-clip icon uses the same test.
                if (!TextUtils.isEmpty(mail.getAttachmentIds())) {
                    datas.add(mail);
                }
            } else {
                datas.add(mail);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Besides counting, this updates the fragment's empty view each time the list asks. An empty
     * result returns 0, so no footer is shown either; otherwise the extra 1 is the footer row.
     */
    @Override
    public int getCount() {
        if (datas.size() == 0) {
            mailFragment.showEmpty(true);
            return 0;
        }
        mailFragment.showEmpty(false);
        return datas.size() + 1;
    }

    /**
     * Valid only for mail positions; the footer sits at datas.size() and would throw
     * IndexOutOfBoundsException here.
     */
    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types keep footer views and mail views apart, so a recycled mail row is never handed to
     * the footer branch or the reverse.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position, equal to datas.size(); every lower position is a
        // mail.
        if (position == datas.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The footer is inflated fresh on every call and convertView is ignored for it.
        if (getItemViewType(position) == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mailui_item_mail_list_footer, null, false);
            AutoUtils.auto(convertView);
            final TextView tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
            final MaterialProgressBar bar = (MaterialProgressBar) convertView.findViewById(R.id.bar);
            // The footer is blanked when the folder has no further id to page from (currentLastId
            // below 1), is the flagged folder, or the account uses POP and the folder is not the
            // inbox. Otherwise a loading folder shows the spinner and an idle one shows the tips
            // text.
            if (mailFolder.getCurrentLastId() < 1 || mailFolder.getPath().equals(MailFolder.FLAGGED_FOLDER_PATH)
                    || (MailUIManager.getSelectedAccountManager().getMailServerConfig().isUsePop() && !mailFolder.getPath().equals(MailFolder.INBOX_FOLDER_PATH))) {
                tv_tips.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
            } else {
                if (mailFolder.isLoading()) {
                    tv_tips.setVisibility(View.INVISIBLE);
                    bar.setVisibility(View.VISIBLE);
                } else {
                    tv_tips.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.GONE);
                }
            }
            // After asking the fragment for more mails, the footer switches to the spinner at once
            // instead of waiting for a rebind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mailFragment.getMoreDatas();
                    tv_tips.setVisibility(View.INVISIBLE);
                    bar.setVisibility(View.VISIBLE);
                }
            });
        } else {
            final ViewHolder holder;
            // Only mail-type views reach this branch, so a recycled view's tag is always a
            // ViewHolder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mailui_item_mail, null, false);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The click handlers below capture this row's mail, so each tap acts on the mail bound
            // at this moment.
            final Mail mail = datas.get(position);
            holder.initData(context, mail, editMode);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap flips the mail's check flag and passes the new state to
                    // the fragment, then refreshes so the check icon redraws.
                    if (editMode) {
                        if (mail.isCheck()) {
                            mail.setCheck(false);
                            mailFragment.checkMail(false);
                        } else {
                            mail.setCheck(true);
                            mailFragment.checkMail(true);
                        }
                        notifyDataSetChanged();
                    } else {
                        // The intents are built from the context alone, so the tapped mail reaches
                        // the next screen only through this shared static field, which must be set
                        // before the activity starts.
                        MailUIManager.currentMail = mail;
                        // Mails in the drafts folder open in the compose screen for editing; mails
                        // in any other folder open the detail screen.
                        if (mailFolder.getOrder() == MailFolder.ORDER_DRAFTS) {
                            Intent guideToWriteMail = WriteMailActivity.getEditIntent(context);
                            context.startActivity(guideToWriteMail);
                        } else {
                            Intent intent = MailDetailActivity.getIntent(context);
                            context.startActivity(intent);
                        }
                    }
                }
            });
            // A long press outside edit mode checks the pressed mail, sets editMode directly and
            // tells the fragment to open edit mode before refreshing. Returning true consumes the
            // press so the click handler does not also fire.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!editMode) {
                        mail.setCheck(true);
                        editMode = true;
                        mailFragment.openEditMode();
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });
            // Scales the row's layout values to the screen.
            AutoUtils.auto(convertView);
        }
        return convertView;
    }

    /**
     * Item的View相关
     */
    private static final class ViewHolder {
        /**
         * View references found once per inflated row so rebinding a recycled row avoids repeated
         * view lookups.
         */
        ImageView iv_check;
        CircleTextView tv_head;
        ImageView iv_head;
        ImageView iv_unread;
        TextView tv_name;
        ImageView iv_flagged;
        TextView tv_subject;
        ImageView iv_attachment;
        TextView tv_content;
        TextView tv_time;
        View v_encrypted;
        View iv_igw_encrypted;

        void init(View convertView) {
            iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            tv_head = (CircleTextView) convertView.findViewById(R.id.tv_head);
            iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            iv_flagged = (ImageView) convertView.findViewById(R.id.iv_flagged);
            tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            iv_attachment = (ImageView) convertView.findViewById(R.id.iv_attachment);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            v_encrypted = convertView.findViewById(R.id.v_encrypted);
            iv_igw_encrypted = convertView.findViewById(R.id.iv_igw_encrypted);
        }

        /**
         * Sets every widget in both branches because rows are recycled; a visibility left unset
         * would keep the value from the previously bound mail.
         */
        void initData(Context context, Mail mail, boolean isEdit) {
            if (!mail.isReaded()) {
                iv_unread.setVisibility(View.VISIBLE);
            } else {
                iv_unread.setVisibility(View.GONE);
            }
            if (mail.isFlagged()) {
                iv_flagged.setVisibility(View.VISIBLE);
            } else {
                iv_flagged.setVisibility(View.GONE);
            }
            MailAddress fromMail = mail.getFrom();
            List<MailAddress> toMailAddresses = mail.getTo();
            // When there is no sender or the sender is the selected account's own mailbox, the row
            // shows recipients instead. Example: with two recipients the builder holds "A,B," and
            // the trailing comma is cut to "A,B".
            if (fromMail == null || fromMail.getMailbox().equals(MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox())) {
                if (toMailAddresses != null && !toMailAddresses.isEmpty()) {
                    StringBuilder tempBuilder = new StringBuilder();
                    for (MailAddress address : toMailAddresses) {
                        tempBuilder.append(NicknameUtil.getShowName(address) + ",");
                    }
                    String temp = tempBuilder.toString();
                    // The recipient list is non-empty here, so at least one comma exists to be
                    // removed.
                    temp = temp.substring(0, temp.length() - 1);
                    tv_name.setText(temp);
                    // The avatar is taken from the first recipient only; empty head content falls
                    // back to the plain image avatar.
                    String headContent = HeadUtil.getHeadContentForMailAddress(toMailAddresses.get(0));
                    if (TextUtils.isEmpty(headContent)) {
                        tv_head.setVisibility(View.GONE);
                        iv_head.setVisibility(View.VISIBLE);
                    } else {
                        tv_head.setVisibility(View.VISIBLE);
                        iv_head.setVisibility(View.GONE);
                        tv_head.setBackgroundColor(ContextCompat.getColor(context, HeadUtil.getHeadColor(toMailAddresses.get(0).getHeadColor())));
                        tv_head.setText(headContent);
                    }
                } else {
                    // Without sender or recipients, the name shows a placeholder string and the
                    // default image avatar.
                    tv_name.setText(R.string.mailui_mailaddress_null);
                    tv_head.setVisibility(View.GONE);
                    iv_head.setVisibility(View.VISIBLE);
                }
            } else {
                tv_name.setText(NicknameUtil.getShowName(fromMail));
                String headContent = HeadUtil.getHeadContentForMailAddress(fromMail);
                if (TextUtils.isEmpty(headContent)) {
                    tv_head.setVisibility(View.GONE);
                    iv_head.setVisibility(View.VISIBLE);
                } else {
                    tv_head.setVisibility(View.VISIBLE);
                    iv_head.setVisibility(View.GONE);
                    tv_head.setBackgroundColor(ContextCompat.getColor(context, HeadUtil.getHeadColor(fromMail.getHeadColor())));
                    tv_head.setText(headContent);
                }
            }
            // Edit mode overrides the avatar choice made above, hiding both avatars so the check
            // icon takes their place, selected according to mail.isCheck().
            if (isEdit) {
                tv_head.setVisibility(View.GONE);
                iv_head.setVisibility(View.GONE);
                iv_check.setVisibility(View.VISIBLE);
                iv_check.setSelected(mail.isCheck());
            } else {
                iv_check.setVisibility(View.GONE);
            }
            String subject = mail.getSubject();
            if (TextUtils.isEmpty(subject)) {
                tv_subject.setText(R.string.mailui_subject_null);
            } else {
                tv_subject.setText(subject);
            }
            if (!TextUtils.isEmpty(mail.getAttachmentIds())) {
                iv_attachment.setVisibility(View.VISIBLE);
            } else {
                iv_attachment.setVisibility(View.GONE);
            }
            // For encrypted mail the summary is replaced by fixed text and the attachment icon is
            // hidden, overriding the attachment check just above.
            if (mail.isEncrypted()) {
                v_encrypted.setVisibility(View.VISIBLE);
                tv_content.setText(R.string.mailui_content_encrypt_mail);
                iv_attachment.setVisibility(View.GONE);
            } else {
                v_encrypted.setVisibility(View.GONE);
                tv_content.setText(mail.getBodySummary());
            }
            Date date = mail.getDate();
            tv_time.setText(DateUtil.getShowMailTime(date));
        }
    }
}
