package com.galvenia.maillibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galvenia.maillibrary.model.entity.AccountSignature;

/**
 * The signature as an HTML block appended to outgoing mails: the picture, then one line per
 * filled-in field. The HTML of the last signature asked for is kept until clearSignatureHtml.
 */
public class SignatureUtil {
    private static AccountSignature cachedSignature;
    private static String cachedHtml;

    public static synchronized String getSignatureHtml(Context context, AccountSignature signature) {
        if (cachedHtml != null && cachedSignature == signature) {
            return cachedHtml;
        }
        StringBuilder sb = new StringBuilder("<br/><div>--<br/>");
        if (!TextUtils.isEmpty(signature.getIcon())) {
            sb.append("<img src=\"data:image/jpeg;base64,").append(signature.getIcon()).append("\" width=\"60\"/><br/>");
        }
        String[] lines = {signature.getName(), signature.getJob(), signature.getCompany(), signature.getPhone(),
                signature.getMailbox(), signature.getAddress(), signature.getCode(), signature.getExtras()};
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                sb.append(TextUtils.htmlEncode(line)).append("<br/>");
            }
        }
        cachedSignature = signature;
        cachedHtml = sb.append("</div>").toString();
        return cachedHtml;
    }

    public static synchronized void clearSignatureHtml() {
        cachedHtml = null;
    }
}
