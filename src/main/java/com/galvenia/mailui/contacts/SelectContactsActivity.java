/*
 * Lets the user pick several contacts from the selected account's contact list and returns them to
 * the caller. A search box in the list header drives SearchContactsAdapter's filter. Item clicks
 * toggle each Contact's check flag and its membership in selecteds, and showDoneText keeps the
 * done button in step with that list. Done clears the flags and returns selecteds under KEY_RESULT
 * with RESULT_OK, while cancel finishes without setting a result.
 */
package com.galvenia.mailui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsActivity extends BaseTopbarActivity {

    /**
     * Extra key under which the picked contacts come back as a Parcelable ArrayList.
     */
    public static final String KEY_RESULT = "result";

    private TextView tv_done;

    /**
     * Picked contacts in tap order; this list and each Contact's check flag are changed together
     * in the item click handler.
     */
    private ArrayList<Contact> selecteds = new ArrayList<>();

    private ListView listView;

    private SearchContactsAdapter adapter;

    private List<Contact> datas;

    public static Intent getIntent(Context context) {
        return new Intent(context, SelectContactsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_select_contacts);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_done = (TextView) findViewById(R.id.tv_done);
        listView = (ListView) findViewById(R.id.listview);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                for (Contact contact : selecteds) {
                    // Flags are cleared on the contacts being returned, so they go back unmarked.
                    contact.setCheck(false);
                }
                intent.putParcelableArrayListExtra(KEY_RESULT, selecteds);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Starts disabled because nothing is picked yet; showDoneText enables it once selecteds is
        // non-empty.
        tv_done.setEnabled(false);

        View headerView = LayoutInflater.from(this).inflate(R.layout.mailui_item_select_contact_head, null, false);
        AutoUtils.auto(headerView);
        EditText et_search = (EditText) headerView.findViewById(R.id.et_search);

        listView.addHeaderView(headerView);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the full list, so picks made under one query stay in
                // selecteds after the text changes.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        datas = MailUIManager.getSelectedAccountManager().getContactList();
        // The third argument makes an empty search show every contact, so the whole list appears
        // before anything is typed.
        adapter = new SearchContactsAdapter(this, datas, true, false);
        adapter.setEditable(true);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the search header
                if (position >= 1) {
                    // Adapter positions leave out the header row, so the list position is shifted
                    // down by one; for example, tapping list position 3 toggles adapter item 2.
                    Contact contact = (Contact) adapter.getItem(position - 1);
                    if (contact.isCheck()) {
                        selecteds.remove(contact);
                    } else {
                        selecteds.add(contact);
                    }
                    // The flag is flipped only after the list update, so the branch above still
                    // sees the old state.
                    contact.setCheck(!contact.isCheck());
                    adapter.notifyDataSetChanged();
                    showDoneText();
                }
            }
        });
    }

    private void showDoneText() {
        if (selecteds.isEmpty()) {
            tv_done.setEnabled(false);
            tv_done.setText(R.string.mailui_done);
        } else {
            tv_done.setEnabled(true);
            // With two contacts picked, the button shows the done text followed by "(2)".
            tv_done.setText(getResources().getText(R.string.mailui_done) + "(" + selecteds.size() + ")");
        }
    }

}
