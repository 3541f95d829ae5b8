/*
 * Keeps one TokenSpan per token in spans, each a ReplacementSpan over a single ',' character that
 * measures and draws the token's view in its place, and finds where typed text starts as the
 * furthest span end past the prefix. Every edit the class makes itself is wrapped in the editing
 * flag, which stops the text watcher from reacting and lets the input filter change the prefix.
 * Outside edits reach edited, which first drops tokens whose character is gone, reporting each as
 * removed, and then commits typed text up to the last separator. Suggestions pass the picked
 * object from convertSelectionToString to replaceText.
 */
package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Small stand-in for TokenAutoComplete's TokenCompleteTextView (that library is not served here),
 * written from MailAddressCompletionView and WriteMailActivity. The text is the prefix, then one
 * character per token drawn as the view getViewForObject gives, then the text being typed.
 * Picking a suggestion, typing ',' ';' or a line break, the IME action or leaving the field turns
 * typed text into tokens (defaultObject); addObjectAsync adds one on the main looper. A token that
 * shouldIgnoreToken refuses is reported as ignored and not added. Deleting a token's character
 * removes it. With TokenClickStyle.Select a tap selects a token and Delete removes it.
 */
public abstract class TokenCompleteTextView<T> extends AutoCompleteTextView {

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);

        void onTokenIgnored(T token);
    }

    /**
     * Only Select exists in this stub; the library's TokenClickStyle also offers None, Delete and
     * SelectDeselect, which this class cannot be given.
     */
    public enum TokenClickStyle {
        Select
    }

    private static final String SEPARATORS = ",;\n";
    private final List<TokenSpan> spans = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenListener<T> listener;
    private TokenClickStyle clickStyle;
    private int prefixLength;
    private boolean editing;
    private T picked;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Outside edits cannot change the prefix.
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) ->
                !editing && dstart < prefixLength ? dest.subSequence(dstart, dend) : null});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editing) edited(s);
            }
        });
    }

    protected abstract View getViewForObject(T object);

    protected abstract T defaultObject(String completionText);

    public boolean shouldIgnoreToken(T token) {
        return false;
    }

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        clickStyle = style;
    }

    public void setPrefix(CharSequence prefix, int color) {
        SpannableString s = new SpannableString(prefix);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editing = true;
        getText().replace(0, prefixLength, s);
        editing = false;
        prefixLength = s.length();
    }

    public void addObjectAsync(final T object) {
        handler.post(() -> addObject(object));
    }

    private void addObject(T object) {
        if (shouldIgnoreToken(object)) {
            if (listener != null) listener.onTokenIgnored(object);
            return;
        }
        TokenSpan span = new TokenSpan(object, getViewForObject(object));
        SpannableString s = new SpannableString(",");
        s.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.add(span);
        editing = true;
        getText().insert(tokensEnd(), s);
        editing = false;
        if (listener != null) listener.onTokenAdded(object);
    }

    // End of the prefix and the tokens, i.e. where the typed text starts.
    private int tokensEnd() {
        int end = prefixLength;
        for (TokenSpan span : spans) {
            end = Math.max(end, getText().getSpanEnd(span));
        }
        return end;
    }

    private void edited(Editable text) {
        for (Iterator<TokenSpan> it = spans.iterator(); it.hasNext(); ) {
            TokenSpan span = it.next();
            int start = text.getSpanStart(span);
            if (start < 0 || start == text.getSpanEnd(span)) {
                text.removeSpan(span);
                it.remove();
                if (listener != null) listener.onTokenRemoved(span.token);
            }
        }
        int from = tokensEnd();
        int cut = -1;
        for (int i = from; i < text.length(); i++) {
            if (SEPARATORS.indexOf(text.charAt(i)) >= 0) cut = i + 1;
        }
        if (cut > 0) commit(from, cut);
    }

    // Turns the typed text in [from, to) into tokens, one per separated part.
    private void commit(int from, int to) {
        String typed = getText().subSequence(from, to).toString();
        editing = true;
        getText().delete(from, to);
        editing = false;
        for (String part : typed.split("[,;\n]")) {
            if (part.trim().length() > 0) addObject(defaultObject(part.trim()));
        }
    }

    private String typedText() {
        return getText().subSequence(tokensEnd(), length()).toString();
    }

    @Override
    public boolean enoughToFilter() {
        return typedText().trim().length() >= getThreshold();
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(typedText().trim(), keyCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected CharSequence convertSelectionToString(Object selectedItem) {
        picked = (T) selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        editing = true;
        getText().delete(tokensEnd(), length());
        editing = false;
        addObject(picked);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) commit(tokensEnd(), length());
    }

    @Override
    public void onEditorAction(int actionCode) {
        commit(tokensEnd(), length());
        super.onEditorAction(actionCode);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (selStart < prefixLength && prefixLength <= length()) {
            setSelection(prefixLength, Math.max(selEnd, prefixLength));
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickStyle == TokenClickStyle.Select && event.getActionMasked() == MotionEvent.ACTION_UP
                && getLayout() != null) {
            int off = getOffsetForPosition(event.getX(), event.getY());
            float x = event.getX() - getTotalPaddingLeft() + getScrollX();
            if (off > 0 && getLayout().getPrimaryHorizontal(off) > x) off--;
            TokenSpan hit = null;
            for (TokenSpan span : spans) {
                if (getText().getSpanStart(span) == off) hit = span;
            }
            if (hit != null) {
                boolean select = !hit.view.isSelected();
                for (TokenSpan span : spans) {
                    span.view.setSelected(select && span == hit);
                }
                requestFocus();
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            for (TokenSpan span : spans) {
                if (span.view.isSelected()) {
                    getText().delete(getText().getSpanStart(span), getText().getSpanEnd(span));
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Draws a token's view in place of its character. */
    private class TokenSpan extends ReplacementSpan {
        final T token;
        final View view;

        TokenSpan(T token, View view) {
            this.token = token;
            this.view = view;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            int max = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
            view.measure(MeasureSpec.makeMeasureSpec(Math.max(max, 0), max > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (fm != null && view.getMeasuredHeight() > fm.descent - fm.ascent) {
                fm.ascent = fm.descent - view.getMeasuredHeight();
                fm.top = fm.ascent;
            }
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();
            canvas.translate(x, bottom - view.getHeight());
            view.draw(canvas);
            canvas.restore();
        }
    }
}
