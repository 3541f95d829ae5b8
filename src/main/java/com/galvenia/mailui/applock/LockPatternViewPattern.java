package com.galvenia.mailui.applock;

import com.galvenia.mailui.widget.LockPatternView;

import java.util.List;

/**
 * Passes a finished pattern of the view on to a single-method listener.
 */
public class LockPatternViewPattern implements LockPatternView.OnPatternListener {
    private onPatternListener patternListener;

    public interface onPatternListener {
        void onPatternDetected(List<LockPatternView.Cell> pattern);
    }

    /**
     * @param lockPatternView the view this adapter is then set on with setOnPatternListener
     */
    public LockPatternViewPattern(LockPatternView lockPatternView) {
    }

    public void setPatternListener(onPatternListener patternListener) {
        this.patternListener = patternListener;
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (patternListener != null) {
            patternListener.onPatternDetected(pattern);
        }
    }
}
