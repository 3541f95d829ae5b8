package com.galvenia.testutil;

import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Properties;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * A local GreenMail server for tests: SMTP, IMAP and POP3 in clear text on 127.0.0.1, each on a
 * free port. Users log in with their address; each gets INBOX and the folders the mail code knows
 * by name.
 */
public class LocalMailServer {
    public static final String HOST = "127.0.0.1";
    public static final String[] FOLDERS = {"Sent Items", "草稿箱", "已删除", "垃圾邮件"};

    public final GreenMail greenMail;

    public LocalMailServer() {
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[]{
                new ServerSetup(0, HOST, ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, HOST, ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(0, HOST, ServerSetup.PROTOCOL_POP3)}));
        greenMail.start();
    }

    public GreenMailUser addUser(String address, String password) throws Exception {
        GreenMailUser user = greenMail.setUser(address, address, password);
        for (String folder : FOLDERS) {
            greenMail.getManagers().getImapHostManager().createMailbox(user, folder);
        }
        return user;
    }

    /** An empty message from one address to another; the caller sets its content. */
    public static MimeMessage message(String from, String to, String subject) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress(from));
        m.setRecipients(MimeMessage.RecipientType.TO, to);
        m.setSubject(subject, "utf-8");
        m.setSentDate(new java.util.Date());
        return m;
    }

    /** Puts m straight into the INBOX of the user with this address. */
    public void deliver(String to, MimeMessage m) {
        greenMail.getUserManager().getUserByEmail(to).deliver(m);
    }

    /** Server settings for the mail code: these ports, no SSL; POP3 or IMAP for receiving. */
    public MailServerConfig config(boolean usePop) {
        MailServerConfig config = new MailServerConfig();
        config.setUsePop(usePop);
        config.setSmtpServer(HOST);
        config.setSmtpPort(greenMail.getSmtp().getPort());
        config.setImapServer(HOST);
        config.setImapPort(greenMail.getImap().getPort());
        config.setPopServer(HOST);
        config.setPopPort(greenMail.getPop3().getPort());
        config.setSmtpSSL(false);
        config.setImapSSL(false);
        config.setPopSSL(false);
        return config;
    }

    public void stop() {
        greenMail.stop();
    }
}
