package com.libmailcore;

import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;

/** Stand-in for MailCore2's native Android binding: SMTP login and sending, through Angus Mail. */
public class SMTPSession extends MailSession {
    interface TransportWork {
        void run(Transport transport) throws Exception;
    }

    private Operation op(int code, TransportWork work) {
        Operation op = new Operation();
        op.errorCode = code;
        op.work = () -> {
            Transport transport = session("smtp").getTransport("smtp");
            transport.connect(hostname, port, username, password);
            try {
                work.run(transport);
            } finally {
                transport.close();
            }
        };
        return op;
    }

    public Operation loginOperation() {
        return op(1, transport -> {
        });
    }

    /** Envelope from the From header, recipients To, Cc and Bcc; the Bcc header is not sent. */
    public Operation sendMessageOperation(byte[] data) {
        return op(30, transport -> {
            MimeMessage m = MessageParser.mime(data);
            jakarta.mail.Address[] recipients = m.getAllRecipients();
            if (recipients == null || recipients.length == 0) {
                throw new MailException(38, null);
            }
            m.removeHeader("Bcc");
            transport.sendMessage(m, recipients);
        });
    }
}
