package com.galvenia.mailui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.galvenia.mailui.R;

import java.io.File;
import java.util.Locale;

public class FilePreviewUtil {

    /**
     * Opens the file in an app that views its MIME type, found from the file extension (any type
     * when unknown). A file:// Uri is used, which is allowed while targetSdkVersion < 24.
     */
    public static void openFiles(String path, Activity activity) {
        File file = new File(path);
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast(R.string.mailui_toast_no_app_open_file);
        }
    }
}
