/*
 * Plain stand-in for com.velrolor.SecurityEngine, the native identity-based key engine of the
 * vendor SDK. It keeps real state under the base path (global attribute 22, else the parent of
 * filesDir): SecEngine/service holds the local key service (a master secret and the registered
 * mailboxes with a password hash), SecEngine/keys holds the downloaded keys, each user's secret
 * (HMAC of the master over the user id) wrapped with AES-GCM under a key derived from the PIN.
 * Logged-in sessions live in memory. Signatures are HMAC-SHA256 with the user's secret. There is
 * no server, CA, revocation list or second factor; those members fail with status -2040.
 */
package com.velrolor;

import android.content.Context;
import android.util.Base64;

import com.galvenia.librarysecurityengine.cipher.CryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityEngine {
    private static final SecurityEngine INSTANCE = new SecurityEngine();
    static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Integer, String> globalStrings = new HashMap<>();
    private static final Map<Integer, Integer> globalInts = new HashMap<>();
    private static String defaultBase;
    private final Map<Integer, String> engineStrings = new ConcurrentHashMap<>();
    private final Map<String, byte[]> sessions = new ConcurrentHashMap<>();
    private volatile String current;

    public static SecurityEngine getInstance() {
        return INSTANCE;
    }

    public static synchronized void SetGlobalStringAttribute(int attr, String value) throws SecurityEngineException {
        globalStrings.put(attr, value);
    }

    public static synchronized void SetGlobalIntegerAttribute(int attr, int value) throws SecurityEngineException {
        globalInts.put(attr, value);
    }

    static synchronized int globalInt(int attr) {
        Integer v = globalInts.get(attr);
        return v == null ? 0 : v;
    }

    // The local key service revokes no identity, so there is no list to fetch.
    public static void ForceGetIRLList(int force) {
    }

    // The exchanged parameters are those of the local key service: 1 once they are readable.
    public static int ForceExchangeParameters(int force) {
        try {
            INSTANCE.master();
            return 1;
        } catch (SecurityEngineException e) {
            return 0;
        }
    }

    static synchronized void init(Context context) {
        String files = context.getFilesDir().getAbsolutePath();
        defaultBase = files.substring(0, files.lastIndexOf('/'));
    }

    static synchronized File dir(String name) {
        String base = globalStrings.get(22);
        File dir = new File(base != null ? base : defaultBase, "SecEngine/" + name);
        dir.mkdirs();
        return dir;
    }

    // ---- key service (the "server" half, local) ----

    synchronized byte[] master() throws SecurityEngineException {
        File f = new File(dir("service"), ".master");
        if (!f.exists()) {
            byte[] m = new byte[32];
            RANDOM.nextBytes(m);
            write(f, m);
        }
        return read(f);
    }

    byte[] secretOf(String user) throws SecurityEngineException {
        return hmac(master(), user.toUpperCase().getBytes());
    }

    File account(String user) {
        return new File(dir("service"), user.toUpperCase());
    }

    void register(String user, String pass) throws SecurityEngineException {
        write(account(user), hash(user, pass));
    }

    void checkServerPass(String user, String pass) throws SecurityEngineException {
        if (!account(user).exists()) {
            throw new SecurityEngineException(20020);
        }
        if (!MessageDigest.isEqual(read(account(user)), hash(user, pass))) {
            throw new SecurityEngineException(21);
        }
    }

    private static byte[] hash(String user, String pass) throws SecurityEngineException {
        try {
            return MessageDigest.getInstance("SHA-256").digest((user.toUpperCase() + ":" + pass).getBytes("UTF-8"));
        } catch (Exception e) {
            throw new SecurityEngineException(-2050);
        }
    }

    // ---- device key store ----

    private File keyFile(String user) {
        return new File(dir("keys"), user.toUpperCase());
    }

    void storeKey(String user, String pin, byte[] secret, String type) throws SecurityEngineException {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        Properties p = new Properties();
        p.setProperty("salt", b64(salt));
        p.setProperty("key", b64(seal(pinKey(pin, salt), secret)));
        if (type != null) {
            p.setProperty("a5", type);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            p.store(out, null);
        } catch (IOException e) {
            throw new SecurityEngineException(-2050);
        }
        write(keyFile(user), out.toByteArray());
    }

    private Properties keyOf(String user) throws SecurityEngineException {
        File f = keyFile(user);
        if (!f.exists()) {
            throw new SecurityEngineException(-2001);
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (IOException e) {
            throw new SecurityEngineException(-2050);
        }
        return p;
    }

    private byte[] unlock(String user, String pin) throws SecurityEngineException {
        Properties p = keyOf(user);
        try {
            return open(pinKey(pin, Base64.decode(p.getProperty("salt"), Base64.NO_WRAP)),
                    Base64.decode(p.getProperty("key"), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new SecurityEngineException(-2002);
        }
    }

    String[] users() {
        return dir("keys").list();
    }

    void login(String user, String pin) throws SecurityEngineException {
        user = user.toUpperCase();
        sessions.put(user, unlock(user, pin));
        current = user;
    }

    byte[] session(String user) throws SecurityEngineException {
        byte[] secret = user == null ? null : sessions.get(user.toUpperCase());
        if (secret == null) {
            throw new SecurityEngineException(-2021);
        }
        return secret;
    }

    Map<String, byte[]> sessions() {
        return sessions;
    }

    String current() throws SecurityEngineException {
        session(current);
        return current;
    }

    byte[] sign(String user, byte[] data, int len) throws SecurityEngineException {
        return hmac(session(user), Arrays.copyOf(data, len));
    }

    void verify(String user, byte[] data, int len, byte[] sig, int sigLen) throws SecurityEngineException {
        if (!MessageDigest.isEqual(hmac(secretOf(user), Arrays.copyOf(data, len)), Arrays.copyOf(sig, sigLen))) {
            throw new SecurityEngineException(-2031);
        }
    }

    static void put(byte[] sig, byte[] out, int[] outLen) {
        if (out != null) {
            System.arraycopy(sig, 0, out, 0, sig.length);
        }
        outLen[0] = sig.length;
    }

    // ---- SDK members ----

    public void SetEngineStringAttribute(int attr, String value) throws SecurityEngineException {
        engineStrings.put(attr, value);
    }

    public String GetEngineStringAttribute(int attr) throws SecurityEngineException {
        return attr == 7 ? current : engineStrings.get(attr);
    }

    public String GetPrivateStringAttribute(String userId, int attr) throws SecurityEngineException {
        return keyOf(userId).getProperty("a" + attr, "");
    }

    public void DownloadPrivateKey(String userId, String pin, String alg, int algId, int flag, String s, String auth)
            throws SecurityEngineException {
        if (auth.startsWith("{")) {
            // a second-factor code: this engine issues none, so it cannot check one
            throw new SecurityEngineException(-2040);
        }
        checkServerPass(userId, auth);
        storeKey(userId, pin, secretOf(userId), algId == -2 ? "4" : globalInt(52) == 1 ? "2" : "1");
    }

    public String GenerateCSR(String userId, String subject) throws SecurityEngineException {
        throw new SecurityEngineException(-2040);
    }

    public void RequestCertificate(String userId, String subject, String csr) throws SecurityEngineException {
        throw new SecurityEngineException(-2040);
    }

    public void LogoutWithUser(String userId) throws SecurityEngineException {
        sessions.remove(userId.toUpperCase());
        if (userId.equalsIgnoreCase(current)) {
            current = null;
        }
    }

    public void Logout() throws SecurityEngineException {
        sessions.clear();
        current = null;
    }

    public void CryptSignHashData(String userId, byte[] hash, int hashLen, byte[] sig, int[] sigLen, int signType)
            throws SecurityEngineException {
        put(sign(userId, hash, hashLen), sig, sigLen);
    }

    public void CryptVerifySignHashData(String userId, byte[] hash, int hashLen, byte[] sig, int sigLen,
                                        String serverUrl, int signType) throws SecurityEngineException {
        verify(userId, hash, hashLen, sig, sigLen);
    }

    public byte[] GetThresholdSyncInfo(String userId) throws SecurityEngineException {
        throw new SecurityEngineException(-2040);
    }

    public void ExportPrivateKeyData(String userId, byte[] out, int outLen, String certSubject, String privateAlgo)
            throws SecurityEngineException {
        throw new SecurityEngineException(-2040);
    }

    public String GetThresholdSyncPrivate(String userId) throws SecurityEngineException {
        throw new SecurityEngineException(-2040);
    }

    public void LoginLocalDeviceMultiEx(int mode, String user, String pin, String alg, int algId) throws SecurityEngineException {
        login(user, pin);
    }

    // With no user this is the device login before a download: there is nothing to unlock.
    public void LoginLocalDevice(int mode, String user, String pin) throws SecurityEngineException {
        if (!user.isEmpty()) {
            login(user, pin);
        }
    }

    public void CryptSignData(byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        put(sign(current(), in, len), out, outLen);
    }

    public void CryptVerifySignData(byte[] in, int len, byte[] sig, int sigLen, String serverUrl) throws SecurityEngineException {
        verify(current(), in, len, sig, sigLen);
    }

    public String SetDeviceSerial(String deviceId, String timestamp, String hmac) throws SecurityEngineException {
        if (!CryptUtils.encryptHMAC(timestamp, CryptUtils.getXauthKey()).equals(hmac)) {
            throw new SecurityEngineException(-2031);
        }
        engineStrings.put(23, deviceId);
        return UnionTools.getSHA256StrJava(deviceId);
    }

    public void SetDefaultIBCServerWithCrossDomain(String hostPort, int flag) throws SecurityEngineException {
    }

    public boolean IsUserLogined(String user) throws SecurityEngineException {
        return sessions.containsKey(user.toUpperCase());
    }

    public void DeletePrivate(String user) throws SecurityEngineException {
        LogoutWithUser(user);
        if (!keyFile(user).delete()) {
            throw new SecurityEngineException(-2001);
        }
    }

    public void ChangePassword(String oldPass, String newPass) throws SecurityEngineException {
        String user = current();
        storeKey(user, newPass, unlock(user, oldPass), keyOf(user).getProperty("a5"));
    }

    public void ModifyServerPassword(String user, String oldPass, String newPass) throws SecurityEngineException {
        checkServerPass(user, oldPass);
        register(user, newPass);
    }

    // ---- helpers ----

    static byte[] hmac(byte[] key, byte[] data) throws SecurityEngineException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SecurityEngineException(-2050);
        }
    }

    private static byte[] pinKey(String pin, byte[] salt) throws SecurityEngineException {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new SecurityEngineException(-2050);
        }
    }

    /** AES-GCM: returns iv || ciphertext. */
    static byte[] seal(byte[] key, byte[] data) throws SecurityEngineException {
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] ct = c.doFinal(data);
            byte[] out = Arrays.copyOf(iv, 12 + ct.length);
            System.arraycopy(ct, 0, out, 12, ct.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new SecurityEngineException(-2050);
        }
    }

    static byte[] open(byte[] key, byte[] sealed) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        return c.doFinal(sealed, 12, sealed.length - 12);
    }

    static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] read(File f) throws SecurityEngineException {
        try (InputStream in = new FileInputStream(f)) {
            return readAll(in);
        } catch (IOException e) {
            throw new SecurityEngineException(-2050);
        }
    }

    static void write(File f, byte[] data) throws SecurityEngineException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        } catch (IOException e) {
            throw new SecurityEngineException(-2050);
        }
    }

    static String deviceId() throws SecurityEngineException {
        File f = new File(dir(""), ".device");
        if (!f.exists()) {
            write(f, UUID.randomUUID().toString().getBytes());
        }
        return new String(read(f));
    }
}
