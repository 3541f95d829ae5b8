/*
 * Searches the mails of one folder. getIntent stores the folder path as an extra, and initListview
 * resolves it through the selected account manager and hands that folder's mail list to
 * SearchMailAdapter. Each query goes to MailFilter, which scans the full list on the filter's
 * worker thread and publishes the matches into the adapter's visible list. ViewHolder binds each
 * row, and tapping a row sets MailUIManager.currentMail and opens either the draft editor or the
 * detail screen, depending on the folder.
 */
package com.galvenia.mailui.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.utils.HeadUtil;
import com.galvenia.maillibrary.utils.LogUtil;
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

public class SearchMailsActivity extends SearchActivity {

    /**
     * Intent extra under which getIntent stores the folder path that initListview reads back.
     */
    private static final String KEY_FOLDER = "folder";
    private MailFolder mailFolder;

    private SearchMailAdapter adapter;
    private List<Mail> datas;
    private String key;

    /**
     * The folder is passed as a path string and resolved again against the selected account in
     * initListview.
     */
    public static Intent getIntent(Context context, String folder) {
        Intent intent = new Intent(context, SearchMailsActivity.class);
        intent.putExtra(KEY_FOLDER, folder);
        return intent;
    }

    @Override
    protected void initListview() {
        String folderPath = getIntent().getStringExtra(KEY_FOLDER);
        // The path must name a folder of the currently selected account, because the result is
        // dereferenced on the next line without a check.
        mailFolder = MailUIManager.getSelectedAccountManager().getMailFolderForPath(folderPath);
        datas = mailFolder.getMailList();
        // The adapter starts with an empty visible list, so no rows show until a non-empty query
        // has been filtered.
        adapter = new SearchMailAdapter(this, datas, mailFolder);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onSearch(String key) {
        this.key = key;
        adapter.getFilter().filter(key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the last query again on return, for example after opening a result, so the visible
        // rows are rebuilt from the folder's mail list as it is now.
        if (key != null) {
            adapter.getFilter().filter(key);
        }
    }

    /**
     * Keeps two lists: allDatas is the full folder list that the filter scans, and datas holds the
     * current matches that getCount and getView read. Only publishResults changes datas.
     */
    private static class SearchMailAdapter extends BaseAdapter implements Filterable {

        private Context context;
        private List<Mail> allDatas;
        private MailFolder mailFolder;
        private List<Mail> datas;
        private MailFilter mailFilter;

        /**
         * mails is kept as allDatas without copying here, and the visible list starts empty.
         */
        public SearchMailAdapter(Context context, List<Mail> mails, MailFolder mailFolder) {
            this.context = context;
            this.allDatas = mails;
            this.mailFolder = mailFolder;
            this.datas = new ArrayList<>();
            mailFilter = new MailFilter();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates and scales a row with AutoUtils only when no recycled view is offered;
            // otherwise it reuses the holder stored in the view's tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.mailui_item_mail, null, false);
                AutoUtils.auto(view);
                viewHolder = new ViewHolder();
                viewHolder.init(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final Mail mail = datas.get(i);
            // initData sets every visibility and text on each bind, so a recycled row does not
            // keep state from the mail it showed before.
            viewHolder.initData(context, mail);

            // A new listener is attached on each bind, so a recycled row opens the mail it shows
            // now and not the one it showed earlier.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target screens are given no mail in their intents, so the chosen mail is
                    // placed in this static field before either one starts.
                    MailUIManager.currentMail = mail;
                    // Mails in the drafts folder open in the editor; mails in every other folder
                    // open the detail screen.
                    if (mailFolder.getOrder() == MailFolder.ORDER_DRAFTS) {
                        Intent intent = WriteMailActivity.getEditIntent(context);
                        context.startActivity(intent);
                    } else {
                        Intent intent = MailDetailActivity.getIntent(context);
                        context.startActivity(intent);
                    }
                }
            });

            return view;
        }

        @Override
        public Filter getFilter() {
            return mailFilter;
        }

        private class MailFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The activity always passes a String, so constraint is never null here.
                String constraintString = constraint.toString();

                FilterResults results = new FilterResults();
                ArrayList<Mail> filterList = new ArrayList<>();
                // An empty query leaves filterList empty, so clearing the search box clears the
                // results instead of listing the whole folder.
                if (!TextUtils.isEmpty(constraintString)) {
                    for (Mail mail : allDatas) {
                        MailAddress from = mail.getFrom();
                        List<MailAddress> tos = mail.getTo();

                        String subject = mail.getSubject();
                        String summary = mail.getBodySummary();

                        LogUtil.i("------performFiltering---- " + subject + " " + subject + " " + constraintString);
                        // The checks are tried in order and stop at the first match, so each mail
                        // is added at most once. Matching is a case-sensitive substring test: the
                        // query "Bob" matches a sender containing "Bob" but not one containing
                        // only "bob".
                        if (from != null && from.toString().contains(constraintString)) {
                            filterList.add(mail);
                        } else if (!TextUtils.isEmpty(subject) && subject.contains(constraintString)) {
                            filterList.add(mail);
                        } else if (!TextUtils.isEmpty(summary) && summary.contains(constraintString)) {
                            filterList.add(mail);
                        } else if (tos != null && !tos.isEmpty()) {
                            for (MailAddress to : tos) {
                                if (to.toString().contains(constraintString)) {
                                    filterList.add(mail);
                                    break;
                                }
                            }
                        }
                    }
                }
                results.values = filterList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. datas is refilled in place rather than reassigned, and
                // notifyDataSetChanged then redraws the list from it.
                ArrayList<Mail> filterList = (ArrayList<Mail>) results.values;
                datas.clear();
                datas.addAll(filterList);
                notifyDataSetChanged();
            }
        }

        /**
         * Holds the row's child views once per inflated row, so findViewById runs only when a row
         * is first created.
         */
        private static class ViewHolder {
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

            void init(View view) {
                iv_check = (ImageView) view.findViewById(R.id.iv_check);
                tv_head = (CircleTextView) view.findViewById(R.id.tv_head);
                iv_head = (ImageView) view.findViewById(R.id.iv_head);
                iv_unread = (ImageView) view.findViewById(R.id.iv_unread);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                iv_flagged = (ImageView) view.findViewById(R.id.iv_flagged);
                tv_subject = (TextView) view.findViewById(R.id.tv_subject);
                iv_attachment = (ImageView) view.findViewById(R.id.iv_attachment);
                tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                v_encrypted = view.findViewById(R.id.v_encrypted);
            }

            void initData(Context context, Mail mail) {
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

                MailAddress from = mail.getFrom();
                List<MailAddress> to = mail.getTo();
                // A sender other than the selected account's own mailbox is shown with its name
                // and avatar. A mail with no sender, or one sent from that mailbox, shows its
                // recipients instead, and the placeholder text appears when there are none.
                if (from != null && !from.getMailbox().equals(MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox())) {
                    tv_name.setText(NicknameUtil.getShowName(from));
                    String headContent = HeadUtil.getHeadContentForMailAddress(from);
                    // Without head content the row falls back to the plain image avatar instead of
                    // the coloured text circle.
                    if (TextUtils.isEmpty(headContent)) {
                        tv_head.setVisibility(View.GONE);
                        iv_head.setVisibility(View.VISIBLE);
                    } else {
                        tv_head.setVisibility(View.VISIBLE);
                        iv_head.setVisibility(View.GONE);
                        tv_head.setBackgroundColor(ContextCompat.getColor(context, HeadUtil.getHeadColor(from.getHeadColor())));
                        tv_head.setText(headContent);
                    }
                } else if (to != null && !to.isEmpty()) {
                    StringBuilder toBuilder = new StringBuilder();
                    for (MailAddress toAddress : to) {
                        toBuilder.append(NicknameUtil.getShowName(toAddress) + ",");
                    }
                    String s = toBuilder.toString();
                    // Drops the comma added after the last name; a non-empty list means at least
                    // one comma exists. Names "Ann" and "Bo" build "Ann,Bo," and display "Ann,Bo".
                    tv_name.setText(s.substring(0, s.length() - 1));
                    // Only the first recipient supplies the avatar, even when several names are
                    // listed.
                    String headContent = HeadUtil.getHeadContentForMailAddress(to.get(0));
                    if (TextUtils.isEmpty(headContent)) {
                        tv_head.setVisibility(View.GONE);
                        iv_head.setVisibility(View.VISIBLE);
                    } else {
                        tv_head.setVisibility(View.VISIBLE);
                        iv_head.setVisibility(View.GONE);
                        tv_head.setBackgroundColor(ContextCompat.getColor(context, HeadUtil.getHeadColor(to.get(0).getHeadColor())));
                        tv_head.setText(headContent);
                    }
                } else {
                    tv_name.setText(R.string.mailui_mailaddress_null);
                    tv_head.setVisibility(View.GONE);
                    iv_head.setVisibility(View.VISIBLE);
                }
                // The selection checkbox is always hidden in search results.
                iv_check.setVisibility(View.GONE);

                String subject = mail.getSubject();
                if (TextUtils.isEmpty(subject)) {
                    tv_subject.setText(R.string.mailui_subject_null);
                } else {
                    tv_subject.setText(subject);
                }

                if (TextUtils.isEmpty(mail.getAttachmentIds())) {
                    iv_attachment.setVisibility(View.GONE);
                } else {
                    iv_attachment.setVisibility(View.VISIBLE);
                }

                // For encrypted mails this hides the attachment icon set just above, so this check
                // must stay after the attachment check; the summary text is replaced with a fixed
                // message.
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
}
