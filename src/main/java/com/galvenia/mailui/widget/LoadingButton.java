/*
 * Stacks a white centred label and a small spinner in a FrameLayout. startLoading and stopLoading
 * swap which of the two shows. performClick checks both the spinner and the enabled flag before
 * letting a click through.
 */
package com.galvenia.mailui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Button with a label that a spinner replaces while loading. Clicks are ignored while loading and
 * while the action is disabled; clicking never starts the loading by itself.
 */
public class LoadingButton extends FrameLayout {
    private final TextView tv_action;
    private final ProgressBar progressBar;
    private boolean actionEnabled = true;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        tv_action = new TextView(context);
        tv_action.setTextColor(Color.WHITE);
        addView(tv_action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setActionName(int resId) {
        tv_action.setText(resId);
    }

    public void setActionName(String name) {
        tv_action.setText(name);
    }

    public void setActionEnabled(boolean enabled) {
        actionEnabled = enabled;
        // Half opacity marks the disabled state on screen; only performClick actually blocks the
        // click.
        setAlpha(enabled ? 1f : 0.5f);
    }

    public void startLoading() {
        // INVISIBLE keeps the label's space, so a wrap-content button keeps its size while the
        // spinner shows.
        tv_action.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        progressBar.setVisibility(GONE);
        tv_action.setVisibility(VISIBLE);
    }

    @Override
    public boolean performClick() {
        // Because of short-circuit order, super.performClick, which calls the click listener, is
        // reached only when the button is enabled and not loading.
        return actionEnabled && progressBar.getVisibility() != VISIBLE && super.performClick();
    }
}
