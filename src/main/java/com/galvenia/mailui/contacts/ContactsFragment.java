/*
 * Lists the selected account's contacts below a search header, with an add button that opens the
 * editor in add mode. init wires up the button and the header, then initData binds a clickable
 * ContactsAdapter to the account's contact list and records that account's mailbox. When the
 * fragment is shown again or resumed, the list is redrawn only if the selected account's mailbox
 * still matches the recorded one.
 */
package com.galvenia.mailui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseFragment;
import com.galvenia.mailui.search.SearchContactsActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ContactsFragment extends BaseFragment {
    private ListView listView;
    private ContactsAdapter adapter;
    private List<Contact> datas;
    private String currentMailbox;

    @Override
    public int getContentViewID() {
        return R.layout.mailui_fragment_contacts;
    }

    @Override
    public void init() {
        LogUtil.i("-------------init--------");
        rootView.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(EditContactActivity.getAddIntent(activity));
            }
        });
        listView = (ListView) rootView.findViewById(R.id.listview);
        View head = LayoutInflater.from(getContext()).inflate(R.layout.mailui_item_contact_head,null,false);
        AutoUtils.auto(head);
        // The search row is a header of the list, so it scrolls with the contacts. It is added
        // before initData sets the adapter.
        listView.addHeaderView(head);
        head.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchContactsActivity.getIntent(activity));
            }
        });
        initData();
    }

    public void initData() {
        // Does nothing until init has found the list view.
        if(listView!=null){
            currentMailbox = MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox();
            // Each call builds a new adapter and hands it this list by reference, and also records
            // which account the list belongs to.
            datas = MailUIManager.getSelectedAccountManager().getContactList();
            adapter = new ContactsAdapter(getContext(),datas);
            adapter.setCanClick(true);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // After an account switch the mailboxes differ and no redraw happens here; only the
            // same account's list is redrawn.
            if(currentMailbox.equals(MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox())){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list on return from another screen, such as the editor, as long as the
        // selected account has not changed.
        if(currentMailbox.equals(MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox())){
            adapter.notifyDataSetChanged();
        }
    }
}
