/*
 * Abstract base screen for search pages. onCreate inflates the shared search layout and makes the
 * cancel button close the screen. It then binds the search box and list, forwards every text
 * change to onSearch, and finally calls initListview so a subclass can attach its adapter.
 */
package com.galvenia.mailui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;

public abstract class SearchActivity extends BaseTopbarActivity {

    protected EditText et_search;

    protected ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_search);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.listview);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, deletions included, so clearing the box still calls
                // onSearch, with an empty string.
                onSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Called last, so subclasses can rely on et_search and listView already being bound; the
        // adapter set up here must exist before the first keystroke reaches onSearch.
        initListview();
    }

    protected abstract void initListview();

    protected abstract void onSearch(String key);

}
