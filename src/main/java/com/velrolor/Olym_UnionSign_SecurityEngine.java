/*
 * Wraps a native security engine for a union-sign flow: setting server and device attributes,
 * downloading SM2 or SM9 threshold private keys, logging users in, signing and verifying data, and
 * answering a server challenge. One lazily created instance is shared, and most methods forward to
 * a SecurityEngine call and turn any SecurityEngineException into a SecEngineException with the
 * same status. Engine setup, user listing and the IBC server address go through
 * Olym_Device_SecurityEngine. The SM9 variants share one global integer attribute that picks PCS
 * or lite mode, and it is set just before each SM9 download or login. doUnionAuth fetches a JSON
 * challenge, builds and signs a reply in doAuthAction, posts it back and reports the result
 * through UnionAuthCallBack.
 */
package com.velrolor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velrolor.api.SecEngineException;
import com.galvenia.librarysecurityengine.SecurityEngineManager;
import com.galvenia.librarysecurityengine.cipher.CryptUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Olym_UnionSign_SecurityEngine {
    /**
     * Format string for the challenge address; the server base is put in front of the fixed path,
     * so a base of "srv" gives "srv/appQrcode.php".
     */
    private static final String authChallengeUrl = "%s/appQrcode.php";
    /**
     * Value written to global integer attribute 52 before an SM9 lite download or login;
     * SM9_PCS_ATTRIBUTE is the value written for the PCS variant.
     */
    private static final int SM9_LITE_ATTRIBUTE = 0;
    private static final int SM9_PCS_ATTRIBUTE = 1;

    public static String TAG = "Olym_UnionSign_SecurityEngine";
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile Olym_UnionSign_SecurityEngine olym_unionSign_securityEngine;
    /**
     * Helper engine, taken when this instance is created, that handles initialization, user
     * listing, two-factor start and scan responses.
     */
    private Olym_Device_SecurityEngine olym_device_securityEngine = Olym_Device_SecurityEngine.getInstance();

    /**
     * Key kinds the rest of the class dispatches on; getPrvKeyType maps the engine's stored type
     * string onto these, falling back to UNKOWN_KEY.
     */
    public enum UnionKeyType {
        SM2_PCS_KEY,
        SM9_PCS_KEY,
        SM9_LITE_KEY,
        UNKOWN_KEY
    }

    /**
     * Result listener for doUnionAuth; exactly one of the two methods is called, on the background
     * thread that ran the exchange.
     */
    public interface UnionAuthCallBack {
        void doUnionAuthSuccess();

        void doUnionAuthFail();
    }

    /**
     * Double-checked lazy creation: the unlocked null test skips locking once the instance exists,
     * and the second test inside the lock stops two threads from each building one.
     */
    public static Olym_UnionSign_SecurityEngine getInstance() {
        if (olym_unionSign_securityEngine == null) {
            synchronized (Olym_Device_SecurityEngine.class) {
                if (olym_unionSign_securityEngine == null) {
                    olym_unionSign_securityEngine = new Olym_UnionSign_SecurityEngine();
                }
            }
        }
        return olym_unionSign_securityEngine;
    }

    private Olym_UnionSign_SecurityEngine() {
    }

    /**
     * Stores the server address as a global engine attribute rather than an attribute of the
     * engine instance. The try/catch shape used here repeats throughout: callers only ever see
     * SecEngineException, carrying the engine's status code.
     */
    public void setVerifyServer(String serverUrl) throws SecEngineException {
        try {
            Log.i(TAG, "setVerifyServer Method");
            SecurityEngine.SetGlobalStringAttribute(51, serverUrl);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Writes the serial to the engine instance's string attribute 23; initUnionSignData calls this
     * on every setup.
     */
    public void setDeviceSerial(String deviceSerial) throws SecEngineException {
        try {
            Log.i(TAG, "setDeviceSerial Method");
            SecurityEngine.getInstance().SetEngineStringAttribute(23, deviceSerial);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void setDeviceName(String deviceName) throws SecEngineException {
        try {
            Log.i(TAG, "setDeviceName Method");
            SecurityEngine.getInstance().SetEngineStringAttribute(49, deviceName);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Reads the certificate text from engine attribute 25; doAuthAction adds it to the reply only
     * for SM2 keys.
     */
    public String getCertContent() throws SecEngineException {
        try {
            Log.i(TAG, "getCertContent Method");
            return SecurityEngine.getInstance().GetEngineStringAttribute(25);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Switches the global SM9 mode to PCS before the download, so the key fetched under the
     * SM9_THRESHOLD algorithm is stored as PCS; downloadSM9LitePrivate makes the same call after
     * choosing lite mode instead.
     */
    public void downloadSM9Private(String userId, String authCode, String authUrl) throws SecEngineException {
        try {
            Log.i(TAG, "downloadSM9Private Method");
            SecurityEngine.SetGlobalIntegerAttribute(52, SM9_PCS_ATTRIBUTE);
            SecurityEngine.getInstance().DownloadPrivateKey(userId, authCode, "SM9_THRESHOLD",
                    -9, 1, "", authUrl);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void downloadSM9LitePrivate(String userId, String authCode, String authUrl) throws SecEngineException {
        try {
            Log.i(TAG, "downloadSM9LitePrivate Method");
            SecurityEngine.SetGlobalIntegerAttribute(52, SM9_LITE_ATTRIBUTE);
            SecurityEngine.getInstance().DownloadPrivateKey(userId, authCode, "SM9_THRESHOLD",
                    -9,1, "", authUrl);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Three engine steps in order: download the SM2 threshold key, build a certificate request for
     * the user and subject, then submit that request together with the subject. An exception in
     * any step skips the steps after it.
     */
    public void downloadSM2Private(String userId, String authCode, String authUrl, String CSRSubject) throws SecEngineException {
        try {
            Log.i(TAG, "downloadSM2Private Method");
            SecurityEngine.getInstance().DownloadPrivateKey(userId, authCode, "SM2_THRESHOLD",
                    -2, 1, "", authUrl);
            String cert_request = SecurityEngine.getInstance().GenerateCSR(userId, CSRSubject);
            SecurityEngine.getInstance().RequestCertificate(userId, CSRSubject, cert_request);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void logoutLocalDevice(String userId) throws SecEngineException {
        try {
            Log.i(TAG, "logoutLocalDevice Method");
            SecurityEngine.getInstance().LogoutWithUser(userId);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * signLen is an in/out array so the engine can report how many bytes it wrote into signData.
     */
    public void cryptSignHashData(String userId, byte[] hashData, int hashLen, byte[] signData, int[] signLen, int signType)
            throws SecEngineException {
        try {
            Log.i(TAG, "cryptSignHashData Method");
            SecurityEngine.getInstance().CryptSignHashData(userId, hashData, hashLen, signData, signLen, signType);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Checks a signature on a precomputed hash; the server address is passed through to the engine
     * together with the user and sign type.
     */
    public void cryptVerifySignHashData(String userId, byte[] hashData, int hashLen, byte[] signData, int signLen,
                                        String serverUrl, int signType) throws SecEngineException {
        try {
            Log.i(TAG, "cryptVerifySignHashData Method");
            SecurityEngine.getInstance().CryptVerifySignHashData(userId, hashData, hashLen, signData, signLen,
                    serverUrl, signType);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public byte[] getThresholdSyncInfo(String userId) throws SecEngineException {
        try {
            Log.i(TAG, "getThresholdSyncInfo Method");
            return SecurityEngine.getInstance().GetThresholdSyncInfo(userId);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void exportPrivateKeyData(String userId, byte[] dataOut, int dataOutLen, String certSubject, String privateAlgo)
            throws SecEngineException {
        try {
            Log.i(TAG, "exportPrivateKeyData Method");
            SecurityEngine.getInstance().ExportPrivateKeyData(userId, dataOut, dataOutLen, certSubject, privateAlgo);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public String getThresholdSyncPrivate(String userId) throws SecEngineException {
        try {
            Log.i(TAG, "getThresholdSyncPrivate Method");
            return SecurityEngine.getInstance().GetThresholdSyncPrivate(userId);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Reads private-key string attribute 7; doAuthAction sends it as "assist" when it is not
     * empty.
     */
    public String getPrivateStringAttribute(String userId) throws SecEngineException {
        try {
            Log.i(TAG, "getPrivateStringAttribute Method");
            return SecurityEngine.getInstance().GetPrivateStringAttribute(userId, 7);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Reads private-key string attribute 5, the code that getPrvKeyType turns into a UnionKeyType.
     */
    public String getPrivateTypeStringAttribute(String userId) throws SecEngineException {
        try {
            Log.i(TAG, "getPrivateTypeStringAttribute Method");
            return SecurityEngine.getInstance().GetPrivateStringAttribute(userId, 5);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void initSecurityEngine(Context context) throws SecEngineException {
        olym_device_securityEngine.initSecurityEngine(context);
    }

    /**
     * Applies the settings in a fixed order (verify server, serial, optional name, IBC server); a
     * failure stops the rest, so the IBC server is set only when all earlier steps succeed. A null
     * deviceName leaves the stored name as it was.
     */
    public void initUnionSignData(String ibcServer, String verifyServer, String deviceSerial, String deviceName) throws SecEngineException {
        setVerifyServer(verifyServer);
        setDeviceSerial(deviceSerial);
        if (deviceName != null) {
            setDeviceName(deviceName);
        }
        olym_device_securityEngine.setIBCServer(ibcServer);
    }

    public String[] enumUsers() throws SecEngineException {
        return olym_device_securityEngine.enumUsers();
    }

    /**
     * Starts two-factor authentication for the phone number with fixed mode arguments and empty
     * extra strings.
     */
    public void getVerifyCode(String userId, String mobilePhone) throws SecEngineException {
        olym_device_securityEngine.startTwoFactorAuth(userId, mobilePhone, 1, 1, "", "");
    }

    /**
     * SM2 logs in straight away, while both SM9 kinds first set the global mode attribute to match
     * the key, because they share one algorithm name and one algorithm code. UNKOWN_KEY does
     * nothing and returns without error.
     */
    public void loginLocalDevice(UnionKeyType type, String userId, String password) throws SecEngineException {
        try {
            switch (type) {
                case SM2_PCS_KEY:
                    SecurityEngine.getInstance().LoginLocalDeviceMultiEx(0,
                            userId, password, "SM2_THRESHOLD", -2);
                    break;
                case SM9_PCS_KEY:
                    SecurityEngine.SetGlobalIntegerAttribute(52, SM9_PCS_ATTRIBUTE);
                    SecurityEngine.getInstance().LoginLocalDeviceMultiEx(0,
                            userId, password, "SM9_THRESHOLD", -9);
                    break;
                case SM9_LITE_KEY:
                    SecurityEngine.SetGlobalIntegerAttribute(52, SM9_LITE_ATTRIBUTE);
                    SecurityEngine.getInstance().LoginLocalDeviceMultiEx(0,
                            userId, password, "SM9_THRESHOLD", -9);
                    break;
                case UNKOWN_KEY:
                    break;
            }
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Runs a local device login with empty credentials before the download, then picks the
     * download by key type. For SM2, a null or empty subject is replaced by a built-in default so
     * that a certificate request can still be made. UNKOWN_KEY downloads nothing.
     */
    public void downloadUnionPrvKey(UnionKeyType type, String userId, String authCode, String authUrl, String CSRSubject) throws SecEngineException {
        try {
            SecurityEngine.getInstance().LoginLocalDevice(0, "", "");
            switch (type) {
                case SM2_PCS_KEY:
                    if (CSRSubject == null || CSRSubject.equals("")) {
                        CSRSubject = "/C=CN/ST=GuangDong/O=Example Tech Ltd/CN=10000000000/CN=s1123";
                    }
                    olym_unionSign_securityEngine.downloadSM2Private(userId, authCode, authUrl, CSRSubject);
                    break;
                case SM9_PCS_KEY:
                    olym_unionSign_securityEngine.downloadSM9Private(userId, authCode, authUrl);
                    break;
                case SM9_LITE_KEY:
                    olym_unionSign_securityEngine.downloadSM9LitePrivate(userId, authCode, authUrl);
                    break;
                case UNKOWN_KEY:
                    break;
            }
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * dataOutLen is in/out, as in cryptSignHashData, so the caller learns the length of the
     * signature.
     */
    public void signData(byte[] dataIn, int dataInLen, byte[] dataOut, int[] dataOutLen) throws SecEngineException {
        try {
            Log.i(TAG, "signData Method");
            SecurityEngine.getInstance().CryptSignData(dataIn, dataInLen, dataOut, dataOutLen);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void verifySignData(byte[] dataIn, int dataInLen, byte[] dataOut, int dataOutLen, String serverUrl)
            throws SecEngineException {
        try {
            Log.i(TAG, "verifySignData Method");
            SecurityEngine.getInstance().CryptVerifySignData(dataIn, dataInLen, dataOut, dataOutLen, serverUrl);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Runs the whole challenge exchange on a new thread, so the caller is not blocked by network
     * I/O and the callback fires on that thread. A failed GET is turned into an empty string,
     * which fails JSON parsing in doAuthAction and so leads to doUnionAuthFail. A null callback
     * still runs the exchange but reports nothing.
     */
    public void doUnionAuth(final String currentUser, final String serverUrl, final boolean isPassword, final UnionAuthCallBack unionAuthCallBack) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String challengeUrl = String.format(authChallengeUrl, serverUrl);
                String challengeJsonStr = UnionRequest.doGET(challengeUrl);
                if (challengeJsonStr == null) {
                    challengeJsonStr = "";
                }
                String unionStatus = doAuthAction(currentUser, challengeJsonStr, isPassword);
                if (unionAuthCallBack != null) {
                    if (unionStatus == null) {
                        //成功
                        unionAuthCallBack.doUnionAuthSuccess();
                    } else {
                        //失败
                        unionAuthCallBack.doUnionAuthFail();
                    }
                }
            }
        }.start();
    }

    /**
     * Maps the stored type string: "1" gives SM9_LITE_KEY, "2" gives SM9_PCS_KEY, "4" gives
     * SM2_PCS_KEY, and any other value gives UNKOWN_KEY.
     */
    public UnionKeyType getPrvKeyType(String userId) throws SecEngineException {
        UnionKeyType unionKeyType = UnionKeyType.UNKOWN_KEY;
        String prvKeyType = olym_unionSign_securityEngine.getPrivateTypeStringAttribute(userId);
        if (prvKeyType.equals("1")) {
            unionKeyType = UnionKeyType.SM9_LITE_KEY;
        } else if (prvKeyType.equals("2")) {
            unionKeyType = UnionKeyType.SM9_PCS_KEY;
        } else if (prvKeyType.equals("4")) {
            unionKeyType = UnionKeyType.SM2_PCS_KEY;
        }
        return unionKeyType;
    }



    /**
     * Reads engine string attribute 7 as the ID of the user who is logged in now.
     */
    public String getCurrentLoginUserId() throws SecEngineException {
        try {
            return SecurityEngine.getInstance().GetEngineStringAttribute(7);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Returns null on success and an error message otherwise, so doUnionAuth only checks for null.
     * It parses the challenge, builds the string to sign from rand, url and an optional device
     * part, signs it as inUserId, puts together the reply JSON and posts it to the challenge's
     * url.
     */
    public String doAuthAction(String inUserId, String inChallengeJsonStr, boolean isPassword) {
        String unionError = null;
        try {
            JSONObject challengeJson = new JSONObject(inChallengeJsonStr);
            // ver, url, rand, hashtype and didsync are also used later; a missing field throws
            // JSONException, which becomes the returned message.
            int ver = challengeJson.getInt("ver");
            String url = challengeJson.getString("url");
            String rand = challengeJson.getString("rand");
            //必填字段，缺失时抛出JSONException
            challengeJson.getInt("ibcversion");
            challengeJson.getString("domain");
            challengeJson.getString("ibcurl");
            String hashType = challengeJson.getString("hashtype");
            int didSyncFlag = challengeJson.getInt("didsync");

            String did = UnionTools.getDeviceId();
            String didhash;
            String targetStr;
            // Password mode: with didsync 0, the value "none" adds nothing after rand+url,
            // "sha256" adds the SHA-256 of the device ID, and anything else adds the raw ID. For
            // example rand "r", url "u", hashtype "full" gives "ru" plus the device ID. With
            // didsync set, the raw ID is always added.
            if (isPassword) {
                didhash = UnionTools.getSHA256StrJava(did);
                if (didSyncFlag == 0) {
                    if (hashType.equals("none")) {
                        targetStr = rand + url;
                    } else if (hashType.equals("sha256")) {
                        targetStr = rand + url + didhash;
                    } else {
                        targetStr = rand + url + did;
                    }
                } else {
                    targetStr = rand + url + did;
                }
            } else {
                //设备标识
                String deviceId = CryptUtils.getDeviceId(SecurityEngineManager.context);
                //获取时间戳
                Date nowDate = new Date();
                // The timestamp is formatted in 14 digits, year through seconds, and is HMAC'd
                // with the device key so the engine can check it in SetDeviceSerial.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeStamp = df.format(nowDate);
                //用XauthKey对时间戳做HMAC
                String xauthKey = CryptUtils.getXauthKey();
                String hmac = CryptUtils.encryptHMAC(timeStamp, xauthKey);
                didhash = null;
                try {
                    // In scan mode the device-ID hash comes back from the engine instead of being
                    // computed here, and only "sha256" adds it to the string to sign.
                    didhash = SecurityEngine.getInstance().SetDeviceSerial(deviceId, timeStamp, hmac);
                    if (didSyncFlag == 0) {
                        if (hashType.equals("none")) {
                            targetStr = rand + url;
                        } else if (hashType.equals("sha256")) {
                            targetStr = rand + url + didhash;
                        } else {
                            targetStr = rand + url;
                        }
                    } else {
                        targetStr = rand + url;
                    }
                } catch (SecurityEngineException e) {
                    e.printStackTrace();
                    throw new SecEngineException(e.getStatus());
                }
            }
            byte[] signData = targetStr.getBytes();
            // The signature buffer holds 256 bytes; signatureLen starts as that capacity and
            // afterwards gives how many bytes to encode.
            byte[] signature = new byte[256];
            int[] signatureLen = new int[1];
            signatureLen[0] = signature.length;
            Olym_Cipher_SecurityEngine.getInstance().signDataWithSigner(inUserId, signData, signData.length, signature, signatureLen);
            String resp;
            // Password mode sends the Base64 of the signature; scan mode asks the device engine to
            // build the reply from the string and the device ID, and a failure there leaves resp
            // null.
            if (isPassword) {
                resp = UnionBase64.encode(signature, signatureLen[0]);
            } else {
                try {
                    resp = olym_device_securityEngine.genScanResponse(targetStr, did);
                } catch (SecurityEngineException e) {
                    e.printStackTrace();
                    resp = null;
                }
            }
            String assist = getPrivateStringAttribute(inUserId);

            JSONObject param = new JSONObject();
            // With didsync set, didhash is always sent; otherwise "full" sends the raw ID,
            // "sha256" sends the hash, and other types send no device field.
            if (didSyncFlag == 1) {
                param.put("didhash", didhash);
            } else {
                if (hashType.equals("full")) {
                    param.put("did", did);
                } else if (hashType.equals("sha256")) {
                    param.put("didhash", didhash);
                }
            }
            param.put("alg", "CHAP");
            param.put("rand", rand);
            param.put("resp", resp);
            param.put("sid", inUserId);
            param.put("ver", ver);
            param.put("hashtype", hashType);
            // Password mode also reports the key kind. SM2 keys add the certificate, and any type
            // other than SM2 or SM9 PCS, UNKOWN_KEY included, is labelled "SM9_LITE".
            if (isPassword) {
                UnionKeyType unionKeyType = getPrvKeyType(inUserId);
                if (unionKeyType == UnionKeyType.SM2_PCS_KEY) {
                    String cert = getCertContent();
                    param.put("cert", cert);
                }
                if (!TextUtils.isEmpty(assist)) {
                    param.put("assist", assist);
                }
                param.put("keytype", unionKeyType == UnionKeyType.SM2_PCS_KEY ? "SM2_LITE" : unionKeyType == UnionKeyType.SM9_PCS_KEY ? "SM9_PCS" : "SM9_LITE");
            }
            String authRespJsonStr = UnionRequest.doPOST(url, param.toString());
            JSONObject authRespJson = new JSONObject(authRespJsonStr);
            int code = authRespJson.getInt("code");
            unionError = authRespJson.getString("msg");
            // The server's "msg" is kept as the error unless "code" is 1, so any other code
            // returns that message to the caller.
            if (code == 1) {
                unionError = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            unionError = e.getMessage();
        } catch (SecEngineException e) {
            e.printStackTrace();
            unionError = e.getMessage();
        }
        return unionError;
    }
}
