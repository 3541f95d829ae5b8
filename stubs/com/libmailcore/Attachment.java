package com.libmailcore;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;

import jakarta.activation.DataHandler;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.util.ByteArrayDataSource;

/** Stand-in for MailCore2's native Android binding: a part with its decoded bytes. */
public class Attachment extends AbstractPart {
    byte[] data;

    /** The file's bytes; the name is the last path segment, the type guessed from the extension. */
    public static Attachment attachmentWithContentsOfFile(String path) {
        Attachment attachment = new Attachment();
        File file = new File(path);
        try {
            attachment.data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        attachment.filename = file.getName();
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type != null) {
            attachment.mimeType = type;
        }
        return attachment;
    }

    public byte[] data() {
        return data;
    }

    MimeBodyPart bodyPart() throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, mimeType)));
        part.setFileName(filename);
        if (!mimeType.startsWith("text/")) {
            // bytes that happen to be ASCII would otherwise go out 7bit, their line ends rewritten
            part.setHeader("Content-Transfer-Encoding", "base64");
        }
        part.setDisposition(inline ? Part.INLINE : Part.ATTACHMENT);
        if (contentID != null) {
            part.setContentID("<" + contentID + ">");
        }
        return part;
    }
}
