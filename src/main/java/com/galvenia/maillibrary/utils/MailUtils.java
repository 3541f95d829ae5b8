/*
 * Converts between the library's Mail entities and libmailcore messages. It builds outgoing mail
 * either as a local Mail record or as MIME bytes from MessageBuilder, and reads incoming headers
 * and bodies back into Mail objects. For replies, both builders wrap the new HTML in the
 * reply.html asset and fill it with the parent mail's sender, first recipient, date, subject and
 * body. Encrypted mail goes through handleEncryptedMail, which saves the raw bytes and records
 * their path. decryptedMailFromPath or its no-attachment variant then decrypts that file with
 * SecurityEngineManager and parses the result.
 */
package com.galvenia.maillibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.libmailcore.AbstractPart;
import com.libmailcore.Address;
import com.libmailcore.Attachment;
import com.libmailcore.MessageBuilder;
import com.libmailcore.MessageHeader;
import com.libmailcore.MessageParser;
import com.galvenia.librarysecurityengine.SecurityEngineManager;
import com.galvenia.maillibrary.MailLibManager;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.model.entity.MailAttachment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MailUtils {


    /**
     * Builds the local record of a mail being sent. Sender and from are both the account's mailbox
     * and nickname, the message id is a fresh UUID, and the uid is Mail.DEFAULT_UID.
     */
    public static Mail getMail(Context mContext, Mail parentMail, List<MailAddress> toAddrs, List<MailAddress> ccAddrs, List<MailAddress> bccAddrs,
                               String subject, String htmlContent, List<MailAttachment> attachments,List<MailAttachment> inlineAttachments, AccountInfo account){
        Mail mail = new Mail();
        mail.setMessageId(UUID.randomUUID().toString());
        mail.setUid(Mail.DEFAULT_UID);

        MailAddress mailAddress = new MailAddress();
        mailAddress.setMailbox(account.getMailbox());
        mailAddress.setDisplayName(account.getNickName());
        mail.setSender(mailAddress);
        mail.setFrom(mailAddress);
        mail.setTo(toAddrs);
        mail.setCc(ccAddrs);
        mail.setBcc(bccAddrs);

        mail.setSubject(subject);

        mail.setAttachments(attachments);
        mail.setInlineAttachments(inlineAttachments);
        // For a reply, parentMail must have a date and a non-empty to list, since the date and
        // first recipient are read without checks. Names, mailboxes and subject are HTML-escaped
        // before insertion, while the new HTML and the parent body go in as they are.
        if(parentMail != null){
            byte[] datas = AssetsUtil.readFile(mContext,"reply.html");
            String joinDatas = null;
            try {
                joinDatas = new String(datas, "UTF-8");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                joinDatas = joinDatas.replace("$$新回复$$",htmlContent)
                        .replace("$$发件人昵称$$",TextUtils.htmlEncode(parentMail.getFrom().getShowName()))
                        .replace("$$发件人邮箱$$",TextUtils.htmlEncode(parentMail.getFrom().getMailbox()))
                        .replace("$$原始邮件发送时间$$",simpleDateFormat.format(parentMail.getDate()))
                        .replace("$$收件人昵称$$",TextUtils.htmlEncode(parentMail.getTo().get(0).getShowName()))
                        .replace("$$收件人邮箱$$",TextUtils.htmlEncode(parentMail.getTo().get(0).getMailbox()))
                        .replace("$$原始主题$$",TextUtils.htmlEncode(parentMail.getSubject()))
                        .replace("$$邮件内容$$",parentMail.getBodyText());
                mail.setBodyText(joinDatas);
            } catch (UnsupportedEncodingException e) {
                // If decoding fails, the body text is left unset and the mail is still returned.
                e.printStackTrace();
            }

        }else{
            mail.setBodyText(htmlContent);
        }
        // The saved file holds htmlContent alone, not the reply-wrapped body, at <content
        // dir>/<mailbox>/<uid>_<current millis>.
        String fileName = mail.getUid()+"_"+System.currentTimeMillis();
        String filePath = MailDirUtils.getMailContentPath(mContext)+File.separator+account.getMailbox()+File.separator+fileName;
        FileIOUtils.writeFileFromString(filePath,htmlContent);
        mail.setBodyHtmlPath(filePath);
        mail.setDate(new Date(System.currentTimeMillis()));
        return mail;
    }

    /**
     * Produces MIME bytes from the same inputs getMail takes; the message id here is a separate
     * UUID from the one getMail creates.
     */
    public static byte[] getByteDatasFromNewMail(Context mContext,Mail parentMail, List<MailAddress> toAddrs, List<MailAddress> ccAddrs, List<MailAddress> bccAddrs,
                                                  String subject, String htmlContent, List<MailAttachment> attachments,List<MailAttachment> inlineAttachments, AccountInfo account){

        MessageBuilder msgBuilder = new MessageBuilder();
        MessageHeader msgHeaders = new MessageHeader();

        msgHeaders.setMessageID(UUID.randomUUID().toString());

        Address addrs = new Address();
        addrs.setMailbox(account.getMailbox());
        addrs.setDisplayName(account.getNickName());
        msgHeaders.setSender(addrs);
        msgHeaders.setFrom(addrs);

        // A null recipient list leaves that header unset rather than empty.
        if(toAddrs != null){
            msgHeaders.setTo(EntityUtil.transferToAddresses(toAddrs));
        }
        if(ccAddrs != null){
            msgHeaders.setCc(EntityUtil.transferToAddresses(ccAddrs));
        }
        if(bccAddrs != null){
            msgHeaders.setBcc(EntityUtil.transferToAddresses(bccAddrs));
        }

        msgHeaders.setSubject(subject);

        msgBuilder.setHeader(msgHeaders);

        if(attachments != null && !attachments.isEmpty()){
            // Attachments whose file no longer exists on disk are skipped without notice.
            for(MailAttachment mailAttachment : attachments){
                String attachmentPath = mailAttachment.getFilePath();
                File file = new File(attachmentPath);
                if(file.exists()){
                    Attachment attachment = Attachment.attachmentWithContentsOfFile(attachmentPath);
                    msgBuilder.addAttachment(attachment);
                }
            }
        }
        if(inlineAttachments != null && !inlineAttachments.isEmpty()){
            for(MailAttachment mailInlineAttachment : inlineAttachments){
                String attachmentPath = mailInlineAttachment.getFilePath();
                File file =  new File(attachmentPath);
                // Each inline image gets the MD5 of its file as its content ID, and the matching
                // data URI in the HTML is rewritten to cid:<md5> so the body points at the related
                // part. The match works only when getData holds the same bytes as the embedded
                // image, encoded as base64 with no line breaks. Only the image/jpeg prefix is
                // searched, so other data URIs stay in the HTML.
                if(file.exists()){
                    String md5 = FileUtils.getFileMD5ToString(file);
                    byte[] b = mailInlineAttachment.getData();
                    String replaceTxt = Base64.encodeToString(b,Base64.NO_WRAP);
                    Attachment attachment = Attachment.attachmentWithContentsOfFile(attachmentPath);
                    attachment.setContentID(md5);
                    attachment.setInlineAttachment(true);
                    msgBuilder.addRelatedAttachment(attachment);
                    // reset html
                    htmlContent = htmlContent.replace("data:image/jpeg;base64,"+replaceTxt,"cid:"+md5);
                    // The source file is deleted once added, so these inline files are used up by
                    // this call and a second call with the same list skips them.
                    file.delete();
                }
            }

        }

        // Runs after the cid rewrite so the reply template receives the rewritten HTML; the
        // template filling matches getMail.
        if(parentMail != null) {
            byte[] datas = AssetsUtil.readFile(mContext, "reply.html");
            String joinDatas = null;
            try {
                joinDatas = new String(datas, "UTF-8");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                joinDatas = joinDatas.replace("$$新回复$$", htmlContent)
                        .replace("$$发件人昵称$$", TextUtils.htmlEncode(parentMail.getFrom().getShowName()))
                        .replace("$$发件人邮箱$$", TextUtils.htmlEncode(parentMail.getFrom().getMailbox()))
                        .replace("$$原始邮件发送时间$$", simpleDateFormat.format(parentMail.getDate()))
                        .replace("$$收件人昵称$$", TextUtils.htmlEncode(parentMail.getTo().get(0).getShowName()))
                        .replace("$$收件人邮箱$$", TextUtils.htmlEncode(parentMail.getTo().get(0).getMailbox()))
                        .replace("$$原始主题$$", TextUtils.htmlEncode(parentMail.getSubject()))
                        .replace("$$邮件内容$$", parentMail.getBodyText());
                msgBuilder.setHTMLBody(joinDatas);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            msgBuilder.setHTMLBody(htmlContent);
        }

        return msgBuilder.data();
    }


    /**
     * Maps a libmailcore header to a Mail. From falls back to sender and then to an empty address,
     * and the to, reply-to, cc and bcc fields are always non-null lists, empty when the header has
     * none.
     */
    public static Mail parseMessageHeader(String uniqueId, MessageHeader header){
        Mail mail = new Mail();
        MailAddress mailAddress = null;
        Address addrs = header.from();
        if(addrs != null){
             mailAddress = new MailAddress(addrs.mailbox(),addrs.displayName());
        }else{
            addrs = header.sender();
            if(addrs != null){
                mailAddress = new MailAddress(addrs.mailbox(),addrs.displayName());
            }
        }
        if(mailAddress == null){
            mailAddress = new MailAddress("","");
        }
        mail.setFrom(mailAddress);
        List<MailAddress> mailAddresses = new ArrayList<>();
        List<Address> tmpAddrs = header.to();
        if(tmpAddrs != null){
            for(Address item : tmpAddrs){
                mailAddresses.add(new MailAddress(item.mailbox(),item.displayName()));
            }
        }
        mail.setTo(mailAddresses);

        List<MailAddress> replyAddresses = new ArrayList<>();
        List<Address> addresses = header.replyTo();
        if(addresses != null){
            for(Address item : addresses){
                replyAddresses.add(new MailAddress(item.mailbox(),item.displayName()));
            }
        }
        mail.setReply(replyAddresses);
        List<MailAddress> ccAddresses = new ArrayList<>();
        List<Address> ccList = header.cc();
        if(ccList != null){
            for(Address item : ccList){
                ccAddresses.add(new MailAddress(item.mailbox(),item.displayName()));
            }
        }
        mail.setCc(ccAddresses);

        List<MailAddress> bccAddresses = new ArrayList<>();
        List<Address> bccList = header.bcc();
        if(bccList != null){
            for(Address item : bccList){
                bccAddresses.add(new MailAddress(item.mailbox(),item.displayName()));
            }
        }
        mail.setBcc(bccAddresses);

        mail.setMessageId(header.messageID());
        if(header.sender() != null) {
            mail.setSender(new MailAddress(header.sender().mailbox(), header.sender().displayName()));
        }
        String subject = header.subject();
        mail.setSubject(subject);
        mail.setDate(header.date());

        // Encryption flags come from extra headers. A SecMail value containing encrypted or signed
        // marks the mail encrypted, while an ENC-TYPE of exactly Part-detached Encryption, or any
        // SECMAIL-ID, marks it part-encrypted. For example, a SecMail of signed alone sets
        // encrypted but not part-encrypted.
        String secMail = header.extraHeaderValueForName("X-IBC-SecMail");
        String enctype = header.extraHeaderValueForName("X-IBC-ENC-TYPE");
        String secmailID = header.extraHeaderValueForName("X-SECMAIL-ID");
        if(secMail != null && (secMail.trim().contains("encrypted") || secMail.trim().contains("signed"))){
            mail.setEncrypted(true);
        }
        if(enctype != null && enctype.trim().equals("Part-detached Encryption")){
            mail.setPartEncrypted(true);
        }
        if(secmailID != null){
            mail.setPartEncrypted(true);
        }
        LogUtil.i("------parseMessageHeader--- "+secMail+" "+enctype+" "+secmailID+" "+subject);
        // Part-encrypted implies encrypted, so this check runs after all three header tests.
        if(mail.isPartEncrypted()){
            mail.setEncrypted(true);
        }
        return mail;
    }

    /**
     * decryptData takes the saved encrypted file and returns a path to decrypted content or null;
     * on null the mail is left unchanged. The parser is created before the decrypted file is
     * deleted, and parseMail then fills in the body and attachments.
     */
    public static void decryptedMailFromPath(Mail mail) {
        String decryptedPath = SecurityEngineManager.decryptData(mail.getEncryptedPath());
        LogUtil.i("---------decryptedMailFromPath----- "+decryptedPath);
        if(decryptedPath != null){
            MessageParser messageParser = MessageParser.messageParserWithContentsOfFile(decryptedPath);
            FileUtils.deleteFile(decryptedPath);
            parseMail(mail, messageParser);
        }
    }

    /**
     * Same flow as decryptedMailFromPath, but only the HTML body is set; the attachment fields
     * keep their earlier values.
     */
    public static void decryptedMailFromPathNoAttachments(Mail mail) {
        String decryptedPath = SecurityEngineManager.decryptData(mail.getEncryptedPath());
        LogUtil.i("---------decryptedMailFromPathNoAttachments----- "+decryptedPath);
        if(decryptedPath != null) {
            MessageParser messageParser = MessageParser.messageParserWithContentsOfFile(decryptedPath);
            mail.setBodyText(messageParser.htmlBodyRendering());
            FileUtils.deleteFile(decryptedPath);
        }
    }

    /**
     * Sets the body HTML and sorts the parts. Non-inline parts from attachments() become the
     * mail's attachments, and inline parts from both attachments() and htmlInlineAttachments() are
     * merged into one list. When attachments() is null, the mail's attachment list is left as it
     * was.
     */
    public static void parseMail(Mail mail, MessageParser netWorkMsg) {
        String bodyHtml = netWorkMsg.htmlBodyRendering();
        mail.setBodyText(bodyHtml);
        List<AbstractPart> attachments = netWorkMsg.attachments();// inline附件也可能在这里
        List<AbstractPart> inlineAttachments = netWorkMsg.htmlInlineAttachments();// inline附件在这里
        List<MailAttachment> inlineAttachment = new ArrayList<>();
        if(attachments != null){
            mail.setAttachments(getEncryptedAttachments(attachments));
            inlineAttachment.addAll(getEncryptedInlineAttachments(attachments));
        }
        if(inlineAttachments != null){
            inlineAttachment.addAll(getEncryptedInlineAttachments(inlineAttachments));
        }
        mail.setInlineAttachments(inlineAttachment);
    }

    /**
     * Parses the raw data only to read its header, applying the same three tests as
     * parseMessageHeader; if none match, the mail is marked auto-decrypted. The raw bytes are then
     * saved as <encrypted dir>/<mailbox>/_<uid>_<millis>, and that path is what the decrypt
     * methods later read.
     */
    public static void handleEncryptedMail(Mail mail, byte[] datas, AccountInfo account) {
        MessageParser internalMsg = MessageParser.messageParserWithData(datas);
        MessageHeader header = internalMsg.header();
        String secMail = header.extraHeaderValueForName("X-IBC-SecMail");
        boolean hasSecMailHeader = false;
        if(secMail != null && (secMail.trim().contains("encrypted") || secMail.trim().contains("signed"))){
            hasSecMailHeader = true;
        }
        String enctype = header.extraHeaderValueForName("X-IBC-ENC-TYPE");
        if(enctype != null && enctype.trim().equals("Part-detached Encryption")){
            hasSecMailHeader = true;
        }
        String secmailID = header.extraHeaderValueForName("X-SECMAIL-ID");
        if(secmailID != null){
            hasSecMailHeader = true;
        }
        LogUtil.i("-------getEncryptMailDetail---- "+secMail+" "+enctype+" "+hasSecMailHeader);
        if(!hasSecMailHeader){
            // 半解密形式
            mail.setAutoDecrypted(true);
        }
        String fileName = "_"+mail.getUid()+"_"+System.currentTimeMillis();
        // Reads the static MailLibManager.context instead of taking a Context, so that field must
        // be usable when the encrypted folder path is first computed.
        String fileDir = MailDirUtils.getMailEncryptedPath(MailLibManager.context)+File.separator+account.getMailbox();
        File file = new File(fileDir,fileName);
        FileIOUtils.writeFileFromBytesByChannel(file,datas,true);
        mail.setEncryptedPath(file.getAbsolutePath());
    }

    /**
     * Every part is cast to Attachment, so a part of any other type throws ClassCastException. A
     * part counts as inline when it is flagged inline or has a non-empty content ID.
     */
    private static List<MailAttachment> getEncryptedInlineAttachments(List<AbstractPart> attachments ) {
        List<MailAttachment> inlineAttaches = new ArrayList<>();
        for(AbstractPart part : attachments){
            Attachment tmp = (Attachment)part;
            if (tmp.isInlineAttachment() || !TextUtils.isEmpty(tmp.contentID())) {
                MailAttachment mailAttachment = new MailAttachment();
                mailAttachment.setId(UUID.randomUUID().toString());
                mailAttachment.setData(tmp.data());
                mailAttachment.setSize(tmp.data().length);
                mailAttachment.setName(tmp.filename());
                mailAttachment.setContentId(tmp.contentID());
                inlineAttaches.add(mailAttachment);
            }
        }
        return inlineAttaches;
    }


    private static List<MailAttachment> getEncryptedAttachments( List<AbstractPart> attachments) {
        List<MailAttachment> attaches = new ArrayList<>();
        for(AbstractPart part : attachments){
            Attachment tmp = (Attachment)part;
            // This test is the inverse of the inline test plus a non-empty data check, so a part
            // that is neither inline nor has a content ID but holds zero bytes ends up in neither
            // list.
            if (!tmp.isInlineAttachment() && TextUtils.isEmpty(tmp.contentID()) && tmp.data().length > 0 ) {
                MailAttachment mailAttachment = new MailAttachment();
                mailAttachment.setId(UUID.randomUUID().toString());
                mailAttachment.setData(tmp.data());
                mailAttachment.setSize(tmp.data().length);
                mailAttachment.setName(tmp.filename());
                attaches.add(mailAttachment);
            }
        }
        return attaches;
    }
}
