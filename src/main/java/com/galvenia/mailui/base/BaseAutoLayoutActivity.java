package com.galvenia.mailui.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Root of every screen. A FragmentActivity, so screens can host fragments through
 * getSupportFragmentManager().
 */
public class BaseAutoLayoutActivity extends FragmentActivity {
}
