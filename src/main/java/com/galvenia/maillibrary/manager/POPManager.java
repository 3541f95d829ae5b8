/*
 * Drives one process-wide POPSession for a single account: checking the login, reading the inbox
 * listing, fetching headers and full messages, and deleting messages. Each session operation is
 * started from a Runnable posted to the main looper and reports through a listener callback, while
 * header parsing and the waits of batch fetches run on the cached thread pool or the caller's
 * thread. Because the session is static, building a new POPManager points the shared session at
 * the new account and server and cancels whatever earlier instances had running. Batch fetches
 * issue one header request per message index, collect Mail objects in a synchronized list and wait
 * on a CountDownLatch that every request counts down, succeeded or not, reporting error 32 unless
 * all headers came back.
 */
package com.galvenia.maillibrary.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.libmailcore.IndexSet;
import com.libmailcore.MailException;
import com.libmailcore.MessageHeader;
import com.libmailcore.MessageParser;
import com.libmailcore.OperationCallback;
import com.libmailcore.POPFetchHeaderOperation;
import com.libmailcore.POPFetchMessageOperation;
import com.libmailcore.POPFetchMessagesOperation;
import com.libmailcore.POPMessageInfo;
import com.libmailcore.POPSession;
import com.galvenia.maillibrary.listener.GetMailsListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.maillibrary.utils.MailUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * @Description: POP协议相关操作管理类，不可用于发送邮件操作
 * @ClassName: com.galvenia.maillibrary.manager.POPManager
 */
public class POPManager {
    /**
     * Shared by every POPManager; created by the first instance and reconfigured by each later
     * one, so only the most recently constructed account is served.
     */
    private static POPSession popSession;
    private Context context;
    private AccountInfo accountInfo;
    /**
     * Bound to the main looper; every session operation in this class is started through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The first instance creates the session; later ones cancel all running operations,
     * reconfigure at once, then disconnect so the next operation opens a new connection with the
     * new settings.
     */
    public POPManager(Context ctx, AccountInfo account, MailServerConfig mailServerConfig) {
        context = ctx;
        accountInfo = account;
        LogUtil.i("-----popSession---- " + popSession + " " + account.getMailbox());
        if (popSession == null) {
            popSession = new POPSession();
            initPOPSession(mailServerConfig);
        } else {
            popSession.cancelAllOperations();
            // Set at once, so operations started before the disconnect below has answered
            // already use this account.
            initPOPSession(mailServerConfig);

            // Both outcomes of the disconnect apply this account's settings again, so the session
            // ends configured for it whether or not the disconnect succeeded.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    popSession.disconnectOperation().start(new OperationCallback() {
                        @Override
                        public void succeeded() {
                            initPOPSession(mailServerConfig);
                        }

                        @Override
                        public void failed(MailException e) {
                            initPOPSession(mailServerConfig);

                        }
                    });
                }
            });
        }
    }

    /**
     * Copies this instance's mailbox and password and the config's POP host and port onto the
     * shared session.
     */
    private void initPOPSession(MailServerConfig mailServerConfig) {
        popSession.setUsername(accountInfo.getMailbox());
        popSession.setPassword(accountInfo.getPassword());
        popSession.setHostname(mailServerConfig.getPopServer());
        popSession.setPort(mailServerConfig.getPopPort());
        //连接类型：4为TLS，1为明文
        if (mailServerConfig.isPopSSL()) {
            popSession.setConnectionType(4);
        } else {
            popSession.setConnectionType(1);
        }
        // Reinforced authentication also passes the mailbox as the email address; otherwise the
        // flag is switched off explicitly, so a setting left by an earlier account on the shared
        // session does not carry over.
        if (mailServerConfig.isReinforceAuth()) {
            popSession.setEmailAddress(accountInfo.getMailbox());
            popSession.setNiscAuthEnabled(true);
        } else {
            popSession.setNiscAuthEnabled(false);
        }
    }

    /**
     * Asks the server to verify the configured credentials; failures pass the library's error code
     * to the listener.
     */
    public void login(final MailOperationListener mailOperationListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                popSession.checkAccountOperation().start(new OperationCallback() {
                    @Override
                    public void succeeded() {
                        mailOperationListener.onSuccess();
                    }

                    @Override
                    public void failed(MailException e) {
                        mailOperationListener.onFail(e.errorCode());
                    }
                });
            }
        });
    }

    /**
     * Stores the highest message index seen as uidNext. For example, indexes 1, 2 and 5 give 5.
     * With an empty mailbox, 0 is stored.
     */
    public void getMailFolderInfo(final MailFolder mailFolder, final MailOperationListener mailOperationListener) {
        LogUtil.i("-------getMailFolderInfo---- " + mailFolder.getPath());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Lists every message in the POP mailbox; the folder's path is only logged, not
                // used to choose what is listed.
                final POPFetchMessagesOperation operation = popSession.fetchMessagesOperation();
                operation.start(new OperationCallback() {
                    @Override
                    public void succeeded() {
                        List<POPMessageInfo> popMessageInfos = operation.messages();
                        LogUtil.i("------popMessageInfos---- " + popMessageInfos.size());
                        int lastIndex = 0;
                        for (POPMessageInfo popMessageInfo : popMessageInfos) {
                            if (popMessageInfo.index() > lastIndex) {
                                lastIndex = popMessageInfo.index();
                            }
                        }
                        mailFolder.setUidNext(lastIndex);
                        mailOperationListener.onSuccess();
                    }

                    @Override
                    public void failed(MailException e) {
                        mailOperationListener.onFail(e.errorCode());
                    }
                });
            }
        });
    }


    /**
     * Fetches headers for indexes maxIndex down to maxIndex - size + 1, newest first, and blocks
     * until all have answered. If that range would reach 0 or below, size is cut to maxIndex:
     * maxIndex 5 with size 10 fetches 5 to 1, while maxIndex 20 with size 10 fetches 20 to 11.
     * With maxIndex 0 the latch starts at 0, nothing is fetched and an empty list is reported as
     * success.
     */
    public void getMessages(int maxIndex, int size, final GetMailsListener getMailsListener) {
        if (maxIndex - size <= 0) {
            size = maxIndex;
        }
        final CountDownLatch countDownLatch = new CountDownLatch(size);
        LogUtil.i("--------getMessages---- " + maxIndex + " " + size);
        // Filled in the order the headers finish, not by index, from several pool threads.
        final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());
        for (int i = 0; i < size; i++) {
            getMessageHead(mails, maxIndex - i, countDownLatch, getMailsListener);
        }

        // Blocks the calling thread while the fetches run on the main looper, so this method must
        // be called from some other thread or the posted fetches could never start.
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtil.i("----getMessages----结束---- " + mails.size());
        //如果未获取到全部邮件，则返回错误码32
        if (mails.size() == size) {
            getMailsListener.onSuccess(mails);
        } else {
            getMailsListener.onFail(32);
        }
    }

    /**
     * Posts one header fetch for message index uid. Success and failure both count the latch down
     * exactly once, so a waiting caller always wakes, and a failure shows up only as a missing
     * entry in mails.
     */
    private void getMessageHead(final List<Mail> mails, final int uid, final CountDownLatch countDownLatch, final GetMailsListener getMailsListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final POPFetchHeaderOperation operation = popSession.fetchHeaderOperation(uid);
                LogUtil.i("-----getMessageHead--- " + uid);
                operation.start(new OperationCallback() {
                    @Override
                    public void succeeded() {
                        // Parsing moves to the pool thread to keep it off the main looper; the
                        // mail is tagged with its index as uid and the inbox path, and it is added
                        // before countDown so the waiter sees it in the list once the count
                        // reaches zero.
                        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i("-----getMessageHead--succeeded--- " + uid);
                                MessageHeader messageHead = operation.header();
                                Mail mail = MailUtils.parseMessageHeader(accountInfo.getMailbox(), messageHead);
                                mail.setUid(uid);
                                mail.setFolder(MailFolder.INBOX_FOLDER_PATH);
                                mails.add(mail);

                                countDownLatch.countDown();
                            }
                        });
                    }

                    @Override
                    public void failed(MailException e) {
                        LogUtil.i("----failed-- " + e.getMessage());
                        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                countDownLatch.countDown();
                            }
                        });
                    }
                });
            }
        });

    }


    /**
     * Disconnects first so the listing comes from a new connection, then fetches headers only for
     * messages beyond the stored uidNext count. For example, 12 listed messages and uidNext 9 give
     * size 3, so the loop reads list positions 11, 10 and 9 and fetches their indexes; if all
     * three headers arrive uidNext becomes 12, otherwise onFail(32) leaves it at 9 so the same
     * messages are tried on the next call. A count at or below uidNext reports success with an
     * empty list.
     */
    public void updateMessages(final MailFolder mailFolder, final GetMailsListener getMailsListener) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                popSession.disconnectOperation().start(new OperationCallback() {
                    @Override
                    public void succeeded() {
                        final POPFetchMessagesOperation operation = popSession.fetchMessagesOperation();
                        operation.start(new OperationCallback() {
                            @Override
                            public void succeeded() {
                                // Runs on the pool because the latch wait below would otherwise
                                // block the main looper that the header fetches are posted to.
                                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<POPMessageInfo> popMessageInfos = operation.messages();

                                        long uidNext = mailFolder.getUidNext();
                                        int popMessagesSize = popMessageInfos.size();
                                        LogUtil.i("------updateMessages--succeeded-- " + popMessagesSize + " " + uidNext);
                                        if (popMessagesSize > uidNext) {
                                            long size = popMessageInfos.size() - uidNext;
                                            if (size > 0) {
                                                final CountDownLatch countDownLatch = new CountDownLatch((int) size);
                                                LogUtil.i("-------updateMessages------increment--" + size);
                                                List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());
                                                for (int i = popMessagesSize - 1; i > popMessagesSize - 1 - size; i--) {
                                                    getMessageHead(mails, popMessageInfos.get(i).index(), countDownLatch, null);
                                                }

                                                try {
                                                    countDownLatch.await();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                //如果未获取到全部新邮件，则返回错误码32
                                                if (mails.size() == size) {
                                                    mailFolder.setUidNext(popMessagesSize);
                                                    getMailsListener.onSuccess(mails);
                                                } else {
                                                    getMailsListener.onFail(32);
                                                }
                                                return;
                                            }
                                        }

                                        getMailsListener.onSuccess(new ArrayList<Mail>());
                                    }
                                });
                            }

                            @Override
                            public void failed(MailException e) {
                                getMailsListener.onFail(e.errorCode());
                            }
                        });
                    }

                    @Override
                    public void failed(MailException e) {
                        // A failed disconnect is reported as 32 rather than the library's code,
                        // and no listing is attempted.
                        getMailsListener.onFail(32);
                    }
                });
            }
        });
    }

    /**
     * Collects every uid except Mail.DEFAULT_UID into one IndexSet and deletes them in a single
     * operation; if all are skipped, the empty set is still sent.
     */
    public void deleteMail(final List<Long> uids, final MailOperationListener
            mailOperationListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IndexSet indexSet = IndexSet.indexSet();
                for (Long uid : uids) {
                    if (uid != Mail.DEFAULT_UID) {
                        indexSet.addIndex(uid);
                    }
                }
                popSession.deleteMessagesOperation(indexSet).start(new OperationCallback() {
                    @Override
                    public void succeeded() {
                        mailOperationListener.onSuccess();
                    }

                    @Override
                    public void failed(MailException e) {
                        mailOperationListener.onFail(e.errorCode());
                    }
                });
            }
        });
    }

    /**
     * A mail whose uid is Mail.DEFAULT_UID fails at once with -500 on the caller's thread, without
     * touching the session. Otherwise the whole message is fetched by its index (the long uid is
     * narrowed to int) and filled into mail: encrypted mails hand the raw bytes to
     * MailUtils.handleEncryptedMail, plain ones are parsed and get a plain-text rendering as body
     * summary.
     */
    public void getMailContent(final Mail mail, final MailOperationListener mailOperationListener) {
        if (mail.getUid() != Mail.DEFAULT_UID) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final POPFetchMessageOperation messageOperation = popSession.fetchMessageOperation((int) mail.getUid());
                    LogUtil.i("-------getMailContent--- " + mail.getUid());
                    messageOperation.start(new OperationCallback() {
                        @Override
                        public void succeeded() {
                            byte[] emailBytes = messageOperation.data();
                            LogUtil.i("-------getMailContent----succeeded- " + mail.isEncrypted());
                            if (mail.isEncrypted()) { //如果是密文邮件
                                MailUtils.handleEncryptedMail(mail, emailBytes, accountInfo);
                            } else {
                                MessageParser messageParser = MessageParser.messageParserWithData(emailBytes);
                                MailUtils.parseMail(mail, messageParser);
                                mail.setBodySummary(messageParser.plainTextBodyRendering(true));
                            }

                            mailOperationListener.onSuccess();
                        }

                        @Override
                        public void failed(MailException e) {
                            mailOperationListener.onFail(e.errorCode());
                        }
                    });
                }
            });
        } else {
            mailOperationListener.onFail(-500);
        }

    }
}
