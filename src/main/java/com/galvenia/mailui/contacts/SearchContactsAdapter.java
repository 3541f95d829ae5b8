/*
 * Contact list adapter whose visible rows come from a substring search over a fixed full list. The
 * constructor keeps allDatas as the source and starts datas full or empty according to
 * isSearchNullShowAll. ContactsFilter computes matches in performFiltering, off the UI thread, and
 * publishResults swaps them into datas and refreshes the list.
 */
package com.galvenia.mailui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.galvenia.maillibrary.model.entity.Contact;

import java.util.ArrayList;
import java.util.List;

public class SearchContactsAdapter extends ContactsAdapter implements Filterable {

    private List<Contact> allDatas;

    private ContactsFilter contactsFilter;

    private boolean isSearchNullShowAll;

    public SearchContactsAdapter(Context context, List<Contact> allDatas, boolean isSearchNullShowAll, boolean canClick) {
        super(context, allDatas);
        this.allDatas = allDatas;
        this.isSearchNullShowAll = isSearchNullShowAll;
        // datas gets its own list here, so publishResults, which clears it, never clears allDatas.
        this.datas = new ArrayList<>();
        if (isSearchNullShowAll) {
            datas.addAll(allDatas);
        }
        this.contactsFilter = new ContactsFilter();
        setCanClick(canClick);
    }

    @Override
    public Filter getFilter() {
        return contactsFilter;
    }

    private class ContactsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<Contact> result = new ArrayList<>();
            String s = constraint.toString();
            // An empty query yields the whole list or nothing, by the same isSearchNullShowAll
            // rule the constructor applies to the first display.
            if (TextUtils.isEmpty(s)) {
                if (isSearchNullShowAll) {
                    result.addAll(allDatas);
                }
            } else {
                for (Contact contact : allDatas) {
                    // Matching is a case-sensitive substring test over the mailbox, the name and
                    // three spelling fields, and it stops at the first hit; for example, the query
                    // "li" matches a contact whose mailbox contains "li" even when the name does
                    // not, and that contact is added only once.
                    if (contact.getMailbox().contains(s) || contact.getName().contains(s) || contact.getFirstLetter().contains(s)
                            || contact.getWholeSpell().contains(s) || contact.getSimpleSpell().contains(s)) {
                        result.add(contact);
                    }
                }
            }
            filterResults.values = result;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Contact> list = (ArrayList<Contact>) results.values;
            // The contents are replaced in place, so the adapter keeps reading the same list
            // object.
            datas.clear();
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }
}
