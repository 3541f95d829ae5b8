/*
 * Gives every activity built on it, through the auto-layout base, a window background of the
 * platform white color once created.
 */
package com.galvenia.mailui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class BaseActivity extends BaseAutoLayoutActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
    }
}
