package com.libmailcore;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Multipart;
import jakarta.mail.Part;

/**
 * Stand-in for MailCore2's native Android binding: a message's header and its leaf parts, sorted
 * into the text parts to render (html first, from multipart/alternative), attachments, and the
 * inline parts of multipart/related. The three lists are disjoint.
 */
public abstract class AbstractMessage {
    MessageHeader header;
    final List<AbstractPart> required = new ArrayList<>();
    final List<AbstractPart> attachments = new ArrayList<>();
    final List<AbstractPart> inline = new ArrayList<>();

    public MessageHeader header() {
        return header;
    }

    public List<AbstractPart> requiredPartsForRendering() {
        return required;
    }

    public List<AbstractPart> attachments() {
        return attachments;
    }

    public List<AbstractPart> htmlInlineAttachments() {
        return inline;
    }

    /** A new part of this message's kind for the leaf p. */
    abstract AbstractPart part(Part p) throws Exception;

    /** Sorts the leaves under p; id is p's IMAP part number ("" for the message itself). */
    void walk(Part p, String id, List<AbstractPart> others) throws Exception {
        if (p.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) p.getContent();
            boolean alternative = p.isMimeType("multipart/alternative");
            boolean related = p.isMimeType("multipart/related");
            int pick = 0;
            for (int i = 0; alternative && i < mp.getCount(); i++) {
                if (!mp.getBodyPart(i).isMimeType("text/plain")) {
                    pick = i;
                }
            }
            for (int i = 0; i < mp.getCount(); i++) {
                if (!alternative || i == pick) {
                    walk(mp.getBodyPart(i), (id.isEmpty() ? "" : id + ".") + (i + 1),
                            related && i > 0 ? inline : others);
                }
            }
        } else {
            AbstractPart part = part(p);
            part.fill(p, id.isEmpty() ? "1" : id);
            boolean text = (p.isMimeType("text/plain") || p.isMimeType("text/html"))
                    && part.filename == null && !Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition());
            (text && others != inline ? required : others).add(part);
        }
    }

    static String html(AbstractPart part, String text) {
        return part.mimeType.equals("text/html") ? text
                : "<div>" + TextUtils.htmlEncode(text).replace("\n", "<br/>") + "</div>";
    }

    static String plain(AbstractPart part, String text) {
        if (!part.mimeType.equals("text/html")) {
            return text;
        }
        return text.replaceAll("(?is)<(head|style|script)\\b.*?</\\1>", "")
                .replaceAll("(?i)<br[^>]*>|</p>|</div>|</tr>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    static String strip(String text, boolean stripWhitespace) {
        return stripWhitespace ? text.replaceAll("\\s+", " ").trim() : text;
    }
}
