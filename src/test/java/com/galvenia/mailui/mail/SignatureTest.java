/*
 * Walks the signature screen end to end and checks the stored signature and its effect on sent
 * mail. A solid red JPEG is written to the cache and given to Gallery. The photo is then picked
 * through the folder, photo and clip screens, and the signature is saved. Results are not passed
 * between these screens on their own here, so back hands each finishing screen's result to the
 * screen below it, in reverse order of opening. send composes a mail and finds it on the server by
 * its subject, so each call uses a new subject. Native graphics mode is needed so that JPEG
 * encoding and pixel reads give real colours.
 */
package com.galvenia.mailui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.maillibrary.manager.DBManager;
import com.galvenia.maillibrary.model.entity.AccountSignature;
import com.galvenia.mailui.R;
import com.galvenia.mailui.account.SignatureActivity;
import com.galvenia.mailui.mail.writemail.WriteMailActivity;
import com.galvenia.testutil.App;
import com.galvenia.testutil.Gallery;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jakarta.mail.internet.MimeMessage;
import jp.wasabeef.richeditor.RichEditor;

/**
 * Job 6: a signature with a photo picked from the gallery and clipped is stored, and mails sent
 * with it switched on carry it; switched off, they do not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest {
    /**
     * The application context builds the screens' intents and gives the cache folder for the photo
     * file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void photoSignatureStoredAndSent() throws Exception {
        App.newProcess();
        String box = App.newMailbox();
        App.addAccount(box);
        File photo = new File(context.getCacheDir(), "me.jpg");
        // 300 by 200 pixels, all red, so the centre of any clip taken from it should still be red.
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(photo)) {
            // JPEG at quality 90 keeps colours close but not exact, which is why the colour check
            // further down uses ranges.
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path is given to Gallery before the picker screens open, because the steps below
        // expect to find the photo there.
        Gallery.holding(photo.getAbsolutePath());

        SignatureActivity sig = App.start(SignatureActivity.class, SignatureActivity.getIntent(context, box));
        assertEquals(box, text(sig, R.id.et_mailbox));
        App.type(sig, R.id.et_name, "Ann Lee");
        App.type(sig, R.id.et_job, "Engineer");
        // sb_open switches the signature on; tap returns only once the switch has flipped.
        tap(sig.findViewById(R.id.sb_open));
        App.click(sig.findViewById(R.id.iv_head));
        App.pick(sig.getString(R.string.mailui_gallery));
        Activity folders = App.next(sig);
        // Tapping row 1 of the folder list is expected to open the photo grid as the next screen.
        Activity photos = App.next(tapRow(folders.findViewById(R.id.listview), 1, folders));
        tapRow(photos.findViewById(R.id.gridview), 0, photos);
        // The results go back one level at a time: from photos to folders, then from folders to
        // the signature screen, which then starts the clip screen.
        back(photos, folders);
        back(folders, sig);
        Activity clip = App.next(sig);
        App.click(clip.findViewById(R.id.tv_sure));
        back(clip, sig);
        // A drawable on iv_head shows that the clip screen's result reached the signature screen.
        assertNotNull(((ImageView) sig.findViewById(R.id.iv_head)).getDrawable());
        App.click(sig.findViewById(R.id.tv_save));
        assertTrue(sig.isFinishing());

        AccountSignature stored = DBManager.getAccountSignatureDao(box).getSignature();
        assertTrue(stored.isOpen());
        assertEquals("Ann Lee", stored.getName());
        // The icon is stored as Base64 text of the image bytes; NO_WRAP means the text has no line
        // breaks.
        byte[] icon = Base64.decode(stored.getIcon(), Base64.NO_WRAP);
        // a JPEG clipped from the red photo
        Bitmap clipped = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        int centre = clipped.getPixel(clipped.getWidth() / 2, clipped.getHeight() / 2);
        // Red above 200 and green below 60 allows for JPEG loss but still rules out any colour
        // other than red.
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);

        String body = send("With");
        assertTrue(body, body.contains("Hello Bob"));
        assertTrue(body.contains("Ann Lee") && body.contains("Engineer"));
        // The photo is inlined as a data URI built from exactly the stored Base64 string.
        assertTrue(body.contains("data:image/jpeg;base64," + stored.getIcon()));

        // switched off and left with Back, nothing changes; switched off and saved, mails go without it
        sig = App.start(SignatureActivity.class, SignatureActivity.getIntent(context, box));
        // Reopening the screen loads the stored name back into the form.
        assertEquals("Ann Lee", text(sig, R.id.et_name));
        tap(sig.findViewById(R.id.sb_open));
        // Leaving with iv_back does not save, so the switch change is dropped and the next mail
        // still carries the signature.
        App.click(sig.findViewById(R.id.iv_back));
        assertTrue(send("Back").contains("Ann Lee"));
        sig = App.start(SignatureActivity.class, SignatureActivity.getIntent(context, box));
        tap(sig.findViewById(R.id.sb_open));
        App.click(sig.findViewById(R.id.tv_save));
        assertFalse(send("Without").contains("Ann Lee"));
    }

    /** Writes a mail to bob and returns its body as received on the server. */
    private String send(String subject) throws Exception {
        WriteMailActivity w = App.start(WriteMailActivity.class, WriteMailActivity.getWriteIntent(context));
        ((TextView) w.findViewById(R.id.et_tos)).append("bob@mail.test,");
        App.type(w, R.id.et_subject, subject);
        // what the editor page reports as the user types
        ((RichEditor) w.findViewById(R.id.new_editor)).onPageInput("Hello Bob");
        // Running the pending main-looper tasks lets the reported input reach the screen before
        // Send is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        App.click(w.findViewById(R.id.tv_send));
        // Sending finishes the composer, so after that the mail can be looked up on the server.
        App.waitUntil(w::isFinishing);
        for (MimeMessage m : App.server().greenMail.getReceivedMessages()) {
            if (subject.equals(m.getSubject())) {
                // For a single text body, getContent gives the text as a String.
                return m.getContent().toString();
            }
        }
        throw new AssertionError("not received: " + subject);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the switch as a finger does and lets it settle. */
    private static void tap(SwitchButton button) {
        // A DOWN and an UP 50 ms apart at the same point (20, 10) read as a tap, not a drag; the
        // wait ends when the checked state differs from was.
        boolean was = button.isChecked();
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 10, 0));
        App.waitUntil(() -> button.isChecked() != was);
    }

    /** Waits for row i of a list or grid and taps it; returns the screen it is on. */
    private static Activity tapRow(AbsListView list, int i, Activity on) {
        // Row i exists once there are more than i children; for example, i = 1 needs two rows laid
        // out.
        App.waitUntil(() -> list.getChildCount() > i);
        App.click(list.getChildAt(i));
        // Returns the given screen unchanged, so the call can be passed straight to App.next.
        return on;
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // from's starting intent tells Robolectric which request this answers; the result code and
        // data are the ones from set before it finished.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        App.waitUntil(() -> true);
    }
}
