/*
 * Turns an integer error code into a message taken from the library's string resources. The
 * negative codes are the constants declared at the bottom of this class, and the codes 1 to 41
 * each map to one fixed resource. Any other value, such as 0, 42 or an unlisted negative number,
 * gets the default message with the number appended. ErrorNoTips alone yields an empty string,
 * which gives callers nothing to display.
 */
package com.galvenia.maillibrary.utils;

import android.content.Context;

import com.galvenia.maillibrary.R;

public class ErrorCodeUtil {
	/**
	 * The context is used only to reach its Resources. Each call does one fresh string lookup and
	 * caches nothing, so the text follows the device's current locale.
	 */
	public static String getErrorString(Context mContext, int errorCode){
		// Every branch overwrites this value. The result is empty only for ErrorNoTips.
		String errorString = "";
    	switch (errorCode) {
    	// These labels can name constants declared further down because they are static final
    	// compile-time constants, so the order in which they are declared does not matter.
    	case ErrorMailFoldersFail:
    		errorString = mContext.getResources().getString(R.string.maillibrary_ErrorMailFoldersFail);
    		break;
    	case ErrorEncryptedMailFail:
    		errorString = mContext.getResources().getString(R.string.maillibrary_ErrorEncryptedMailFail);
    		break;
    	case ErrorNoMoreMails:
    		errorString = mContext.getResources().getString(R.string.maillibrary_ErrorNoMoreMails);
    		break;
    	// -99999 is kept apart from the error codes that carry a message, so a caller can check
    	// for an empty result and show no message.
    	case ErrorNoTips:
    		errorString = "";
    		break;
		case ErrorDownloadAttachment:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorDownloadAttachment);
			break;
		case ErrorGetAuthFactor:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorGetAuthFactor);
			break;
		case ErrorGetAuthPasswordError:
			// The resource name here ends in _Error, unlike the constant's name, so a search for
			// one name will not find the other.
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorGetAuthPassword_Error);
			break;
		// From here on the cases use plain numbers that have no named constant in this class. Each
		// number selects exactly one resource.
		case 1:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorConnection);
			break;
        case 2:
            errorString = mContext.getResources().getString(R.string.maillibrary_ErrorTLSNotAvailable);
            break;
		case 3:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorParse);
			break;
		case 4:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorCertificate);
			break;
		case 5:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorAuthentication);
			break;
		case 6:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorGmailIMAPNotEnabled);
			break;
		case 7:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorGmailExceededBandwidthLimit);
			break;
		case 8:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorGmailTooManySimultaneousConnections);
			break;
		case 9:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorMobileMeMoved);
			break;
		case 10:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorYahooUnavailable);
			break;
		case 11:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorNonExistantFolder);
			break;
		case 12:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorRename);
			break;
		case 13:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorDelete);
			break;
		case 14:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorCreate);
			break;
		case 15:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorSubscribe);
			break;
		case 16:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorAppend);
			break;
		case 17:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorCopy);
			break;
		case 18:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorExpunge);
			break;
		case 19:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorFetch);
			break;
		case 20:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorIdle);
			break;
		case 21:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorIdentity);
			break;
		case 22:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorNamespace);
			break;
		case 23:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorStore);
			break;
		case 24:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorCapability);
			break;
		case 25:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorStartTLSNotAvailable);
			break;
		case 26:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorSendMessageIllegalAttachment);
			break;
		case 27:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorStorageLimit);
			break;
		case 28:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorSendMessageNotAllowed);
			break;
		// The labels are not in numeric order: 31, 40 and 41 come before 29 and 30. A switch
		// matches by value, so this order changes nothing, but adding a number that already
		// appears fails to compile as a duplicate label.
		case 31:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorAuthenticationRequired);
			break;
		case 40:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorGmailApplicationSpecificPasswordRequired);
			break;
		case 41:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorServerDate);
			break;
		case 29:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorNeedsConnectToWebmail);
			break;
		case 30:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorSendMessage);
			break;
		case 32:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorFetchMessageList);
			break;
		case 33:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorDeleteMessage);
			break;
		case 34:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorInvalidAccount);
			break;
		case 35:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorFile);
			break;
		case 36:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorCompression);
			break;
		case 37:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorNoSender);
			break;
		case 38:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorNoRecipient);
			break;
		case 39:
			errorString = mContext.getResources().getString(R.string.maillibrary_ErrorNoop);
			break;
			// For example, errorCode 42 returns the ErrorDefault string immediately followed by
			// "42", with no separator added here. Any separator must come from the resource text
			// itself.
			default:
				errorString = mContext.getResources().getString(R.string.maillibrary_ErrorDefault) + errorCode;
				break;
    	}		
    	return errorString;
	}
	
	 /** 没有更多邮件提示码 */
    public static final int ErrorNoMoreMails = -100000;
    /** 加密邮件解析失败 */
    public static final int ErrorEncryptedMailFail = -100001;
    /** 邮件文件夹获取失败 */
    public static final int ErrorMailFoldersFail = -100002;
    /** 附件下载失败 */
    public static final int ErrorDownloadAttachment = -100003;
    /** 二次验证获取失败*/
    public static final int ErrorGetAuthFactor = -100004;
    /** 二次验证密码错误*/
    public static final int ErrorGetAuthPasswordError = -100005;
    /** 无提示*/
    public static final int ErrorNoTips = -99999;
}
