package com.libmailcore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Stand-in for MailCore2's native Android binding: fetches a whole message or one decoded part. */
public class IMAPFetchContentOperation extends IMAPOperation {
    byte[] data;
    private IMAPOperationProgressListener progress;

    public byte[] data() {
        return data;
    }

    public void setProgressListener(IMAPOperationProgressListener listener) {
        progress = listener;
    }

    /** Reads in, reporting the bytes so far against expected on the main thread; stops when cancelled. */
    byte[] read(InputStream in, long expected) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            if (cancelled) {
                throw new MailException(19, null);
            }
            out.write(buffer, 0, n);
            final long done = out.size();
            if (progress != null) {
                main.post(() -> {
                    if (!cancelled) {
                        progress.bodyProgress(done, expected);
                    }
                });
            }
        }
        return out.toByteArray();
    }
}
