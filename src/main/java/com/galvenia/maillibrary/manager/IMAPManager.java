/*
 * Wraps one IMAP session for an account and exposes asynchronous mail operations: listing folders
 * with their message counts and next UIDs, fetching pages of message headers with text summaries,
 * downloading parts and attachments, changing flags, copying, appending and deleting messages, and
 * creating, renaming and deleting folders. Each public call posts its work to a main-looper
 * Handler, starts a mailcore operation there, and reports the result to the listener it was given.
 * On failure it passes on the library's error code. Work that must wait for several nested
 * operations runs on a pool thread and blocks on a CountDownLatch, while the nested operations are
 * again posted to the main looper, so those posts are never starved by the wait. Folder methods
 * that build or split paths first make sure the session has a default namespace, fetching it and
 * retrying once a second until it is present, and keep it in a field that the second-stage method
 * reads.
 */
package com.galvenia.maillibrary.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.libmailcore.AbstractPart;
import com.libmailcore.IMAPFetchContentOperation;
import com.libmailcore.IMAPFetchFoldersOperation;
import com.libmailcore.IMAPFetchMessagesOperation;
import com.libmailcore.IMAPFolder;
import com.libmailcore.IMAPFolderStatus;
import com.libmailcore.IMAPFolderStatusOperation;
import com.libmailcore.IMAPMessage;
import com.libmailcore.IMAPMessageRenderingOperation;
import com.libmailcore.IMAPNamespace;
import com.libmailcore.IMAPOperation;
import com.libmailcore.IMAPOperationProgressListener;
import com.libmailcore.IMAPPart;
import com.libmailcore.IMAPSession;
import com.libmailcore.IndexSet;
import com.libmailcore.MailException;
import com.libmailcore.OperationCallback;
import com.libmailcore.Range;
import com.galvenia.maillibrary.listener.CreateMailFolderListener;
import com.galvenia.maillibrary.listener.GetAllFoldersListener;
import com.galvenia.maillibrary.listener.GetMailAttachmentListener;
import com.galvenia.maillibrary.listener.GetMailHtmlContentListener;
import com.galvenia.maillibrary.listener.GetMailsListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAttachment;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.model.entity.MailPart;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.maillibrary.utils.MailUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * One instance serves one account, and every operation shares the single session built in the
 * constructor, so its credentials, host, port and security settings apply to every request made
 * through it.
 */
public class IMAPManager {
  /**
   * Configured once in the constructor and then reused by every method below; nothing in this
   * class replaces or rebuilds it.
   */
  private IMAPSession imapSession;
  /**
   * Refreshed from the session's default namespace at the start of getAllFolders, createMailFolder
   * and renameFolder, and read by their second-stage methods to split or join folder paths; it
   * stays null until one of those calls has seen a non-null namespace.
   */
  private IMAPNamespace imapNamespace;
  private AccountInfo accountInfo;
  private Context context;
  /**
   * Bound to the main looper, so every operation in this class is created and started on the main
   * thread; code that waits on a latch must therefore run elsewhere, or the posts it waits for
   * would never run.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Only configures the session; no connection is made or checked here, which is left to login.
   * Certificate checking is switched on whatever the SSL setting is.
   */
  public IMAPManager(Context context, AccountInfo accountInfo, MailServerConfig mailServerInfo) {
    this.context = context;
    this.accountInfo = accountInfo;
    LogUtil.i("-------IMAPManager---- " + accountInfo.getMailbox());
    imapSession = new IMAPSession();
    imapSession.setUsername(accountInfo.getMailbox());
    imapSession.setPassword(accountInfo.getPassword());
    imapSession.setHostname(mailServerInfo.getImapServer());
    imapSession.setPort(mailServerInfo.getImapPort());
    imapSession.setCheckCertificateEnabled(true);
    // 4: TLS, 1: 明文
    if (mailServerInfo.isImapSSL()) {
      imapSession.setConnectionType(4);
    } else {
      imapSession.setConnectionType(1);
    }
    // With reinforced authentication the mailbox is also given as the email address; otherwise a
    // namespace fetch is posted so that a later defaultNamespace lookup may already find one, and
    // its outcome is neither stored here nor reported.
    if (mailServerInfo.isReinforceAuth()) {
      imapSession.setEmailAddress(accountInfo.getMailbox());
      imapSession.setNiscAuthEnabled(true);
    } else {
      imapSession.setNiscAuthEnabled(false);
      handler.post(new Runnable() {
        @Override public void run() {
          imapSession.fetchNamespaceOperation().start(new OperationCallback() {
            @Override public void succeeded() {
            }

            @Override public void failed(MailException e) {
            }
          });
        }
      });
    }
  }

  /**
   * Verifies credentials and server settings by running the session's account check; the listener
   * hears success, or the error code taken from the exception.
   */
  public void login(final MailOperationListener mailOperationListener) {
    handler.post(new Runnable() {
      @Override public void run() {
        imapSession.checkAccountOperation().start(new OperationCallback() {
          public void succeeded() {
            mailOperationListener.onSuccess();
          }

          public void failed(MailException e) {
            mailOperationListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  //获取所有文件目录
  public void getAllFolders(final GetAllFoldersListener getAllFoldersListener) {
    // Entry point for the folder list: the namespace must be known before getAllFolders1 can split
    // paths, so a null namespace triggers a fetch and a fresh call to this method on success, or
    // another attempt after 1000 ms on failure, with no limit on attempts and nothing reported to
    // the listener in the meantime.
    handler.post(new Runnable() {
      @Override public void run() {
        imapNamespace = imapSession.defaultNamespace();
        if (imapNamespace == null) {
          imapSession.fetchNamespaceOperation().start(new OperationCallback() {
            public void succeeded() {
              getAllFolders(getAllFoldersListener);
            }

            public void failed(MailException e) {
              LogUtil.i("----fetchNamespaceOperation---failed--- " + e);
              // Retrying calls getAllFolders again, which re-reads defaultNamespace rather than
              // trusting the earlier null.
              handler.postDelayed(new Runnable() {
                @Override public void run() {
                  getAllFolders(getAllFoldersListener);
                }
              },1000);
            }
          });
        } else {
          getAllFolders1(getAllFoldersListener);
        }
      }
    });
  }

  /**
   * Second stage of folder listing, reached only once imapNamespace is non-null. It fetches every
   * folder, turns each into a MailFolder on a pool thread, then asks getFolderInfo for each one's
   * status and waits for all replies before calling the listener once.
   */
  private void getAllFolders1(final GetAllFoldersListener getAllFoldersListener) {
    handler.post(new Runnable() {
      @Override public void run() {
        final IMAPFetchFoldersOperation operation = imapSession.fetchAllFoldersOperation();
        operation.start(new OperationCallback() {
          public void succeeded() {
            // Classification and the latch wait run on the pool, because awaiting on the main
            // thread would block the getFolderInfo posts that the wait depends on.
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
              @Override public void run() {
                List<MailFolder> mailFolders = new ArrayList<>();
                List<IMAPFolder> folders = operation.folders();

                boolean inboxFound = false;
                boolean sentFound = false;
                boolean draftsFound = false;
                boolean junkFound = false;
                boolean trashFound = false;
                for (IMAPFolder folder : folders) {
                  if (TextUtils.isEmpty(folder.path())) {//过滤掉path为空的目录
                    continue;
                  }
                  String path = folder.path();
                  // The last namespace component becomes the display name; for example, if the
                  // namespace splits on '/', the path INBOX/Work yields Work.
                  List<String> strings = imapNamespace.componentsFromPath(path);
                  String folderName = strings.get(strings.size() - 1);
                  LogUtil.i("------getAllFolders--- " + folder.flags() + " " + folder.path() + " " + folderName);
                  // Flags are tested bit by bit, so other bits beside one of these values still
                  // match. Once a special kind is found, a later
                  // folder of the same kind falls through the chain and becomes an ordinary
                  // folder. Special folders get no name set, only a path and an order; order 2 is
                  // never assigned.
                  int flags = folder.flags();
                  // 每种特殊目录只取第一个，重复的按普通目录处理
                  // 16: 收件箱, 32: 已发送, 512: 草稿, 1024: 垃圾邮件, 256: 已删除, 4: 不可选
                  if (((flags & 16) != 0 ||
                      path.equals("INBOX") ||
                      folderName.equals("收件箱")) && !inboxFound) {
                    // The branches are tested in order, so a folder matching more than one kind,
                    // for example with both bits 16 and 32 set, is taken as the inbox; the INBOX
                    // path test is an exact, case-sensitive match.
                    MailFolder mailFolder = new MailFolder();
                    mailFolder.setPath(folder.path());
                    mailFolder.setOrder(MailFolder.ORDER_INBOX);
                    mailFolders.add(mailFolder);
                    inboxFound = true;
                  } else if (((flags & 32) != 0 ||
                      folderName.equals("Sent Items") ||
                      folderName.equals("已发送")) && !sentFound) {
                    MailFolder mailFolder = new MailFolder();
                    mailFolder.setPath(folder.path());
                    mailFolder.setOrder(MailFolder.ORDER_SENT);
                    mailFolders.add(mailFolder);
                    sentFound = true;
                  } else if (((flags & 512) != 0 ||
                      folderName.equals("草稿箱")) && !draftsFound) {
                    MailFolder mailFolder = new MailFolder();
                    mailFolder.setPath(folder.path());
                    mailFolder.setOrder(MailFolder.ORDER_DRAFTS);
                    mailFolders.add(mailFolder);
                    draftsFound = true;
                  } else if (((flags & 1024) != 0 ||
                      folderName.equals("垃圾邮件") ||
                      folderName.equals("垃圾箱")) && !junkFound) {
                    MailFolder mailFolder = new MailFolder();
                    mailFolder.setPath(folder.path());
                    mailFolder.setOrder(MailFolder.ORDER_JUNK);
                    mailFolders.add(mailFolder);
                    junkFound = true;
                  } else if (((flags & 256) != 0 ||
                      folderName.equals("已删除") ||
                      folderName.equals("回收站")) && !trashFound) {
                    MailFolder mailFolder = new MailFolder();
                    mailFolder.setPath(folder.path());
                    mailFolder.setOrder(MailFolder.ORDER_DELETED);
                    mailFolders.add(mailFolder);
                    trashFound = true;
                  } else if ((flags & 4) != 0) {
                    continue;
                  } else {
                    // Ordinary folders carry the full path plus the last component as name, so two
                    // folders with the same last component under different parents end up with the
                    // same name.
                    MailFolder mailFolder = new MailFolder();
                    mailFolder.setPath(path);
                    mailFolder.setName(folderName);
                    mailFolder.setOrder(MailFolder.ORDER_OTHER_IMAP);
                    mailFolders.add(mailFolder);
                  }
                }
                LogUtil.i("-----获取文件目录成功----");
                // the status replies add to it from several pool threads at once
                final List<MailFolder> folderList = Collections.synchronizedList(new ArrayList<>());
                int size = mailFolders.size();
                // One count per classified folder; getFolderInfo counts down exactly once per
                // folder, whether the status or its fallback fetch succeeds or fails. With no
                // folders the latch starts at zero, await returns at once and the listener gets an
                // empty list as success.
                final CountDownLatch countDownLatch = new CountDownLatch(size);
                for (MailFolder mailFolder : mailFolders) {
                  getFolderInfo(folderList, mailFolder, countDownLatch);
                }
                try {
                  // An interrupt ends the wait early; folderList may then be short, and the size
                  // check below reports failure.
                  countDownLatch.await();
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                LogUtil.i("-----等待获取文件状态完成---- " + folderList.size() + " " + size);
                // Folders are added only when their status was obtained, so any one failed status
                // turns the whole listing into ErrorMailFoldersFail; on success the list is in the
                // order the replies arrived, not the server's folder order.
                if (folderList.size() == size) {
                  getAllFoldersListener.onSuccess(folderList);
                } else {
                  getAllFoldersListener.onFail(ErrorCodeUtil.ErrorMailFoldersFail);
                }
              }
            });
          }

          public void failed(MailException e) {
            getAllFoldersListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  /**
   * Fills in count and uidNext for one folder and adds it to the shared list only on success,
   * counting the latch down once on every path.
   */
  private void getFolderInfo(final List<MailFolder> mailFolders, final MailFolder mailFolder,
      final CountDownLatch countDownLatch) {
    handler.post(new Runnable() {
      @Override public void run() {
        //获取文件内邮件总数
        LogUtil.i("-------getFolderInfo---- " + mailFolder.getPath());
        final IMAPFolderStatusOperation op = imapSession.folderStatusOperation(mailFolder.getPath());
        op.start(new OperationCallback() {
          public void succeeded() {
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
              @Override public void run() {
                IMAPFolderStatus folderStatus = op.status();
                LogUtil.i("-------获取文件状态成功----- "
                    + mailFolder.getPath()
                    + " "
                    + folderStatus.messageCount()
                    + " "
                    + folderStatus.uidNext());
                // When the server reports uidNext 0 while the folder holds messages, a fallback
                // runs: the message with the highest sequence number, messageCount, is fetched,
                // and its uid plus one becomes uidNext; for example, 42 messages with the last at
                // uid 107 give uidNext 108.
                if (folderStatus.uidNext() == 0 && folderStatus.messageCount() != 0) {
                  handler.post(new Runnable() {
                    @Override public void run() {
                      IndexSet indexSet = IndexSet.indexSetWithIndex(folderStatus.messageCount());
                      LogUtil.i("--------fetchMessagesByNumberOperation------ "
                          + mailFolder.getPath()
                          + " "
                          + folderStatus.messageCount());
                      final IMAPFetchMessagesOperation operation =
                          imapSession.fetchMessagesByNumberOperation(mailFolder.getPath(), 0,
                              indexSet);
                      operation.start(new OperationCallback() {
                        @Override public void succeeded() {
                          List<IMAPMessage> datas = operation.messages();
                          LogUtil.i("-----datas---- " + datas.size());
                          // An empty reply leaves the folder out of the shared list, which later
                          // makes the whole listing fail the size check.
                          if (datas == null || datas.isEmpty()) {
                            countDownLatch.countDown();
                            return;
                          }
                          mailFolder.setCount(folderStatus.messageCount());
                          // Only the first returned message is used, since the index set asked for
                          // a single sequence number.
                          mailFolder.setUidNext(datas.get(0).uid() + 1);
                          mailFolders.add(mailFolder);
                          countDownLatch.countDown();
                        }

                        @Override public void failed(MailException e) {
                          LogUtil.i("------fetchMessagesByNumberOperation--failed- " + e);
                          countDownLatch.countDown();
                        }
                      });
                    }
                  });
                } else {
                  // Normal case: the status values are copied as given, including uidNext 0
                  // together with a count of 0 for an empty folder.
                  mailFolder.setCount(folderStatus.messageCount());
                  mailFolder.setUidNext(folderStatus.uidNext());
                  mailFolders.add(mailFolder);
                  countDownLatch.countDown();
                }
              }
            });
          }

          public void failed(MailException e) {
            LogUtil.i("------folderStatusOperation--failed- " + e);
            // The countdown goes through the pool like the success path does; the latch itself may
            // be counted down from any thread.
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
              @Override public void run() {
                countDownLatch.countDown();
              }
            });
          }
        });
      }
    });
  }

  /**
   * 获取邮件, update：true, 获取 uid 从 upUidNext 起的所有邮件
   *              false, 获取 upUidNext 往前 pageSize 封
   */
  public void getMailsMessages(final MailFolder mailFolder, final boolean update,
      final long upUidNext, final long pageSize, final GetMailsListener getMailsListener) {
    handler.post(new Runnable() {
      @Override public void run() {
        IndexSet indexSet;
        String folderPath = mailFolder.getPath();
        LogUtil.i("-------getMailsMessages----- " + folderPath);
        if (!update) {
          // Paging backwards: when pageSize or more would reach UID 0 or below, everything from
          // UID 1 is requested instead; for example, upUidNext 10 and pageSize 20 give a range
          // starting at 1 with length 9, and upUidNext 1 asks for UID 1 alone.
          if (upUidNext - pageSize <= 0) {
            if (upUidNext == 1) {
              indexSet = IndexSet.indexSetWithIndex(1);
            } else {
              indexSet = IndexSet.indexSetWithRange(new Range(1, upUidNext - 1));
            }
          } else {
            // Otherwise the range starts pageSize below upUidNext with length pageSize; for
            // example, upUidNext 100 and pageSize 20 give location 80 and length 20, and the log
            // prints the bounds the range actually covers.
            Range range = new Range(upUidNext - pageSize, pageSize);
            LogUtil.i("--getMailsMessages--indexSet---!update-- "
                + range.leftBound()
                + " "
                + range.rightBound());
            indexSet = IndexSet.indexSetWithRange(range);
          }
        } else {
          Range range;
          // Updating fetches every UID from upUidNext upward, or every UID from 1 when upUidNext
          // is 0 or less; pageSize plays no part in this branch.
          if (upUidNext > 0) {
            range = new Range(upUidNext, Range.RangeMax);
          } else {
            range = new Range(1, Range.RangeMax);
          }
          LogUtil.i("--getMailsMessages--indexSet---update-- "
              + range.leftBound()
              + " "
              + range.rightBound());
          indexSet = IndexSet.indexSetWithRange(range);
        }
        final IMAPFetchMessagesOperation op = imapSession.fetchMessagesByUIDOperation(folderPath,
            575, indexSet);
        // These extra headers are requested with each message, so they are present in the header
        // handed to MailUtils.parseMessageHeader below.
        List<String> extraHeaders = new ArrayList<>();
        extraHeaders.add("X-IBC-SecMail");
        extraHeaders.add("X-IBC-Domain-Version");
        extraHeaders.add("X-IBC-ENC-TYPE");
        extraHeaders.add("X-SECMAIL-ID");
        op.setExtraHeaders(extraHeaders);
        op.start(new OperationCallback() {
          public void succeeded() {
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
              @Override public void run() {
                List<IMAPMessage> imapMessages = op.messages();
                LogUtil.i("-----getMailsMessages----- "
                    + mailFolder.getPath()
                    + " "
                    + imapMessages.size());
                // One count per message; each message counts down once, either at once (encrypted,
                // or no parts needed for rendering) or after its summary rendering ends, whether
                // it succeeded or not.
                final CountDownLatch countDownLatch = new CountDownLatch(imapMessages.size());
                final List<Mail> mails = new ArrayList<>();
                for (final IMAPMessage message : imapMessages) {
                  final Mail mail = MailUtils.parseMessageHeader(accountInfo.getMailbox(),
                      message.header());
                  mail.setUid(message.uid());
                  mail.setFolder(mailFolder.getPath());
                  mail.setFlag(message.flags());
                  int flags = message.flags();
                  // 1: 已读, 4: 星标
                  if ((flags & 1) == 1) {
                    mail.setReaded(true);
                  }
                  if ((flags & 4) == 4) {
                    mail.setFlagged(true);
                  }
                  mails.add(mail);
                  // Encrypted mails get no parts, attachments or summary here;
                  // getEncryptMailDetail is the method in this class that fetches a whole message
                  // by UID for such mail.
                  if (mail.isEncrypted()) {
                    countDownLatch.countDown();
                  } else {
                    List<MailPart> parts = new ArrayList<>();
                    if (message.requiredPartsForRendering() != null) {
                      for (AbstractPart abstractPart : message.requiredPartsForRendering()) {
                        IMAPPart imapPart = (IMAPPart) abstractPart;
                        MailPart part = new MailPart();
                        // Each part gets a fresh random id, so the same message fetched twice
                        // yields different ids; partId is what names the part on the server, and
                        // it is what getMailPartDetail takes.
                        part.setId(UUID.randomUUID().toString());
                        part.setCharset(imapPart.charset());
                        part.setEncoding(imapPart.encoding());
                        part.setPartId(imapPart.partID());
                        parts.add(part);
                      }
                    }
                    mail.setParts(parts);
                    // Regular and inline attachments are split by the two helpers below; inline
                    // ones are gathered from both the attachment list and the HTML inline list
                    // into one list.
                    mail.setAttachments(getAttachments(message.attachments()));
                    List<MailAttachment> inlineAttachments = new ArrayList<>();
                    getInlineAttachments(inlineAttachments, message.attachments());
                    getInlineAttachments(inlineAttachments, message.htmlInlineAttachments());
                    mail.setInlineAttachments(inlineAttachments);
                    if (!parts.isEmpty()) {
                      // Rendering is posted back to the main looper because this code runs on a
                      // pool thread; the plain-text body becomes the mail's summary, and on
                      // failure the mail simply keeps no summary.
                      handler.post(new Runnable() {
                        @Override public void run() {
                          final IMAPMessageRenderingOperation operation =
                              imapSession.plainTextBodyRenderingOperation(message, folderPath, true);
                          operation.start(new OperationCallback() {
                            @Override public void succeeded() {
                              CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                                @Override public void run() {
                                  mail.setBodySummary(operation.result());
                                  countDownLatch.countDown();
                                }
                              });
                            }

                            @Override public void failed(MailException e) {
                              e.printStackTrace();
                              CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                                @Override public void run() {
                                  countDownLatch.countDown();
                                }
                              });
                            }
                          });
                        }
                      });
                    } else {
                      countDownLatch.countDown();
                    }
                  }
                }
                try {
                  countDownLatch.await();
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                // The listener gets mails in the reverse of the order the fetch returned them;
                // updateMailsForFolder uses the first element to advance uidNext.
                Collections.reverse(mails);
                getMailsListener.onSuccess(mails);
              }
            });
          }

          // A failed fetch reports only the error code; no partial list is passed on.
          public void failed(MailException e) {
            LogUtil.i("-----getMailsListener--failed-- " + mailFolder.getPath() + " " + e);
            getMailsListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  /**
   * Keeps only parts that are not inline, carry no Content-ID and have a positive size, so
   * zero-size parts are dropped; a null or empty input gives a new empty list.
   */
  private List<MailAttachment> getAttachments(List<AbstractPart> attachments) {
    List<MailAttachment> attachmentList = new ArrayList<>();
    if (attachments == null || attachments.size() == 0) {
      return attachmentList;
    }
    for (AbstractPart attachment : attachments) {
      IMAPPart part = (IMAPPart) attachment;
      if (!part.isInlineAttachment() && TextUtils.isEmpty(part.contentID()) && part.size() > 0) {
        MailAttachment mailAttachment = new MailAttachment();
        mailAttachment.setId(UUID.randomUUID().toString());
        mailAttachment.setName(part.filename());
        mailAttachment.setPartId(part.partID());
        mailAttachment.setSize(part.size());
        mailAttachment.setEncoding(part.encoding());
        attachmentList.add(mailAttachment);
      }
    }
    return attachmentList;
  }

  /**
   * Appends to the given list rather than creating one, so getMailsMessages can call it twice on
   * the same list; a part counts as inline when it is marked inline or has a Content-ID, and its
   * size is not checked. It returns the list it was given.
   */
  private List<MailAttachment> getInlineAttachments(List<MailAttachment> attachmentList,
      List<AbstractPart> inlineAttachments) {
    if (inlineAttachments == null || inlineAttachments.size() == 0) {
      return attachmentList;
    }
    for (AbstractPart attachment : inlineAttachments) {
      IMAPPart part = (IMAPPart) attachment;
      if (part.isInlineAttachment() || !TextUtils.isEmpty(part.contentID())) {
        MailAttachment mailAttachment = new MailAttachment();
        mailAttachment.setId(UUID.randomUUID().toString());
        mailAttachment.setName(part.filename());
        mailAttachment.setContentId(part.contentID());
        mailAttachment.setPartId(part.partID());
        mailAttachment.setSize(part.size());
        mailAttachment.setEncoding(part.encoding());
        attachmentList.add(mailAttachment);
      }
    }
    return attachmentList;
  }

  public void updateMailsForFolder(final MailFolder mailFolder,
      final GetMailsListener getMailsListener) {
    // Fetches everything from the folder's stored uidNext upward; the pageSize of 0 has no effect
    // because update is true.
    getMailsMessages(mailFolder, true, mailFolder.getUidNext(), 0, new GetMailsListener() {
      @Override public void onSuccess(List<Mail> datas) {
        if (!datas.isEmpty()) {
          // Moves the folder's uidNext past the first mail of the reversed list before the
          // listener runs, so the next call starts after it; an empty result leaves uidNext as it
          // was.
          mailFolder.setUidNext(datas.get(0).getUid() + 1);
          getMailsListener.onSuccess(datas);
        } else {
          getMailsListener.onSuccess(datas);
        }
      }

      @Override public void onFail(int errorCode) {
        getMailsListener.onFail(errorCode);
      }
    });
  }

  /**
   * Downloads the complete raw message by folder and UID and hands the bytes, with the account, to
   * MailUtils.handleEncryptedMail together with the passed Mail; the listener is then told of
   * success.
   */
  public void getEncryptMailDetail(final Mail mail, final MailOperationListener mailOperationListener) {
    handler.post(new Runnable() {
      @Override public void run() {
        LogUtil.i("-------getEncryptMailDetail---- " + mail.getFolder() + " " + mail.getUid());
        final IMAPFetchContentOperation operation = imapSession.fetchMessageByUIDOperation(mail.getFolder(), mail.getUid());
        operation.start(new OperationCallback() {
          public void succeeded() {
            byte[] data = operation.data();
            MailUtils.handleEncryptedMail(mail, data, accountInfo);
            mailOperationListener.onSuccess();
          }

          public void failed(MailException e) {
            mailOperationListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  /**
   * Fetches one part by UID and part id, decoded by the given transfer encoding, and turns the
   * bytes into a String using charSet; a charset name Java does not know is reported as error 3.
   */
  public void getMailPartDetail(final String folderPath, final long uid, final String partId,
      final String charSet, final int encoding,
      final GetMailHtmlContentListener getMailHtmlContentListener) {
    handler.post(new Runnable() {
      @Override public void run() {
        final IMAPFetchContentOperation operation =
            imapSession.fetchMessageAttachmentByUIDOperation(folderPath, uid, partId, encoding,
                true);
        operation.start(new OperationCallback() {
          public void succeeded() {
            byte[] data = operation.data();
            try {
              // The whole byte array is decoded at once with the named charset, so charSet must be
              // a name the Java runtime supports.
              String html = new String(data, charSet);
              getMailHtmlContentListener.onSuccess(html);
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
              // 3: ErrorParse
              getMailHtmlContentListener.onFail(3);
            }
          }

          public void failed(MailException e) {
            getMailHtmlContentListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  /**
   * Downloads one attachment part by UID and part id and passes the decoded bytes to the listener
   * as they are.
   */
  public void getMailAttachment(final String folderPath, final long uid, final String partId,
      final int encoding, final GetMailAttachmentListener getMailAttachmentListener) {
    handler.post(new Runnable() {
      @Override public void run() {
        final IMAPFetchContentOperation operation =
            imapSession.fetchMessageAttachmentByUIDOperation(folderPath, uid, partId, encoding,
                true);
        // The listener receives the operation before it starts, so the caller holds a reference to
        // it for as long as the download runs.
        getMailAttachmentListener.onPrepare(operation);
        // The progress listener is attached before start, so progress reports from the beginning
        // of the transfer reach onProgress.
        operation.setProgressListener(new IMAPOperationProgressListener() {
          @Override public void bodyProgress(long currentLength, long expectedLength) {
            getMailAttachmentListener.onProgress(currentLength, expectedLength);
          }
        });
        operation.start(new OperationCallback() {
          public void succeeded() {
            byte[] data = operation.data();
            getMailAttachmentListener.onSuccess(data);
          }

          public void failed(MailException e) {
            getMailAttachmentListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  //标记为unread
  public void flagMailUnread(final String folder, final List<Long> uids,
      final MailOperationListener mailOperationListener) {
    handler.post(new Runnable() {
      @Override public void run() {
        // Each UID is added singly; an empty list yields an empty index set, which is still passed
        // to the store operation.
        IndexSet indexSet = IndexSet.indexSet();
        for (long uid : uids) {
          indexSet.addIndex(uid);
        }
        // 1: 移除标记, 1: 已读
        IMAPOperation unReadOperation =
            imapSession.storeFlagsByUIDOperation(folder, indexSet, 1, 1);
        unReadOperation.start(new OperationCallback() {
          public void succeeded() {
            mailOperationListener.onSuccess();
          }

          public void failed(MailException e) {
            mailOperationListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  //标记为已读
  public void flagMailReaded(final String folder, final List<Long> uids,
      final MailOperationListener mailOperationListener) {
    // Same steps as flagMailUnread but with the add kind, so the listed messages become read.
    handler.post(new Runnable() {
      @Override public void run() {
        IndexSet indexSet = IndexSet.indexSet();
        for (long uid : uids) {
          indexSet.addIndex(uid);
        }
        // 0: 添加标记, 1: 已读
        IMAPOperation readOperation =
            imapSession.storeFlagsByUIDOperation(folder, indexSet, 0, 1);
        readOperation.start(new OperationCallback() {
          public void succeeded() {
            mailOperationListener.onSuccess();
          }

          public void failed(MailException e) {
            mailOperationListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  //标记为星标
  public void flagMailStar(final String folder, final List<Long> uids,
      final MailOperationListener mailOperationListener) {
    // Adds the star flag to each listed UID; as an added flag it leaves the other flags as they
    // were.
    handler.post(new Runnable() {
      @Override public void run() {
        IndexSet indexSet = IndexSet.indexSet();
        for (long uid : uids) {
          indexSet.addIndex(uid);
        }
        // 0: 添加标记, 4: 星标
        IMAPOperation starOperation =
            imapSession.storeFlagsByUIDOperation(folder, indexSet, 0, 4);
        starOperation.start(new OperationCallback() {
          public void succeeded() {
            mailOperationListener.onSuccess();
          }

          public void failed(MailException e) {
            mailOperationListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  public void unFlagMailStar(final String folder, final List<Long> uids,
      final MailOperationListener mailOperationListener) {
    // Removes the star flag from each listed UID, leaving the other flags untouched.
    handler.post(new Runnable() {
      @Override public void run() {
        IndexSet indexSet = IndexSet.indexSet();
        for (long uid : uids) {
          indexSet.addIndex(uid);
        }
        // 1: 移除标记, 4: 星标
        IMAPOperation unStarOperation =
            imapSession.storeFlagsByUIDOperation(folder, indexSet, 1, 4);
        unStarOperation.start(new OperationCallback() {
          public void succeeded() {
            mailOperationListener.onSuccess();
          }

          public void failed(MailException e) {
            mailOperationListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  /**
   * Appends the raw message bytes to the folder with flag value 1, the value this file uses for
   * read, so the stored copy starts out marked as read.
   */
  public void addMailToFolder(final MailFolder folder, final byte[] data,
      final MailOperationListener mailOperationListener) {
    LogUtil.i("--------addMailToFolder---- " + folder.getPath());
    handler.post(new Runnable() {
      @Override public void run() {
        imapSession.appendMessageOperation(folder.getPath(), data, 1)
            .start(new OperationCallback() {
              public void succeeded() {
                LogUtil.i("--------addMailToFolder---succeeded-");
                mailOperationListener.onSuccess();
              }

              public void failed(MailException e) {
                LogUtil.i("--------addMailToFolder---failed- " + e);
                mailOperationListener.onFail(e.errorCode());
              }
            });
      }
    });
  }

  //移到某个文件夹下
  public void moveMailToOtherFolder(final String folder, final List<Long> uids,
      final MailFolder destFolder, final MailOperationListener mailOperationListener) {
    // A move is a copy followed by deleteMail on the source with the same UIDs. Deletion starts
    // only after the copy succeeds, so a failed copy leaves the source untouched, while a failed
    // delete leaves the messages in both folders. A null uids list means every message in the
    // source.
    handler.post(new Runnable() {
      @Override public void run() {
        final IndexSet indexSet = IndexSet.indexSet();
        if (uids == null) {
          indexSet.addRange(new Range(1, Range.RangeMax));
        } else {
          for (long uid : uids) {
            indexSet.addIndex(uid);
          }
        }
        imapSession.copyMessagesOperation(folder, indexSet, destFolder.getPath())
            .start(new OperationCallback() {
              public void succeeded() {
                deleteMail(folder, uids, mailOperationListener);
              }

              public void failed(MailException e) {
                mailOperationListener.onFail(e.errorCode());
              }
            });
      }
    });
  }

  //删除邮件
  public void deleteMail(final String folder, final List<Long> uids,
      final MailOperationListener mailOperationListener) {
    // A null uids list selects every UID from 1 upward, so every message in the folder is marked
    // and then expunged.
    handler.post(new Runnable() {
      @Override public void run() {
        final IndexSet indexSet = IndexSet.indexSet();
        if (uids == null) {
          indexSet.addRange(new Range(1, Range.RangeMax));
        } else {
          for (long uid : uids) {
            indexSet.addIndex(uid);
          }
        }
        // 0: 添加标记, 8: 已删除
        imapSession.storeFlagsByUIDOperation(folder, indexSet, 0, 8)
            .start(new OperationCallback() {
              public void succeeded() {
                // The expunge runs only after the deleted flag is stored; an IMAP expunge removes
                // every message in the folder marked deleted, including any that were marked
                // earlier by other means.
                imapSession.expungeOperation(folder).start(new OperationCallback() {
                  public void succeeded() {
                    mailOperationListener.onSuccess();
                  }

                  public void failed(MailException e) {
                    mailOperationListener.onFail(e.errorCode());
                  }
                });
              }

              public void failed(MailException e) {
                mailOperationListener.onFail(e.errorCode());
              }
            });
      }
    });
  }

  //创建文件夹
  public void createMailFolder(final String folder,
      final CreateMailFolderListener createMailFolderListener) {
    // Same namespace guard and retry as getAllFolders, needed because createMailFolder1 builds the
    // path from imapNamespace.
    handler.post(new Runnable() {
      @Override public void run() {
        imapNamespace = imapSession.defaultNamespace();
        if (imapNamespace == null) {
          imapSession.fetchNamespaceOperation().start(new OperationCallback() {
            public void succeeded() {
              createMailFolder(folder, createMailFolderListener);
            }

            public void failed(MailException e) {
              e.printStackTrace();
              handler.postDelayed(new Runnable() {
                @Override public void run() {
                  createMailFolder(folder, createMailFolderListener);
                }
              }, 1000);
            }
          });
        } else {
          createMailFolder1(folder, createMailFolderListener);
        }
      }
    });
  }

  private void createMailFolder1(final String folder,
      final CreateMailFolderListener createMailFolderListener) {
    handler.post(new Runnable() {
      @Override public void run() {
        List<String> folderPaths = new ArrayList<>();
        folderPaths.add(folder);
        // The single name is turned into a path through the namespace, so the namespace's own
        // rules shape the path that is created.
        final String path = imapNamespace.pathForComponents(folderPaths);
        final IMAPOperation createOp = imapSession.createFolderOperation(path);
        createOp.start(new OperationCallback() {
          public void succeeded() {
            // The returned folder has only path, name and order; count and uidNext stay unset
            // until a folder listing fills them in.
            MailFolder mailFolder = new MailFolder();
            mailFolder.setPath(path);
            mailFolder.setName(folder);
            mailFolder.setOrder(MailFolder.ORDER_OTHER_IMAP);
            createMailFolderListener.onSuccess(mailFolder);
          }

          public void failed(MailException e) {
            createMailFolderListener.onFail(e.errorCode());
          }
        });
      }
    });
  }

  //修改文件夹名称
  public void renameFolder(final MailFolder mailFolder, final String name,
      final MailOperationListener mailOperationListener) {
    // Same namespace guard and retry as getAllFolders, because renameFolder1 rebuilds the path
    // from the new name.
    handler.post(new Runnable() {
      @Override public void run() {
        imapNamespace = imapSession.defaultNamespace();
        if (imapNamespace == null) {
          imapSession.fetchNamespaceOperation().start(new OperationCallback() {
            public void succeeded() {
              renameFolder(mailFolder, name, mailOperationListener);
            }

            public void failed(MailException e) {
              e.printStackTrace();
              handler.postDelayed(new Runnable() {
                @Override public void run() {
                  renameFolder(mailFolder, name, mailOperationListener);
                }
              }, 1000);
            }
          });
        } else {
          renameFolder1(mailFolder, name, mailOperationListener);
        }
      }
    });
  }

  private void renameFolder1(final MailFolder mailFolder, final String name,
      final MailOperationListener mailOperationListener) {
    handler.post(new Runnable() {
      @Override public void run() {
        List<String> strings = new ArrayList<>();
        strings.add(name);
        // The new path is built from the new name alone, so the renamed folder is placed at the
        // top level of the namespace, whatever its parent was before.
        final String path = imapNamespace.pathForComponents(strings);
        imapSession.renameFolderOperation(mailFolder.getPath(), path)
            .start(new OperationCallback() {
              public void succeeded() {
                // The passed MailFolder is changed only after the server accepts the rename, so on
                // failure it still holds the old name and path.
                mailFolder.setName(name);
                mailFolder.setPath(path);
                mailOperationListener.onSuccess();
              }

              public void failed(MailException e) {
                mailOperationListener.onFail(e.errorCode());
              }
            });
      }
    });
  }

  //删除文件夹
  public void deleteFolder(final String folder,
      final MailOperationListener mailOperationListener) {
    // The string is used as the server path directly, without going through the namespace, and the
    // listener hears either success or the error code.
    handler.post(new Runnable() {
      @Override public void run() {
        imapSession.deleteFolderOperation(folder).start(new OperationCallback() {
          public void succeeded() {
            mailOperationListener.onSuccess();
          }

          public void failed(MailException e) {
            mailOperationListener.onFail(e.errorCode());
          }
        });
      }
    });
  }
}
