package jp.wasabeef.richeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Small stand-in for richeditor-android's RichEditor (the served 2.0.0 lacks setTextZoom() and
 * insertImageBase64), written from MailDetailActivity and WriteMailActivity. A WebView showing a
 * page whose editable body is the HTML held here: setHtml replaces it, insertImageBase64 appends
 * a JPEG image to it, and the page reports each edit back through onPageInput, which updates it
 * and tells the OnTextChangeListener. Formatting calls run document.execCommand in the page;
 * the editor's height, padding, font size and input switch are page CSS/attributes.
 */
public class RichEditor extends WebView {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    private static final int[] ZOOMS = {100, 125, 150};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String html = "";
    private OnTextChangeListener listener;
    private boolean inputEnabled = true;
    private int editorHeight;
    private int fontSize;
    private final int[] padding = new int[4];

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "RichEditor");
        load();
    }

    private void load() {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>body{margin:0;padding:"
                + padding[1] + "px " + padding[2] + "px " + padding[3] + "px " + padding[0] + "px;min-height:"
                + editorHeight + "px;" + (fontSize > 0 ? "font-size:" + fontSize + "px;" : "")
                + "}</style></head><body contenteditable=\"" + inputEnabled
                + "\" oninput=\"RichEditor.onPageInput(document.body.innerHTML)\">" + html + "</body></html>";
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    private void exec(String command, String value) {
        evaluateJavascript("document.execCommand('" + command + "',false," + value + ")", null);
    }

    /** Called by the page with its body after each edit. */
    @JavascriptInterface
    public void onPageInput(final String contents) {
        handler.post(() -> changed(contents));
    }

    private void changed(String contents) {
        html = contents;
        if (listener != null) listener.onTextChange(contents);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public void setHtml(String contents) {
        html = contents == null ? "" : contents;
        load();
    }

    public void insertImageBase64(String base64, String alt) {
        changed(html + "<img src=\"data:image/jpeg;base64," + base64 + "\" alt=\"" + TextUtils.htmlEncode(alt) + "\">");
        load();
    }

    public void setEditorHeight(int px) {
        editorHeight = px;
        load();
    }

    public void setEditorFontSize(int px) {
        fontSize = px;
        load();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Also reached from View's constructor, before this class's fields exist.
        if (html == null) {
            super.setPadding(left, top, right, bottom);
            return;
        }
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        load();
    }

    public void setInputEnabled(Boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
        load();
    }

    /** Steps the page text zoom 100% -> 125% -> 150% -> 100%. */
    public void setTextZoom() {
        WebSettings settings = getSettings();
        int next = ZOOMS[0];
        for (int i = 0; i < ZOOMS.length - 1; i++) {
            if (settings.getTextZoom() == ZOOMS[i]) next = ZOOMS[i + 1];
        }
        settings.setTextZoom(next);
    }

    public void setBold() {
        exec("bold", "null");
    }

    public void setItalic() {
        exec("italic", "null");
    }

    public void setUnderline() {
        exec("underline", "null");
    }

    public void setAlignLeft() {
        exec("justifyLeft", "null");
    }

    public void setAlignCenter() {
        exec("justifyCenter", "null");
    }

    public void setTextColor(int color) {
        exec("foreColor", String.format("'#%06X'", 0xFFFFFF & color));
    }

    /** 1 (smallest) to 7. */
    public void setFontSize(int size) {
        exec("fontSize", "'" + size + "'");
    }
}
