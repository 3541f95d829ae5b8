package com.libmailcore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Store;

/**
 * Stand-in for MailCore2's native Android binding: a POP3 maildrop, worked through Angus Mail.
 * Operations run one at a time, each after the previous one's callback, and each logs in afresh
 * with the settings of that moment, so it sees the maildrop as it is then. Messages are addressed
 * by their 1-based index.
 */
public class POPSession extends MailSession {
    private final List<Operation> pending = new ArrayList<>();
    private final ExecutorService queue = Operation.serialQueue();

    interface InboxWork {
        void run(Folder inbox) throws Exception;
    }

    private <T extends Operation> T op(T op, int code, InboxWork work) {
        op.group = pending;
        op.queue = queue;
        op.errorCode = code;
        op.work = () -> {
            Store store = store("pop3");
            try {
                Folder inbox = store.getFolder("INBOX");
                inbox.open(Folder.READ_WRITE);
                work.run(inbox);
                inbox.close(true);
            } finally {
                store.close();
            }
        };
        return op;
    }

    /** Pending operations still report, as failed, so that nobody waits for them forever. */
    public void cancelAllOperations() {
        synchronized (pending) {
            for (Operation op : pending) {
                op.abort();
            }
        }
    }

    /** No connection stays open between operations, so there is nothing to close. */
    public Operation disconnectOperation() {
        Operation op = new Operation();
        op.queue = queue;
        op.work = () -> {
        };
        return op;
    }

    public Operation checkAccountOperation() {
        return op(new Operation(), 1, inbox -> {
        });
    }

    public POPFetchMessagesOperation fetchMessagesOperation() {
        POPFetchMessagesOperation op = new POPFetchMessagesOperation();
        return op(op, 32, inbox -> {
            for (int i = 1; i <= inbox.getMessageCount(); i++) {
                op.messages.add(new POPMessageInfo(i));
            }
        });
    }

    /** TOP index 0. */
    public POPFetchHeaderOperation fetchHeaderOperation(int index) {
        POPFetchHeaderOperation op = new POPFetchHeaderOperation();
        return op(op, 19, inbox -> op.header = new MessageHeader(
                (jakarta.mail.internet.MimeMessage) inbox.getMessage(index), null));
    }

    /** RETR. */
    public POPFetchMessageOperation fetchMessageOperation(int index) {
        POPFetchMessageOperation op = new POPFetchMessageOperation();
        return op(op, 19, inbox -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            inbox.getMessage(index).writeTo(out);
            op.data = out.toByteArray();
        });
    }

    /** DELE of each index, then QUIT. */
    public Operation deleteMessagesOperation(IndexSet indexes) {
        return op(new Operation(), 33, inbox -> {
            for (long i : indexes.values(inbox.getMessageCount())) {
                inbox.getMessage((int) i).setFlag(Flags.Flag.DELETED, true);
            }
        });
    }
}
