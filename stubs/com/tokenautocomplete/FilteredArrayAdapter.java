package com.tokenautocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Small stand-in for TokenAutoComplete's FilteredArrayAdapter (that library is not served here),
 * written from MailAddressAdapter: an ArrayAdapter over a copy of the given objects whose filter
 * keeps the objects keepObject accepts for the typed text (all of them for empty text).
 */
public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {
    private final List<T> originals;
    private Filter filter;

    public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, new ArrayList<T>(objects));
        originals = new ArrayList<>(objects);
    }

    protected abstract boolean keepObject(T obj, String mask);

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> kept = new ArrayList<>();
                    for (T obj : originals) {
                        if (constraint == null || constraint.length() == 0 || keepObject(obj, constraint.toString())) {
                            kept.add(obj);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = kept;
                    results.count = kept.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
