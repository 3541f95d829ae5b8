/*
 * Builds and sends outgoing mail over SMTP for one account. The SMTPSession is configured once in
 * the constructor, and login, sendMail and replyMail all use that same session. Both send methods
 * build a MessageHeader and a MessageBuilder from the address lists, the subject, the regular
 * attachments and the inline images. Base64 JPEG data URIs in the HTML body are rewritten to cid
 * references, and replyMail also merges the new text into the reply.html asset template. The
 * serialized message is sent as it is, or, when encrypt is set, it is written to a temporary .eml
 * file, passed to SecurityEngineManager, and the engine's output file is read back and sent
 * instead. Results arrive asynchronously through the listener callbacks, with MailException error
 * codes on failure.
 */
package com.galvenia.maillibrary.manager;

import android.content.Context;
import android.util.Base64;

import com.libmailcore.Address;
import com.libmailcore.Attachment;
import com.libmailcore.MailException;
import com.libmailcore.MessageBuilder;
import com.libmailcore.MessageHeader;
import com.libmailcore.OperationCallback;
import com.libmailcore.SMTPSession;
import com.galvenia.librarysecurityengine.SecurityEngineManager;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.listener.SendMailListener;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.model.entity.MailAttachment;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.AssetsUtil;
import com.galvenia.maillibrary.utils.EntityUtil;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.FileIOUtils;
import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.maillibrary.utils.MailDirUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

/**
 * SMTP会话
 */
public class SMTPManager {

    /**
     * Used only for file access: the temporary mail directory in the encrypted branches and the
     * reply.html asset read in replyMail.
     */
    private Context context;
    // 会话引擎
    private SMTPSession smtpSession;
    // 账号信息
    private AccountInfo accountInfo;

    /**
     * Every session setting is copied in here from the account and server config. Later changes to
     * mailOption do not reach the session, and accountInfo is also read again on each send to
     * build the sender address.
     */
    public SMTPManager(Context context, AccountInfo accountInfo, MailServerConfig mailOption) {
        this.context = context;
        this.accountInfo = accountInfo;
        // 创建客户端会话对象
        smtpSession = new SMTPSession();
        // 设置用户名/邮箱账号
        smtpSession.setUsername(accountInfo.getMailbox());
        // 设置密码/授权码
        smtpSession.setPassword(accountInfo.getPassword());
        // 设置主机地址
        smtpSession.setHostname(mailOption.getSmtpServer());
        // 设置端口号
        smtpSession.setPort(mailOption.getSmtpPort());
        // 开启证书检测
        smtpSession.setCheckCertificateEnabled(true);
        // Only the two values 4 and 1 are ever set, chosen solely by isSmtpSSL.
        if (mailOption.isSmtpSSL()) {
            // TLS 连接
            smtpSession.setConnectionType(4);
        } else {
            // 普通连接
            smtpSession.setConnectionType(1);
        }
        // The email address is passed to the session only when this flag is on. The auth flag is
        // always set explicitly to one value or the other, so it never keeps the session default.
        if (mailOption.isReinforceAuth()) {
            smtpSession.setEmailAddress(accountInfo.getMailbox());
            smtpSession.setNiscAuthEnabled(true);
        } else {
            smtpSession.setNiscAuthEnabled(false);
        }
    }

    /**
     * 登录操作
     */
    public void login(final MailOperationListener mailOperationListener) {
        // The login operation runs asynchronously: this method returns at once, and the outcome
        // reaches the listener later through one of the two callbacks below.
        smtpSession.loginOperation().start(new OperationCallback() {
            @Override
            public void succeeded() {
                LogUtil.i("-----SMTP---login---succeeded-");
                mailOperationListener.onSuccess();
            }

            @Override
            public void failed(MailException e) {
                LogUtil.i("-----SMTP---login---failed- " + e);
                // Only the numeric error code is passed on to the listener; the exception itself
                // is only logged.
                mailOperationListener.onFail(e.errorCode());
            }
        });
    }

    /**
     * 发送邮件
     *
     * @param toMailAddresses        收件人地址集合
     * @param ccMailAddresses        抄送人地址集合
     * @param bccMailAddresses       暗抄送人地址集合
     * @param subject                邮件主题
     * @param body                   邮件文本内容，可以是html样式的文本
     * @param mailAttachments        邮件附件集合
     * @param inlineMailAttachments  内嵌附件集合
     * @param sendMailListener       监听
     * @param encrypt                是否加密
     * @param encryptType            加密方式 0-公钥加密 1-分离加密
     */
    public void sendMail(List<MailAddress> toMailAddresses,
                         List<MailAddress> ccMailAddresses, List<MailAddress> bccMailAddresses,
                         String subject, String body, List<MailAttachment> mailAttachments,
                         List<MailAttachment> inlineMailAttachments,
                         boolean encrypt, int encryptType,
                         final SendMailListener sendMailListener) {
        LogUtil.i("------sendMail---- " + encrypt + " " + encryptType);
        // MessageBuilder 是以流的方式保存邮件内容
        final MessageBuilder messageBuilder = new MessageBuilder();
        // MessageHeader 邮件基础头信息
        final MessageHeader header = new MessageHeader();
        // 设置邮件唯一标识
        header.setMessageID(UUID.randomUUID().toString());
        // One Address object serves as both Sender and From, so both headers carry the account
        // mailbox with the nickname as display name.
        Address senderAddress = new Address();
        senderAddress.setMailbox(accountInfo.getMailbox());
        senderAddress.setDisplayName(accountInfo.getNickName());
        // 设置发件人地址
        header.setSender(senderAddress);
        // 设置发件账号，与发件人一致
        header.setFrom(senderAddress);
        // 设置收件人地址
        header.setTo(EntityUtil.transferToAddresses(toMailAddresses));
        // 抄送人需要判空
        if (ccMailAddresses != null) {
            // 设置抄送人，需要先转换为 MailCore 能够识别的类型
            header.setCc(EntityUtil.transferToAddresses(ccMailAddresses));
        }
        // 暗抄送人需要判空
        if (bccMailAddresses != null) {
            // 设置暗抄送人，也就是 bcc
            header.setBcc(EntityUtil.transferToAddresses(bccMailAddresses));
        }
        // 设置邮件主题
        header.setSubject(subject);
        // 设置邮件文件头信息
        messageBuilder.setHeader(header);
        // 设置各种附件内容
        if ((mailAttachments != null) && (!mailAttachments.isEmpty())) {
            // 写入附件数据到MessageBuilder
            for (MailAttachment attachmentEntity : mailAttachments) {
                // A path that does not exist is skipped without any report, so the message can
                // carry fewer attachments than were passed in.
                String filePath = attachmentEntity.getFilePath();
                if (new File(filePath).exists()) {
                    Attachment attachment = Attachment.attachmentWithContentsOfFile(filePath);
                    messageBuilder.addAttachment(attachment);
                }
            }
        }
        // 添加内嵌附件，内嵌到邮件正文里的附件
        if ((inlineMailAttachments != null) && (!inlineMailAttachments.isEmpty())) {
            // Each inline image must exist both as a file on disk and as bytes from getData(). The
            // file becomes the related attachment, while the bytes are used only to find the
            // matching text in the body.
            for (MailAttachment inlineAttachmentEntity : inlineMailAttachments) {
                String filePath = inlineAttachmentEntity.getFilePath();
                File inlineFile = new File(filePath);
                // Missing files are skipped, and their data URIs stay in the body unchanged. Files
                // that exist are deleted at the end of this block, so inline paths should point at
                // temporary copies.
                if (inlineFile.exists()) {
                    // 通过 MD5 给 MailCore 需要的 ContentID 赋值，也能唯一标识文件
                    String contentID = FileUtils.getFileMD5ToString(inlineFile);
                    // NO_WRAP yields one line with no breaks. It must match the body's data URI
                    // character for character, or the replace below finds nothing and the image
                    // stays embedded as base64.
                    String imgBase64Value = Base64.encodeToString(inlineAttachmentEntity.getData(), Base64.NO_WRAP);
                    // 生成附件对象
                    Attachment attachment = Attachment.attachmentWithContentsOfFile(filePath);
                    // 设置附件 ContentID
                    attachment.setContentID(contentID);
                    // 设置该附件用于在邮件内部展示
                    attachment.setInlineAttachment(true);
                    // 将附件添加到 related 中
                    messageBuilder.addRelatedAttachment(attachment);
                    // 将正文中 base64 形式的图片数据，替换为内嵌附件的方式cid
                    String oldStr = "data:image/jpeg;base64," + imgBase64Value;
                    // Example: src="data:image/jpeg;base64,<B>", where <B> equals the encoding of
                    // getData(), becomes src="cid:<md5>", where <md5> is the file's MD5 string
                    // that is also set as the content ID. Only the image/jpeg prefix is matched,
                    // and every occurrence is replaced. Two files with identical content get the
                    // same content ID.
                    String newStr = "cid:" + contentID;
                    body = body.replace(oldStr, newStr);
                    // 用完之后删除该临时文件
                    inlineFile.delete();
                }
            }
        }
        // Set after all inline replacements, so the body carries cid references rather than base64
        // data.
        messageBuilder.setHTMLBody(body);
        // 是否需要加密
        if (encrypt) {
            // 首先需要将邮件保存到本地，需要 eml 方式保存
            String fileName = System.currentTimeMillis() + ".eml";
            // The plain message is first serialized to a .eml file in the temporary mail
            // directory, named by the current time in milliseconds. This is needed because the
            // security engine takes a directory and a file name rather than bytes.
            String filePath = MailDirUtils.getMailTempPath(context);
            File emlFile = new File(filePath, fileName);
            FileIOUtils.writeFileFromBytesByChannel(emlFile, messageBuilder.data(), true);
            // 加密数据
            String encryptFullName = null;
            // Any encryptType other than 1, not only 0, falls through to public-key encryption.
            // Separation encryption also takes the account mailbox.
            if (encryptType == 1) {// 分离加密
                encryptFullName = SecurityEngineManager.separationEncryptData(accountInfo.getMailbox(), emlFile.getParent(), fileName);
            } else {// 公钥加密
                encryptFullName = SecurityEngineManager.encryptData(emlFile.getParent(), fileName);
            }
            // The plaintext .eml is removed before the result is checked, so it is gone whether
            // encryption returned a path or null.
            FileUtils.deleteFile(emlFile);
            // A null path means encryption produced no output. The listener then gets
            // ErrorEncryptedMailFail and no SMTP operation starts.
            if (encryptFullName != null) {
                // 下面方式只适合小文件读取
                final byte[] data = FileIOUtils.readFile2BytesByChannel(encryptFullName);
                LogUtil.i("-------开始发送消息-----");
                final String finalEncryptFullName = encryptFullName;
                // On this branch the SMTP payload is the encrypted file's bytes, not
                // messageBuilder.data(), so both the server and onSuccess see the encrypted form.
                smtpSession.sendMessageOperation(data).start(new OperationCallback() {
                    @Override
                    public void succeeded() {
                        LogUtil.i("-------sendMessageOperation---succeeded--");
                        // The encrypted output is deleted only after a successful send, and only
                        // when its path does not end with test_encrypt.eml; a file with that
                        // ending is left in place.
                        if (!finalEncryptFullName.endsWith("test_encrypt.eml")) {
                            // 发送完删除临时文件
                            FileUtils.deleteFile(finalEncryptFullName);
                        }
                        sendMailListener.onSuccess(data);
                    }

                    @Override
                    public void failed(MailException e) {
                        LogUtil.i("-------sendMessageOperation---failed-- " + e);
                        sendMailListener.onFail(e.errorCode());
                    }
                });
            } else {
                // 加密失败，返回发送失败
                sendMailListener.onFail(ErrorCodeUtil.ErrorEncryptedMailFail);
            }
        } else {
            // 需要将邮件发送至服务器，需要 data 方式的数据
            final byte[] data = messageBuilder.data();
            LogUtil.i("-------开始发送消息-----");
            // Plain branch: the serialized bytes go straight to the server, and the same array is
            // passed to onSuccess, so no temporary mail files are created here.
            smtpSession.sendMessageOperation(data).start(new OperationCallback() {
                @Override
                public void succeeded() {
                    LogUtil.i("-------sendMessageOperation---succeeded--");
                    sendMailListener.onSuccess(data);
                }

                @Override
                public void failed(MailException e) {
                    LogUtil.i("-------sendMessageOperation---failed-- " + e);
                    sendMailListener.onFail(e.errorCode());
                }
            });
        }
    }


    /**
     * 回复邮件
     *
     * @param mailEntity             被回复的邮件，这个主要用于获取回复的邮件内容
     * @param toMailAddresses        收件人地址集合
     * @param ccMailAddresses        抄送人地址集合
     * @param bccMailAddresses       暗抄送人地址集合
     * @param subject                邮件主题
     * @param newBody                要回复的新的内容
     * @param mailAttachments        邮件附件集合
     * @param inlineMailAttachments  内嵌附件集合
     * @param sendMailListener       监听
     * @param encrypt                是否加密
     * @param encryptType            加密方式 0-公钥加密 1-分离加密
     */
    public void replyMail(Mail mailEntity,
                          List<MailAddress> toMailAddresses,
                          List<MailAddress> ccMailAddresses, List<MailAddress> bccMailAddresses,
                          String subject, String newBody, List<MailAttachment> mailAttachments,
                          List<MailAttachment> inlineMailAttachments,
                          boolean encrypt, int encryptType,
                          final SendMailListener sendMailListener) {
        // Builds the reply the same way as sendMail, with the same header, attachment and inline
        // image rules. The difference is that the final HTML body comes from the reply.html
        // template filled with newBody and fields of mailEntity.
        LogUtil.i("---------replyMail---- " + encrypt + " " + encryptType);
        // MessageBuilder 是以流的方式保存邮件内容
        final MessageBuilder messageBuilder = new MessageBuilder();
        // MessageHeader 邮件基础头信息
        final MessageHeader header = new MessageHeader();
        // 设置邮件唯一标识
        header.setMessageID(UUID.randomUUID().toString());
        // 设置发件人地址
        Address senderAddress = new Address();
        senderAddress.setMailbox(accountInfo.getMailbox());
        senderAddress.setDisplayName(accountInfo.getNickName());
        header.setSender(senderAddress);
        header.setFrom(senderAddress);
        // 设置收件人地址
        header.setTo(EntityUtil.transferToAddresses(toMailAddresses));
        // 抄送人需要判空
        if (ccMailAddresses != null) {
            // 设置抄送人，需要先转换为 MailCore 能够识别的类型
            header.setCc(EntityUtil.transferToAddresses(ccMailAddresses));
        }
        // 暗抄送人需要判空
        if (bccMailAddresses != null) {
            // 设置暗抄送人，也就是 bcc
            header.setBcc(EntityUtil.transferToAddresses(bccMailAddresses));
        }
        // 设置邮件主题
        header.setSubject(subject);
        // 设置邮件头信息
        messageBuilder.setHeader(header);
        // 添加邮件附件
        if ((mailAttachments != null) && (!mailAttachments.isEmpty())) {
            // 写入邮件附件数据到MessageBuilder
            for (MailAttachment attachmentEntity : mailAttachments) {
                String filePath = attachmentEntity.getFilePath();
                if (new File(filePath).exists()) {
                    Attachment attachment = Attachment.attachmentWithContentsOfFile(filePath);
                    messageBuilder.addAttachment(attachment);
                }
            }
        }
        // 添加内嵌附件，内嵌到邮件正文里的附件
        if ((inlineMailAttachments != null) && (!inlineMailAttachments.isEmpty())) {
            for (MailAttachment inlineAttachmentEntity : inlineMailAttachments) {
                String filePath = inlineAttachmentEntity.getFilePath();
                File inlineFile = new File(filePath);
                if (inlineFile.exists()) {
                    // 通过 MD5 给 MailCore 需要的 ContentID 赋值，也能唯一标识文件
                    String contentID = FileUtils.getFileMD5ToString(inlineFile);
                    // Same matching rule as in sendMail: newBody must contain the exact
                    // single-line base64 of getData() after the image/jpeg prefix for the cid
                    // replacement to happen.
                    String imgBase64Value = Base64.encodeToString(inlineAttachmentEntity.getData(), Base64.NO_WRAP);
                    // 生成附件对象
                    Attachment attachment = Attachment.attachmentWithContentsOfFile(filePath);
                    // 设置附件 ContentID
                    attachment.setContentID(contentID);
                    // 设置该附件用于在邮件内部展示
                    attachment.setInlineAttachment(true);
                    // 将附件添加到 related 中
                    messageBuilder.addRelatedAttachment(attachment);
                    // 将正文中 base64 形式的图片数据，替换为内嵌附件的方式cid
                    String oldStr = "data:image/jpeg;base64," + imgBase64Value;
                    String newStr = "cid:" + contentID;
                    newBody = newBody.replace(oldStr, newStr);
                    // 用完之后删除该临时文件
                    inlineFile.delete();
                }
            }
        }
        // 这里将邮件内容生成最终要展示的文本，需要在这里将标准的 reply 回复模板读取之后，进行处理
        byte[] template = AssetsUtil.readFile(context, "reply.html");
        // If decoding throws, the catch only prints the trace and setHTMLBody is never called, so
        // the message is built with no HTML body.
        try {
            // 使用读取到的模板数据
            String fileHTML = new String(template, "UTF-8");
            // The formatter is created without a locale or time zone, so the original date is
            // shown in the device defaults.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            // Replacements run in order over the whole text. newBody is inserted first, so any
            // later placeholder text that appears inside it is replaced too, and String.replace
            // changes every occurrence. mailEntity needs a non-null From, date, subject and body
            // text, plus at least one To entry: only the first To address is quoted, and a null
            // value here throws NullPointerException.
            fileHTML = fileHTML.replace("$$新回复$$", newBody)
                    .replace("$$发件人昵称$$", mailEntity.getFrom().getShowName())
                    .replace("$$发件人邮箱$$", mailEntity.getFrom().getMailbox())
                    .replace("$$原始邮件发送时间$$", simpleDateFormat.format(mailEntity.getDate()))
                    .replace("$$收件人昵称$$", mailEntity.getTo().get(0).getShowName())
                    .replace("$$收件人邮箱$$", mailEntity.getTo().get(0).getMailbox())
                    .replace("$$原始主题$$", mailEntity.getSubject())
                    .replace("$$邮件内容$$", mailEntity.getBodyText());
            // 重新设置 html
            messageBuilder.setHTMLBody(fileHTML);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (encrypt) {
            String fileName = System.currentTimeMillis() + ".eml";
            String filePath = MailDirUtils.getMailTempPath(context);
            File emlFile = new File(filePath, fileName);

            // As in sendMail, the encrypted branch goes through a temporary .eml in the mail temp
            // directory; here its bytes include the filled-in template body.
            FileIOUtils.writeFileFromBytesByChannel(emlFile, messageBuilder.data(), true);
            // 加密数据
            String encryptFullName = null;
            if (encryptType == 1) {// 分离加密
                encryptFullName = SecurityEngineManager.separationEncryptData(accountInfo.getMailbox(), emlFile.getParent(), fileName);
            } else {// 公钥加密
                encryptFullName = SecurityEngineManager.encryptData(emlFile.getParent(), fileName);
            }
            // Deleted before encryptFullName is checked, so no plaintext copy stays behind
            // whichever way encryption ends.
            FileUtils.deleteFile(emlFile);
            if (encryptFullName != null) {
                final byte[] data = FileIOUtils.readFile2BytesByChannel(encryptFullName);
                LogUtil.i("-------开始发送消息-----");
                final String finalEncryptFullName = encryptFullName;
                smtpSession.sendMessageOperation(data).start(new OperationCallback() {
                    @Override
                    public void succeeded() {
                        LogUtil.i("--------sendMessageOperation---succeeded--");
                        // Same retention rule as in sendMail: only output whose path ends in
                        // test_encrypt.eml survives a successful send.
                        if (!finalEncryptFullName.endsWith("test_encrypt.eml")) {
                            FileUtils.deleteFile(finalEncryptFullName);// 发送完删除临时文件
                        }
                        sendMailListener.onSuccess(data);
                    }

                    @Override
                    public void failed(MailException e) {
                        LogUtil.i("------sendMessageOperation----failed-- " + e);
                        sendMailListener.onFail(e.errorCode());
                    }
                });
            } else {
                sendMailListener.onFail(ErrorCodeUtil.ErrorEncryptedMailFail);
            }
        } else {
            // Plain branch: the template-based message bytes are sent directly and handed
            // unchanged to onSuccess.
            final byte[] data = messageBuilder.data();
            LogUtil.i("-------开始发送消息-----");
            smtpSession.sendMessageOperation(data).start(new OperationCallback() {
                @Override
                public void succeeded() {
                    LogUtil.i("--------sendMessageOperation---succeeded--");
                    sendMailListener.onSuccess(data);
                }

                @Override
                public void failed(MailException e) {
                    LogUtil.i("------sendMessageOperation----failed-- " + e);
                    sendMailListener.onFail(e.errorCode());
                }
            });
        }
    }

    private void writeData(boolean encrypt, byte[] data) {
    }
}
