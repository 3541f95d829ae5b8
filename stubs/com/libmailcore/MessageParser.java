package com.libmailcore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

/** Stand-in for MailCore2's native Android binding: parses a whole RFC 822 message in memory. */
public class MessageParser extends AbstractMessage {
    static MimeMessage mime(byte[] data) throws MessagingException {
        return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
    }

    public static MessageParser messageParserWithData(byte[] data) {
        try {
            MimeMessage m = mime(data);
            MessageParser parser = new MessageParser();
            parser.header = new MessageHeader(m, null);
            parser.walk(m, "", parser.attachments);
            return parser;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageParser messageParserWithContentsOfFile(String path) {
        try {
            return messageParserWithData(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override AbstractPart part(Part p) throws Exception {
        Attachment attachment = new Attachment();
        attachment.data = p.getInputStream().readAllBytes();
        return attachment;
    }

    /** The body as HTML: html parts as they are, plain text escaped. */
    public String htmlBodyRendering() {
        StringBuilder html = new StringBuilder();
        for (AbstractPart p : required) {
            html.append(html(p, p.text(((Attachment) p).data)));
        }
        return html.toString();
    }

    public String plainTextBodyRendering(boolean stripWhitespace) {
        StringBuilder text = new StringBuilder();
        for (AbstractPart p : required) {
            text.append(plain(p, p.text(((Attachment) p).data))).append('\n');
        }
        return strip(text.toString(), stripWhitespace);
    }
}
