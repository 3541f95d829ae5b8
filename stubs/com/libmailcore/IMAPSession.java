package com.libmailcore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

/**
 * Stand-in for MailCore2's native Android binding: an IMAP account, worked through Angus Mail.
 * Folder paths are the decoded folder names (as Jakarta Mail gives them), here and in
 * IMAPNamespace alike. Reads open the folder read-only, so they leave \Seen alone.
 */
public class IMAPSession extends MailSession {
    /**
     * Only these five flags are mapped to MessageFlag bits here; MailCore's further bits, such as
     * Forwarded or MDNSent, are neither read from nor written to the server.
     */
    private static final Flags.Flag[] FLAGS = {Flags.Flag.SEEN, Flags.Flag.ANSWERED,
            Flags.Flag.FLAGGED, Flags.Flag.DELETED, Flags.Flag.DRAFT};
    private static final List<String> SPECIAL = Arrays.asList("\\sent", "\\drafts", "\\trash",
            "\\junk", "\\noselect");
    /**
     * MailCore combines every folder attribute it knows into the flags, including \All, \Flagged
     * and \Archive, while here only Sent, Drafts, Trash, Spam and NoSelect can be set.
     */
    private static final int[] SPECIAL_FLAGS = {32, 512, 256, 1024, 4};

    private volatile IMAPNamespace namespace;

    interface StoreWork {
        void run(Store store) throws Exception;
    }

    interface FolderWork {
        void run(Folder folder) throws Exception;
    }

    private <T extends Operation> T op(T op, int code, StoreWork work) {
        op.errorCode = code;
        op.work = () -> {
            Store store = store("imap");
            try {
                work.run(store);
            } finally {
                store.close();
            }
        };
        return op;
    }

    private <T extends Operation> T op(T op, int code, String path, int mode, FolderWork work) {
        return op(op, code, store -> {
            Folder folder = store.getFolder(path);
            folder.open(mode);
            work.run(folder);
        });
    }

    public IMAPOperation checkAccountOperation() {
        return op(new IMAPOperation(), 1, store -> {
        });
    }

    public IMAPOperation fetchNamespaceOperation() {
        return op(new IMAPOperation(), 22, store -> {
            Folder[] personal = store.getPersonalNamespaces();
            Folder ns = personal.length > 0 ? personal[0] : store.getDefaultFolder();
            char delimiter = ns.getSeparator();
            String name = ns.getFullName();
            namespace = new IMAPNamespace(name.isEmpty() ? "" : name + delimiter, delimiter);
        });
    }

    public IMAPNamespace defaultNamespace() {
        return namespace;
    }

    public IMAPFetchFoldersOperation fetchAllFoldersOperation() {
        IMAPFetchFoldersOperation op = new IMAPFetchFoldersOperation();
        return op(op, 19, store -> {
            for (Folder f : store.getDefaultFolder().list("*")) {
                // One bit only: a special-use attribute wins over \Noselect.
                int flags = 0;
                for (String a : ((org.eclipse.angus.mail.imap.IMAPFolder) f).getAttributes()) {
                    int i = SPECIAL.indexOf(a.toLowerCase());
                    if (i >= 0 && (flags == 0 || flags == 4)) {
                        flags = SPECIAL_FLAGS[i];
                    }
                }
                op.folders.add(new IMAPFolder(f.getFullName(), flags));
            }
        });
    }

    public IMAPFolderStatusOperation folderStatusOperation(String path) {
        IMAPFolderStatusOperation op = new IMAPFolderStatusOperation();
        return op(op, 19, store -> {
            Folder f = store.getFolder(path);
            op.status = new IMAPFolderStatus(f.getMessageCount(), ((UIDFolder) f).getUIDNext());
        });
    }

    public IMAPFetchMessagesOperation fetchMessagesByNumberOperation(String path, int kind,
            IndexSet numbers) {
        IMAPFetchMessagesOperation op = new IMAPFetchMessagesOperation();
        return op(op, 19, path, Folder.READ_ONLY, f -> {
            List<Message> list = new ArrayList<>();
            for (long n : numbers.values(f.getMessageCount())) {
                list.add(f.getMessage((int) n));
            }
            fetch(op, f, list.toArray(new Message[0]), kind, null);
        });
    }

    /** Only messages whose UID is in the set come back, also for an open range N:*. */
    public IMAPFetchMessagesOperation fetchMessagesByUIDOperation(String path, int kind,
            IndexSet uids) {
        IMAPFetchMessagesOperation op = new IMAPFetchMessagesOperation();
        return op(op, 19, path, Folder.READ_ONLY,
                f -> fetch(op, f, messages(f, uids), kind, uids));
    }

    private static void fetch(IMAPFetchMessagesOperation op, Folder f, Message[] messages,
            int kind, IndexSet uids) throws Exception {
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        // MailCore's request kind is a bitmask for flags, headers, structure and the like, but
        // here any nonzero kind fetches all of them together and only 0 stays UID-only.
        if (kind != 0) {
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.CONTENT_INFO);
            for (String name : op.extraHeaders) {
                fp.add(name);
            }
        }
        f.fetch(messages, fp);
        for (Message m : messages) {
            IMAPMessage message = new IMAPMessage();
            message.uid = ((UIDFolder) f).getUID(m);
            if (uids != null && !uids.contains(message.uid)) {
                continue;
            }
            if (kind != 0) {
                for (int i = 0; i < FLAGS.length; i++) {
                    message.flags |= m.isSet(FLAGS[i]) ? 1 << i : 0;
                }
                message.header = new MessageHeader((MimeMessage) m, op.extraHeaders);
                message.walk(m, "", message.attachments);
            }
            op.messages.add(message);
        }
    }

    /** The messages of the folder with a UID in the set (the server may add the last one for N:*). */
    private static Message[] messages(Folder f, IndexSet uids) throws Exception {
        List<Message> list = new ArrayList<>();
        for (long[] r : uids.ranges) {
            long end = r[1] == Range.RangeMax ? UIDFolder.LASTUID : r[1];
            list.addAll(Arrays.asList(((UIDFolder) f).getMessagesByUID(r[0], end)));
        }
        return list.toArray(new Message[0]);
    }

    /** The part with an IMAP part number such as "1.2" ("1" is the body of a single-part mail). */
    private static Part part(Message m, String partID) throws Exception {
        Part p = m;
        for (String n : partID.split("\\.")) {
            if (p.isMimeType("multipart/*")) {
                p = ((jakarta.mail.Multipart) p.getContent()).getBodyPart(Integer.parseInt(n) - 1);
            }
        }
        return p;
    }

    /** BODY[partID] decoded with the given MailCore encoding, with progress when op is given. */
    private static byte[] body(IMAPFetchContentOperation op, Message m, String partID,
            int encoding) throws Exception {
        Part p = part(m, partID);
        String name = encoding == 3 ? "base64" : encoding == 4 ? "quoted-printable"
                : encoding == -1 ? "uuencode" : "binary";
        InputStream in = MimeUtility.decode(p instanceof MimeMessage
                ? ((MimeMessage) p).getRawInputStream()
                : ((MimeBodyPart) p).getRawInputStream(), name);
        return op == null ? in.readAllBytes() : op.read(in, p.getSize());
    }

    public IMAPMessageRenderingOperation plainTextBodyRenderingOperation(IMAPMessage message,
            String path, boolean stripWhitespace) {
        IMAPMessageRenderingOperation op = new IMAPMessageRenderingOperation();
        return op(op, 19, path, Folder.READ_ONLY, f -> {
            Message m = ((UIDFolder) f).getMessageByUID(message.uid);
            StringBuilder text = new StringBuilder();
            for (AbstractPart p : message.required) {
                byte[] data = body(null, m, p.partID, p.encoding);
                text.append(AbstractMessage.plain(p, p.text(data))).append('\n');
            }
            op.result = AbstractMessage.strip(text.toString(), stripWhitespace);
        });
    }

    /** The whole RFC 822 message. */
    public IMAPFetchContentOperation fetchMessageByUIDOperation(String path, long uid) {
        IMAPFetchContentOperation op = new IMAPFetchContentOperation();
        return op(op, 19, path, Folder.READ_ONLY, f -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((UIDFolder) f).getMessageByUID(uid).writeTo(out);
            op.data = out.toByteArray();
        });
    }

    /**
     * The urgent argument is ignored; MailCore uses a separate connection for an urgent fetch.
     */
    public IMAPFetchContentOperation fetchMessageAttachmentByUIDOperation(String path, long uid,
            String partID, int encoding, boolean urgent) {
        IMAPFetchContentOperation op = new IMAPFetchContentOperation();
        return op(op, 19, path, Folder.READ_ONLY, f ->
                op.data = body(op, ((UIDFolder) f).getMessageByUID(uid), partID, encoding));
    }

    private static Flags flags(int bits) {
        Flags flags = new Flags();
        for (int i = 0; i < FLAGS.length; i++) {
            if ((bits & 1 << i) != 0) {
                flags.add(FLAGS[i]);
            }
        }
        return flags;
    }

    /** kind 0 adds the flags, 1 removes them. */
    public IMAPOperation storeFlagsByUIDOperation(String path, IndexSet uids, int kind, int flags) {
        // MailCore has a third kind, 2, that replaces the flags; here any kind other than 0
        // removes them.
        return op(new IMAPOperation(), 23, path, Folder.READ_WRITE, f -> {
            Message[] messages = messages(f, uids);
            if (messages.length > 0) {
                f.setFlags(messages, flags(flags), kind == 0);
            }
        });
    }

    /**
     * MailCore returns an append operation that reports the new message's UID; this plain
     * operation gives no UID back.
     */
    public IMAPOperation appendMessageOperation(String path, byte[] data, int flags) {
        return op(new IMAPOperation(), 16, store -> {
            MimeMessage m = MessageParser.mime(data);
            m.setFlags(flags(flags), true);
            store.getFolder(path).appendMessages(new Message[]{m});
        });
    }

    /**
     * MailCore returns a copy operation with the mapping from old to new UIDs; this one reports no
     * mapping.
     */
    public IMAPOperation copyMessagesOperation(String path, IndexSet uids, String destPath) {
        return op(new IMAPOperation(), 17, path, Folder.READ_ONLY, f -> {
            Message[] messages = messages(f, uids);
            if (messages.length > 0) {
                f.copyMessages(messages, f.getStore().getFolder(destPath));
            }
        });
    }

    public IMAPOperation expungeOperation(String path) {
        return op(new IMAPOperation(), 18, path, Folder.READ_WRITE, Folder::expunge);
    }

    public IMAPOperation createFolderOperation(String path) {
        return op(new IMAPOperation(), 14, store -> check(
                store.getFolder(path).create(Folder.HOLDS_MESSAGES), 14));
    }

    public IMAPOperation renameFolderOperation(String oldPath, String newPath) {
        return op(new IMAPOperation(), 12, store -> check(
                store.getFolder(oldPath).renameTo(store.getFolder(newPath)), 12));
    }

    public IMAPOperation deleteFolderOperation(String path) {
        return op(new IMAPOperation(), 13, store -> check(
                store.getFolder(path).delete(false), 13));
    }

    private static void check(boolean done, int code) throws MailException {
        if (!done) {
            throw new MailException(code, null);
        }
    }
}
