/*
 * Copies a Jakarta Mail leaf part into plain fields; the accessors read them, and text decodes
 * bytes in the part's charset, falling back to UTF-8.
 */
package com.libmailcore;

import java.util.Arrays;

import jakarta.mail.Part;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimePart;
import jakarta.mail.internet.MimeUtility;

/** Stand-in for MailCore2's native Android binding: what a leaf MIME part says about itself. */
public abstract class AbstractPart {
    private static final java.util.List<String> ENCODINGS = Arrays.asList("7bit", "8bit",
            "binary", "base64", "quoted-printable");

    String partID;
    String filename;
    String contentID;
    String mimeType = "application/octet-stream";
    String charset = "utf-8";
    boolean inline;
    int encoding;
    long size;

    void fill(Part p, String id) throws Exception {
        MimePart m = (MimePart) p;
        partID = id;
        filename = p.getFileName() == null ? null : MimeUtility.decodeText(p.getFileName());
        String cid = m.getContentID();
        contentID = cid == null ? null : cid.replaceAll("^<|>$", "");
        inline = Part.INLINE.equalsIgnoreCase(p.getDisposition());
        try {
            ContentType type = new ContentType(p.getContentType());
            mimeType = type.getBaseType().toLowerCase();
            charset = type.getParameter("charset") == null ? charset : type.getParameter("charset");
        } catch (Exception e) {
            // an unreadable Content-Type keeps the defaults
        }
        String e = m.getEncoding() == null ? "7bit" : m.getEncoding().toLowerCase();
        // Listed encodings give their index ("BASE64" gives 3), uuencode variants give -1, and any
        // other gives 5.
        encoding = ENCODINGS.contains(e) ? ENCODINGS.indexOf(e) : e.contains("uuencode") ? -1 : 5;
        size = p.getSize();
    }

    /** The part's bytes as text in its charset (UTF-8 when that is unknown). */
    String text(byte[] data) {
        try {
            return new String(data, charset);
        } catch (Exception e) {
            return new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public String filename() {
        return filename;
    }

    public String contentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public boolean isInlineAttachment() {
        return inline;
    }

    public void setInlineAttachment(boolean inline) {
        this.inline = inline;
    }

    public String charset() {
        return charset;
    }
}
