/*
 * Gives static access to the security engine's device, cipher and union-sign classes: setting the
 * engine up, handling per-user keys and their login state, and encrypting and decrypting files.
 * initLibrary must run first, because it stores the application Context that encryptData,
 * separationEncryptData and SecuritySpUtil read later. Most methods that take a key's user name
 * upper-case it, so names match whatever their case; registerMail and getMemberStatus pass names
 * unchanged. Engine exceptions are caught and turned into false, null, -1 or a message string,
 * often with a short toast, while getUnionInfo and getMemberFactor let their exceptions propagate.
 */
package com.galvenia.librarysecurityengine;

import android.content.Context;
import android.text.TextUtils;

import com.velrolor.Olym_Cipher_SecurityEngine;
import com.velrolor.Olym_Device_SecurityEngine;
import com.velrolor.Olym_UnionSign_SecurityEngine;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.UnionRequest;
import com.velrolor.UnionTools;
import com.velrolor.api.SecEngineException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SecurityEngineManager {
    /**
     * Set by initLibrary. File encryption and SecuritySpUtil read it, so they depend on that call
     * having run.
     */
    public static Context context;
    public static void initLibrary(Context con, String appKey, int appType, final String ibc_server) {
        // Storing the application context keeps this static field from holding a shorter-lived
        // component such as an Activity.
        context = con.getApplicationContext();
        try {
            // The engine is initialised whatever appKey is. The branch below then either
            // configures the app-key mode with a background parameter exchange, or clears the app
            // key and sets an IBC server directly.
            Olym_Device_SecurityEngine.getInstance().initSecurityEngine(con);
            if (appKey != null) {
                try {
                    String scBasePath = con.getFilesDir().getAbsolutePath();
                    if (scBasePath != null) {
                        // Drops the last path segment of the files directory, e.g.
                        // /data/user/0/pkg/files becomes /data/user/0/pkg, and that parent is
                        // passed as string attribute 22.
                        scBasePath = scBasePath.substring(0, scBasePath.lastIndexOf("/"));
                    }
                    Olym_Device_SecurityEngine.setDebugMode(0xFF, 0xFF, "");
                    Olym_Device_SecurityEngine.setGlobalStringAttribute(22, scBasePath);
                    Olym_Device_SecurityEngine.setGlobalStringAttribute(24, appKey);
                    Olym_Device_SecurityEngine.setGlobalIntegerAttribute(23, appType);
                    Olym_Device_SecurityEngine.setGlobalIntegerAttribute(28, 1);
                    SecurityEngine.ForceGetIRLList(1);
                    // Retry the parameter exchange every second until it succeeds
                    new Thread(new Runnable() {
                        // initLibrary returns before this exchange finishes, so callers cannot
                        // assume the IBC server is set when it returns; there is no limit on the
                        // number of attempts.
                        public void run() {
                            int res;
                            do {
                                res = SecurityEngine.ForceExchangeParameters(1);
                                if (res == 1) {
                                    // The cross-domain default server is set only after a
                                    // successful exchange and only when ibc_server was given; this
                                    // branch has no fallback host.
                                    if (ibc_server != null) {
                                        try {
                                            SecurityEngine.getInstance().SetDefaultIBCServerWithCrossDomain(ibc_server, 1);               //默认IBC服务
                                        } catch (SecurityEngineException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // break leaves the loop at once on success; the while
                                    // condition repeats the same test.
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        // An interrupt is only logged, so the loop keeps retrying.
                                        e.printStackTrace();
                                    }
                                }
                            } while (res != 1);
                        }
                    }).start();
                } catch (SecurityEngineException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Without an appKey, string attribute 24 is overwritten with an empty string,
                    // replacing any value set by an earlier call.
                    Olym_Device_SecurityEngine.setGlobalStringAttribute(24, "");
                } catch (SecurityEngineException e) {
                    e.printStackTrace();
                }

                // Falls back to a fixed default host when no server is given.
                if (ibc_server != null) {
                    setIbcServer(ibc_server);
                } else {
                    setIbcServer("www.myibc.com.cn:443");//默认IBC服务
                }
            }

        } catch (SecEngineException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a one-element list holding accountKey, so the login loops run once per call.
     */
    private static List<String> getAllAccountKeys(String accountKey) {
        List<String> rtnList = new ArrayList<String>();
        rtnList.add(accountKey);
        return rtnList;
    }

    //检查是否存在此人的key
    public static boolean hasKey(String name) {
        // Both sides are upper-cased before comparing, so "user1" matches a stored "USER1"; a null
        // or empty user list means no key.
        try {
            String[] users = Olym_Device_SecurityEngine.getInstance().enumUsers();
            if (users == null || users.length == 0) {
                return false;
            }
            for (String user : users) {
                if (user.toUpperCase().equals(name.toUpperCase())) {
                    return true;
                }
            }
            return false;
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
        return false;
    }

    //检查该人的key是否处于登录状态
    public static boolean isLogined(String name) {
        // Upper-cased to match the form the other methods here pass to the engine.
        name = name.toUpperCase();
        try {
            return SecurityEngine.getInstance().IsUserLogined(name);
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
        return false;
    }

    //用户密码登录Key
    public static boolean loginKey(String name, String pass) {
        name = name.toUpperCase();
        List<String> accountKeys = getAllAccountKeys(name);
        try {
            for (String userName : accountKeys) {
                // A failing login throws out of the loop, shows the engine message and returns
                // false. Unlike loginKeyPart, no signing check follows a login that succeeds.
                Olym_Device_SecurityEngine.getInstance().loginLocalDevice(userName, pass);
            }
            return true;
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe(e.getMessage());
            return false;
        }
    }

    //用户密码一体化密钥登陆
    public static boolean loginKeyPart(String name, String pass, int keyTypeTag) {
        name = name.toUpperCase();
        List<String> accountKeys = getAllAccountKeys(name);
        try {
            Olym_UnionSign_SecurityEngine.UnionKeyType keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.UNKOWN_KEY;
            // keyTypeTag 0, 1 and 2 select the SM2 PCS, SM9 PCS and SM9 lite key types; 3 and any
            // other value keep the unknown key type.
            switch (keyTypeTag) {
                case 3:
                    keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.UNKOWN_KEY;
                    break;
                case 0:
                    keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.SM2_PCS_KEY;
                    break;
                case 1:
                    keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.SM9_PCS_KEY;
                    break;
                case 2:
                    keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.SM9_LITE_KEY;
                    break;
            }

            for (String userName : accountKeys) {
                Olym_UnionSign_SecurityEngine.getInstance().loginLocalDevice(keyType, userName, pass);
            }
            // A login that did not throw is checked again by test(), which signs and verifies a
            // sample message; its result is this method's result.
            return test(name);
        } catch (SecEngineException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe(e.getMessage());
            return false;
        }
    }

    //测试用户密码是否有效
    public static boolean test(String name) {
        name = name.toUpperCase();
        String message = "message";
        int[] lenS = new int[1];
        try {
            // The first call passes a null buffer so the engine writes the signature length into
            // lenS[0]. The second call fills a buffer of that size, and verifySignData then checks
            // the signature against the same user.
            Olym_Cipher_SecurityEngine.getInstance().signDataWithSigner(name, message.getBytes(), 7, null, lenS);
            byte[] sign = new byte[lenS[0]];
            Olym_Cipher_SecurityEngine.getInstance().signDataWithSigner(name, message.getBytes(), 7, sign, lenS);
            Olym_Cipher_SecurityEngine.getInstance().verifySignData(message.getBytes(), 7, sign, sign.length, name);
            return true;
        } catch (SecEngineException e) {
            e.printStackTrace();
            // On any failure logoutKey ends the login made just before. Status -2021 is kept
            // silent, while other failures are toasted.
            logoutKey();
            if (e.getStatus() != -2021) {
                ToastUtils.showShortToastSafe(e.getMessage());
            }
        }
        return false;
    }

    //下载普通秘钥
    public static int downloadKey(String userName, String pass) {
        try {
            userName = userName.toUpperCase();
            Olym_Device_SecurityEngine.getInstance().downloadMailKey(userName, pass);
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            // Returns 1 on success and -1 for any failure except statuses 20020 and 20. For those
            // two it tries registerMailId and returns 20 once registration succeeds, else -1.
            if (e.getStatus() != 20020 && e.getStatus() != 20) {
                ToastUtils.showShortToastSafe(e.getMessage());
                return -1;
            }
            try {
                // Registration uses the same upper-cased name and password as the failed download.
                Olym_Device_SecurityEngine.getInstance().registerMailId(userName, pass);

            } catch (SecurityEngineException e1) {
                e1.printStackTrace();
                ToastUtils.showShortToastSafe(e1.getMessage());
                return -1;
            }
            return 20;
        }

        return 1;
    }

    //下载一体化秘钥
    public static int downloadKeyPart(String name, String pass, String partUID, int keyTypeTag) {
        try {
            Olym_UnionSign_SecurityEngine.UnionKeyType keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.UNKOWN_KEY;
            switch (keyTypeTag) {
                case 3:
                    keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.UNKOWN_KEY;
                    break;
                case 0:
                    keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.SM2_PCS_KEY;
                    break;
                case 1:
                    keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.SM9_PCS_KEY;
                    break;
                case 2:
                    keyType = Olym_UnionSign_SecurityEngine.UnionKeyType.SM9_LITE_KEY;
                    break;
            }
            name = name.toUpperCase();
            // keyTypeTag is mapped as in loginKeyPart; partUID is passed as given and the last
            // argument is null.
            Olym_UnionSign_SecurityEngine.getInstance().downloadUnionPrvKey(keyType, name, pass, partUID, null);
        } catch (SecEngineException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe(e.getMessage());
            return -1;
        }

        return 1;
    }

    //删除秘钥
    public static void deleteKey(String name) {
        name = name.toUpperCase();
        try {
            // Failure is only logged, so callers get no sign of whether the key was removed.
            SecurityEngine.getInstance().DeletePrivate(name);
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
    }

    //注销Key
    public static void logoutKey() {
        try {
            // Takes no user name, so it ends whatever login the engine holds; test() also calls it
            // after a failed check.
            SecurityEngine.getInstance().Logout();
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
    }

    //修改用户密码
    public static boolean changeKeyPass(String name, String oldPass, String newPass) {
        try {
            name = name.toUpperCase();
            // The local password is changed before the server one. If the server call throws, the
            // local change is undone and the method returns false.
            SecurityEngine.getInstance().ChangePassword(oldPass, newPass);
            try {
                SecurityEngine.getInstance().ModifyServerPassword(name, oldPass, newPass);
            } catch (SecurityEngineException e) {
                // If this rollback throws as well, its exception replaces the server one and is
                // caught below, leaving the local password at newPass.
                SecurityEngine.getInstance().ChangePassword(newPass, oldPass);
                throw e;
            }
            return true;
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe(e.getMessage());
        }
        return false;
    }

    //加密Label(文件名不以_开头)
    public static String encryptData(String file, String fileName) {
        // The label value is passed to the engine as is. The output file sits beside the input
        // with a leading underscore, e.g. dir/a.txt becomes dir/_a.txt.
        int label = 268435459;
        String inputFile = file + "/" + fileName;
        String outputFile = file + "/_" + fileName;
        try {
            // Needs the context set by initLibrary; the app files directory is passed as the
            // engine's last argument.
            String crsPath = context.getFilesDir().getAbsolutePath();
            Olym_Cipher_SecurityEngine.getInstance().encryptSignMailFile(inputFile, label, outputFile, crsPath);
            return outputFile;
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe(e.getMessage());
            return null;
        }
    }

    //分工单位加密,Label(文件名不以_开头)
    public static String separationEncryptData(String name, String file, String fileName) {
        name = name.toUpperCase();
        // Differs from encryptData in its label value and in passing the upper-cased name to the
        // Ex call.
        int label = 33554432;
        String inputFile = file + "/" + fileName;
        String outputFile = file + "/_" + fileName;
        try {
            String crsPath = context.getFilesDir().getAbsolutePath();
            Olym_Cipher_SecurityEngine.getInstance().encryptSignMailFileEx(name, inputFile, label, outputFile, crsPath);
            return outputFile;
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe(e.getMessage());
            return null;
        }
    }

    //获得一体化签名票据信息
    public static String getUnionInfo(String ibcServer, String uid) throws Exception {
        String url = "https://" + ibcServer + "/restfulApi/MyIBC/getAssistSignInfoUserId";
        JSONObject param = new JSONObject();
        param.put("memberIdentity", uid);
        return UnionRequest.doPOST(url, param.toString());
    }

    //解密Label
    public static String decryptData(String file) {
        // Appends .eml to the full input path, e.g. dir/_a.txt gives dir/_a.txt.eml; a null return
        // means decryption failed.
        String outputFile = file + ".eml";
        try {
            Olym_Cipher_SecurityEngine.getInstance().decryptSignMailFile(file, outputFile);
            return outputFile;
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe(e.getMessage());
        }
        return null;
    }

    //初始化一体化签名
    public static void initUnionSignData(String uid, String server) {
        System.out.println("-------initUnionSignData----- " + uid + " " + server);
        try {
            if (!server.startsWith("https://")) {
                server = "https://" + server;
            }
            // The device id from UnionTools is passed with each call, and the last argument is
            // null.
            Olym_UnionSign_SecurityEngine.getInstance().initUnionSignData(uid, server, UnionTools.getDeviceId(), null);
        } catch (SecEngineException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe(e.getMessage());
        }
    }

    //设置IBC服务器
    public static void setIbcServer(String server) {
        try {
            // Errors are only logged, so a caller cannot tell whether the server was set.
            Olym_Device_SecurityEngine.getInstance().setIBCServer(server);
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
    }

    //获取用户会员信息
    public static String getMemberFactor(String uid, String server) throws SecEngineException {
        String factorStr = Olym_Device_SecurityEngine.getInstance().getMemberFactor(uid, server);
        // When the response holds a factorString element, only the text of the first one is
        // returned: "<r><factorString>abc</factorString></r>" gives "abc". Otherwise the response
        // comes back unchanged, including null or empty.
        if (!TextUtils.isEmpty(factorStr)) {
            Pattern p = Pattern.compile("<factorString>(.*?)</factorString>");//创建pattern对象
            Matcher m = p.matcher(factorStr);//创建matcher对象
            if (m.find()) {
                factorStr = m.group(1);
            }
        }
        return factorStr;
    }

    //注册二次认证
    public static String startTwoFactorAuth(String uid, String factor) {
        try {
            // Returns null on success and the engine's message on failure; the numeric and
            // empty-string arguments are passed to the engine as they stand.
            Olym_Device_SecurityEngine.getInstance().startTwoFactorAuth(uid, factor, 1, 8, "", "");
        } catch (SecEngineException e) {
            e.printStackTrace();
            return e.getMessage();
        }
        return null;
    }

    //会员状态
    public static int getMemberStatus(String userName) {
        String info = null;
        try {
            // Statuses 2 and 4 become the messages of exceptions built with codes 26 and -2023,
            // which are toasted and reported as -1. Any other status is returned unchanged. An
            // engine error is also toasted and gives -1, and 0 comes back only when the chosen
            // message is null.
            int mbStatus = Olym_Device_SecurityEngine.getInstance().getMemberStatus(userName);
            if (mbStatus == 2) {
                info = new SecEngineException(26).getMessage();
            } else if (mbStatus == 4) {
                info = new SecEngineException(-2023).getMessage();
            } else {
                return mbStatus;
            }
        } catch (SecEngineException ex) {
            info = ex.getMessage();
        }
        if (info != null) {
            ToastUtils.showShortToastSafe(info);
            return -1;
        }
        return 0;
    }

    //注册邮箱号
    public static String registerMail(String name, String pass) {
        try {
            // Unlike downloadKey, the name is not upper-cased. null means success; otherwise the
            // engine's message is returned.
            Olym_Device_SecurityEngine.getInstance().registerMailId(name, pass);
            return null;
        } catch (SecEngineException e) {
            return e.getMessage();
        }
    }
}
