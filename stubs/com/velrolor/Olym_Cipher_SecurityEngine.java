/*
 * Plain stand-in for com.velrolor.Olym_Cipher_SecurityEngine, the sign and mail-crypto facade of
 * the native key engine. Mail encryption writes a MIME message that keeps the input's headers
 * (From/To/Cc/Subject...) and adds the X-IBC headers; its base64 body holds the signer, a random
 * AES-GCM content key wrapped for the signer and every To/Cc/Bcc address with that user's secret,
 * the encrypted original message and the signer's HMAC over it. Only a logged-in listed user can
 * decrypt it.
 */
package com.velrolor;

import android.util.Base64;

import com.velrolor.api.SecEngineException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Olym_Cipher_SecurityEngine {
    private static final Olym_Cipher_SecurityEngine INSTANCE = new Olym_Cipher_SecurityEngine();
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Pattern ADDRESS = Pattern.compile("[^\\s<>,;:\"()\\[\\]]+@[^\\s<>,;:\"()\\[\\]]+");
    private final SecurityEngine engine = SecurityEngine.getInstance();

    public static Olym_Cipher_SecurityEngine getInstance() {
        return INSTANCE;
    }

    /** With out == null only the signature length is returned in outLen[0]. */
    public void signDataWithSigner(String user, byte[] data, int len, byte[] out, int[] outLen) throws SecEngineException {
        SecurityEngine.put(engine.sign(user, data, len), out, outLen);
    }

    public void verifySignData(byte[] data, int len, byte[] sig, int sigLen, String user) throws SecEngineException {
        engine.verify(user, data, len, sig, sigLen);
    }

    public void encryptSignMailFile(String in, int label, String out, String crsPath) throws SecurityEngineException {
        encrypt(engine.current(), in, out, false);
    }

    public void encryptSignMailFileEx(String user, String in, int label, String out, String crsPath) throws SecurityEngineException {
        encrypt(user, in, out, true);
    }

    public void decryptSignMailFile(String in, String out) throws SecurityEngineException {
        String text = new String(SecurityEngine.read(new File(in)), LATIN1);
        try {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(
                    Base64.decode(text.substring(bodyStart(text)), Base64.DEFAULT)));
            String signer = data.readUTF();
            byte[] contentKey = null;
            for (int n = data.readInt(); n > 0; n--) {
                String user = data.readUTF();
                byte[] wrapped = bytes(data);
                byte[] secret = engine.sessions().get(user);
                if (secret != null && contentKey == null) {
                    contentKey = SecurityEngine.open(secret, wrapped);
                }
            }
            if (contentKey == null) {
                throw new SecurityEngineException(-2030);
            }
            byte[] mail = SecurityEngine.open(contentKey, bytes(data));
            byte[] sig = bytes(data);
            engine.verify(signer, mail, mail.length, sig, sig.length);
            SecurityEngine.write(new File(out), mail);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new SecurityEngineException(-2030);
        }
    }

    private void encrypt(String signer, String in, String out, boolean detached) throws SecurityEngineException {
        signer = signer.toUpperCase();
        byte[] mail = SecurityEngine.read(new File(in));
        byte[] sig = engine.sign(signer, mail, mail.length);
        String text = new String(mail, LATIN1);
        String head = text.substring(0, bodyStart(text)).trim();
        StringBuilder msg = new StringBuilder();
        Set<String> users = new LinkedHashSet<>();
        users.add(signer);
        for (String field : head.split("\r?\n(?![ \t])")) {
            String name = field.substring(0, Math.max(field.indexOf(':'), 0)).trim().toLowerCase();
            if (name.startsWith("content-") || name.equals("mime-version")) {
                continue;
            }
            if (name.equals("to") || name.equals("cc") || name.equals("bcc")) {
                Matcher m = ADDRESS.matcher(field.substring(field.indexOf(':') + 1));
                while (m.find()) {
                    users.add(m.group().toUpperCase());
                }
            }
            msg.append(field).append("\r\n");
        }
        byte[] contentKey = new byte[32];
        SecurityEngine.RANDOM.nextBytes(contentKey);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            DataOutputStream data = new DataOutputStream(body);
            data.writeUTF(signer);
            data.writeInt(users.size());
            for (String user : users) {
                data.writeUTF(user);
                bytes(data, SecurityEngine.seal(engine.secretOf(user), contentKey));
            }
            bytes(data, SecurityEngine.seal(contentKey, mail));
            bytes(data, sig);
        } catch (IOException e) {
            throw new SecurityEngineException(-2050);
        }
        msg.append("X-IBC-SecMail: encrypted,signed\r\n");
        if (detached) {
            msg.append("X-IBC-ENC-TYPE: Part-detached Encryption\r\n");
        }
        msg.append("X-SECMAIL-ID: ").append(UUID.randomUUID()).append("\r\n")
                .append("MIME-Version: 1.0\r\n")
                .append("Content-Type: application/octet-stream; name=\"secmail.dat\"\r\n")
                .append("Content-Transfer-Encoding: base64\r\n\r\n")
                .append(Base64.encodeToString(body.toByteArray(), Base64.CRLF));
        SecurityEngine.write(new File(out), msg.toString().getBytes(LATIN1));
    }

    private static int bodyStart(String text) {
        Matcher m = Pattern.compile("\r?\n\r?\n").matcher(text);
        return m.find() ? m.end() : text.length();
    }

    private static void bytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] bytes(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > in.available()) {
            throw new IOException("bad length");
        }
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }
}
