package com.libmailcore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Stand-in for MailCore2's native Android binding: builds an RFC 822 message, an html body with its
 * related inline parts, in multipart/mixed with the attachments.
 */
public class MessageBuilder {
    private MessageHeader header = new MessageHeader();
    private String htmlBody = "";
    private final List<Attachment> attachments = new ArrayList<>();
    private final List<Attachment> related = new ArrayList<>();

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    public void addRelatedAttachment(Attachment attachment) {
        related.add(attachment);
    }

    public void setHTMLBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public byte[] data() {
        try {
            MimeMessage m = new MimeMessage(Session.getInstance(new Properties())) {
                // With the Message-ID update turned off, a header without an id gives a message
                // with no Message-ID field at all, where a new MailCore header would carry a
                // generated one.
                @Override protected void updateMessageID() {
                    // the header's own Message-ID stays
                }
            };
            header.apply(m);
            MimeBodyPart body = new MimeBodyPart();
            body.setText(htmlBody, "utf-8", "html");
            body = wrap("related", body, related);
            body = wrap("mixed", body, attachments);
            m.setDataHandler(body.getDataHandler());
            m.saveChanges();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            m.writeTo(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MimeBodyPart wrap(String subtype, MimeBodyPart first, List<Attachment> rest)
            throws Exception {
        if (rest.isEmpty()) {
            return first;
        }
        MimeMultipart multipart = new MimeMultipart(subtype);
        multipart.addBodyPart(first);
        for (Attachment a : rest) {
            multipart.addBodyPart(a.bodyPart());
        }
        MimeBodyPart part = new MimeBodyPart();
        part.setContent(multipart);
        return part;
    }
}
