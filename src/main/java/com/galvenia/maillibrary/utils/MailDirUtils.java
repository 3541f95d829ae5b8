/*
 * Resolves the app's storage root and five mail subfolders beneath it, caching each path in a
 * static field after the first call. Later calls skip the disk work and ignore the Context passed
 * in. Every subfolder getter goes through getAppRootPath, so whichever storage the first root
 * lookup picks stays in use for the rest of the process.
 */
package com.galvenia.maillibrary.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class MailDirUtils {

    /**
     * Null until first computed; an empty string also counts as unset because each getter tests
     * with TextUtils.isEmpty.
     */
    private static String appRootDir;
    private static String mailContentPath;
    private static String mailInlineAttachmentPath;
    private static String mailAttachmentPath;
    private static String mailTempPath;
    private static String mailEncryptedPath;

    /**
     * The leading slash is harmless because File(parent, child) joins the child under the parent,
     * so the content folder becomes <root>/contens.
     */
    private static final String MAIL_CONTENT = "/contens";
    private static final String MAIL_INLINE_ATTACHMENT = "/inlineAttachment";
    private static final String MAIL_ATTACHMENT = "/attachment";
    private static final String MAIL_TEMP = "/temp";
    private static final String MAIL_ENCRYPTED = "/encrypted";

    public static String getAppRootPath(Context context) {
        if (!TextUtils.isEmpty(appRootDir)) {
            return appRootDir;
        }
        File dir;
        // 1) 沙盒
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
        }
        // 2）内部目录
        else {
            dir = context.getFilesDir();
        }
        // The root is the parent of the files directory, so the logs and mail folders sit beside
        // files rather than inside it.
        appRootDir = dir.getParent();
        return appRootDir;
    }

    public static String getMailContentPath(Context context) {
        if (!TextUtils.isEmpty(mailContentPath)) {
            return mailContentPath;
        }
        File file = new File(getAppRootPath(context), MAIL_CONTENT);
        // The folder is passed to FileUtils.createOrExistsDir before the path is cached; that
        // call's result is not checked, so the path is cached and returned whatever it reports.
        FileUtils.createOrExistsDir(file);
        mailContentPath = file.getAbsolutePath();
        return mailContentPath;
    }

    public static String getMailInlineAttachmentPath(Context context) {
        if (!TextUtils.isEmpty(mailInlineAttachmentPath)) {
            return mailInlineAttachmentPath;
        }
        File file = new File(getAppRootPath(context), MAIL_INLINE_ATTACHMENT);
        FileUtils.createOrExistsDir(file);
        mailInlineAttachmentPath = file.getAbsolutePath();
        return mailInlineAttachmentPath;
    }

    public static String getMailAttachmentPath(Context context) {
        if (!TextUtils.isEmpty(mailAttachmentPath)) {
            return mailAttachmentPath;
        }
        File file = new File(getAppRootPath(context), MAIL_ATTACHMENT);
        FileUtils.createOrExistsDir(file);
        mailAttachmentPath = file.getAbsolutePath();
        return mailAttachmentPath;
    }

    public static String getMailTempPath(Context context) {
        if (!TextUtils.isEmpty(mailTempPath)) {
            return mailTempPath;
        }
        File file = new File(getAppRootPath(context), MAIL_TEMP);
        FileUtils.createOrExistsDir(file);
        mailTempPath = file.getAbsolutePath();
        return mailTempPath;
    }

    public static String getMailEncryptedPath(Context context) {
        if (!TextUtils.isEmpty(mailEncryptedPath)) {
            return mailEncryptedPath;
        }
        File file = new File(getAppRootPath(context), MAIL_ENCRYPTED);
        FileUtils.createOrExistsDir(file);
        mailEncryptedPath = file.getAbsolutePath();
        return mailEncryptedPath;
    }

}
