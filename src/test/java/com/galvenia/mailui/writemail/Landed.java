/*
 * Reads what the local GreenMail server stored and turns it into strings and bytes the write-mail
 * tests compare. in() goes through the server's own managers rather than a mail client, while
 * parts() and attached() walk a message's MIME tree recursively.
 */
package com.galvenia.mailui.writemail;

import com.galvenia.testutil.App;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Address;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimePart;

/** What landed on the local server for the tests of this package. */
final class Landed {
    private Landed() {
    }

    /** The messages in one folder of a mailbox ("INBOX" for the inbox). */
    static List<MimeMessage> in(String mailbox, String folder) throws Exception {
        ImapHostManager imap = App.server().greenMail.getManagers().getImapHostManager();
        GreenMailUser user = App.server().greenMail.getUserManager().getUserByEmail(mailbox);
        List<MimeMessage> messages = new ArrayList<>();
        // Messages flagged deleted but not yet expunged are left out.
        for (StoredMessage m : imap.getFolder(user, folder).getNonDeletedMessages()) {
            messages.add(m.getMimeMessage());
        }
        return messages;
    }

    /** The bare addresses, as "[a, b]". */
    static String addresses(Address[] list) {
        List<String> boxes = new ArrayList<>();
        for (Address a : list) {
            // getAddress keeps only the bare address and drops any personal name.
            boxes.add(((InternetAddress) a).getAddress());
        }
        return boxes.toString();
    }

    /** The part tree: [subtype parts...], html text, disposition:filename:content-id of others. */
    static String parts(Part p) throws Exception {
        if (p.isMimeType("multipart/*")) {
            Multipart m = (Multipart) p.getContent();
            StringBuilder s = new StringBuilder("[" + new ContentType(m.getContentType()).getSubType());
            for (int i = 0; i < m.getCount(); i++) {
                // Children are joined by spaces inside the brackets, e.g. "[mixed [related
                // <p>hi</p> inline:p.jpg:<x1>] attachment:r.txt:null]".
                s.append(' ').append(parts(m.getBodyPart(i)));
            }
            return s.append(']').toString();
        }
        if (p.isMimeType("text/html")) {
            return p.getContent().toString();
        }
        // A missing disposition, file name or content id prints as "null", as in
        // "attachment:report.txt:null".
        return p.getDisposition() + ":" + p.getFileName() + ":" + ((MimePart) p).getContentID();
    }

    /** The bytes of the first attached file, or null. */
    static byte[] attached(Part p) throws Exception {
        if (p.isMimeType("multipart/*")) {
            Multipart m = (Multipart) p.getContent();
            for (int i = 0; i < m.getCount(); i++) {
                byte[] bytes = attached(m.getBodyPart(i));
                if (bytes != null) {
                    return bytes;
                }
            }
            return null;
        }
        // Only parts marked attachment return bytes, so inline parts are passed over;
        // getInputStream undoes the transfer encoding, so base64 content comes back as its raw
        // bytes.
        return Part.ATTACHMENT.equals(p.getDisposition()) ? p.getInputStream().readAllBytes() : null;
    }
}
