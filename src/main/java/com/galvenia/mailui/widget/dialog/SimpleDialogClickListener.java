/*
 * Default callbacks that only dismiss the dialog for every button and ignore typed text.
 */
package com.galvenia.mailui.widget.dialog;

import android.app.Dialog;

public class SimpleDialogClickListener implements DialogClickListener {
    @Override
    public void onLeftButtonClick(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onRightButtonClick(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onRightButtonClickFromEdit(Dialog dialog, String content) {
        dialog.dismiss();
    }
}
