package com.libmailcore;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jakarta.mail.Header;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Stand-in for MailCore2's native Android binding: the header fields of a message. A new header is
 * dated now; a read one takes its Date header, else the server's INTERNALDATE.
 */
public class MessageHeader {
    private String messageID;
    private String subject;
    private Date date = new Date();
    private Address sender;
    private Address from;
    private List<Address> to;
    private List<Address> cc;
    private List<Address> bcc;
    private List<Address> replyTo;
    private final Map<String, String> extra = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * A header made here starts with no Message-ID, while MailCore generates one for every new
     * header.
     */
    public MessageHeader() {
    }

    /** Reads m; names are the extra headers to keep, null for all of them. */
    MessageHeader(MimeMessage m, List<String> names) throws MessagingException {
        from = first(m.getFrom());
        sender = first(m.getSender());
        to = addresses(m.getRecipients(RecipientType.TO));
        cc = addresses(m.getRecipients(RecipientType.CC));
        bcc = addresses(m.getRecipients(RecipientType.BCC));
        replyTo = addresses(m.getReplyTo());
        messageID = m.getMessageID() == null ? null : m.getMessageID().replaceAll("^<|>$", "");
        subject = m.getSubject();
        Date sent = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
        date = sent != null ? sent : date;
        if (names == null) {
            for (Enumeration<Header> e = m.getAllHeaders(); e.hasMoreElements(); ) {
                Header h = e.nextElement();
                extra.putIfAbsent(h.getName(), h.getValue());
            }
        } else {
            for (String name : names) {
                String value = m.getHeader(name, ",");
                if (value != null) {
                    extra.put(name, value);
                }
            }
        }
    }

    private static Address first(jakarta.mail.Address... in) {
        List<Address> list = addresses(in);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static List<Address> addresses(jakarta.mail.Address[] in) {
        if (in == null) {
            return null;
        }
        List<Address> out = new ArrayList<>();
        for (jakarta.mail.Address a : in) {
            if (a instanceof InternetAddress) {
                out.add(Address.of((InternetAddress) a));
            }
        }
        return out;
    }

    private static InternetAddress[] internet(List<Address> in) throws Exception {
        if (in == null) {
            return null;
        }
        InternetAddress[] out = new InternetAddress[in.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = in.get(i).internet();
        }
        return out;
    }

    /** Writes these fields into m. */
    void apply(MimeMessage m) throws Exception {
        // Reply-To is read from parsed messages but never written here, and there is no setter for
        // it, unlike MailCore's header.
        if (messageID != null) {
            m.setHeader("Message-ID", "<" + messageID + ">");
        }
        m.setSentDate(date);
        if (from != null) {
            m.setFrom(from.internet());
        }
        if (sender != null) {
            m.setSender(sender.internet());
        }
        m.setRecipients(RecipientType.TO, internet(to));
        m.setRecipients(RecipientType.CC, internet(cc));
        m.setRecipients(RecipientType.BCC, internet(bcc));
        m.setSubject(subject, "utf-8");
    }

    public String messageID() {
        return messageID;
    }

    /** A bare id; "<" and ">" are added when the message is built. */
    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String subject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date date() {
        return date;
    }

    public Address sender() {
        return sender;
    }

    public void setSender(Address sender) {
        this.sender = sender;
    }

    public Address from() {
        return from;
    }

    public void setFrom(Address from) {
        this.from = from;
    }

    public List<Address> to() {
        return to;
    }

    public void setTo(List<Address> to) {
        this.to = to;
    }

    public List<Address> cc() {
        return cc;
    }

    public void setCc(List<Address> cc) {
        this.cc = cc;
    }

    public List<Address> bcc() {
        return bcc;
    }

    public void setBcc(List<Address> bcc) {
        this.bcc = bcc;
    }

    public List<Address> replyTo() {
        return replyTo;
    }

    public String extraHeaderValueForName(String name) {
        return extra.get(name);
    }
}
