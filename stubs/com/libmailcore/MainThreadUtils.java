package com.libmailcore;

/**
 * Stand-in for MailCore2's native Android binding (not served). There is no native library to set
 * up here: the protocols run on Angus Mail (jakarta.mail) in plain Java, so SetupNative has no ICU
 * data or native state to hand over and does nothing.
 */
public class MainThreadUtils {
    private static final MainThreadUtils INSTANCE = new MainThreadUtils();

    public static MainThreadUtils singleton() {
        return INSTANCE;
    }

    public void SetupNative(String icuDataDir) {
    }
}
