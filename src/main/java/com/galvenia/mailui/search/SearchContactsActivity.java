/*
 * Contact search screen. initListview hands the selected account's contact list to a
 * SearchContactsAdapter, and each query is stored in key and passed to that adapter's filter.
 * onResume runs the stored query again so the results are rebuilt whenever the screen returns.
 */
package com.galvenia.mailui.search;

import android.content.Context;
import android.content.Intent;

import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.contacts.SearchContactsAdapter;

import java.util.List;

public class SearchContactsActivity extends SearchActivity {

    private SearchContactsAdapter adapter;
    private List<Contact> datas;
    private String key;

    public static Intent getIntent(Context context) {
        return new Intent(context, SearchContactsActivity.class);
    }

    @Override
    protected void initListview() {
        datas = MailUIManager.getSelectedAccountManager().getContactList();
        adapter = new SearchContactsAdapter(this, datas,false,true);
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
        // key stays null until the first edit of the search box, so the first resume after
        // creation filters nothing.
        if (key != null) {
            adapter.getFilter().filter(key);
        }
    }
}
