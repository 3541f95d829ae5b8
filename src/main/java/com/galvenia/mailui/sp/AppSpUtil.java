/*
 * Process-wide singleton over one SPUtils preference store named "sp_app", holding app settings.
 * It keeps per-account database password entries, the saved account list, the update time, a
 * contact flag, gesture-lock state with its pass, key and error counter, and a relationship
 * timestamp. Most methods are plain get and put pairs with fixed defaults. The database password
 * and gesture pass instead go through MailLibManager.getEncryptedPass, whose returned list
 * supplies a first entry and a second entry kept as the key.
 */
package com.galvenia.mailui.sp;

import android.content.Context;
import android.text.TextUtils;

import com.galvenia.maillibrary.MailLibManager;
import com.galvenia.maillibrary.utils.RandomUtil;
import com.galvenia.mailui.util.SPUtils;

import java.util.List;

public class AppSpUtil {

    private static volatile AppSpUtil instance;
    private SPUtils spUtils;
    public static final int MAX_ERROR_COUNT = 5;


    private static final String KEY_DB_PASSWORD = "password_db";
    private static final String KEY_DB_PASSWORD_KEY = "password_db_key";

    private static final String KEY_GESTURE_PASS_KEY = "gesture_pass_key";

    private static final String KEY_UPDATE_TIME = "update_time";
    private static final String KEY_CONTACT_FIRST = "contact_first";
    private static final String KEY_APPLOCK_GESTURE_ENABLE = "applock_gesture_enable";
    private static final String KEY_APPLOCK_GESTURE_PASS = "gesture_pass";
    private static final String KEY_GESTURE_ERROR_COUNT = "gesture_error_count";
    private static final String KEY_RELATIONSHIP_UPDATE_TIME = "relationship_update_time";
    private static final String KEY_ACCOUNT = "account";

    private AppSpUtil(Context context){
        spUtils = new SPUtils(context,"sp_app");
    }

    /**
     * Double-checked locking: volatile makes the built instance visible to other threads. Only the
     * first caller's context is used, as its application context, and later arguments are ignored.
     */
    public static AppSpUtil getInstance(Context context){
        if(instance==null){
            synchronized (AppSpUtil.class){
                if(instance==null){
                    instance = new AppSpUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Entry names are prefixed by the account, so account "a" reads "a_password_db" and
     * "a_password_db_key". Both must be non-empty to take the stored path; if either is missing, a
     * new 32-character random password is made and both entries are overwritten.
     */
    public String getDBPassword(String account){
        String dbPassword = spUtils.getString(getDBPasswordKeyName(account),"");
        String keyDbPassword = spUtils.getString(getDbPasswordKeyKeyName(account),"");
        if(!TextUtils.isEmpty(dbPassword) && !TextUtils.isEmpty(keyDbPassword)){
            // The stored value and key are passed to checkEncryptedPass and its first entry is
            // returned.
            List<String> retPasswords = MailLibManager.checkEncryptedPass(dbPassword,keyDbPassword);
            return retPasswords.get(0);
        }
        // No stored password yet: generate a random one and keep it with its key
        String password = RandomUtil.getStringRandom(32);
        List<String> retPasswords = MailLibManager.getEncryptedPass(password);
        // The random password itself is stored under the password entry, the second list entry
        // under the key entry, and the first list entry is returned.
        spUtils.put(getDBPasswordKeyName(account),password);
        spUtils.put(getDbPasswordKeyKeyName(account),retPasswords.get(1));
        return retPasswords.get(0);
    }

    public String getKeyAccount(){
        return spUtils.getString(KEY_ACCOUNT,"");
    }

    /**
     * Accounts are joined with commas, so ["a","b"] is stored as "a,b"; a null or empty list
     * stores "". Commas inside an account name are not escaped.
     */
    public void setKeyAccount(List<String> accounts){
        if(accounts==null || accounts.isEmpty()){
            spUtils.put(KEY_ACCOUNT,"");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String account:accounts){
            sb.append(account+",");
        }
        String text = sb.toString();
        // Drops the trailing comma added after the last account; the list is non-empty here, so
        // text has at least one character.
        spUtils.put(KEY_ACCOUNT,text.substring(0,text.length()-1));
    }


    private String getDBPasswordKeyName(String account){
        return account+"_"+KEY_DB_PASSWORD;
    }

    public String getDbPasswordKeyKeyName(String account){
        return account+"_"+KEY_DB_PASSWORD_KEY;
    }

    public void setUpdateTime(int updateTime){
        spUtils.put(KEY_UPDATE_TIME,updateTime);
    }

    public int getUpdateTime(){
        // Reads 5 when no update time has been stored.
        return spUtils.getInt(KEY_UPDATE_TIME,5);
    }

    public void setContactFirst(boolean contactFirst){
        spUtils.put(KEY_CONTACT_FIRST,contactFirst);
    }

    public boolean getContactFirst(){
       // Reads true when never set.
       return spUtils.getBoolean(KEY_CONTACT_FIRST,true);
    }

    public void setApplockGestureEnable(boolean enable){
        spUtils.put(KEY_APPLOCK_GESTURE_ENABLE,enable);
    }

    public boolean getApplockGestureEnable(){
        return spUtils.getBoolean(KEY_APPLOCK_GESTURE_ENABLE,false);
    }

    /**
     * Null or empty input clears both the pass and its key. Otherwise the first list entry becomes
     * the stored pass and the second its key, so the two are always written together.
     */
    public void setKeyApplockGesturePass(String gesturePass){
        if(TextUtils.isEmpty(gesturePass)){
            setKeyGesturePassKey("");
            spUtils.put(KEY_APPLOCK_GESTURE_PASS,"");
        }else{
            List<String> datas = MailLibManager.getEncryptedPass(gesturePass);
            String textPass = datas.get(0);
            setKeyGesturePassKey(datas.get(1));
            spUtils.put(KEY_APPLOCK_GESTURE_PASS,textPass);
        }
    }

    public String getKeyApplockGesturePass(){
        return spUtils.getString(KEY_APPLOCK_GESTURE_PASS,"");
    }

    private void setKeyGesturePassKey(String passKey){
        spUtils.put(KEY_GESTURE_PASS_KEY,passKey);
    }

    public String getKeyGesturePassKey(){
        return spUtils.getString(KEY_GESTURE_PASS_KEY,"");
    }

    public void setGestureErrorCount(int errorCount){
        spUtils.put(KEY_GESTURE_ERROR_COUNT,errorCount);
    }

    public int getGestureErrorCount(){
        return spUtils.getInt(KEY_GESTURE_ERROR_COUNT,0);
    }

    public long getRelationShipUpdateTime(){
        // Reads 0 when no timestamp has been stored.
        return spUtils.getLong(KEY_RELATIONSHIP_UPDATE_TIME,0);
    }

    public void setRelationShipUpdateTime(long timeMills){
        spUtils.put(KEY_RELATIONSHIP_UPDATE_TIME,timeMills);
    }


}
