/*
 * Button callbacks for the builder dialogs; the edit variant also passes typed text.
 */
package com.galvenia.mailui.widget.dialog;

import android.app.Dialog;

public interface DialogClickListener {

    void onLeftButtonClick(Dialog dialog);
    void onRightButtonClick(Dialog dialog);
    void onRightButtonClickFromEdit(Dialog dialog, String content);
}
