/*
 * Plain stand-in for com.velrolor.Olym_Device_SecurityEngine, the device/key-service facade of the
 * native key engine. Registration, member status and key download go to the local key service of
 * SecurityEngine (state under the base path); there is no second factor.
 */
package com.velrolor;

import android.content.Context;

import com.velrolor.api.SecEngineException;

public class Olym_Device_SecurityEngine {
    private static final Olym_Device_SecurityEngine INSTANCE = new Olym_Device_SecurityEngine();
    private final SecurityEngine engine = SecurityEngine.getInstance();

    public static Olym_Device_SecurityEngine getInstance() {
        return INSTANCE;
    }

    // The stand-in has no native log to configure.
    public static void setDebugMode(int level, int mask, String path) throws SecurityEngineException {
    }

    public static void setGlobalStringAttribute(int attr, String value) throws SecurityEngineException {
        SecurityEngine.SetGlobalStringAttribute(attr, value);
    }

    public static void setGlobalIntegerAttribute(int attr, int value) throws SecurityEngineException {
        SecurityEngine.SetGlobalIntegerAttribute(attr, value);
    }

    public void initSecurityEngine(Context context) throws SecEngineException {
        SecurityEngine.init(context);
    }

    public String[] enumUsers() throws SecEngineException {
        return engine.users();
    }

    public void loginLocalDevice(String user, String pin) throws SecurityEngineException {
        engine.login(user, pin);
    }

    public void downloadMailKey(String user, String pass) throws SecurityEngineException {
        engine.checkServerPass(user, pass);
        engine.storeKey(user, pass, engine.secretOf(user), null);
    }

    public void registerMailId(String user, String pass) throws SecurityEngineException {
        engine.register(user, pass);
    }

    public void setIBCServer(String hostPort) throws SecEngineException {
    }

    public String getMemberFactor(String uid, String pass) throws SecEngineException {
        throw new SecEngineException(-2040);
    }

    public void startTwoFactorAuth(String uid, String s, int a, int b, String c, String d) throws SecEngineException {
        throw new SecEngineException(-2040);
    }

    /** 0 = registered, 1 = not registered. */
    public int getMemberStatus(String uid) throws SecEngineException {
        return engine.account(uid).exists() ? 0 : 1;
    }

    public String genScanResponse(String target, String did) throws SecurityEngineException {
        byte[] data = (target + did).getBytes();
        return SecurityEngine.b64(engine.sign(engine.current(), data, data.length));
    }
}
