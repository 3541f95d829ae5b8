/*
 * Feeds a ListView with contacts grouped by first letter, and each section number is the character
 * code of a contact's first letter. getView reuses rows through a ViewHolder, shows the letter
 * header only on the first row of a section and hides the divider on the last. This only works if
 * the list is already sorted so that equal first letters sit next to each other. In editable mode
 * a row shows a check mark taken from the contact's check flag instead of the avatar. When
 * clicking is enabled, a tap stores the contact in MailUIManager.currentContact and opens the
 * details screen.
 */
package com.galvenia.mailui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.utils.HeadUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.widget.CircleTextView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    /**
     * The list is kept by reference, so changes to that same list appear after
     * notifyDataSetChanged.
     */
    protected List<Contact> datas;
    /**
     * When this is false, getView attaches no click listener.
     */
    private boolean canClick;
    /**
     * Read each time a row is bound, so a change takes effect on rows drawn after the next
     * refresh.
     */
    private boolean editable = false;

    public ContactsAdapter(Context context,List<Contact> datas){
        this.context = context;
        this.datas = datas;
    }

    public void setCanClick(boolean canClick){
        this.canClick = canClick;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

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
        // The position is used as the id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        // A new row is inflated and scaled by AutoUtils once, and a reused row takes the holder
        // stored in its tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.mailui_item_contact,null,false);
            AutoUtils.auto(convertView);
            h = new ViewHolder();
            h.init(convertView);
            convertView.setTag(h);
        }else {
            h = (ViewHolder) convertView.getTag();
        }
        // A row is first in its section when the first row with the same letter code is this row.
        // For example, with letters A, A, B, position 1 has section 65, whose first position is 0,
        // so that row gets no header.
        int section = getSectionForPosition(position);
        int firstPositionForSection = getPositionForSection(section);
        boolean isFirstInSection = position == firstPositionForSection;
        // A row is last in its section when it is the final row or when the next contact's first
        // letter differs. With letters A, A, B, position 1 is last and position 0 is not.
        boolean isLastInSection = position+1>= datas.size()?true:!datas.get(position).getFirstLetter().equals(datas.get(position+1).getFirstLetter());
        h.initView(datas.get(position),isFirstInSection,isLastInSection);
        if(canClick){
            // Each bind replaces the listener on a reused row, and the listener reads datas at
            // click time using the captured position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen reads its contact from this shared field, so the field
                    // has to be set before that activity starts.
                    MailUIManager.currentContact = datas.get(position);
                    context.startActivity(ContactDetailsActivity.getIntent(context));
                }
            });
        }
        return convertView;
    }

    private class ViewHolder{
        TextView tv_index;
        LinearLayout ll_info;
        CircleTextView tv_head;
        ImageView iv_head;
        TextView tv_name;
        ImageView iv_check;
        TextView tv_mailbox;
        View v_line;

        public void init(View view) {
            this.tv_index = (TextView) view.findViewById(R.id.tv_index);
            this.ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
            this.tv_head = (CircleTextView) view.findViewById(R.id.tv_head);
            this.iv_head = (ImageView) view.findViewById(R.id.iv_head);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.iv_check = (ImageView) view.findViewById(R.id.iv_check);
            this.tv_mailbox = (TextView) view.findViewById(R.id.tv_mailbox);
            this.v_line = view.findViewById(R.id.v_line);
        }

        /**
         * Every branch sets visibility explicitly, so a reused row keeps nothing from the contact
         * it showed before.
         */
        public void initView(Contact contact,boolean isFirstInSection,boolean isLastInSection) {
            if(isFirstInSection){
                tv_index.setVisibility(View.VISIBLE);
                tv_index.setText(contact.getFirstLetter());
            }else {
                tv_index.setVisibility(View.GONE);
            }
            if(isLastInSection){
                v_line.setVisibility(View.GONE);
            }else {
                v_line.setVisibility(View.VISIBLE);
            }
            tv_name.setText(contact.getName());
            tv_mailbox.setText(contact.getMailbox());
            if(editable){
                iv_check.setVisibility(View.VISIBLE);
                tv_head.setVisibility(View.GONE);
                iv_head.setVisibility(View.GONE);
                // The selected state draws the checked or unchecked mark from the contact's check
                // flag.
                iv_check.setSelected(contact.isCheck());
            }else {
                iv_check.setVisibility(View.GONE);
                String content = HeadUtil.getHeadContentForName(contact.getName());
                if(TextUtils.isEmpty(content)){
                    tv_head.setVisibility(View.GONE);
                    iv_head.setVisibility(View.VISIBLE);
                }else {
                    tv_head.setVisibility(View.VISIBLE);
                    iv_head.setVisibility(View.GONE);
                    tv_head.setBackgroundColor(ContextCompat.getColor(context,
                            HeadUtil.getHeadColor(contact.getHeadColor())));
                    tv_head.setText(content);
                }
            }
        }
    }

    @Override
    public Object[] getSections() {
        // No section labels are given, and the section numbers used here are character codes
        // rather than indexes into an array.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans in order for the first contact whose upper-cased first letter equals the section
        // code. It returns -1 when no contact matches, which includes an empty list.
        int pos = -1;
        for (int i = 0,m = datas.size(); i < m ; i++) {
            Contact item = datas.get(i);
            char firstChar = item.getFirstLetter().toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        Contact item = datas.get(position);
        // Returns the code of the first character unchanged, so 'B' gives 66. The first letter
        // must not be empty, because charAt(0) throws on an empty string.
        return item.getFirstLetter().charAt(0);
    }
}
