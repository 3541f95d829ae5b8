package com.galvenia.mailui.base;

import android.view.View;

import com.galvenia.mailui.R;

/**
 * Parent of the screens that carry their own top bar. The back arrow (R.id.iv_back) closes the
 * screen unless the screen sets its own listener after setContentView.
 */
public class BaseTopbarActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View iv_back = findViewById(R.id.iv_back);
        if (iv_back != null) {
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
